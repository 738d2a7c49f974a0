/*
 * Mutable balance record: money is held as a String, today and total amounts as Doubles.
 */
package com.qualanex.fishrun.bean

data class BalanceBean(
    var money: String = "",
    var today_money: Double = 0.0,
    var total_money: Double = 0.0
)
