/*
 * Acts as an exception handler for request coroutines: it maps an uncaught throwable to the
 * library's error object, applies status.viewStatus to it, replaces provider.msgBean, notifies
 * onErrorCallBack and republishes provider through data.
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
class RequestResultErrorHandler(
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
     * A launched coroutine uses this only if it is registered under CoroutineExceptionHandler.Key,
     * the key coroutines query for a handler.
     */
    override fun handleException(context: CoroutineContext, throwable: Throwable) {
        LogUtils.e("exceotion", throwable.message)
        val netExceptionHandle = throwable.converterError()
        netExceptionHandle.status = status.viewStatus
        // msgBean is replaced, so any status set earlier on the old msgBean is dropped.
        provider.msgBean = netExceptionHandle
        launch.onErrorCallBack?.invoke(throwable, netExceptionHandle)
        data.value = provider
    }
}
