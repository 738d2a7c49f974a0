/*
 * Carries one cash account record and flattens it into an Android Parcel and back, so it can be
 * passed between components. All fields are mutable and default to empty strings or zero.
 */
package com.qualanex.fishrun.bean

import android.os.Parcel
import android.os.Parcelable
import com.solrebex.toolslibrary.utils.extension.string

data class CashAccountBean(
    var account: String = "",
    var bank_name: String = "",//开户行
    var createtime: Int = 0,
    var id: Int = 0,
    var name: String = "",
    var pay_type: Int = 0,
    var status: Int = 0,
    var user_id: Int = 0,
    var icon: Int = 0,//银行背景
    var des:String = ""
) : Parcelable {
    /**
     * Reads fields in the same order writeToParcel writes them: two strings, two ints, a string,
     * four ints, then a string. Any mismatch shifts every later value.
     */
    constructor(source: Parcel) : this(
        source.readString().string(),
        source.readString().string(),
        source.readInt(),
        source.readInt(),
        source.readString().string(),
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readString().string()
    )

    override fun describeContents() = 0

    /**
     * The write order is the contract with the Parcel constructor, so a new field must go at the
     * same position in both.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(account)
        writeString(bank_name)
        writeInt(createtime)
        writeInt(id)
        writeString(name)
        writeInt(pay_type)
        writeInt(status)
        writeInt(user_id)
        writeInt(icon)
        writeString(des)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CashAccountBean> = object : Parcelable.Creator<CashAccountBean> {
            override fun createFromParcel(source: Parcel): CashAccountBean = CashAccountBean(source)
            override fun newArray(size: Int): Array<CashAccountBean?> = arrayOfNulls(size)
        }
    }
}
