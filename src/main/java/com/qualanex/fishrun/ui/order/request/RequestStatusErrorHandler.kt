/*
 * Reports a failed request as a coroutine exception handler: it logs the message, converts the
 * throwable, stamps the converted error with the configured view status, stores it as the
 * provider's msgBean, calls onErrorCallBack and posts the provider to data.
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
class RequestStatusErrorHandler(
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
     * Invoked only for uncaught exceptions of launch-style coroutines whose context holds this
     * element under CoroutineExceptionHandler.Key.
     */
    override fun handleException(context: CoroutineContext, throwable: Throwable) {
        LogUtils.e("exceotion", throwable.message)
        val netExceptionHandle = throwable.converterError()
        netExceptionHandle.status = status.viewStatus
        provider.msgBean = netExceptionHandle
        launch.onErrorCallBack?.invoke(throwable, netExceptionHandle)
        // The provider is posted last, so observers see msgBean already holding the error.
        data.value = provider
    }
}
