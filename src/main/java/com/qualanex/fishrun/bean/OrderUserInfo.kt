package com.qualanex.fishrun.bean

/**
 * Both fields default to empty strings, which gives this class a no-argument constructor.
 * Serializable so that OrderBean can carry it in a Parcel.
 */
data class OrderUserInfo(
    var mobile: String = "",
    var nickname: String = ""
) : java.io.Serializable
