/*
 * Holds one money history entry, keeping createtime, money and score as strings rather than
 * numbers.
 */
package com.qualanex.fishrun.bean

data class MoneyHistoryListBean(
    var createtime: String = "",
    var id: Int = 0,
    var memo: String = "",
    var money: String = "",
    var score: String = ""
)
