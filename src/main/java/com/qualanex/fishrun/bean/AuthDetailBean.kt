/*
 * Mutable identity record with name, ID number, four picture strings, status and remark; every
 * field has a default, so a no-argument constructor exists.
 */
package com.qualanex.fishrun.bean

data class AuthDetailBean(
    var back_pic: String = "",
    var body_pic: String = "",
    var createtime: Int = 0,
    var front_pic: String = "",
    var handle_pic: String = "",
    var id: Int = 0,
    var id_card: String = "",
    var real_name: String = "",
    var remark: String = "",
    var status: Int = 0,
    var user_id: Int = 0
)
