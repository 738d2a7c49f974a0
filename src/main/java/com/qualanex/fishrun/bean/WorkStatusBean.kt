/*
 * Mutable data holder for work status values; every field has a default, so an empty instance can
 * be created without arguments.
 */
package com.qualanex.fishrun.bean

data class WorkStatusBean(
        var address: String = "",//上班点
        var finish_order: String = "",
        var second: Long = 0L,
        var start_work: String = "",
        var today_profit: String = "",
        var work_status: Int = 0,
        var work_time: Long = 0L,
        var wait_order: Int = 0,
        var is_freeze: Int = 0,//整型	0:无封号，1：已被封号
        var unfreeze_at: Long = 0//时间戳	账号解封的日期时间戳
)
