/*
 * Handles uncaught exceptions from request coroutines: it converts the throwable, stamps it with
 * the configured error view status, stores it on the provider, calls the error callback and posts
 * the provider to the LiveData.
 */
package com.qualanex.fishrun.ui.order.request

import androidx.lifecycle.MutableLiveData
import com.solrebex.toolslibrary.net.RequestLaunch
import com.solrebex.toolslibrary.net.ViewErrorStatus
import com.solrebex.toolslibrary.net.bean.BaseResultProvider
import com.solrebex.toolslibrary.utils.LogUtils
import com.solrebex.toolslibrary.utils.extension.converterError
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope

/**
 *启动协程异常捕获处理类
 */
class RequestErrorHandler(
    key: CoroutineContext.Key<*>,
    private val launch: RequestLaunch<BaseResultProvider<*>>,
    private val status: ViewErrorStatus,
    private val provider: BaseResultProvider<*>,
    private val data: MutableLiveData<BaseResultProvider<*>>,
    private val scope: CoroutineScope,
    viewModel: OrderViewModel,
    name: String
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    /**
     * This is reached only if the element sits in the context under CoroutineExceptionHandler.Key,
     * which is where coroutines look up their handler.
     */
    override fun handleException(context: CoroutineContext, throwable: Throwable) {
        LogUtils.e("exceotion", throwable.message)
        val netExceptionHandle = throwable.converterError()
        netExceptionHandle.status = status.viewStatus
        provider.msgBean = netExceptionHandle
        // The error callback runs before the LiveData update, and onCompleteCallBack is not called
        // on this path.
        launch.onErrorCallBack?.invoke(throwable, netExceptionHandle)
        data.value = provider
    }
}
