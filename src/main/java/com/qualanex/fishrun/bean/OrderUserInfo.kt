package com.qualanex.fishrun.bean

/**
 * Both fields default to empty strings, which gives this class a no-argument constructor.
 */
data class OrderUserInfo(
    var mobile: String = "",
    var nickname: String = ""
)
