/*
 * Carries box and clothing names and images, describe and treaty text, and size strings, all empty
 * by default.
 */
package com.qualanex.fishrun.bean

data class GoodsOrderBean(
    var box: String = "",
    var clothes: String = "",
    var describe: String = "",
    var treaty: String = "",
    var box_image: String = "",
    var clothing_name: String = "",
    var clothing_image: String = "",
    var box_name: String = "",
    var size: List<String> = emptyList()
)
