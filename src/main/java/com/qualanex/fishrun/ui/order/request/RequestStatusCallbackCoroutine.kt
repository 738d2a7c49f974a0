/*
 * Awaits the request callback and throws ServerException when the result is null or its code is
 * not among the configured success codes; otherwise it marks success, publishes the result and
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

suspend fun CoroutineScope.requestStatusCallbackCoroutine(
    launch: RequestLaunch<BaseResultProvider<*>>,
    provider: BaseResultProvider<*>,
    data: MutableLiveData<BaseResultProvider<*>>,
    viewModel: OrderViewModel,
    name: String
) {
    //业务数据，根据实际需求获取
    val dataResult = launch.requestCallBack?.invoke(this)
    if (dataResult == null) throw NetExceptionHandle.ServerException(
        100800,
        "请求异常"
    )

    // Example: if successCode holds 200 and the result code is 401, ServerException(401, msg) is
    // thrown and nothing below runs.
    if (!BaseApplication.application.requestConfig()
            .successCode.contains(dataResult.code)
    ) throw NetExceptionHandle.ServerException(dataResult.code, dataResult.msg)

    provider.msgBean.status = ViewStatus.SUCCESS
    data.value = dataResult
    launch.onSuccessCallBack?.invoke(dataResult)
    launch.onCompleteCallBack?.invoke()
}
