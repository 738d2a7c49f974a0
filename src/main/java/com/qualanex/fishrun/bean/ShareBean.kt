/*
 * The poster content that getPoster returns for sharing.
 */
package com.qualanex.fishrun.bean

data class ShareBean(
    var title: String = "",
    var content: String = "",
    var logo: String = "",
    var url: String = "",
    var imgUrl: String = ""
)
