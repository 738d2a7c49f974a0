/*
 * Lets the user pay a deposit through either Alipay or WeChat and closes the screen once payment
 * succeeds. On start it loads the deposit amount into the text views, wires the two pay-type rows
 * and the pay button, and registers with EventBus. Tapping pay asks the server for an order that
 * matches payType. The Alipay order string goes to the Alipay SDK on an IO thread. The WeChat
 * order is sent to the WeChat app, and its outcome comes back later as an EventFilterBean handled
 * by onEvent. Both network calls post a loading state, then the result or a converted error, into
 * a LiveData handed to the base class's subscribe.
 */
package com.qualanex.fishrun.ui.user

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope

import com.alipay.sdk.app.PayTask
import com.qualanex.fishrun.R
import com.qualanex.fishrun.api.RiderApi
import com.qualanex.fishrun.bean.DepositBean
import com.qualanex.fishrun.bean.EventFilterBean
import com.qualanex.fishrun.bean.PayResult
import com.qualanex.fishrun.bean.PayResultBean
import com.qualanex.fishrun.bean.WeixinPayBean
import com.qualanex.fishrun.dialog.EventType
import com.solrebex.net.ResultBean
import com.solrebex.toolslibrary.base.BaseActivity
import com.solrebex.toolslibrary.base.BaseApplication
import com.solrebex.toolslibrary.net.NetExceptionHandle
import com.solrebex.toolslibrary.net.RequestLaunch
import com.solrebex.toolslibrary.net.ViewErrorStatus
import com.solrebex.toolslibrary.net.ViewLoadingStatus
import com.solrebex.toolslibrary.net.ViewStatus
import com.solrebex.toolslibrary.net.bean.BaseResultProvider
import com.solrebex.toolslibrary.net.bean.NetMsgBean
import com.solrebex.toolslibrary.utils.LogUtils
import com.solrebex.toolslibrary.utils.showToast
import com.solrebex.toolslibrary.utils.toast
import com.solrebex.toolslibrary.utils.extension.converterError
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_user_deposit.*
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject

class UserDepositActivity : BaseActivity() {

    /**
     * Injected lazily by Koin; both getDepositInfo and deposit go through this instance.
     */
    private val paymentService by inject<RiderApi>()
    /**
     * Holds the code sent to deposit() and read by the when branches; it starts as ALIPAY_TYPE, so
     * the Alipay icon is selected on first draw.
     */
    private var payType =ALIPAY_TYPE

    override fun getLayoutId(): Int {
        return R.layout.activity_user_deposit
    }

    companion object {
        /**
         * String codes sent as the payType argument of deposit() and compared against payType.
         */
        val ALIPAY_TYPE ="1"
        val WEIXIN_TYPE ="2"

    }

    /**
     * refreshPayTypeUi runs once before any click so the icons match the default payType;
     * registering here pairs with the unregister in onDestroy, and without it WeChat results never
     * reach onEvent.
     */
    override fun processLogic(savedInstanceState: Bundle?) {
        setTopTitle("交纳保障金")
        pay_alipay_ll.setOnClickListener {
            payType = UserDepositActivity.ALIPAY_TYPE
            refreshPayTypeUi()
        }
        pay_weixin_ll.setOnClickListener {
            payType = UserDepositActivity.WEIXIN_TYPE
            refreshPayTypeUi()
        }
        refreshPayTypeUi()
        pay_tv.setOnClickListener {
            requestPay()
        }
        loadDeposit()
        EventBus.getDefault().register(this)
    }

    /**
     * Shared success exit for both payment paths; finishing closes the deposit screen.
     */
    private fun showPaySuccess(){
        toast("支付成功")
        finish()
    }


    /**
     * The else branch clears both icons if payType holds any other value.
     */
    private fun refreshPayTypeUi(){
        when (payType) {
            UserDepositActivity.ALIPAY_TYPE -> {
                pay_alipay_iv.isSelected=true
                pay_weixin_iv.isSelected=false
            }
            UserDepositActivity.WEIXIN_TYPE -> {
                pay_alipay_iv.isSelected=false
                pay_weixin_iv.isSelected=true
            }
            else->{
                pay_alipay_iv.isSelected=false
                pay_weixin_iv.isSelected=false
            }
        }
    }

    /**
     * Also called from onRetryLoad. Because loadingStatus and errorStatus are set here, the
     * fallbacks below resolve to LOADING_VIEW and ERROR_VIEW instead of LOADING_DIALOG and
     * ERROR_TOAST.
     */
    fun loadDeposit() {
        // A new LiveData is made on every call and handed to the base class's subscribe before any
        // value is posted.
        val liveData = MutableLiveData<BaseResultProvider<*>>()
        if (!liveData.hasActiveObservers()) {
            subscribe(liveData)
        }
        val scope = lifecycleScope
        val requestLaunch = RequestLaunch<ResultBean<DepositBean>>()
        requestLaunch.loadingStatus { ViewLoadingStatus.LOADING_VIEW }
        requestLaunch.errorStatus { ViewErrorStatus.ERROR_VIEW }
        // Only stores the suspending call; it runs when requestCallBack is invoked inside the
        // coroutine below.
        requestLaunch.requestApi {
            paymentService.getDepositInfo()
        }
        requestLaunch.onSuccess {
            data?.let {
                // For a deposit of "99", this shows "99元保障金"; nothing changes if data is null.
                socreTv.text = it.deposit + "元保障金"
                desTv.text = it.msg

            }
        }
        // Each setting falls back to a default when its block was never set.
        val errorStatus = requestLaunch.errorStatusCallBack?.invoke() ?: ViewErrorStatus.ERROR_TOAST
        val loadingStatus = requestLaunch.loadingStatusCallBack?.invoke() ?: ViewLoadingStatus.LOADING_DIALOG
        val loadingDes = requestLaunch.loadingDesCallBack?.invoke() ?: "加载中..."
        // An empty result carries the loading and error state to the observer
        val constructor = ResultBean::class.java.getDeclaredConstructor()
        constructor.isAccessible = true
        val provider: BaseResultProvider<*> = constructor.newInstance()
        // With LOADING_NO, nothing is posted before the request runs.
        if (loadingStatus != ViewLoadingStatus.LOADING_NO) {
            provider.msgBean.status = loadingStatus.viewStatus
            provider.msgBean.loadingMsg = loadingDes
            liveData.value = provider
        }
        requestLaunch.onStartCallBack?.invoke()
        // Runs for anything thrown inside the launch: a missing request, a non-success code or a
        // network failure. converterError turns the exception into a NetMsgBean, which gets
        // errorStatus and replaces provider.msgBean before provider is posted.
        val handler = CoroutineExceptionHandler { _, exception ->
            LogUtils.e("exceotion", exception.message)
            val msgBean = exception.converterError()
            msgBean.status = errorStatus.viewStatus
            provider.msgBean = msgBean
            requestLaunch.onErrorCallBack?.invoke(exception, msgBean)
            liveData.value = provider
        }
        scope.launch(handler) {
            // A null here means requestApi was never set, which is reported as ServerException
            // 100800.
            val result = requestLaunch.requestCallBack?.invoke(this)
                ?: throw NetExceptionHandle.ServerException(100800, "请求异常")
            // Success codes come from the app-wide requestConfig; any other code becomes a
            // ServerException carrying the server's code and msg, so it ends in the handler above.
            if (!BaseApplication.application.requestConfig().successCode.contains(result.code)) {
                throw NetExceptionHandle.ServerException(result.code, result.msg)
            }
            // The result itself is posted, then onSuccess runs with result as receiver, so data in
            // the callbacks means result.data.
            provider.msgBean.status = ViewStatus.SUCCESS
            liveData.value = result
            requestLaunch.onSuccessCallBack?.invoke(result)
            requestLaunch.onCompleteCallBack?.invoke()
        }
    }

   /**
    * Same request flow as loadDeposit, but no loading or error status is set, so a loading dialog
    * and an error toast are used.
    */
   private fun requestPay(){
        val liveData = MutableLiveData<BaseResultProvider<*>>()
        if (!liveData.hasActiveObservers()) {
            subscribe(liveData)
        }
        val scope = lifecycleScope
        val requestLaunch = RequestLaunch<ResultBean<PayResultBean>>()
        requestLaunch.requestApi {
            paymentService.deposit(payType)
        }
        requestLaunch.onSuccess {
            // If the field matching payType is null in the response, nothing happens and no
            // message is shown.
            when (payType) {
                UserDepositActivity.ALIPAY_TYPE -> {
                    data?.alipay?.let {
                        if (isAlipayInstalled()) {
                            payWithAlipay(it)

                        } else {
                            showToast("您未安装支付宝~")

                        }
                    }
                }
                UserDepositActivity.WEIXIN_TYPE -> {
                    data?.wechat?.let { payWithWeixin(it) }

                }
            }
        }
        val errorStatus = requestLaunch.errorStatusCallBack?.invoke() ?: ViewErrorStatus.ERROR_TOAST
        val loadingStatus = requestLaunch.loadingStatusCallBack?.invoke() ?: ViewLoadingStatus.LOADING_DIALOG
        val loadingDes = requestLaunch.loadingDesCallBack?.invoke() ?: "加载中..."
        // An empty result carries the loading and error state to the observer
        val constructor = ResultBean::class.java.getDeclaredConstructor()
        constructor.isAccessible = true
        val provider: BaseResultProvider<*> = constructor.newInstance()
        if (loadingStatus != ViewLoadingStatus.LOADING_NO) {
            provider.msgBean.status = loadingStatus.viewStatus
            provider.msgBean.loadingMsg = loadingDes
            liveData.value = provider
        }
        requestLaunch.onStartCallBack?.invoke()
        val handler = CoroutineExceptionHandler { _, exception ->
            LogUtils.e("exceotion", exception.message)
            val msgBean = exception.converterError()
            msgBean.status = errorStatus.viewStatus
            provider.msgBean = msgBean
            requestLaunch.onErrorCallBack?.invoke(exception, msgBean)
            liveData.value = provider
        }
        scope.launch(handler) {
            val result = requestLaunch.requestCallBack?.invoke(this)
                ?: throw NetExceptionHandle.ServerException(100800, "请求异常")
            if (!BaseApplication.application.requestConfig().successCode.contains(result.code)) {
                throw NetExceptionHandle.ServerException(result.code, result.msg)
            }
            provider.msgBean.status = ViewStatus.SUCCESS
            liveData.value = result
            requestLaunch.onSuccessCallBack?.invoke(result)
            requestLaunch.onCompleteCallBack?.invoke()
        }
    }

    private fun payWithWeixin(it: WeixinPayBean) {
        // Every field is copied unchanged from the server's response; only extData is set locally,
        // to "1".
        val PayReq = PayReq()
        PayReq.appId = it.appid
        PayReq.partnerId = it.partnerid
        PayReq.prepayId = it.prepayid
        PayReq.nonceStr = it.noncestr
        PayReq.timeStamp = it.timestamp
        PayReq.packageValue = it.packageX
        PayReq.sign = it.sign
        PayReq.extData = "1"

        // The API object is created per payment with the order's appid, and the same appid is
        // registered before sendReq.
        val msgApi = WXAPIFactory.createWXAPI(this, it.appid)
        if (!msgApi.isWXAppInstalled) {
            showToast("您未安装微信~")
            return
        }
        // Lowest WeChat API level that supports payment
        if (msgApi.wxAppSupportAPI >= 570425345) {
            msgApi.registerApp(it.appid)
            // sendReq only hands off to WeChat; success or cancel arrives later through EventBus
            // in onEvent.
            msgApi.sendReq(PayReq)
        } else {
            toast("微信版本过低,请升级")
        }

    }
    /**
     * payV2 blocks until the user leaves the Alipay flow, so it runs on Schedulers.io. Its result
     * is observed on the main thread, where the toast and finish calls touch the UI.
     */
    private fun payWithAlipay(payInfo: String) {
        Observable.create<Map<String, String>> {
            it.onNext(PayTask(this).payV2(payInfo, true))
        }.subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Map<String, String>> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: Map<String, String>) {
                    // Only resultStatus "9000" counts as success; for any other status, the result
                    // text is shown, or "取消支付" if that text is empty.
                    val payResult = PayResult(t)
                    val resultInfo = payResult.result
                    val resultStatus = payResult.resultStatus

                    if (TextUtils.equals(resultStatus, "9000")) {
                        showPaySuccess()
                    } else {
                        if (!TextUtils.isEmpty(resultInfo)) {
                            showError(resultInfo)
                        } else {
                            showError("取消支付")
                        }
                    }
                }

                // An exception thrown by payV2 reaches here and is shown with toString().
                override fun onError(e: Throwable) {
                    showError(e.toString())
                }

                override fun onComplete() {

                }
            })
    }

    /**
     * ThreadMode.MAIN keeps finish and toasts on the UI thread whichever thread posts the event.
     * Only WEIXIN_PAY is handled, and other types are ignored. A value of 0 means success and any
     * other integer shows "取消支付"; a non-numeric value throws NumberFormatException.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(filter: EventFilterBean) {
        when (filter.type) {
            EventType.WEIXIN_PAY -> {
                if (filter.value.toString().toInt() == 0) {
                    showPaySuccess()
                } else {
                    showError("取消支付")
                }
            }
        }
    }
    /**
     * Returns true when some installed activity can open the alipays scheme URI, that is, when
     * resolveActivity finds a component.
     */
    private fun isAlipayInstalled(): Boolean {
        val uri = Uri.parse("alipays://platformapi/startApp")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        val componentName = intent.resolveActivity(applicationContext.packageManager)
        return componentName != null
    }

    /**
     * Both payment paths report failures here, and every message is logged as well as toasted.
     */
    private fun showError(msg: String) {
        LogUtils.e("failed", msg)
        toast(msg)
    }

    /**
     * Unregistering before super stops EventBus from delivering to this destroyed activity.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun liveDataListener() {
    }

    override fun initViewClickListeners() {
    }

    /**
     * A retry from the error view reloads only the deposit info and never repeats a payment
     * request.
     */
    override fun onRetryLoad(errorMsgBean: NetMsgBean) {
        super.onRetryLoad(errorMsgBean)
        loadDeposit()
    }
}
