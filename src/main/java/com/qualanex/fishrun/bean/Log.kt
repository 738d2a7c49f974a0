/*
 * Holds one log record as a mutable data class whose fields all default to zero or empty.
 */
package com.qualanex.fishrun.bean

data class Log(
    var createtime: Int = 0,
    var id: Int = 0,
    var oid: Int = 0,
    var remark: String = "",
    var status: Int = 0
)
