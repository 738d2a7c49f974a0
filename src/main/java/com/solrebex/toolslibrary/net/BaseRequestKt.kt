/*
 * Runs a network request in a coroutine and reports its phases through one LiveData.
 * requestCoroutine applies the caller's RequestLaunch block, builds a blank result by reflection,
 * may post it as a loading state, then launches the request in the given scope. An accepted code
 * posts the returned data, while any thrown exception, including a rejected code, is converted and
 * posted on the blank result as an error.
 */
package com.solrebex.toolslibrary.net

import androidx.annotation.Keep
import androidx.lifecycle.MutableLiveData
import com.solrebex.toolslibrary.base.BaseApplication
import com.solrebex.toolslibrary.net.bean.BaseResultProvider
import com.solrebex.toolslibrary.utils.LogUtils
import com.solrebex.toolslibrary.utils.extension.converterError
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * GlobalScope's context is empty, so this yields a context holding just the handler.
 */
private fun coroutineExceptionContext(throwableHandler: ((Throwable) -> Unit)?): CoroutineContext =
    coroutineExceptionHandler(throwableHandler) + GlobalScope.coroutineContext

private fun coroutineExceptionHandler(throwableHandler: ((Throwable) -> Unit)?): CoroutineExceptionHandler =
    CoroutineExceptionHandler { _, exception ->
        throwableHandler?.invoke(exception)
    }

//通过反射创建 T 的实例;
@Keep
inline fun <reified T : Any> new(): T {
    // T needs an accessible no-argument constructor, or newInstance throws.
    return T::class.java.newInstance()
}

@Keep
inline fun <reified T : BaseResultProvider<out Any>> requestCoroutine(
    liveData: MutableLiveData<T>,
    scope: CoroutineScope,
    block: RequestLaunch<T>.() -> Unit
) {
    val request = RequestLaunch<T>().apply(block)
    // Unset callbacks fall back to a toast for errors and a loading dialog.
    val errorStatus = request.errorStatusCallBack?.invoke() ?: ViewErrorStatus.ERROR_TOAST
    val loadingStatus = request.loadingStatusCallBack?.invoke() ?: ViewLoadingStatus.LOADING_DIALOG
    val loadingDes = request.loadingDesCallBack?.invoke()
    //创建网络数据模型;
    val netPojo = new<T>()
    netPojo.msgBean.apply {
        status = loadingStatus.viewStatus
        if (!loadingDes.isNullOrEmpty()) {
            loadingMsg = loadingDes
        }
    }
    //设置加载中; LOADING_NO posts nothing before the result or error.
    if (loadingStatus != ViewLoadingStatus.LOADING_NO) {
        // Setting LiveData.value directly requires the main thread, as do the later assignments in
        // the handler and coroutine.
        liveData.value = netPojo
    }
    request.onStartCallBack?.invoke()
    //请求异常处理;
    val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        LogUtils.e("exceotion", exception.message)
        val bean = exception.converterError()
        bean.status = errorStatus.viewStatus
        netPojo.msgBean = bean
        //错误回调;
        request.onErrorCallBack?.invoke(exception, bean)
        liveData.value = netPojo
    }
    //请求网络;
    scope.launch(exceptionHandler) {
        // Without a request callback the coroutine throws code 100800, which the handler above
        // turns into an error post.
        val data = request.requestCallBack?.invoke(this)
            ?: throw NetExceptionHandle.ServerException(100800, "请求异常")
        //算作成功的code 为列表;
        if (!BaseApplication.application.requestConfig().successCode.contains(data.code)) {
            throw NetExceptionHandle.ServerException(data.code, data.msg)
        }
        netPojo.msgBean.status = ViewStatus.SUCCESS
        liveData.value = data
        //成功回调;
        request.onSuccessCallBack?.invoke(data)
        // onComplete runs only on this success path, never after an error.
        request.onCompleteCallBack?.invoke()
    }
}
