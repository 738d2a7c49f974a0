/*
 * An immutable summary of one list request. The enum gives success or failure, and the class
 * carries the rest.
 */
package com.solrebex.toolslibrary.net

import com.solrebex.toolslibrary.net.bean.NetMsgBean

enum class NetListListenerStatus {
    REQUEST_FAILED, REQUEST_SUCCESS
}

/**
 * 一次列表请求的结果: 状态, 提示, 是否还有下一页, 是否刷新, 是否为空
 */
class NetListManager(
    val status: NetListListenerStatus,
    val msgBean: NetMsgBean,
    val hasMore: Boolean,
    val isRefresh: Boolean,
    val empty: Boolean
)
