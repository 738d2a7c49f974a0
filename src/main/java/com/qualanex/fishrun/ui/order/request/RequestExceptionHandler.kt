/*
 * Turns an uncaught coroutine failure from a request into an error result published through
 * LiveData. The exception is logged and converted into a message bean. The bean takes its status
 * from errorStatus and is attached to the shared provider. The launch's error callback then runs,
 * and the provider is posted to data last.
 */
package com.qualanex.fishrun.ui.order.request

import androidx.lifecycle.MutableLiveData
import com.solrebex.toolslibrary.net.RequestLaunch
import com.solrebex.toolslibrary.net.ViewErrorStatus
import com.solrebex.toolslibrary.net.ViewLoadingStatus
import com.solrebex.toolslibrary.net.bean.BaseResultProvider
import com.solrebex.toolslibrary.utils.LogUtils
import com.solrebex.toolslibrary.utils.extension.converterError
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope

/**
 * Keying the element by CoroutineExceptionHandler means that, once it is added to a coroutine
 * context, uncaught exceptions in that coroutine are routed to handleException.
 */
private class RequestExceptionHandler(private val launch: RequestLaunch<BaseResultProvider<*>>,
                                      private val errorStatus: ViewErrorStatus,
                                      private val provider: BaseResultProvider<*>,
                                      private val data: MutableLiveData<BaseResultProvider<*>>,
                                      private val launchScope: CoroutineScope,
                                      private val viewModel: OrderViewModel,
                                      private val errorStatus1: ViewErrorStatus,
                                      private val loadingStatus: ViewLoadingStatus,
                                      private val orderId: String):
AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
override fun handleException(context: CoroutineContext, exception: Throwable) {
            LogUtils.e("exceotion", exception.message)
			val bean = exception.converterError()
			// The error view status is stamped on the bean before anyone sees it, so observers can
			// tell this result apart from a successful one.
			bean.status = errorStatus.viewStatus
			provider.msgBean = bean
			launch.onErrorCallBack?.invoke(exception, bean)
			// Posting comes after the callback, so observers receive a provider whose msgBean is
			// already set; LiveData's value setter must run on the main thread.
			data.value = provider
           }
}
