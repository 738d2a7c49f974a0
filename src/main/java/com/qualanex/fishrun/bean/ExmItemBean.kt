/*
 * One ExmItemBean entry; id defaults to 0 and the other fields to empty.
 */
package com.qualanex.fishrun.bean

data class ExmItemBean(
    var answer: String = "",
    var description: String = "",
    var id: Int = 0,
    var select: String = "",
    var image:String = "",
    var option: List<Option> = emptyList()
)
