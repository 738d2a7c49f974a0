/*
 * Wraps one Versiondata, defaulting to a new instance so the bean can be built without arguments.
 */
package com.qualanex.fishrun.bean

data class VersionBean(
        var versiondata: Versiondata = Versiondata()
)
