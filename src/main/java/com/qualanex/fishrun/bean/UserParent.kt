/*
 * The register and login reply, wrapping the rider's Userinfo, which may be null.
 */
package com.qualanex.fishrun.bean

data class UserParent(
    var userinfo: Userinfo? = null
)
