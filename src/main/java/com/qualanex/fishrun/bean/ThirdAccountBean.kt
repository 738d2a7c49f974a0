/*
 * The getAuthorize reply; wx_nickname stays null when the server sends none.
 */
package com.qualanex.fishrun.bean

data class ThirdAccountBean(
    var wx_nickname: String? = null
)
