/*
 * Reads this app's version from the package manager on every call.
 */
package com.solrebex.toolslibrary.utils

import android.content.pm.PackageInfo
import androidx.core.content.pm.PackageInfoCompat
import com.solrebex.toolslibrary.base.BaseApplication

object PhoneUtils {
    /**
     * PackageInfoCompat gives the long version code on every API level, combining in the major
     * part where the platform has one.
     */
    fun getAppVersionCode(): Long = PackageInfoCompat.getLongVersionCode(packageInfo())

    fun getAppVersionName(): String = packageInfo().versionName ?: ""

    private fun packageInfo(): PackageInfo {
        val context = BaseApplication.getApplicationContext()
        return context.packageManager.getPackageInfo(context.packageName, 0)
    }
}
