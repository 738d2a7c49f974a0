/*
 * Stores lat and lon as Doubles defaulting to 0.0, plus name and address.
 */
package com.qualanex.fishrun.bean

data class LocationBean(
    var lat: Double = 0.0,
    var lon: Double = 0.0,
    var name: String = "",
    var address: String = ""
)
