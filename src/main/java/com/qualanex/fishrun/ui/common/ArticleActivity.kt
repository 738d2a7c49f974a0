/*
 * Shows an article in a WebView, taking either a URL or an article name from the launching intent.
 * A URL loads directly; a name is fetched through RiderApi and its HTML content is rendered. The
 * fetch path fills a RequestLaunch with callbacks, then drives the steps itself: it posts the
 * loading state to a LiveData given to subscribe, runs the request in lifecycleScope, checks the
 * result code, and sends any failure to an exception handler that writes the error state into the
 * same provider.
 */
package com.qualanex.fishrun.ui.common

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.qualanex.fishrun.R
import com.qualanex.fishrun.api.RiderApi
import com.qualanex.fishrun.bean.Article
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
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.android.synthetic.main.activity_article.*
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class ArticleActivity :BaseActivity(){
    private  val service : RiderApi by inject()

    companion object Navigator {
        // The name travels under the "ArticleName" extra, which processLogic reads back by the
        // same key.
        fun start(context: Context, name:String) {
            val intent = Intent(context, ArticleActivity::class.java)
                    .putExtra("ArticleName",name)
            context.startActivity(intent)
        }
    }
    override fun getLayoutId(): Int  = R.layout.activity_article

    override fun liveDataListener() {
    }

    override fun processLogic(savedInstanceState: Bundle?) {
        web.settings.javaScriptEnabled = true
        web.settings.loadsImagesAutomatically = true
        web.getSettings().setJavaScriptEnabled(true)

        val articleName = intent.getStringExtra("ArticleName")
        // A missing extra throws here because of the non-null assertion. Any value beginning with
        // "http", including "https" links, is loaded as a URL, and any other value is looked up as
        // an article name.
        if (articleName!!.startsWith("http")) {
            web.loadUrl(articleName)
            web.requestFocus()
            // Returning true after loading the URL into the same view keeps link clicks inside
            // this WebView.
            web.setWebViewClient(object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    view.loadUrl(url)
                    return true
                }
            })
        } else{
            val liveData = MutableLiveData<BaseResultProvider<*>>()
            // The LiveData was created just above, so it has no observers yet and subscribe always
            // runs.
            if (!liveData.hasActiveObservers()) {
                subscribe(liveData)
            }
            val launch = RequestLaunch<ResultBean<Article>>()
            launch.requestApi {
                service.getArtisanDetailByName(articleName)
            }
            launch.onSuccess {
                // When the response carries no data, the title and page stay unchanged.
                data?.let {
                    setTopTitle(it.title)
                    // The HTML body is loaded with no base URL, so relative links in it have
                    // nothing to resolve against.
                    web.loadDataWithBaseURL(null, it.content, "text/html", "UTF-8", null)
                    web.requestFocus()
                    web.setWebViewClient(object : WebViewClient() {
                        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                            view.loadUrl(url)
                            return true
                        }
                    })
                }
            }

            // Each setting falls back to a default when the launch has no callback for it: an
            // error toast, a loading dialog and the default loading text.
            val errorStatus = launch.errorStatusCallBack?.invoke() ?: ViewErrorStatus.ERROR_TOAST
            val loadingStatus = launch.loadingStatusCallBack?.invoke() ?: ViewLoadingStatus.LOADING_DIALOG
            val loadingDes = launch.loadingDesCallBack?.invoke() ?: "加载中..."

            // The provider carrying the loading/error state is created through its no-arg constructor
            val constructor = ResultBean::class.java.getDeclaredConstructor()
            constructor.isAccessible = true
            val provider: BaseResultProvider<*> = constructor.newInstance()
            // With LOADING_NO, nothing is posted before the request, so observers first hear of it
            // on success or error.
            if (loadingStatus != ViewLoadingStatus.LOADING_NO) {
                provider.msgBean.status = loadingStatus.viewStatus
                provider.msgBean.loadingMsg = loadingDes
                liveData.value = provider
            }
            launch.onStartCallBack?.invoke()

            // Any exception in the coroutine, including the ServerExceptions thrown below, ends up
            // here. It is turned into a message bean with the chosen error status and stored on
            // the provider. onErrorCallBack then runs, and the provider is posted.
            // onCompleteCallBack is not called on this path.
            val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
                override fun handleException(context: CoroutineContext, exception: Throwable) {
                    LogUtils.e("exceotion", exception.message)
                    val msgBean = exception.converterError()
                    msgBean.status = errorStatus.viewStatus
                    provider.msgBean = msgBean
                    launch.onErrorCallBack?.invoke(exception, msgBean)
                    liveData.value = provider
                }
            }
            lifecycleScope.launch(exceptionHandler) {
                // A launch without a request block fails with a ServerException that uses code
                // 100800.
                val result = launch.requestCallBack?.invoke(this)
                        ?: throw NetExceptionHandle.ServerException(100800, "请求异常")
                // A response whose code is not in the app's successCode list becomes a
                // ServerException that carries the server's code and msg.
                if (!BaseApplication.application.requestConfig().successCode.contains(result.code)) {
                    throw NetExceptionHandle.ServerException(result.code, result.msg)
                }
                provider.msgBean.status = ViewStatus.SUCCESS
                // On success, the LiveData receives the result itself rather than the provider,
                // and the success and complete callbacks then run in that order.
                liveData.value = result
                launch.onSuccessCallBack?.invoke(result)
                launch.onCompleteCallBack?.invoke()
            }

        }
    }

}
