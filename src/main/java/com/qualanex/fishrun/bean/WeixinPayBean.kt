/*
 * The WeChat pay request fields; packageX maps the JSON key package, which is a Kotlin keyword.
 */
package com.qualanex.fishrun.bean

import com.google.gson.annotations.SerializedName

data class WeixinPayBean(
    var appid: String = "",
    var partnerid: String = "",
    var prepayid: String = "",
    var noncestr: String = "",
    var timestamp: String = "",
    @SerializedName("package")
    var packageX: String = "",
    var sign: String = ""
)
