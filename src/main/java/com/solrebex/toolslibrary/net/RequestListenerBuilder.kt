/*
 * Holds one success callback for a list request, replaced on each onRequestSuccess call.
 */
package com.solrebex.toolslibrary.net

/**
 * 列表请求成功的回调, 参数为是否刷新
 */
class RequestListenerBuilder {
    var requestSuccess: ((Boolean) -> Unit)? = null

    fun onRequestSuccess(block: (Boolean) -> Unit) {
        requestSuccess = block
    }
}
