/*
 * Backs a screen that loads user info, work status and the first page of messages from RiderApi,
 * and runs a one-second ticker. Each load goes through launchRequest, which can post a loading
 * state, runs the API call in viewModelScope and then posts either the server result or a
 * converted error into the matching NetLiveData. The ticker writes into countdownSeconds until it
 * is restarted or the view model is cleared.
 */
package com.qualanex.fishrun.ui.order.request

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.qualanex.fishrun.api.RiderApi
import com.qualanex.fishrun.bean.ChoseTimeBean
import com.qualanex.fishrun.bean.MessageBean
import com.qualanex.fishrun.bean.Userinfo
import com.qualanex.fishrun.bean.WorkStatusBean
import com.solrebex.net.NetLiveData
import com.solrebex.net.ResultBean
import com.solrebex.net.ResultList
import com.solrebex.toolslibrary.base.BaseApplication
import com.solrebex.toolslibrary.net.BaseViewModel
import com.solrebex.toolslibrary.net.NetExceptionHandle
import com.solrebex.toolslibrary.net.RequestLaunch
import com.solrebex.toolslibrary.net.SingleLiveEvent
import com.solrebex.toolslibrary.net.ViewErrorStatus
import com.solrebex.toolslibrary.net.ViewLoadingStatus
import com.solrebex.toolslibrary.net.ViewStatus
import com.solrebex.toolslibrary.utils.LogUtils
import com.solrebex.toolslibrary.utils.extension.converterError
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

class HomeViewModel : BaseViewModel() {
    /**
     * Resolved from Koin on first use, with no synchronization on that first access.
     */
    private val apiService by lazy(LazyThreadSafetyMode.NONE) { getKoin().get<RiderApi>() }

    private var userInfoLiveData = NetLiveData<Userinfo>()
    var refreshEnabled = true

    //骑手上班状态
    var workStatusLiveData = NetLiveData<WorkStatusBean>()
        private set

    //    消息列表
    var messageListLiveData = NetLiveData<ResultList<MessageBean>>()
        private set

    // Ticks once per second while the timer runs
    private var timerDisposable: Disposable? = null
    val countdownSeconds = MutableLiveData<Long>()
    val waitOrderCountEvent = SingleLiveEvent<Int>()

    val choseTimeLiveData: MutableLiveData<ChoseTimeBean> =
        MutableLiveData(ChoseTimeBean())

    // Restarts the one-second timer
    fun startCountdown() {
        // Disposing any earlier subscription first stops two tickers from writing countdownSeconds
        // at once.
        timerDisposable?.let {
            if (!it.isDisposed) it.dispose()
        }
        timerDisposable = Flowable.interval(1, TimeUnit.SECONDS)
            .onBackpressureDrop()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // The emitted value is the tick index, counting up from 0 one second after the
                // restart: 0, 1, 2 and so on.
                countdownSeconds.value = it
            }
    }

    fun loadMessages(): NetLiveData<ResultList<MessageBean>> {
        // Posts no loading state and uses ERROR_NO for errors, and always asks for page "1".
        return launchRequest(messageListLiveData) {
            loadingStatus {
                ViewLoadingStatus.LOADING_NO
            }
            errorStatus {
                ViewErrorStatus.ERROR_NO
            }
            requestApi {
                apiService.getMessageList(mapOf("page" to "1"))
            }

        }
    }

    fun loadWorkStatus(): NetLiveData<WorkStatusBean> {
        // Sets no statuses, so the defaults apply: LOADING_DIALOG and ERROR_TOAST.
        return launchRequest(workStatusLiveData) {
            requestApi {
                apiService.getWorkStatus()
            }
        }
    }

    fun loadUserInfo(): NetLiveData<Userinfo> {
        return launchRequest(userInfoLiveData) {
            errorStatus {
                ViewErrorStatus.ERROR_VIEW
            }
            requestApi {
                apiService.getUserInfo()
            }
        }
    }

    // Shows the loading state, runs the request and posts its result or error to the live data
    @Suppress("UNCHECKED_CAST")
    private inline fun <T> launchRequest(
        liveData: NetLiveData<T>,
        block: RequestLaunch<ResultBean<T>>.() -> Unit
    ): NetLiveData<T> {
        val scope = viewModelScope
        val launch = RequestLaunch<ResultBean<T>>()
        launch.block()
        // Any status or text the caller's block leaves unset falls back to these defaults.
        val errorStatus = launch.errorStatusCallBack?.invoke() ?: ViewErrorStatus.ERROR_TOAST
        val loadingStatus = launch.loadingStatusCallBack?.invoke() ?: ViewLoadingStatus.LOADING_DIALOG
        val loadingDes = launch.loadingDesCallBack?.invoke() ?: "加载中..."
        // ResultBean is built through its no-argument declared constructor, made accessible so
        // this works even if it is not public. The one instance carries both the loading and the
        // error states.
        val constructor = ResultBean::class.java.getDeclaredConstructor()
        constructor.isAccessible = true
        val provider = constructor.newInstance() as ResultBean<T>
        val mutableLiveData = liveData as MutableLiveData<ResultBean<T>>
        // With LOADING_NO, nothing is posted before the request, so observers only see the final
        // value.
        if (loadingStatus != ViewLoadingStatus.LOADING_NO) {
            provider.msgBean.status = loadingStatus.viewStatus
            provider.msgBean.loadingMsg = loadingDes
            mutableLiveData.value = provider
        }
        launch.onStartCallBack?.invoke()
        // Catches anything thrown in the block, including the two ServerExceptions below. It
        // converts the exception, tags it with the chosen error status, calls onError and posts
        // the provider. onComplete is not called on this path.
        scope.launch(CoroutineExceptionHandler { _, exception ->
            LogUtils.e("exceotion", exception.message)
            val bean = exception.converterError()
            bean.status = errorStatus.viewStatus
            provider.msgBean = bean
            launch.onErrorCallBack?.invoke(exception, bean)
            mutableLiveData.value = provider
        }) {
            // If no requestApi was set, this fails with code 100800.
            val result = launch.requestCallBack?.invoke(this)
                ?: throw NetExceptionHandle.ServerException(100800, "请求异常")
            // Any code missing from the app's configured successCode set is treated as a failure
            // and goes to the handler above.
            if (!BaseApplication.application.requestConfig().successCode.contains(result.code)) {
                throw NetExceptionHandle.ServerException(result.code, result.msg)
            }
            provider.msgBean.status = ViewStatus.SUCCESS
            // The live data gets the server's own result object, and only then are the success and
            // complete callbacks run.
            mutableLiveData.value = result
            launch.onSuccessCallBack?.invoke(result)
            launch.onCompleteCallBack?.invoke()
        }
        // Returns at once with the same live data, and the values arrive later.
        return liveData
    }

    override fun onCleared() {
        // Clean up timer
        timerDisposable?.let {
            // Stops the ticker so it does not keep writing after the view model is gone.
            if (!it.isDisposed) it.dispose()
        }
        super.onCleared()
    }
}
