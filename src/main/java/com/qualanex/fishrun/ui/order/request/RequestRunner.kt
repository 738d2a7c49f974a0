/*
 * Executes a single order request and publishes its result. Failure is signalled only by throwing:
 * a missing result or a code outside the configured success list becomes a ServerException for the
 * surrounding handler. Success sets the provider status, writes the result to the LiveData, then
 * calls the success and complete callbacks.
 */
package com.qualanex.fishrun.ui.order.request

import androidx.lifecycle.MutableLiveData
import com.solrebex.toolslibrary.base.BaseApplication
import com.solrebex.toolslibrary.net.NetExceptionHandle
import com.solrebex.toolslibrary.net.RequestLaunch
import com.solrebex.toolslibrary.net.ViewStatus
import com.solrebex.toolslibrary.net.bean.BaseResultProvider
import kotlinx.coroutines.CoroutineScope

class RequestRunner(
    private val launch: RequestLaunch<BaseResultProvider<*>>,
    private val provider: BaseResultProvider<*>,
    private val data: MutableLiveData<BaseResultProvider<*>>,
    private val scope: CoroutineScope,
    private val viewModel: OrderViewModel,
    private val orderNo: String

) {

    suspend fun execute(currentScope: CoroutineScope) {


        // An unset requestCallBack gives null here, which is treated as a failed request below.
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
                // For example, a result whose code is absent from successCode throws with that
                // code and msg, so no success state is published.
                throw NetExceptionHandle.ServerException(
                    result.code,
                    result.msg
                )
            }
        }
        // LiveData is written directly, so execute must run on the main thread.
        provider.msgBean.status = ViewStatus.SUCCESS
        data.value = result
        launch.onSuccessCallBack?.invoke(result)
        launch.onCompleteCallBack?.invoke()
    }

}
