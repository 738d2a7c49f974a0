/*
 * Executes the request callback stored in a RequestLaunch and decides success by the app-wide
 * codes from requestConfig. A failure leaves as a thrown ServerException for the caller of invoke
 * to handle. A success marks provider as SUCCESS, sets data, then calls the launch's callbacks.
 */
package com.qualanex.fishrun.ui.order.request

import androidx.lifecycle.MutableLiveData
import com.solrebex.toolslibrary.base.BaseApplication
import com.solrebex.toolslibrary.net.NetExceptionHandle
import com.solrebex.toolslibrary.net.RequestLaunch
import com.solrebex.toolslibrary.net.ViewStatus
import com.solrebex.toolslibrary.net.bean.BaseResultProvider
import kotlinx.coroutines.CoroutineScope

/**
 * Runs one request: fetches the result, checks its code, then publishes it and fires the
 * callbacks.
 */
private class RequestLaunchJob(private val launch: RequestLaunch<BaseResultProvider<*>>,
                                private val provider: BaseResultProvider<*>,
                                private val data: MutableLiveData<BaseResultProvider<*>>,
                                private val launchScope: CoroutineScope,
                                private val viewModel: OrderViewModel,
                                private val text: String,
                                private val text2: String,
                                private val onComplete: () -> Unit,
                                private val onSuccess: (BaseResultProvider<*>) -> Unit) {
/**
 * The scope passed to invoke, not launchScope, is handed to the request callback.
 */
suspend operator fun invoke(scope:CoroutineScope) { 
            // A missing request callback or an empty result is reported as a server error
            val result = launch.requestCallBack?.invoke(scope)?: throw NetExceptionHandle.ServerException(100800, "请求异常")
            // Only codes in the app-wide success list count as success; any other code is thrown
            // with the server's own code and message.
            if (!BaseApplication.application.requestConfig().successCode.contains(result.code))
                // For instance, if 40005 is not a success code, a reply with code 40005 becomes
                // ServerException(40005, msg).
                throw NetExceptionHandle.ServerException(result.code, result.msg)
            provider.msgBean.status = ViewStatus.SUCCESS
            // LiveData.setValue throws when called off the main thread, so invoke must run on a
            // main-thread dispatcher.
            data.value = result
            // The success callback runs before the completion callback; neither runs if a check
            // above throws.
            launch.onSuccessCallBack?.invoke(result)
            launch.onCompleteCallBack?.invoke()
           }
}
