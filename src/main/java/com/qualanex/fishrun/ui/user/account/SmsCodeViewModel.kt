/*
 * Validates a phone number, checks through the API whether it is registered against what the
 * caller expects, sends an SMS code, and on success runs a 60-second countdown reported on
 * smsLiveData. sendSmsCode fills a RequestLaunch with callbacks and then drives it itself. It
 * publishes a loading ResultBean on resultLiveData and runs the request in viewModelScope. The
 * result code is checked against the application's configured success codes. Any exception is
 * turned into an error ResultBean on the same LiveData by a coroutine exception handler.
 */
package com.qualanex.fishrun.ui.user.account

import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.qualanex.fishrun.api.RiderApi
import com.qualanex.fishrun.bean.SmsBean
import com.qualanex.fishrun.bean.SmsSendStatus
import com.solrebex.net.ResultBean
import com.solrebex.toolslibrary.base.BaseApplication
import com.solrebex.toolslibrary.net.BaseViewModel
import com.solrebex.toolslibrary.net.NetExceptionHandle
import com.solrebex.toolslibrary.net.RequestLaunch
import com.solrebex.toolslibrary.net.SingleLiveEvent
import com.solrebex.toolslibrary.net.ViewErrorStatus
import com.solrebex.toolslibrary.net.ViewLoadingStatus
import com.solrebex.toolslibrary.net.ViewStatus
import com.solrebex.toolslibrary.utils.LogUtils
import com.solrebex.toolslibrary.utils.RegexUtils
import com.solrebex.toolslibrary.utils.extension.converterError
import com.solrebex.toolslibrary.utils.livedata.bindLifecycle
import com.solrebex.toolslibrary.utils.showToast
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

class SmsCodeViewModel
constructor(
    private val api: RiderApi
) : BaseViewModel() {

    // Carries the countdown stages: begin, one event per tick, then completion or failure.
    val smsLiveData = SingleLiveEvent<SmsBean>()

    val resultLiveData = SingleLiveEvent<ResultBean<Any>>()

    // Set with postValue from inside the request, so it is updated even when the registration
    // check then aborts the send.
    val phoneExistsLiveData = SingleLiveEvent<Boolean>()

    private fun runCountdown(owner: LifecycleOwner) {
        val countTime = 60
        // Interval ticks t = 0, 1, … are capped at 61 emissions and mapped to 60 - t, so the UI
        // sees 60 down to 0 before onComplete; the stream stops at the owner's ON_DESTROY.
        Observable.interval(0, 1, TimeUnit.SECONDS).take((countTime + 1).toLong())
            .map { t -> countTime - t }
            .observeOn(AndroidSchedulers.mainThread())
            .bindLifecycle(owner, Lifecycle.Event.ON_DESTROY)
            .doOnSubscribe {
                // Runs on subscription, so the begin event precedes the first tick.
                showToast("验证码发送成功")
                smsLiveData.value = SmsBean(SmsSendStatus.onSendCodeBegin)
            }
            .subscribe(object : Observer<Long> {
                override fun onNext(t: Long) {
                    smsLiveData.value = SmsBean(SmsSendStatus.onTimeCountChange, t)
                }

                override fun onError(e: Throwable) {
                    smsLiveData.value = SmsBean(SmsSendStatus.onSendFailed)
                }

                override fun onComplete() {
                    smsLiveData.value = SmsBean(SmsSendStatus.onTimeComplete)
                }

                override fun onSubscribe(d: Disposable) {

                }
            })
    }

    // A null phoneExists skips the registration rule entirely; only true or false enforce it.
    fun sendSmsCode(
        owner: LifecycleOwner,
        phone: String,
        type: String,
        phoneExists: Boolean? = false,
        requestId: String = ""
    ) {
        // Invalid input only shows a toast and returns, so no LiveData is touched and no request
        // is made.
        if (TextUtils.isEmpty(phone)) {
            showToast("请填写手机号")
            return
        }
        if (!RegexUtils.isMobileExact(phone)) {
            showToast("手机号格式不正确")
            return
        }
        val liveData: MutableLiveData<ResultBean<Any>> = resultLiveData
        val scope = viewModelScope
        val requestLaunch = RequestLaunch<ResultBean<Any>>()
        // The block is only stored here; it runs later inside the launched coroutine.
        requestLaunch.requestApi {
            val check = api.checkMobileExist(phone).data
            // Only is_exist == 1 counts as registered; a null data payload counts as not
            // registered.
            val exists = check?.is_exist == 1
            phoneExistsLiveData.postValue(exists)
            phoneExists?.let {
                //phoneExists为true时要求手机号已注册，为false时要求手机号未注册
                val msg = if(phoneExists && !exists){
                    "手机号未注册"
                }else if(!phoneExists && exists){
                    "手机号已注册"
                }else{
                    ""
                }
                if (msg.isNotEmpty()) {
                    // Throwing here skips sendSms and lands in the exception handler below, which
                    // publishes the message as an error.
                    throw NetExceptionHandle.ServerException(
                        1,
                        msg
                    )
                }
            }
            // This call's return value is the block's result that is checked against the success
            // codes.
            api.sendSms(
                phone,
                type,
                "2",
                requestId
            )
        }
        // Registers the callback that is invoked after a successful result, which starts the
        // countdown.
        requestLaunch.onSuccess {
            runCountdown(owner)
        }
        // These callbacks are unset unless configured on requestLaunch, so the defaults apply:
        // toast errors, a loading dialog and the default loading text.
        val errorStatus = requestLaunch.errorStatusCallBack?.invoke() ?: ViewErrorStatus.ERROR_TOAST
        val loadingStatus = requestLaunch.loadingStatusCallBack?.invoke() ?: ViewLoadingStatus.LOADING_DIALOG
        val loadingDes = requestLaunch.loadingDesCallBack?.invoke() ?: "加载中..."
        //先创建一个结果对象，用于传递加载和错误状态
        // Built through the no-arg constructor. This one object carries both the loading state and
        // any later error.
        val constructor = ResultBean::class.java.getDeclaredConstructor()
        // Lets newInstance call the no-arg constructor even if it is not public.
        constructor.isAccessible = true
        @Suppress("UNCHECKED_CAST")
        val provider = constructor.newInstance() as ResultBean<Any>
        // With LOADING_NO, no loading state is emitted before the request.
        if (loadingStatus != ViewLoadingStatus.LOADING_NO) {
            provider.msgBean.status = loadingStatus.viewStatus
            provider.msgBean.loadingMsg = loadingDes
            liveData.value = provider
        }
        requestLaunch.onStartCallBack?.invoke()
        scope.launch(object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
            // Catches every failure in the launch, including both ServerExceptions thrown in this
            // method, and re-emits provider with the converted message and the chosen error
            // status.
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                LogUtils.e("exceotion", exception.message)
                val msgBean = exception.converterError()
                msgBean.status = errorStatus.viewStatus
                provider.msgBean = msgBean
                requestLaunch.onErrorCallBack?.invoke(exception, msgBean)
                liveData.value = provider
            }
        }) {
            // A missing request block becomes a fixed server error rather than a null result.
            val result = requestLaunch.requestCallBack?.invoke(this)
                ?: throw NetExceptionHandle.ServerException(100800, "请求异常")
            if (!BaseApplication.application.requestConfig().successCode.contains(result.code)) {
                throw NetExceptionHandle.ServerException(result.code, result.msg)
            }
            // Marks provider as successful, but the LiveData receives result itself, not provider.
            provider.msgBean.status = ViewStatus.SUCCESS
            liveData.value = result
            requestLaunch.onSuccessCallBack?.invoke(result)
            requestLaunch.onCompleteCallBack?.invoke()
        }
    }
}
