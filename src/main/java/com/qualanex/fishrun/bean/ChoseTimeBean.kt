/*
 * Carries a start and end time as strings, and makes the pair parcelable so it can be passed
 * between Android components.
 */
package com.qualanex.fishrun.bean

import android.os.Parcel
import android.os.Parcelable

data class ChoseTimeBean(var startTime: String = "",
                         var endTime: String = ""
) : Parcelable {
    /**
     * Reads start, then end, matching the write order. A null read becomes the text "null" through
     * toString(), not an empty string.
     */
    constructor(source: Parcel) : this(
            source.readString().toString(),
            source.readString().toString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(startTime)
        writeString(endTime)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChoseTimeBean> = object : Parcelable.Creator<ChoseTimeBean> {
            override fun createFromParcel(source: Parcel): ChoseTimeBean = ChoseTimeBean(source)
            override fun newArray(size: Int): Array<ChoseTimeBean?> = arrayOfNulls(size)
        }
    }
}
