/*
 * Runs a request's callback inside a coroutine and checks the returned code against the
 * application's configured success codes. On a match it marks the shared provider successful,
 * publishes the result, then fires the success and completion callbacks in that order. A missing
 * result or any other code is thrown as a ServerException and left to the coroutine's exception
 * handling.
 */
package com.qualanex.fishrun.ui.order.request

import androidx.lifecycle.MutableLiveData
import com.solrebex.toolslibrary.net.NetExceptionHandle
import com.solrebex.toolslibrary.net.RequestLaunch
import com.solrebex.toolslibrary.net.ViewErrorStatus
import com.solrebex.toolslibrary.net.ViewLoadingStatus
import com.solrebex.toolslibrary.net.ViewStatus
import com.solrebex.toolslibrary.net.bean.BaseResultProvider
import com.solrebex.toolslibrary.base.BaseApplication
import kotlinx.coroutines.CoroutineScope

private class RequestSuccessJob(private val launch: RequestLaunch<BaseResultProvider<*>>,
                                private val provider: BaseResultProvider<*>,
                                private val data: MutableLiveData<BaseResultProvider<*>>,
                                private val launchScope: CoroutineScope,
                                private val viewModel: OrderViewModel,
                                private val errorStatus: ViewErrorStatus,
                                private val loadingStatus: ViewLoadingStatus,
                                private val orderId: String) {
suspend operator fun invoke(scope:CoroutineScope) { 
            // A missing request callback or an empty result is reported as a server error
            val result = launch.requestCallBack?.invoke(scope)?: throw NetExceptionHandle.ServerException(100800, "请求异常")
            // Only codes in successCode count as success; for example, if it holds 200 and
            // result.code is 401, this throws ServerException(401, result.msg).
            if (!BaseApplication.application.requestConfig().successCode.contains(result.code))
                throw NetExceptionHandle.ServerException(result.code, result.msg)
            // The success status goes on the provider's msgBean, while data below is given the
            // result object itself.
            provider.msgBean.status = ViewStatus.SUCCESS
            data.value = result
            launch.onSuccessCallBack?.invoke(result)
            // Completion fires only on this success path; a thrown exception skips it, as well as
            // the success callback.
            launch.onCompleteCallBack?.invoke()
           }
}
