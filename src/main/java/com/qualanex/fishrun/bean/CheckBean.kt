/*
 * Holds one integer existence flag, which defaults to 0.
 */
package com.qualanex.fishrun.bean

data class CheckBean(
    var is_exist : Int = 0
)
