/*
 * Holds the state for one order screen: it starts accept, refuse, load, remark, verify, send,
 * pickup, location, photo-upload and resend-code requests through `requestV`. Each request writes
 * into a `NetLiveData` the screen observes, and several actions share `messageLiveData`. After a
 * successful resend, `startCountdown` drives `smsEvent` once per second. `requestV` builds a
 * `RequestLaunch` from the caller's block, posts a loading state, runs the call in
 * `viewModelScope` and posts either the result or a converted error into the same `liveData`.
 */
package com.qualanex.fishrun.ui.order.request

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.qualanex.fishrun.api.RiderApi
import com.qualanex.fishrun.bean.OrderBean
import com.qualanex.fishrun.bean.SmsBean
import com.qualanex.fishrun.bean.SmsSendStatus
import com.solrebex.net.NetLiveData
import com.solrebex.net.ResultBean
import com.solrebex.toolslibrary.base.BaseApplication
import com.solrebex.toolslibrary.net.BaseViewModel
import com.solrebex.toolslibrary.net.NetExceptionHandle
import com.solrebex.toolslibrary.net.RequestLaunch
import com.solrebex.toolslibrary.net.SingleLiveEvent
import com.solrebex.toolslibrary.net.ViewErrorStatus
import com.solrebex.toolslibrary.net.ViewLoadingStatus
import com.solrebex.toolslibrary.net.bean.NetMsgBean
import com.solrebex.toolslibrary.utils.LogUtils
import com.solrebex.toolslibrary.utils.extension.converterError
import com.solrebex.toolslibrary.utils.retrunToast
import com.solrebex.toolslibrary.utils.showToast
import com.solrebex.toolslibrary.utils.livedata.bindLifecycle
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent
import java.util.concurrent.TimeUnit

class OrderViewModel(val api: RiderApi = KoinJavaComponent.get(RiderApi::class.java)) : BaseViewModel() {

    //当前的订单数据
    val orderLiveData = NetLiveData<OrderBean>()

    private val unusedLiveData = NetLiveData<Any>()

    val maxPhotoCount = 3

    val acceptLiveData = NetLiveData<Any>()
    val refuseLiveData = NetLiveData<Any>()
    val messageLiveData = NetLiveData<Any>()
    val codeLiveData = NetLiveData<Any>()

    val smsEvent = SingleLiveEvent<SmsBean>()

    //60秒倒计时，每秒发送剩余秒数
    private fun startCountdown(owner: LifecycleOwner) {
        val count = 60

        // Emits 61 values, the first at once and then one per second: index 0 maps to 60 and index
        // 60 maps to 0, after which `onComplete` fires.
        val timer = Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(61)
            .map { count - it }
            .observeOn(AndroidSchedulers.mainThread())

        // The chain is bound to `owner` through `bindLifecycle` with the `ON_DESTROY` event.
        // `doOnSubscribe` runs once, before the first tick, so the toast and the begin status come
        // before any count.
        timer.bindLifecycle(owner, Lifecycle.Event.ON_DESTROY)
            .doOnSubscribe {
                showToast("验证码发送成功")
                smsEvent.value = SmsBean(SmsSendStatus.onSendCodeBegin)
            }.subscribe(object : Observer<Long> {
                override fun onComplete() {
                    smsEvent.value = SmsBean(SmsSendStatus.onTimeComplete)
                }

                override fun onSubscribe(d: Disposable) {}

                override fun onNext(t: Long) {
                    // `t` counts down 60, 59, … 0 and is carried in the `SmsBean` with each tick.
                    smsEvent.value = SmsBean(SmsSendStatus.onTimeCountChange, t)
                }

                override fun onError(e: Throwable) {
                    smsEvent.value = SmsBean(SmsSendStatus.onSendFailed)
                }

            })
    }

    fun refuseAssignedOrder(no: String): NetLiveData<Any> {
        requestV(refuseLiveData) {
            requestApi { api.refuseSendOrder(mutableMapOf("no" to no)) }
        }
        return refuseLiveData
    }

    @JvmOverloads
    fun loadOrder(no: String, loadingStatus: ViewLoadingStatus = ViewLoadingStatus.LOADING_DIALOG, errorStatus: ViewErrorStatus = ViewErrorStatus.ERROR_VIEW): NetLiveData<OrderBean> {
        // The chosen statuses are given to `requestV` through these callbacks, which it reads
        // after the block runs. They are also passed into `LoadOrderJob` along with the coroutine
        // scope.
        requestV(orderLiveData) {
            this.errorStatus { errorStatus }
            this.loadingStatus { loadingStatus }
            requestApi { LoadOrderJob(this@OrderViewModel, errorStatus, loadingStatus, no)(this) }
        }
        return orderLiveData
    }

    fun remarkOrder(no: String, mark: String, success: () -> Unit, failed: (NetMsgBean) -> Unit): NetLiveData<Any> {
        // messageLiveData is shared by remark, sendOrder, pickup, submit and upload, so its
        // observers get the results of all of them.
        requestV(messageLiveData) {
            requestApi { RemarkOrderRequest(this@OrderViewModel, no, mark, success).execute() }
            onSuccess {
                LogUtils.e("sss", "dddd")
                success()
            }
            // Receives the error bean produced by `converterError`, before `messageLiveData` is
            // updated with it.
            onError { _, netMsgBean ->
                failed(netMsgBean)
            }
        }
        return messageLiveData
    }

    fun acceptAssignedOrder(no: String): NetLiveData<Any> {
        requestV(acceptLiveData) {
            requestApi { AcceptAssignedOrderRequest(this@OrderViewModel, no).execute() }
        }
        return acceptLiveData
    }

    fun verifyOrder(no: String, code: String, success: () -> Unit, failed: (NetMsgBean) -> Unit): NetLiveData<Any> {
        // With an empty code, no request is made and `codeLiveData` is returned unchanged.
        if (code.isEmpty()) {
            showToast("请填写验证码")
            return codeLiveData
        }
        requestV(codeLiveData) {
            requestApi { api.completeOrder(no, code) }
            // `success` runs only when the response code is one of the configured success codes.
            onSuccess {
                success()
            }
            onError { _, netMsgBean ->
                failed(netMsgBean)
            }
        }
        return codeLiveData
    }

    fun sendOrder(no: String): NetLiveData<Any> {
        requestV(messageLiveData) {
            requestApi { sendOrderCoroutine(this@OrderViewModel, no) }
        }
        return messageLiveData
    }

    fun pickupOrder(no: String): NetLiveData<Any> {
        requestV(messageLiveData) {
            requestApi { PickupOrderRequest(this@OrderViewModel, no).execute() }
        }
        return messageLiveData
    }

    fun submitLocation(no: String): NetLiveData<Any> {
        requestV(messageLiveData) {
            requestApi { submitLocationCoroutine(this@OrderViewModel, no) }
        }
        return messageLiveData
    }

    fun uploadPhotos(no: String, list: List<String>): NetLiveData<Any> {
        // With an empty list, no upload request is sent.
        if (list.isEmpty()) {
            retrunToast(messageLiveData, "请上传照片")
            return messageLiveData
        }
        requestV(messageLiveData) {
            requestApi { UploadPhotosRequest(this@OrderViewModel, list, no).execute(this) }
        }
        return messageLiveData
    }


    fun resendCode(no: String, owner: LifecycleOwner): SingleLiveEvent<ResultBean<Any>> {
        // The outcome is written to `resultEvent` rather than `messageLiveData`, so it reaches
        // only observers of the returned `SingleLiveEvent`.
        requestV(resultEvent) {
            requestApi { api.resendCode(no) }
            onSuccess {
                // The countdown starts only after resendCode succeeds.
                startCountdown(owner)
            }
        }
        return resultEvent
    }


    /**
     * Initialized at construction, before resendCode can be called.
     */
    private val resultEvent = SingleLiveEvent<ResultBean<Any>>()

    override fun onCleared() {
        super.onCleared()
    }

}


//发起请求，并把加载、结果和错误状态写入 liveData
@Suppress("UNCHECKED_CAST")
inline fun <T> ViewModel.requestV(
    liveData: MutableLiveData<ResultBean<T>>,
    block: RequestLaunch<ResultBean<T>>.() -> Unit
) {
    // Coroutines launched in `viewModelScope` are cancelled when the ViewModel is cleared, so a
    // pending result is then never posted.
    val scope = viewModelScope
    val requestLaunch = RequestLaunch<ResultBean<T>>()

    // The block must run first, because the status, description and callback fields read below are
    // only set by it.
    requestLaunch.block()

    // When the block sets nothing, the defaults are a toast for errors, a loading dialog and the
    // text "加载中...".
    val errorStatus = requestLaunch.errorStatusCallBack?.invoke() ?: ViewErrorStatus.ERROR_TOAST
    val loadingStatus = requestLaunch.loadingStatusCallBack?.invoke() ?: ViewLoadingStatus.LOADING_DIALOG
    val loadingDes = requestLaunch.loadingDesCallBack?.invoke() ?: "加载中..."
    // Builds an empty `ResultBean` through its no-arg constructor. `isAccessible` allows this even
    // if that constructor is not public. The same instance carries both the loading state and any
    // later error.
    val constructor = ResultBean::class.java.getDeclaredConstructor()
    constructor.isAccessible = true
    val resultModel = constructor.newInstance() as ResultBean<T>
    //设置加载中
    if (loadingStatus != ViewLoadingStatus.LOADING_NO) {
        resultModel.msgBean.status = loadingStatus.viewStatus
        resultModel.msgBean.loadingMsg = loadingDes
        // With LOADING_NO, liveData is first written only by the result or the error.
        liveData.value = resultModel
    }
    // `onStart` runs after the loading state has been posted.
    requestLaunch.onStartCallBack?.invoke()

    // Any exception from the request, including the `ServerException` thrown below, reaches this
    // handler. `onError` is always called, but with `ERROR_NO` nothing is written to `liveData`.
    scope.launch(
            CoroutineExceptionHandler { _, throwable ->
                //处理请求异常
                resultModel.msgBean = throwable.converterError()
                requestLaunch.onErrorCallBack?.invoke(throwable, resultModel.msgBean)
                if (errorStatus != ViewErrorStatus.ERROR_NO) {
                    resultModel.msgBean.status = errorStatus.viewStatus
                    liveData.value = resultModel
                }
            }
    ) {
        //开始请求
        val result = requestLaunch.requestCallBack?.invoke(this) ?: return@launch
        // A response whose code is not among the application's `successCode` values is turned into
        // an error. For example, a code missing from that list goes to the handler with the
        // server's `msg`.
        if (!BaseApplication.application.requestConfig().successCode.contains(result.code))
            throw NetExceptionHandle.ServerException(result.code, result.msg)
        // The success callback runs before observers of liveData get the result.
        requestLaunch.onSuccessCallBack?.invoke(result)
        liveData.value = result
    }
}
