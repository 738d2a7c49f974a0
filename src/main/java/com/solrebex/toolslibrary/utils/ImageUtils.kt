/*
 * Saves a bitmap to a file at full quality.
 */
package com.solrebex.toolslibrary.utils

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

object ImageUtils {
    /**
     * Writes src to filePath, creating its folder. With recycle the bitmap is recycled afterwards.
     */
    fun save(src: Bitmap, filePath: String, format: Bitmap.CompressFormat, recycle: Boolean): Boolean {
        val file = File(filePath)
        file.parentFile?.mkdirs()
        // The result of compress is returned as is, so false means encoding failed even though the
        // file may already exist.
        val saved = FileOutputStream(file).use { src.compress(format, 100, it) }
        // The isRecycled check avoids recycling a bitmap that has already been recycled.
        if (recycle && !src.isRecycled) {
            src.recycle()
        }
        return saved
    }
}
