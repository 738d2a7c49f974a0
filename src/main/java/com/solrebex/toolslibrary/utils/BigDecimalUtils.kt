/*
 * Decimal arithmetic without binary rounding. div goes through each double's string form, so 0.1
 * stays 0.1, and div(1.0, 3.0, 2) gives 0.33.
 */
package com.solrebex.toolslibrary.utils

import java.math.BigDecimal
import java.math.RoundingMode

object BigDecimalUtils {
    /**
     * Both strings must be decimal numbers. The sum keeps the larger scale, so 1.5 plus 2.25 gives
     * 3.75.
     */
    fun add(v1: String, v2: String): BigDecimal = BigDecimal(v1).add(BigDecimal(v2))

    /**
     * v1 / v2 rounded half up to scale decimals.
     */
    @JvmStatic
    fun div(v1: Double, v2: Double, scale: Int): Double =
        BigDecimal(v1.toString()).divide(BigDecimal(v2.toString()), scale, RoundingMode.HALF_UP).toDouble()
}
