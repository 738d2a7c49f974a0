package com.qualanex.fishrun.ui.order

import android.content.ComponentCallbacks
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.qualanex.fishrun.api.RiderApi
import com.qualanex.fishrun.bean.Userinfo
import com.solrebex.net.ResultBean
import com.solrebex.toolslibrary.base.BaseApplication
import com.solrebex.toolslibrary.base.BaseFragment
import com.solrebex.toolslibrary.net.NetExceptionHandle
import com.solrebex.toolslibrary.net.RequestLaunch
import com.solrebex.toolslibrary.net.ViewErrorStatus
import com.solrebex.toolslibrary.net.ViewLoadingStatus
import com.solrebex.toolslibrary.net.ViewStatus
import com.solrebex.toolslibrary.net.bean.BaseResultProvider
import com.solrebex.toolslibrary.utils.LogUtils
import com.solrebex.toolslibrary.utils.extension.converterError
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

internal class OrderFragment : BaseFragment() {
    /**
     * Resolves RiderApi from Koin on every invoke, using the given qualifier and parameters, so
     * each call goes through the current Koin lookup.
     */
    internal class ApiServiceProvider(
        private val callbacks: ComponentCallbacks,
        private val qualifier: Qualifier?,
        private val parameters: ParametersDefinition?
    ) : Function0<RiderApi> {
        override operator fun invoke(): RiderApi {
            return callbacks.getKoin().get<RiderApi>(qualifier, parameters)
        }
    }
    /**
     * Sends stopWork for the fragment and, on success, switches the work UI off.
     */
    internal class ClickListener(val fragment: OrderFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            val data = MutableLiveData<BaseResultProvider>()
            // The LiveData was created just above, so it has no observers yet and the fragment
            // always subscribes to it.
            if (!data.hasActiveObservers()) {
                fragment.subscribe(data)
            }
            val scope = fragment.lifecycleScope
            val launch = RequestLaunch<ResultBean<Any>>()
            launch.requestApi { fragment.api.stopWork() }
            launch.onSuccess(ClickSuccessCallback(fragment))
            // These defaults apply when the request has no error status, loading status or loading
            // text callback: a toast on error, a dialog while loading.
            val status = launch.errorStatusCallBack?.invoke() ?: ViewErrorStatus.ERROR_TOAST
            val loadingStatus = launch.loadingStatusCallBack?.invoke() ?: ViewLoadingStatus.LOADING_DIALOG
            val loadingDes = launch.loadingDesCallBack?.invoke() ?: "加载中..."
            // the placeholder result is created through its no-arg constructor
            val constructor = ResultBean::class.java.getDeclaredConstructor()
            // Lets a non-public no-arg constructor be used as well.
            constructor.isAccessible = true
            val provider: BaseResultProvider = constructor.newInstance()
            // With LOADING_NO the placeholder is not posted, so no loading view is shown before
            // the result.
            if (loadingStatus != ViewLoadingStatus.LOADING_NO) {
                provider.msgBean.status = loadingStatus.viewStatus
                provider.msgBean.loadingMsg = loadingDes
                data.value = provider
            }
            launch.onStartCallBack?.invoke()
            // lifecycleScope runs on the main thread, so setting LiveData values here is allowed.
            // It also cancels the request when the fragment is destroyed, and cancellation is not
            // passed to the handler.
            scope.launch(ClickErrorHandler(launch, status, provider, data)) {
                // With no request set, this fails with code 100800 and goes through the error
                // handler.
                val result = launch.requestCallBack?.invoke(this) ?: throw NetExceptionHandle.ServerException(
                    100800,"请求异常")
                // A reply whose code is not among the configured success codes is treated as an
                // error and handled by the handler.
                if (!BaseApplication.application.requestConfig().successCode.contains(result.code))
                    throw NetExceptionHandle.ServerException(result.code, result.msg)
                provider.msgBean.status = ViewStatus.SUCCESS
                data.value = result
                // The success callback runs after the result is posted. Complete runs only on
                // success.
                launch.onSuccessCallBack?.invoke(result)
                launch.onCompleteCallBack?.invoke()
            }
        }

        internal class ClickSuccessCallback(val fragment: OrderFragment) :
            Function1<ResultBean<Any>, Unit> {
            override operator fun invoke(result: ResultBean<Any>): Unit {
                fragment.updateWorkUi(false)
            }
        }

        internal class ClickErrorHandler(
            private val launch: RequestLaunch<ResultBean<Any>>,
            private val status: ViewErrorStatus,
            private val provider: BaseResultProvider,
            private val data: MutableLiveData<BaseResultProvider>
        ) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
            /**
             * Turns the failure into a message with the error view status and posts it through the
             * placeholder the observer already received.
             */
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                LogUtils.e("exceotion", exception.message)
                val msg = exception.converterError()
                msg.status = status.viewStatus
                provider.msgBean = msg
                launch.onErrorCallBack?.invoke(exception, msg)
                data.value = provider
            }
        }
    }
    /**
     * Shared instance for requests that should show no loading view.
     */
    internal class LoadingNoStatusProvider : Function0<ViewLoadingStatus> {
        override operator fun invoke(): ViewLoadingStatus {
            return ViewLoadingStatus.LOADING_NO
        }
        companion object {
            val instance = LoadingNoStatusProvider()
        }
    }
    internal class UserInfoCallback(private val fragment: OrderFragment) : (ResultBean<Userinfo>) -> Unit {
        override fun invoke(bean: ResultBean<Userinfo>) {
            // Work starts only when user data is present and passes the eligibility check. Null
            // data does nothing.
            if(bean.data?.let { fragment.checkOrderEligibility(it) } == true){
                val data = MutableLiveData<BaseResultProvider>()
                if (!data.hasActiveObservers()) {
                    fragment.subscribe(data)
                }
                val scope = fragment.lifecycleScope
                val launch = RequestLaunch<ResultBean<Any>>()
                launch.requestApi { fragment.api.startWork() }
                launch.onSuccess(UserInfoSuccessCallback(fragment))
                val status = launch.errorStatusCallBack?.invoke() ?: ViewErrorStatus.ERROR_TOAST
                val loadingStatus = launch.loadingStatusCallBack?.invoke() ?: ViewLoadingStatus.LOADING_DIALOG
                val loadingDes = launch.loadingDesCallBack?.invoke() ?: "加载中..."
                // the placeholder result is created through its no-arg constructor
                val constructor = ResultBean::class.java.getDeclaredConstructor()
                constructor.isAccessible = true
                val provider: BaseResultProvider = constructor.newInstance()
                if (loadingStatus != ViewLoadingStatus.LOADING_NO) {
                    provider.msgBean.status = loadingStatus.viewStatus
                    provider.msgBean.loadingMsg = loadingDes
                    data.value = provider
                }
                launch.onStartCallBack?.invoke()
                scope.launch(UserInfoErrorHandler(launch, status, provider, data)) {
                    val result = launch.requestCallBack?.invoke(this) ?: throw NetExceptionHandle.ServerException(
                        100800,"请求异常")
                    if (!BaseApplication.application.requestConfig().successCode.contains(result.code))
                        throw NetExceptionHandle.ServerException(result.code, result.msg)
                    provider.msgBean.status = ViewStatus.SUCCESS
                    data.value = result
                    launch.onSuccessCallBack?.invoke(result)
                    launch.onCompleteCallBack?.invoke()
                }
            }
        }

        internal class UserInfoSuccessCallback(private val fragment: OrderFragment) :
            Function1<ResultBean<Any>, Unit> {
            override operator fun invoke(result: ResultBean<Any>): Unit {
                // Called after startWork succeeds, to switch the work UI on.
                fragment.updateWorkUi(true)
            }
        }

        internal class UserInfoErrorHandler(
            private val launch: RequestLaunch<ResultBean<Any>>,
            private val status: ViewErrorStatus,
            private val provider: BaseResultProvider,
            private val data: MutableLiveData<BaseResultProvider>
        ) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                LogUtils.e("exceotion", exception.message)
                val msg = exception.converterError()
                msg.status = status.viewStatus
                provider.msgBean = msg
                launch.onErrorCallBack?.invoke(exception, msg)
                data.value = provider
            }
        }
    }
}
