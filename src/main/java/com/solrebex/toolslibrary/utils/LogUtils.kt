/*
 * Logs at error level.
 */
package com.solrebex.toolslibrary.utils

import android.util.Log

object LogUtils {
    private const val TAG = "LogUtils"

    /**
     * With two or more contents the first one is the tag; the rest are joined into the message.
     */
    @JvmStatic
    fun e(vararg contents: Any?) {
        // Arrays print their elements; for example, e("Net", arrayOf(1, 2)) logs [1, 2] under the
        // tag Net, and null prints as null.
        val texts = contents.map { if (it is Array<*>) it.contentToString() else it.toString() }
        if (texts.size > 1) {
            Log.e(texts[0], texts.drop(1).joinToString(" "))
        } else {
            Log.e(TAG, texts.joinToString(" "))
        }
    }
}
