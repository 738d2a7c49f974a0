/*
 * Shows whether the user's account is bound to WeChat and lets the user bind it. On open,
 * loadBindStatus fetches the binding and switches between the bound and unbound views. Tapping
 * bindLl checks the WeChat app and sends an authorization request, whose reply arrives as a
 * WEIXIN_LOGIN event. onEvent saves that reply with saveOpenid and then reloads the binding. Both
 * requests use the same steps: post a loading result to a new LiveData, launch in lifecycleScope,
 * check the response code, then post either the response or an error result.
 */
package com.qualanex.fishrun.ui.user

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.qualanex.fishrun.R
import com.qualanex.fishrun.api.RiderApi
import com.qualanex.fishrun.bean.EventFilterBean
import com.qualanex.fishrun.bean.ThirdAccountBean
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
import com.solrebex.toolslibrary.utils.LogUtils
import com.solrebex.toolslibrary.utils.showToast
import com.solrebex.toolslibrary.utils.toast
import com.solrebex.toolslibrary.utils.extension.converterError
import com.solrebex.toolslibrary.utils.extension.hide
import com.solrebex.toolslibrary.utils.extension.show
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.activity_bind_third_account.*
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject

class BindThirdAccountActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_bind_third_account
    override fun liveDataListener() {

    }

    /**
     * Created and registered in processLogic before the click listener is attached, so every tap
     * finds it initialized.
     */
    private lateinit var wxApi: IWXAPI//微信授权
    private val wxScope = "snsapi_userinfo"
    /**
     * Sent as the request's state, which the WeChat SDK returns with its response.
     */
    private val wxState = "login_state"
    //=============================================微信登录====================================
    private val accountApi: RiderApi by inject()

    override fun initViewClickListeners() {
    }

    override fun processLogic(savedInstanceState: Bundle?) {
        setTopTitle("实名授权")
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
        wxApi.registerApp("YOUR_WECHAT_APP_ID")
        loadBindStatus()
        // Registered here and unregistered in onDestroy; a WEIXIN_LOGIN event posted while the
        // activity is not registered never reaches onEvent.
        EventBus.getDefault().register(this)
        bindLl.setOnClickListener {
            if (!wxApi.isWXAppInstalled) {
                showToast("您未安装微信~")
                return@setOnClickListener
            }
            val wxSdkVersion = wxApi.wxAppSupportAPI
            // WeChat versions whose supported API level is below OPENID_SUPPORTED_SDK_INT get a
            // toast instead of a request.
            if (wxSdkVersion >= Build.OPENID_SUPPORTED_SDK_INT) {
                val req = SendAuth.Req().apply {
                    scope = wxScope
                    state = wxState
                }
                // Only sends the request; the outcome reaches this activity later through onEvent.
                wxApi.sendReq(req)
            } else {
                toast("微信版本过低,请升级")
            }
        }
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy so EventBus holds no reference to the finished
        // activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Fetches the binding through getAuthorize and updates the views. loadingStatus picks how
     * loading is shown: LOADING_VIEW on first open and LOADING_DIALOG after a bind.
     */
    fun loadBindStatus(loadingStatus: ViewLoadingStatus = ViewLoadingStatus.LOADING_VIEW) {
        val liveData = MutableLiveData<BaseResultProvider<*>>()
        // Each call makes its own LiveData and passes it to subscribe before any value is posted
        // to it.
        if (!liveData.hasActiveObservers()) {
            subscribe(liveData)
        }
        val scope = lifecycleScope
        val request = RequestLaunch<ResultBean<ThirdAccountBean>>()
        request.loadingStatus { loadingStatus }
        request.errorStatus { ViewErrorStatus.ERROR_VIEW }
        request.requestApi {
            accountApi.getAuthorize()
        }
        request.onSuccess {
            // The account counts as bound only when wx_nickname is non-null and non-empty. A null
            // data, a null nickname or "" all fall through to the unbound views below.
            data?.wx_nickname?.let { nickname ->
                if (nickname.isNotEmpty()) {
                    hasAccountLl.show()
                    hasAccountTv.show()
                    nameTv.text = nickname
                    desTv.hide()
                    noAccountIv.hide()
                    return@onSuccess
                }
            }
            hasAccountLl.hide()
            hasAccountTv.hide()
            desTv.show()
            noAccountIv.show()
        }
        // Each setting falls back when its callback is null: ERROR_TOAST, LOADING_DIALOG and the
        // default loading text.
        val errorStatus = request.errorStatusCallBack?.invoke() ?: ViewErrorStatus.ERROR_TOAST
        val viewLoadingStatus = request.loadingStatusCallBack?.invoke() ?: ViewLoadingStatus.LOADING_DIALOG
        val loadingDes = request.loadingDesCallBack?.invoke() ?: "加载中..."
        // empty result that carries the loading and error state to the view
        val constructor = ResultBean::class.java.getDeclaredConstructor()
        // Lets the no-arg constructor be called through reflection even when it is not public.
        constructor.isAccessible = true
        val baseProvider = constructor.newInstance()
        // With LOADING_NO, nothing is posted before the request, so no loader appears.
        if (viewLoadingStatus != ViewLoadingStatus.LOADING_NO) {
            baseProvider.msgBean.status = viewLoadingStatus.viewStatus
            baseProvider.msgBean.loadingMsg = loadingDes
            liveData.value = baseProvider
        }
        request.onStartCallBack?.invoke()
        // Any exception thrown in the block lands here, including the two ServerExceptions below.
        // It is converted to an error bean tagged with errorStatus, stored on baseProvider, passed
        // to onErrorCallBack, then posted. onSuccess and onComplete do not run on this path.
        scope.launch(CoroutineExceptionHandler { _, exception ->
            LogUtils.e("exceotion", exception.message)
            val bean = exception.converterError()
            bean.status = errorStatus.viewStatus
            baseProvider.msgBean = bean
            request.onErrorCallBack?.invoke(exception, bean)
            liveData.value = baseProvider
        }) {
            // requestCallBack is the block given to requestApi; if none was set, the request fails
            // with a ServerException.
            val provider = request.requestCallBack?.invoke(this)
                    ?: throw NetExceptionHandle.ServerException(100800, "请求异常")
            // A response whose code is missing from the configured successCode list fails with the
            // server's own code and message, so onSuccess never sees it.
            if (!BaseApplication.application.requestConfig().successCode.contains(provider.code)) {
                throw NetExceptionHandle.ServerException(provider.code, provider.msg)
            }
            baseProvider.msgBean.status = ViewStatus.SUCCESS
            // On success the real response is posted, not baseProvider; onSuccess and then
            // onComplete run afterwards.
            liveData.value = provider
            request.onSuccessCallBack?.invoke(provider)
            request.onCompleteCallBack?.invoke()
        }
    }

    /**
     * Runs on the main thread, so the LiveData values below can be set directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(filter: EventFilterBean) {
        when (filter.type) {
            EventType.WEIXIN_LOGIN -> {
                // The event's value is sent to saveOpenid as text.
                val code = filter.value.toString()
                val liveData = MutableLiveData<BaseResultProvider<*>>()
                if (!liveData.hasActiveObservers()) {
                    subscribe(liveData)
                }
                val scope = lifecycleScope
                val request = RequestLaunch<ResultBean<Any>>()
                request.requestApi {
                    accountApi.saveOpenid(code)
                }
                request.onSuccess {
                    // After the save, the binding is reloaded with a dialog loader, so the view
                    // switches to the bound state if the server now reports a nickname.
                    loadBindStatus(ViewLoadingStatus.LOADING_DIALOG)
                }
                val errorStatus = request.errorStatusCallBack?.invoke() ?: ViewErrorStatus.ERROR_TOAST
                val viewLoadingStatus = request.loadingStatusCallBack?.invoke() ?: ViewLoadingStatus.LOADING_DIALOG
                val loadingDes = request.loadingDesCallBack?.invoke() ?: "加载中..."
                // empty result that carries the loading and error state to the view
                val constructor = ResultBean::class.java.getDeclaredConstructor()
                constructor.isAccessible = true
                val baseProvider = constructor.newInstance()
                if (viewLoadingStatus != ViewLoadingStatus.LOADING_NO) {
                    baseProvider.msgBean.status = viewLoadingStatus.viewStatus
                    baseProvider.msgBean.loadingMsg = loadingDes
                    liveData.value = baseProvider
                }
                request.onStartCallBack?.invoke()
                // Same launch and error handling as loadBindStatus; a failed save posts an error
                // result and does not reload the binding.
                scope.launch(CoroutineExceptionHandler { _, exception ->
                    LogUtils.e("exceotion", exception.message)
                    val bean = exception.converterError()
                    bean.status = errorStatus.viewStatus
                    baseProvider.msgBean = bean
                    request.onErrorCallBack?.invoke(exception, bean)
                    liveData.value = baseProvider
                }) {
                    val provider = request.requestCallBack?.invoke(this)
                            ?: throw NetExceptionHandle.ServerException(100800, "请求异常")
                    if (!BaseApplication.application.requestConfig().successCode.contains(provider.code)) {
                        throw NetExceptionHandle.ServerException(provider.code, provider.msg)
                    }
                    baseProvider.msgBean.status = ViewStatus.SUCCESS
                    liveData.value = provider
                    request.onSuccessCallBack?.invoke(provider)
                    request.onCompleteCallBack?.invoke()
                }
            }
            else -> Unit
        }
    }

}
