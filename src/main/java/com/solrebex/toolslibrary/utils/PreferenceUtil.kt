/*
 * Reads and writes one private preferences file named after the package, looked up on each access.
 * Writes use apply, so they return at once and reach disk in the background. A read right after a
 * write already sees the new value.
 */
package com.solrebex.toolslibrary.utils

import android.content.Context
import android.content.SharedPreferences
import com.solrebex.toolslibrary.base.BaseApplication

object PreferenceUtil {
    private val preferences: SharedPreferences
        get() = BaseApplication.application.getSharedPreferences(
            BaseApplication.application.packageName, Context.MODE_PRIVATE
        )

    @JvmStatic
    fun getBoolean(key: String, defValue: Boolean): Boolean = preferences.getBoolean(key, defValue)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    /**
     * A missing key reads as "".
     */
    @JvmStatic
    fun getString(key: String): String = preferences.getString(key, "")!!

    @JvmStatic
    fun putString(key: String, value: String?) {
        // A null value removes the key, so getString then reads it back as empty.
        preferences.edit().putString(key, value).apply()
    }

    /**
     * A missing key reads as 0.
     */
    @JvmStatic
    fun getInt(key: String): Int = preferences.getInt(key, 0)

    @JvmStatic
    fun putInt(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }
}
