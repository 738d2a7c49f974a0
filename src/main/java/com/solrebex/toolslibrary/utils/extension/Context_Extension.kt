/*
 * Top-level shortcut to the application context held by BaseApplication.
 */
package com.solrebex.toolslibrary.utils.extension

import android.content.Context
import com.solrebex.toolslibrary.base.BaseApplication

val applicationContext: Context
    get() = BaseApplication.getApplicationContext()
