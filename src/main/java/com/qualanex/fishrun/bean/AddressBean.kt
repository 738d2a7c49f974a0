/*
 * Holds an address, its latitude, longitude and phone, all as strings, and makes it Parcelable so
 * Android can pass it between components. The Parcel constructor and writeToParcel must handle the
 * four fields in the same order.
 */
package com.qualanex.fishrun.bean

import android.os.Parcel
import android.os.Parcelable

import com.solrebex.toolslibrary.utils.extension.string

data class AddressBean(
    var address: String = "",
    var lat: String = "",
    var lng: String = "",
    var phone: String = ""
) : Parcelable {

    /**
     * Reads in address, lat, lng, phone order, passing each value through string(); reordering
     * here or in writeToParcel alone would swap fields.
     */
    constructor(source: Parcel) : this(
        source.readString().string(),
        source.readString().string(),
        source.readString().string(),
        source.readString().string()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(address)
        writeString(lat)
        writeString(lng)
        writeString(phone)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AddressBean> = object : Parcelable.Creator<AddressBean> {
            override fun createFromParcel(source: Parcel): AddressBean = AddressBean(source)
            override fun newArray(size: Int): Array<AddressBean?> = arrayOfNulls(size)
        }
    }
}
