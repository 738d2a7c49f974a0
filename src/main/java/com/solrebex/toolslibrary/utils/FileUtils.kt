/*
 * File helpers for copying a stream to disk and taking a file name from a path.
 */
package com.solrebex.toolslibrary.utils

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

object FileUtils {
    /**
     * Copies input into filePath, creating its folder, and closes input.
     */
    fun write(input: InputStream, filePath: String, append: Boolean) {
        val file = File(filePath)
        file.parentFile?.mkdirs()
        // With append false, an existing file is overwritten. Both streams are closed even if the
        // copy throws.
        input.use { FileOutputStream(file, append).use { output -> it.copyTo(output) } }
    }

    /**
     * The part after the last "/", for example "a.apk" for "http://host/dir/a.apk".
     */
    fun getFileName(path: String): String = path.substringAfterLast('/')
}
