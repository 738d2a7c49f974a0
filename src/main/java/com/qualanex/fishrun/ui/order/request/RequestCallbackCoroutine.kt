/*
 * Runs a request callback and checks its result: a null result or a code outside the configured
 * success codes is thrown as ServerException, otherwise the result is published and the success
 * then complete callbacks fire.
 */
package com.qualanex.fishrun.ui.order.request

import androidx.lifecycle.MutableLiveData
import com.solrebex.toolslibrary.base.BaseApplication
import com.solrebex.toolslibrary.net.NetExceptionHandle
import com.solrebex.toolslibrary.net.RequestLaunch
import com.solrebex.toolslibrary.net.ViewStatus
import com.solrebex.toolslibrary.net.bean.BaseResultProvider
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.requestCallbackCoroutine(
    launch: RequestLaunch<BaseResultProvider<*>>,
    provider: BaseResultProvider<*>,
    data: MutableLiveData<BaseResultProvider<*>>,
    viewModel: OrderViewModel,
    name: String
) {
    //业务数据，根据实际需求获取
    val dataResult = launch.requestCallBack?.invoke(this)
    // Null arises when requestCallBack is unset or returns null, and both cases throw before any
    // state changes.
    if (dataResult == null) throw NetExceptionHandle.ServerException(
        100800,
        "请求异常"
    )
    //业务错误码判断，根据实际需求自行实现
    //将错误码和错误信息抛出异常，在后面进行捕捉处理
    if (!BaseApplication.application.requestConfig()
            .successCode.contains(dataResult.code)
    ) throw NetExceptionHandle.ServerException(dataResult.code, dataResult.msg)
    // Status goes on provider, while data receives dataResult; onCompleteCallBack is reached only
    // when nothing above threw.
    provider.msgBean.status = ViewStatus.SUCCESS
    //设置页面成功状态
    data.value = dataResult
    //请求成功回调
    launch.onSuccessCallBack?.invoke(dataResult)
    //请求完成回调
    launch.onCompleteCallBack?.invoke()
}
