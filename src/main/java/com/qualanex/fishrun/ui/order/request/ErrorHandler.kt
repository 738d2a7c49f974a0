/*
 * Turns a coroutine failure into an error result the view can observe. The handler is a coroutine
 * context element under the given key, so it receives exceptions that reach it uncaught. It
 * converts the throwable, stamps it with the configured view status, stores it on the shared
 * provider, notifies the request's error callback and then publishes the provider.
 */
package com.qualanex.fishrun.ui.order.request

import androidx.lifecycle.MutableLiveData
import com.solrebex.toolslibrary.net.RequestLaunch
import com.solrebex.toolslibrary.net.ViewErrorStatus
import com.solrebex.toolslibrary.net.bean.BaseResultProvider
import com.solrebex.toolslibrary.utils.LogUtils
import com.solrebex.toolslibrary.utils.extension.converterError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class ErrorHandler(
    key: CoroutineContext.Key<*>,
    private val launch: RequestLaunch<BaseResultProvider<*>>,
    private val status: ViewErrorStatus,
    private val provider: BaseResultProvider<*>,
    private val data: MutableLiveData<BaseResultProvider<*>>,
    private val scope: CoroutineScope,
    viewModel: OrderViewModel,
    orderNo: String
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    /**
     * The provider is updated before the callback and the LiveData write, so both see the error
     * already attached. Setting value rather than posting means this must run on the main thread.
     */
    override fun handleException(context: CoroutineContext, t: Throwable) {
        LogUtils.e("exceotion", t.message)
        val error = t.converterError()
        error.status = status.viewStatus
        provider.msgBean = error
        launch.onErrorCallBack?.invoke(t, error)

        data.value = provider
    }

}
