/*
 * Follows the same flow as the plain callback variant: it awaits requestCallBack, throws
 * ServerException for a null result or for a code not in requestConfig().successCode, then marks
 * provider successful, sets the LiveData and calls the success and complete callbacks.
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
 *返回值处理
 */
suspend fun CoroutineScope.requestCallbackWithCompleteCoroutine(
    launch: RequestLaunch<BaseResultProvider<*>>,
    provider: BaseResultProvider<*>,
    data: MutableLiveData<BaseResultProvider<*>>,
    viewModel: OrderViewModel,
    name: String,
    extra: String,
    action: () -> Unit
) {
    //业务数据，根据实际需求获取
    val dataResult = launch.requestCallBack?.invoke(this)
    // An exception thrown here leaves provider, data and the callbacks untouched, so only the
    // error path reports the failure.
    if (dataResult == null) throw NetExceptionHandle.ServerException(
        100800,
        "请求异常"
    )
    //业务错误码判断，根据实际需求自行实现
    //将错误码和错误信息抛出异常，在后面进行捕捉处理
    if (!BaseApplication.application.requestConfig()
            .successCode.contains(dataResult.code)
    ) throw NetExceptionHandle.ServerException(dataResult.code, dataResult.msg)
    // Status is set before data.value is assigned, and setValue in the next step must run on the
    // main thread.
    provider.msgBean.status = ViewStatus.SUCCESS
    //设置页面成功状态
    data.value = dataResult
    //请求成功回调
    launch.onSuccessCallBack?.invoke(dataResult)
    //请求完成回调
    launch.onCompleteCallBack?.invoke()
}
