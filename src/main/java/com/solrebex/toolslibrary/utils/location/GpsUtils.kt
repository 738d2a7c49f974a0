/*
 * Converts a coordinate pair between two map datums with fixed trigonometric offsets. The result
 * keeps the [lat, lng] order that NavUtils reads.
 */
package com.solrebex.toolslibrary.utils.location

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object GpsUtils {
    private const val X_PI = Math.PI * 3000.0 / 180.0

    /**
     * GCJ-02 (the coordinates of the Tencent and Amap maps) to BD-09 (Baidu's); returns
     * [lat, lng].
     */
    fun gcj02_To_Bd09(lat: Double, lng: Double): DoubleArray {
        val z = sqrt(lng * lng + lat * lat) + 0.00002 * sin(lat * X_PI)
        val theta = atan2(lat, lng) + 0.000003 * cos(lng * X_PI)
        return doubleArrayOf(z * sin(theta) + 0.006, z * cos(theta) + 0.0065)
    }
}
