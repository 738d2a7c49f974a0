/*
 * Local error codes for failed requests, plus an exception that carries a server's own code and
 * message.
 */
package com.solrebex.toolslibrary.net

/**
 * 网络异常
 */
object NetExceptionHandle {
    /** 网络连接失败 */
    const val NETWORK_ERROR = 100200
    /** 数据解析失败 */
    const val PARSE_ERROR = 100300
    /** 其他异常 */
    const val UNKNOWN = 100400

    class ServerException(val code: Int, override val message: String?) : RuntimeException(message)
}
