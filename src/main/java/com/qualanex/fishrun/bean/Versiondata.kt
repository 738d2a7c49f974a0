/*
 * The update reply. Sizes and versions stay as text, and the two flags are Int codes noted inline.
 */
package com.qualanex.fishrun.bean

data class Versiondata(
    var is_have: Int = 0,//1: 有新版本
    var enforce: Int = 0,//1: 强制更新
    var downloadurl: String = "",
    var newversion: String = "",
    var packagesize: String = "",
    var upgradetext: String = ""
)
