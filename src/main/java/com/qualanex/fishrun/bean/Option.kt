/*
 * Pairs an option string with its content string, both of them defaulting to empty.
 */
package com.qualanex.fishrun.bean

data class Option(
    var content: String = "",
    var option: String = ""
)
