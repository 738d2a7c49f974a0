/*
 * Handles uncaught failures from list-based order requests the same way as the single-order
 * handler. The throwable is converted to an error bean tagged with the given view status and
 * attached to the shared provider. The request's optional error callback is then notified. Finally
 * the provider is set on the LiveData.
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

class ListErrorHandler(
    key: CoroutineContext.Key<*>,
    private val launch: RequestLaunch<BaseResultProvider<*>>,
    private val status: ViewErrorStatus,
    private val provider: BaseResultProvider<*>,
    private val data: MutableLiveData<BaseResultProvider<*>>,
    private val scope: CoroutineScope,
    viewModel: OrderViewModel,
    list: List<String>,
    orderNo: String
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    /**
     * Steps run in a fixed order so observers never get the provider before its error bean is set;
     * value is assigned directly, so the handler needs the main thread.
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
