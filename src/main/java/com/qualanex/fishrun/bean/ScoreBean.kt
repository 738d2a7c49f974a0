/*
 * Holds the getScore reply; msg is text that the server sends alongside state.
 */
package com.qualanex.fishrun.bean

data class ScoreBean(
    var score: String = "",
    var state: Int = 0,//1 正常, 3 冻结次数过多
    var msg: String = ""
)
