/*
 * Holds deposit and msg strings, both defaulting to empty.
 */
package com.qualanex.fishrun.bean

data class DepositBean(
    var deposit: String = "",
    var msg: String = ""
)
