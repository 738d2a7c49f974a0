/*
 * Parcelize writes and reads only the constructor properties, which is how UserInfoActivity
 * receives the rider under the bean extra.
 */
package com.qualanex.fishrun.bean

import android.os.Parcelable
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize

/**
 * The rider's account as the server sends it. balanceBean and stausBean are filled in by the
 * screens from separate requests and are not parcelled.
 */
@Parcelize
data class Userinfo(
    var user_id: Int = 0,
    var token: String = "",
    var mobile: String = "",
    var is_check: Int = 0,//1: 需要骑手形象检查
    var auth_status: Int = 0,//0 未认证 1 审核中 9 审核失败
    var auth_msg: String = "",
    var buy_equip: Int = 0,//0 未购买 2 待发货/收货
    var exam_pass: Int = 0,
    var deposit: String = "0",
    var money: String = "0",
    var score: String = "",
    var avatar: String? = null,
    var id: Int = 0,
    var nickname: String? = null,
    var star: Float = 0f,
    var finish_order: String = "",
    var mileage: String = "",
    var fee: String = ""
) : Parcelable {
    /**
     * This property is outside the constructor, so equals, hashCode, copy and toString ignore it,
     * and a copy read from an Intent has it null.
     */
    @IgnoredOnParcel
    var balanceBean: BalanceBean? = null

    @IgnoredOnParcel
    var stausBean: WorkStatusBean? = null
}
