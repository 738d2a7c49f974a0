/*
 * Catches uncaught exceptions from a request coroutine and reports them: the throwable is
 * converted to the library's error form, given the configured error view status, set as the
 * provider's msgBean, handed to the error callback and finally posted through the LiveData.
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
class RequestErrorHandlerWithAction(
    key: CoroutineContext.Key<*>,
    private val launch: RequestLaunch<BaseResultProvider<*>>,
    private val status: ViewErrorStatus,
    private val provider: BaseResultProvider<*>,
    private val data: MutableLiveData<BaseResultProvider<*>>,
    private val scope: CoroutineScope,
    viewModel: OrderViewModel,
    name: String,
    extra: String,
    private val action: () -> Unit
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    /**
     * Coroutines call this only when the context key is CoroutineExceptionHandler.Key, and
     * cancellation exceptions never arrive here.
     */
    override fun handleException(context: CoroutineContext, throwable: Throwable) {
        LogUtils.e("exceotion", throwable.message)
        val netExceptionHandle = throwable.converterError()
        netExceptionHandle.status = status.viewStatus
        provider.msgBean = netExceptionHandle
        launch.onErrorCallBack?.invoke(throwable, netExceptionHandle)
        // The provider, not a result, is posted, and setValue must run on the main thread.
        data.value = provider
    }
}
