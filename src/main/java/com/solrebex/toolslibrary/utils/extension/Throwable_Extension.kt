/*
 * Turns a request failure into a NetMsgBean according to its type, and the first match wins. Only
 * a server-side error keeps its own code and sets isServiceError. The bean is then passed through
 * handleNetException, and that call's return value is the result.
 */
package com.solrebex.toolslibrary.utils.extension

import com.google.gson.JsonParseException
import com.solrebex.toolslibrary.base.BaseApplication
import com.solrebex.toolslibrary.net.NetExceptionHandle
import com.solrebex.toolslibrary.net.bean.NetMsgBean
import retrofit2.HttpException
import java.io.IOException

/**
 * 将请求异常转为界面提示, 再交给 BaseApplication.handleNetException 处理特殊错误码
 */
fun Throwable.converterError(): NetMsgBean {
    // For example, an HttpException with status 502 yields errorCode 502 and a message ending in
    // (502).
    val bean = when (this) {
        is NetExceptionHandle.ServerException ->
            NetMsgBean(errorCode = code, errorMsg = message ?: "请求异常", isServiceError = true)
        is HttpException -> NetMsgBean(errorCode = code(), errorMsg = "服务器异常(${code()})")
        is JsonParseException -> NetMsgBean(errorCode = NetExceptionHandle.PARSE_ERROR, errorMsg = "数据解析错误")
        is IOException -> NetMsgBean(errorCode = NetExceptionHandle.NETWORK_ERROR, errorMsg = "网络连接失败,请检查网络")
        else -> NetMsgBean(errorCode = NetExceptionHandle.UNKNOWN, errorMsg = message ?: "请求异常")
    }
    return BaseApplication.application.handleNetException(bean)
}
