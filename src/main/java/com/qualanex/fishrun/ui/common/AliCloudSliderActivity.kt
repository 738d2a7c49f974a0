/*
 * Hosts a WebView that loads a slider captcha page, receives the solved captcha's token, session
 * id and signature from the page's JavaScript, and posts them to a verification API. On success it
 * returns the resulting request id to the caller and closes. The JavaScript bridge hands the
 * values to the UI thread, where checkSlideData builds a JSON body and configures a RequestLaunch
 * with request, success and error callbacks. It then publishes a loading state through a LiveData
 * and runs the request in lifecycleScope. Failures go to RequestErrorHandler, which turns the
 * exception into an error message on the same LiveData, while links to other hosts open in
 * external apps.
 */
package com.qualanex.fishrun.ui.common

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.alibaba.fastjson.JSON
import com.qualanex.fishrun.R
import com.qualanex.fishrun.api.RiderApi
import com.qualanex.fishrun.bean.AliCloudRequestIdBean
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
import com.solrebex.toolslibrary.utils.extension.converterError
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.koin.android.ext.android.inject

/**
 * The scheme and host of this URL decide which navigations stay inside the WebView.
 */
private const val SLIDER_PAGE_URL = "https://courier.example/afs/rider.html"

/**
 * 阿里云滑动验证码Html WebView 界面
 */
class AliCloudSliderActivity : BaseActivity() {
    private val apiService: RiderApi by inject()

    // 滑动验证码的webView
    private lateinit var webView: WebView

    @SuppressLint("JavascriptInterface")
    private fun initView() {
        // webView is lateinit and assigned only here, so touching it before processLogic runs
        // throws UninitializedPropertyAccessException.
        webView = findViewById(R.id.webview)
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        // With LOAD_NO_CACHE the captcha page is fetched from the network on every load.
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.webViewClient = SliderWebViewClient()
        webView.settings.javaScriptEnabled = true
        //把Java中的JavaScriptInterface后面参数getSlideData当做js中的testInterface来调用
        webView.addJavascriptInterface(SlideJsBridge(), "testInterface")
        // JavaScript and the bridge are set up before this load, so the page's script can reach
        // testInterface from its first run.
        webView.loadUrl(SLIDER_PAGE_URL)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_alicloud_slider
    }

    override fun liveDataListener() {
    }

    override fun processLogic(savedInstanceState: Bundle?) {
        setSwipeBackEnable(false)
        initView()
    }

    /**
     * Null or empty arguments are sent as empty strings, so all five keys are always present, and
     * scene and type are fixed.
     */
    private fun checkSlideData(ncToken: String?, sessionId: String?, sig: String?) {

        val json = JSONObject().apply {
            put("sessionId", if (TextUtils.isEmpty(sessionId)) "" else sessionId)
            put("token", if (TextUtils.isEmpty(ncToken)) "" else ncToken)
            put("sig", if (TextUtils.isEmpty(sig)) "" else sig)
            put("scene", "nc_register_h5")
            put("type", "2")
        }
        Log.d("SliderDebug", "checkSlideData =============== ncToken = ${ncToken.isNullOrEmpty()}, sessionId = ${sessionId.isNullOrEmpty()}, sig = ${sig.isNullOrEmpty()}")

        // A fresh LiveData has no observers yet, so subscribe(result) runs on every call.
        val result = MutableLiveData<BaseResultProvider<*>>()
        if (!result.hasActiveObservers()) {
            subscribe(result)
        }
        val scope = lifecycleScope
        // The requestApi, onSuccess and onError calls only store lambdas, and nothing is sent
        // until the launch further down.
        val requestLaunch = RequestLaunch<ResultBean<AliCloudRequestIdBean>>()
        requestLaunch.requestApi {
            Log.d("SliderDebug", "checkSlideData requestApi =============== json.toString() = ${json.toString()}")
            val requestBody = json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
            apiService.aliAfsCheckUser(requestBody)
        }
        requestLaunch.onSuccess {
            // If data is null, the !! throws inside the launched coroutine, and
            // RequestErrorHandler then receives the exception.
            val requestId = data!!.RequestId.toString()
            Log.d("SliderDebug", "onSuccess requestId = $requestId, ${data!!.Detail}")
            val intent = Intent()
            intent.putExtra("requestId", requestId)
            // The caller receives result code 400, with the id under the "requestId" extra.
            setResult(400, intent)
            finish()
        }
        requestLaunch.onError(ErrorLogCallback)

        // Each setting falls back to a default when RequestLaunch has no callback for it: toast
        // errors, a loading dialog and the "加载中..." text.
        val errorStatus = requestLaunch.errorStatusCallBack?.invoke() ?: ViewErrorStatus.ERROR_TOAST
        val loadingStatus = requestLaunch.loadingStatusCallBack?.invoke() ?: ViewLoadingStatus.LOADING_DIALOG
        val loadingDes = requestLaunch.loadingDesCallBack?.invoke() ?: "加载中..."

        // 通过反射创建一个空的结果对象，用于发送加载状态
        val constructor = ResultBean::class.java.getDeclaredConstructor()
        constructor.isAccessible = true
        val provider: BaseResultProvider<*> = constructor.newInstance()
        // With LOADING_NO no loading value is posted, but the same provider still carries the
        // success or error status later.
        if (loadingStatus != ViewLoadingStatus.LOADING_NO) {
            provider.msgBean.status = loadingStatus.viewStatus
            provider.msgBean.loadingMsg = loadingDes
            result.value = provider
        }
        requestLaunch.onStartCallBack?.invoke()

        // Any throw in this block goes to the handler. For example, if successCode holds 200 and
        // response.code is 500, ServerException(500, msg) is raised and then shown with
        // errorStatus.
        scope.launch(RequestErrorHandler(requestLaunch, errorStatus, provider, result)) {
            val response = requestLaunch.requestCallBack?.invoke(this)
                ?: throw NetExceptionHandle.ServerException(100800, "请求异常")
            if (!BaseApplication.application.requestConfig().successCode.contains(response.code)) {
                throw NetExceptionHandle.ServerException(response.code, response.msg)
            }
            // On success, result receives the response itself, not provider, and onComplete runs
            // only on this path.
            provider.msgBean.status = ViewStatus.SUCCESS
            result.value = response
            requestLaunch.onSuccessCallBack?.invoke(response)
            requestLaunch.onCompleteCallBack?.invoke()
        }
    }

    private class SliderWebViewClient: WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val target = Uri.parse(url)
            val page = Uri.parse(SLIDER_PAGE_URL)
            if (page.scheme.equals(target.scheme, ignoreCase = true) &&
                page.host != null && page.host.equals(target.host, ignoreCase = true)
            ) {
                view.loadUrl(url)
            } else {
                try {
                    view.context.startActivity(Intent(Intent.ACTION_VIEW, target))
                } catch (e: ActivityNotFoundException) {
                    Log.d("SliderDebug", "no activity for url = $url")
                }
            }
            return true
        }
    }

    inner class SlideJsBridge {
        @JavascriptInterface
        fun getSlideData(ncData: String?) {
            val jsonObj = JSON.parseObject(ncData)
            jsonObj?.let {
                val token: String = jsonObj.getString("nc_token")
                val sessionId: String = jsonObj.getString("sessionid")
                val sig: String = jsonObj.getString("sig")
                Log.d("SliderDebug", "骑手端 AliCloudSliderActivity getSlideData 解析 token = $token\nsessionId=$sessionId\nsig=$sig\nsessionId=$sessionId")

                //在Android线程处理数据
                runOnUiThread {
                    checkSlideData(token, sessionId, sig)
                }
            }
        }
    }

    private class RequestErrorHandler(
        private val requestLaunch: RequestLaunch<ResultBean<AliCloudRequestIdBean>>,
        private val status: ViewErrorStatus,
        private val provider: BaseResultProvider<*>,
        private val result: MutableLiveData<BaseResultProvider<*>>
    ) : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        /**
         * The converted message takes the preset error status, replaces provider's msgBean, and is
         * then posted, so observers of result see the failure.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            LogUtils.e("exceotion", exception.message)
            val msg = exception.converterError().apply {
                this.status = this@RequestErrorHandler.status.viewStatus
            }
            provider.msgBean = msg
            requestLaunch.onErrorCallBack?.invoke(exception, msg)
            result.value = provider
        }
    }

    /**
     * This is passed to onError, so a failed request is logged with its throwable.
     */
    private object ErrorLogCallback : (Throwable, NetMsgBean) -> Unit {
        override fun invoke(throwable: Throwable, netMsgBean: NetMsgBean) {
            logThrowable(throwable, netMsgBean)
        }

        fun logThrowable(throwable: Throwable, netMsgBean: NetMsgBean) {
            Log.d("SliderDebug", "checkAliSlideData throwable = $throwable")
        }
    }
}
