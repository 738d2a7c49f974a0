/*
 * Builds each path fresh on every access, from the application context.
 */
package com.solrebex.toolslibrary.utils

import com.solrebex.toolslibrary.base.BaseApplication
import java.io.File

/**
 * Folders in the app's external files dir (its internal files dir when there is no external
 * storage). They are created by whoever writes into them.
 */
object PathUtils {
    val PATH_FILE: String
        get() = dir("file")

    val PATH_IMAGE: String
        get() = dir("image")

    private fun dir(name: String): String {
        val context = BaseApplication.getApplicationContext()
        // getExternalFilesDir returns null when shared storage is unavailable, and then the folder
        // goes under the internal files dir, for example files/image.
        return File(context.getExternalFilesDir(null) ?: context.filesDir, name).absolutePath
    }
}
