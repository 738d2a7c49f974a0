/*
 * Holds one order's fields and makes them Parcelable so an order can be passed through an Android
 * Parcel, for example between components. writeToParcel writes every field in declaration order,
 * the Parcel constructor reads them back in that same order, and CREATOR is the entry point the
 * framework uses to rebuild an instance. The two sides must stay in step: any field added, removed
 * or reordered has to change at the same position in both.
 */
package com.qualanex.fishrun.bean

import android.os.Parcel
import android.os.Parcelable

import com.solrebex.toolslibrary.utils.extension.string

/**
 * ---------------< 订单信息 >-------------------
 */
data class OrderBean(
    var refuse_order_num: String = "", // 拒绝接单次数
    var refuse_order_integral: String = "", // 拒绝接单惩罚积分
    var send_time: Long? = null, //下单时间
    var send_count_down: Long? = null, //下单后 订单支付倒计时
    var distance: String = "", //预计运程
    var expect_arrive_time: Long? = null, //预计送达时间
    var expect_pickup_time: Long? = null, //预计取货时间
    var first_address: AddressBean? = null, //发货地址
    var goods_type: Int = 0, //物品类型
    var goods_type_name: String = "", //物品类型名称
    var id: Int = 0, //ID
    var last_address: AddressBean? = null, //收货地址
    var money: String = "", //支付金额
    var no: String = "", //订单编号
    var remark: String = "", //备注信息
    var spend_time: Int = 0, //预计时长
    var spend_time_text: String = "", //预计时长
    var start_time: Long = 0L, // 开始时间
    var start_time_text: String = "", // 开始时间
    var status: Int = 0, //订单状态
    var status_name: String = "",
    var type: Int = 0, //服务类型
    var user_id: Int = 0, //用户ID
    var coupon_money: String = "", // 优惠券金额
    val first_distance: String = "",
    val last_distance: String = "",
    val expect_pickup_minute: Int = 0,
    val expect_arrive_minute: Int = 0,
    val countdown_max: Int = 0,
    val create_time: Long = 0L,
    val finish_time: Long? = null,
    val mileage: Double = 0.0,
    var service_fee: String = "", // 小费
    var good_price: String = "", // 商品价格
    var interven_remark: String = "", // 介入理由
    var interven_status: String = "", // 介入状态
    val order_no: String? = null,
    val is_turn: Int = 0,
    val store_id: Int = 0,
    val user_info: OrderUserInfo? = null
) : Parcelable {
    // Each read must match the write at the same position and use the same method: readValue for
    // writeValue, readInt for writeInt, and so on. If one type or position differs, every later
    // field is read from the wrong bytes.
    constructor(source: Parcel) : this(
            string(source.readString()),
            string(source.readString()),
            source.readValue(Long::class.java.classLoader) as Long?,
            source.readValue(Long::class.java.classLoader) as Long?,
            string(source.readString()),
            source.readValue(Long::class.java.classLoader) as Long?,
            source.readValue(Long::class.java.classLoader) as Long?,
            source.readParcelable<AddressBean>(AddressBean::class.java.classLoader),
            source.readInt(),
            string(source.readString()),
            source.readInt(),
            source.readParcelable<AddressBean>(AddressBean::class.java.classLoader),
            string(source.readString()),
            string(source.readString()),
            string(source.readString()),
            source.readInt(),
            string(source.readString()),
            source.readLong(),
            string(source.readString()),
            source.readInt(),
            string(source.readString()),
            source.readInt(),
            source.readInt(),
            string(source.readString()),
            string(source.readString()),
            string(source.readString()),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readLong(),
            source.readValue(Long::class.java.classLoader) as Long?,
            source.readDouble(),
            string(source.readString()),
            string(source.readString()),
            string(source.readString()),
            string(source.readString()),
            source.readString(),
            source.readInt(),
            source.readInt(),
            source.readSerializable() as OrderUserInfo?) {
    }

    // Returns 0, meaning the written contents carry no file descriptors.
    override fun describeContents() = 0

    // with(dest) lets each write run as a call on the Parcel, and the function returns Unit from
    // the last call.
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(refuse_order_num)
        writeString(refuse_order_integral)
        // writeValue stores a type tag with the value, so a null Long comes back as null.
        // writeLong could not do that for these nullable times.
        writeValue(send_time)
        writeValue(send_count_down)
        writeString(distance)
        writeValue(expect_arrive_time)
        writeValue(expect_pickup_time)
        // A null address is written as a null marker, and readParcelable returns null for it on
        // the read side. The 0 passes no extra write flags.
        writeParcelable(first_address, 0)
        writeInt(goods_type)
        writeString(goods_type_name)
        writeInt(id)
        writeParcelable(last_address, 0)
        writeString(money)
        writeString(no)
        writeString(remark)
        writeInt(spend_time)
        writeString(spend_time_text)
        // start_time cannot be null, so a plain writeLong is enough here. The matching readLong
        // mirrors it.
        writeLong(start_time)
        writeString(start_time_text)
        writeInt(status)
        writeString(status_name)
        writeInt(type)
        writeInt(user_id)
        writeString(coupon_money)
        writeString(first_distance)
        writeString(last_distance)
        writeInt(expect_pickup_minute)
        writeInt(expect_arrive_minute)
        writeInt(countdown_max)
        writeLong(create_time)
        writeValue(finish_time)
        writeDouble(mileage)
        writeString(service_fee)
        writeString(good_price)
        writeString(interven_remark)
        writeString(interven_status)
        // order_no may be null, and writeString accepts null. On the read side this is the one
        // string read without the string(...) wrapper.
        writeString(order_no)
        writeInt(is_turn)
        writeInt(store_id)
        // Uses Java serialization rather than Parcelable, so OrderUserInfo must implement
        // Serializable. The cast in the constructor relies on this exact type.
        writeSerializable(user_info)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrderBean> = object : Parcelable.Creator<OrderBean> {
            override fun createFromParcel(source: Parcel): OrderBean = OrderBean(source)
            // Returns an array of nulls of the requested size, for the caller to fill.
            override fun newArray(size: Int): Array<OrderBean?> = arrayOfNulls(size)
        }
    }
}
