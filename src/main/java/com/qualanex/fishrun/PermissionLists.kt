/*
 * Provides two fixed permission lists. Each call builds a new read-only list. The Q list is the
 * other list with ACCESS_BACKGROUND_LOCATION inserted third, and the order is otherwise the same.
 */
package com.qualanex.fishrun

import android.Manifest

/**
 * The permissions asked for before location work starts: location and phone state, and from
 * Android 10 (Q) on background location as well.
 */
object PermissionLists {

    fun requiredPermissionsQ(): List<String> = listOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_BACKGROUND_LOCATION,
        Manifest.permission.READ_PHONE_STATE
    )

    fun requiredPermissions(): List<String> = listOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.READ_PHONE_STATE
    )
}
