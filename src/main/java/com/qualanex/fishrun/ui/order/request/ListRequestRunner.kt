/*
 * Runs one list-related request inside a coroutine and turns its outcome into either a thrown
 * ServerException or a published success. A null result or a code missing from the configured
 * success codes ends in an exception for the caller's handler. On success the shared provider is
 * marked SUCCESS, the result goes to the LiveData, and the success and complete callbacks follow
 * in that order.
 */
package com.qualanex.fishrun.ui.order.request

import androidx.lifecycle.MutableLiveData
import com.solrebex.toolslibrary.base.BaseApplication
import com.solrebex.toolslibrary.net.NetExceptionHandle
import com.solrebex.toolslibrary.net.RequestLaunch
import com.solrebex.toolslibrary.net.ViewStatus
import com.solrebex.toolslibrary.net.bean.BaseResultProvider
import kotlinx.coroutines.CoroutineScope

class ListRequestRunner(
    private val launch: RequestLaunch<BaseResultProvider<*>>,
    private val provider: BaseResultProvider<*>,
    private val data: MutableLiveData<BaseResultProvider<*>>,
    private val scope: CoroutineScope,
    private val viewModel: OrderViewModel,
    private val list: List<String>,
    private val orderNo: String

) {

    suspend fun execute(currentScope: CoroutineScope) {


        // When no requestCallBack is set, the safe call yields null and takes the same failure
        // path as an empty response.
        val result = launch.requestCallBack?.invoke(currentScope)
        if (result == null) {
            throw NetExceptionHandle.ServerException(
                100800,
                "请求异常"
            )
        } else {
            // Only codes listed in the app's request config count as success
            if (!BaseApplication.application.requestConfig()
                    .successCode
                    .contains(result.code)
            ) {
                // The server's own code and message are carried in the exception, so a handler can
                // show them; nothing below runs after a throw.
                throw NetExceptionHandle.ServerException(
                    result.code,
                    result.msg
                )
            }
        }
        provider.msgBean.status = ViewStatus.SUCCESS
        // Observers receive the result object, not the provider that was just marked SUCCESS.
        data.value = result
        launch.onSuccessCallBack?.invoke(result)
        // The complete callback is reached only on success; a throw above skips it.
        launch.onCompleteCallBack?.invoke()
    }

}
