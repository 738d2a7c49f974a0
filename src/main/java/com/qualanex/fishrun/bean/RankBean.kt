/*
 * One row of the ranking page that getRank returns, with the rider's order count.
 */
package com.qualanex.fishrun.bean

data class RankBean(
    var avatar: String? = null,
    var nickname: String = "",
    var order_count: Int = 0
)
