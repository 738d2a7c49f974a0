/*
 * Pairs two existence flags. Both default to new CheckBean instances rather than null.
 */
package com.qualanex.fishrun.bean

data class CheckData(
    var is_exist : CheckBean? = CheckBean(),
    var is_exis2 : CheckBean? = CheckBean()
)
