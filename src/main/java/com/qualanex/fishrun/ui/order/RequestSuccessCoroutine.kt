/*
 * Runs the request callback inside the scope and checks the response: a null response or a code
 * outside the configured success codes throws ServerException; otherwise status, LiveData and
 * callbacks are updated.
 */
package com.qualanex.fishrun.ui.order

import androidx.lifecycle.MutableLiveData
import com.solrebex.toolslibrary.base.BaseApplication
import com.solrebex.toolslibrary.net.NetExceptionHandle
import com.solrebex.toolslibrary.net.RequestLaunch
import com.solrebex.toolslibrary.net.ViewStatus
import com.solrebex.toolslibrary.net.bean.BaseResultProvider
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.requestSuccessCoroutine(
    launch: RequestLaunch<BaseResultProvider<*>>, holder: BaseResultProvider<*>, data: MutableLiveData<BaseResultProvider<*>>
) {
    val responseData = launch.requestCallBack?.invoke(this)
    if (responseData == null) {
        throw NetExceptionHandle.ServerException(100800, "请求异常")
    } else
        if (!BaseApplication.application.requestConfig().successCode.contains(responseData.code))
            // With success codes containing 200, a response code of 401 throws
            // ServerException(401, msg), so none of the steps below run.
            throw NetExceptionHandle.ServerException(responseData.code, responseData.msg)
    holder.msgBean.status = ViewStatus.SUCCESS
    data.value = responseData
    launch.onSuccessCallBack?.invoke(responseData)
    launch.onCompleteCallBack?.invoke()
}
