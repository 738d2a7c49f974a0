/*
 * Gives Java and Kotlin callers the Application held by BaseApplication.
 */
package com.solrebex.toolslibrary.utils

import android.app.Application
import com.solrebex.toolslibrary.base.BaseApplication

object AppUtils {
    @JvmStatic
    fun getApp(): Application = BaseApplication.application
}
