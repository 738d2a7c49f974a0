/*
 * Hides the keyboard through the focused view's window token, or the decor view's token when
 * nothing has focus.
 */
package com.solrebex.toolslibrary.utils

import android.app.Activity
import com.solrebex.toolslibrary.utils.extension.inputMethodManager

object KeyboardUtils {
    fun hideSoftInput(activity: Activity) {
        val view = activity.currentFocus ?: activity.window.decorView
        activity.inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
