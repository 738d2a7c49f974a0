/*
 * Puts text on the system clipboard as a plain-text clip labelled text, replacing what was there.
 */
package com.solrebex.toolslibrary.utils

import android.content.ClipData
import com.solrebex.toolslibrary.base.BaseApplication
import com.solrebex.toolslibrary.utils.extension.clipboardManager

object ClipboardUtils {
    @JvmStatic
    fun copyText(text: CharSequence?) {
        BaseApplication.getApplicationContext().clipboardManager.setPrimaryClip(ClipData.newPlainText("text", text))
    }
}
