package com.solrebex.toolslibrary.net.bean

import com.solrebex.toolslibrary.net.ViewStatus

/**
 * 界面状态: 加载, 失败, 成功; 失败时带错误码与提示
 * special 为 true 时已由 BaseApplication.handleNetException 处理, 界面不再提示
 */
data class NetMsgBean @JvmOverloads constructor(
    var status: ViewStatus = ViewStatus.SUCCESS,
    var errorCode: Int = 0,
    var errorMsg: String = "",
    var loadingMsg: String? = null,
    var special: Boolean = false,
    var isServiceError: Boolean = false
)
