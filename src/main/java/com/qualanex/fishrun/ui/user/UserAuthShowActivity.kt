/*
 * Shows the user's real-name verification details: processLogic sets the title and calls
 * loadAuthDetail, which fetches the auth info through RiderApi and fills the name and a masked ID
 * number. loadAuthDetail configures a RequestLaunch with callbacks, posts a loading-state holder
 * to a LiveData the activity subscribes to, then runs the request in lifecycleScope. It then posts
 * either the successful result or the same holder carrying error state.
 */
package com.qualanex.fishrun.ui.user

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.qualanex.fishrun.R
import com.qualanex.fishrun.api.RiderApi
import com.qualanex.fishrun.bean.AuthDetailBean
import com.solrebex.net.ResultBean
import com.solrebex.toolslibrary.base.BaseActivity
import com.solrebex.toolslibrary.base.BaseApplication
import com.solrebex.toolslibrary.net.NetExceptionHandle
import com.solrebex.toolslibrary.net.RequestLaunch
import com.solrebex.toolslibrary.net.ViewErrorStatus
import com.solrebex.toolslibrary.net.ViewLoadingStatus
import com.solrebex.toolslibrary.net.ViewStatus
import com.solrebex.toolslibrary.net.bean.BaseResultProvider
import com.solrebex.toolslibrary.utils.LogUtils
import com.solrebex.toolslibrary.utils.extension.converterError
import kotlinx.android.synthetic.main.activity_user_auth.*
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * 认证信息
 */
class UserAuthShowActivity : BaseActivity() {
    /**
     * Injected through Koin.
     */
    private val service: RiderApi by inject()

    /**
     * load decides which loading display is posted before the request starts; LOADING_NO posts
     * nothing.
     */
    fun loadAuthDetail(load: ViewLoadingStatus = ViewLoadingStatus.LOADING_VIEW) {
        val liveData = MutableLiveData<BaseResultProvider<*>>()
        if (!liveData.hasActiveObservers()) {
            subscribe(liveData)
        }
        val scope = lifecycleScope
        val request = RequestLaunch<ResultBean<AuthDetailBean>>()
        request.loadingStatus { load }
        request.errorStatus { ViewErrorStatus.ERROR_VIEW }
        request.requestApi {
            service.getAuthInfo()
        }
        request.onSuccess {
            // The pattern keeps the first four and last four characters and drops the ten digits
            // between, e.g. 123456789012345678 becomes 1234*****5678; a value without such a run
            // is shown unchanged.
            it.data?.let {
                nameTv.setText(it.real_name)
                accountTv.setText(
                    it.id_card.replace(
                        "(\\d{4})\\d{10}(\\w{4})".toRegex(),
                        "$1*****$2"
                    )
                )

            }
        }

        // The callbacks were set just above, so these give ERROR_VIEW and the passed load; the
        // fallbacks apply only when a callback is null, as for the loading text here.
        val errorStatus = request.errorStatusCallBack?.invoke() ?: ViewErrorStatus.ERROR_TOAST
        val loadingStatus = request.loadingStatusCallBack?.invoke() ?: ViewLoadingStatus.LOADING_DIALOG
        val loadingDes = request.loadingDesCallBack?.invoke() ?: "加载中..."

        // Empty result holder created reflectively to carry loading / error state
        val constructor = ResultBean::class.java.getDeclaredConstructor()
        // Allows a non-public no-arg constructor.
        constructor.isAccessible = true
        val provider = constructor.newInstance()
        if (loadingStatus != ViewLoadingStatus.LOADING_NO) {
            provider.msgBean.status = loadingStatus.viewStatus
            provider.msgBean.loadingMsg = loadingDes
            liveData.value = provider
        }
        request.onStartCallBack?.invoke()

        // Both a thrown network error and a rejected result code end here: the exception becomes
        // the message bean, marked with errorStatus, and the holder is posted again.
        scope.launch(CoroutineExceptionHandler { _, exception ->
            LogUtils.e("exceotion", exception.message)
            val bean = exception.converterError()
            bean.status = errorStatus.viewStatus
            provider.msgBean = bean
            request.onErrorCallBack?.invoke(exception, bean)
            liveData.value = provider
        }) {
            // A missing request callback is turned into a server error.
            val result = request.requestCallBack?.invoke(this)
                ?: throw NetExceptionHandle.ServerException(100800, "请求异常")
            // A code outside the configured success codes is thrown so the handler above reports
            // it.
            if (!BaseApplication.application.requestConfig().successCode.contains(result.code)) {
                throw NetExceptionHandle.ServerException(result.code, result.msg)
            }
            // The holder is marked successful, but the result itself is what gets posted, before
            // the success and complete callbacks run.
            provider.msgBean.status = ViewStatus.SUCCESS
            liveData.value = result
            request.onSuccessCallBack?.invoke(result)
            request.onCompleteCallBack?.invoke()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_user_auth
    }

    override fun processLogic(savedInstanceState: Bundle?) {
        setTopTitle("实名认证")
        loadAuthDetail()
    }

    override fun initViewClickListeners() {
    }

    override fun liveDataListener() {
    }
}
