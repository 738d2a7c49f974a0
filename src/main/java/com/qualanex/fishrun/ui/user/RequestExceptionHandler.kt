/*
 * Handles a failed request coroutine. It converts the thrown exception into an error bean and
 * stamps that bean with the chosen error view status. It then stores the bean on the shared result
 * provider and publishes that provider to the live data. Because the error callback runs before
 * the live data update, its work happens before observers see the error.
 */
package com.qualanex.fishrun.ui.user

import androidx.lifecycle.MutableLiveData
import com.solrebex.toolslibrary.net.RequestLaunch
import com.solrebex.toolslibrary.net.ViewErrorStatus
import com.solrebex.toolslibrary.net.bean.BaseResultProvider
import com.solrebex.toolslibrary.utils.LogUtils
import com.solrebex.toolslibrary.utils.extension.converterError
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

internal class RequestExceptionHandler(key: CoroutineContext.Key<*>,private val requestLaunch: RequestLaunch<*>, private val errorStatus: ViewErrorStatus,private val provider: BaseResultProvider<*>,
                                      private val liveData: MutableLiveData<BaseResultProvider<*>>, private val scope: CoroutineScope, activity: UserRecommandActivity
):AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        LogUtils.e("exceotion", exception.message)
        val error = exception.converterError()
        error.status = errorStatus.viewStatus
        provider.msgBean = error
        // The callback is optional; when it is unset, the error still reaches observers.
        requestLaunch.onErrorCallBack?.let { it(exception, error) }
        liveData.value = provider
    }
}
