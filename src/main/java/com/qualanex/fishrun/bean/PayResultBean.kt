package com.qualanex.fishrun.bean

/**
 * Only the field of the chosen pay type is set: the Alipay order string or the WeChat pay request.
 */
data class PayResultBean(
    var alipay: String? = null,
    var wechat: WeixinPayBean? = null
)
