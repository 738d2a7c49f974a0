/*
 * Fetches a poster through the injected RiderApi, loads its image and lets the share button open
 * ShareActivity with the fetched data. requestShareData runs one request by hand. It builds a
 * RequestLaunch, reads its status suppliers with defaults and publishes a loading provider. It
 * then launches a lifecycle-bound coroutine whose failures go to RequestExceptionHandler.
 * processLogic calls it first, and onRetryLoad calls it again.
 */
package com.qualanex.fishrun.ui.user

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.qualanex.fishrun.R
import com.qualanex.fishrun.api.RiderApi
import com.qualanex.fishrun.bean.ShareBean
import com.qualanex.fishrun.ui.common.ShareActivity
import com.solrebex.net.NetLiveData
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
import com.solrebex.toolslibrary.utils.extension.loadImage
import kotlinx.android.synthetic.main.activity_user_recommand.*
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get

class UserRecommandActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_user_recommand

    private val shareLiveData = NetLiveData<ShareBean>()

    override fun liveDataListener() {
    }

    override fun initViewClickListeners() {

    }

    override fun onRetryLoad(errorMsgBean: NetMsgBean) {
        super.onRetryLoad(errorMsgBean)
        requestShareData()
    }

    ///////////////////////////////////////////////////////////////////////////
    // Api实例的注入
    ///////////////////////////////////////////////////////////////////////////
    private val apiLazy = lazy (LazyThreadSafetyMode.NONE) {
                // Resolved through Koin on first access only; NONE skips synchronization, so
                // access must stay on one thread.
                get<RiderApi>()
            }

    private fun getApi() = apiLazy.value

    override fun processLogic(savedInstanceState: Bundle?) {
        setTopTitle("推荐中心")

        requestShareData()


        shareTv.setOnClickListener {
            // Clicks before a successful result do nothing, because the value or its data is null
            // until then.
            shareLiveData.value?.data?.let {
                ShareActivity.launch(this@UserRecommandActivity,it.title,it.content,it.logo,it.url)
            }
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // 请求方法
    ///////////////////////////////////////////////////////////////////////////
    @Suppress("UNCHECKED_CAST")
    private fun requestShareData(){
        // Skips subscribe while an observer is active, so a retry does not call it again.
        if (!shareLiveData.hasActiveObservers()) {
            shareLiveData.subscribe()
        }
        // The unchecked cast lets one live data carry both the loading or error provider and the
        // final ResultBean.
        val liveData = shareLiveData as MutableLiveData<BaseResultProvider<*>>
        val scope = lifecycleScope
        val requestLaunch = RequestLaunch<ResultBean<ShareBean>>().apply {
            errorStatus(ErrorStatusSupplier)
            loadingStatus(LoadingStatusSupplier)
            requestApi { getApi().getPoster() }
            onSuccess {
                data?.let {
                    imageIv.loadImage(it.imgUrl)
                }
            }
        }

        // Each status falls back to a default only when no supplier was set; here both are set, so
        // errorStatus is ERROR_VIEW and loadingStatus is LOADING_VIEW.
        val errorStatus = requestLaunch.errorStatusCallBack?.invoke() ?: ViewErrorStatus.ERROR_TOAST
        val loadingStatus = requestLaunch.loadingStatusCallBack?.invoke() ?: ViewLoadingStatus.LOADING_DIALOG
        val loadingDes = requestLaunch.loadingDesCallBack?.invoke() ?: "加载中..."

        // 通过反射创建用于承载加载/错误状态的结果对象
        val constructor = ResultBean::class.java.getDeclaredConstructor()
        constructor.isAccessible = true
        val provider = constructor.newInstance()
        // With LOADING_NO, nothing is published before the request, so observers see no loading
        // state.
        if (loadingStatus != ViewLoadingStatus.LOADING_NO) {
            provider.msgBean.status = loadingStatus.viewStatus
            provider.msgBean.loadingMsg = loadingDes
            liveData.value = provider
        }
        requestLaunch.onStartCallBack?.invoke()

        scope.launch(
            RequestExceptionHandler(
                CoroutineExceptionHandler, requestLaunch, errorStatus, provider, liveData,
                scope, this@UserRecommandActivity
            )
        ) {
            // A missing requestApi block or a null result becomes a ServerException, which the
            // handler reports.
            val result = requestLaunch.requestCallBack?.invoke(this)
                ?: throw NetExceptionHandle.ServerException(100800, "请求异常")
            // Any code outside the configured success codes is thrown with the server's message,
            // so only successful results reach onSuccess.
            if (!BaseApplication.application.requestConfig().successCode.contains(result.code)) {
                throw NetExceptionHandle.ServerException(result.code, result.msg)
            }
            // Marks the shared provider successful before publishing; from then on the live data
            // holds result rather than provider.
            provider.msgBean.status = ViewStatus.SUCCESS
            liveData.value = result
            requestLaunch.onSuccessCallBack?.invoke(result)
            requestLaunch.onCompleteCallBack?.invoke()
        }

    }

}
