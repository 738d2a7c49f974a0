/*
 * Holds one read-only, nullable existence flag that defaults to 0.
 */
package com.qualanex.fishrun.bean

data class CheckPhone (
        val is_exist :Int? = 0
)
