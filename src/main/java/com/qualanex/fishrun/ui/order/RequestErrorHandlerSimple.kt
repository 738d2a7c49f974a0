/*
 * Converts an uncaught exception from a request coroutine into an error result: installed in the
 * coroutine context under CoroutineExceptionHandler.Key, it logs the failure and hands it to the
 * error callback and the LiveData.
 */
package com.qualanex.fishrun.ui.order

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

//设置请求错误回调
class RequestErrorHandlerSimple(
    private val launch: RequestLaunch<BaseResultProvider<*>>,
    private val status: ViewErrorStatus,
    private val provider: BaseResultProvider<*>,
    private val data: MutableLiveData<BaseResultProvider<*>>,
    private val scope:CoroutineScope
) :
    CoroutineExceptionHandler,
    AbstractCoroutineContextElement(CoroutineExceptionHandler.Key) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        LogUtils.e("exceotion",exception.message)
        val error = exception.converterError()
        error.status = status.viewStatus
        // The same provider instance is changed and posted again, so observers of data receive the
        // new msgBean on it.
        provider.msgBean = error
        launch.onErrorCallBack?.invoke(exception, error)
        // Set after the error callback runs; LiveData's setValue requires the main thread.
        data.value = provider
    }

}
