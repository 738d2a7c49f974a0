/*
 * Window and layout helpers for drawing content under the status bar. One recolours the bar over
 * full-screen content; another pushes a view down by the bar's height, which is read from the
 * platform's own dimension.
 */
package com.solrebex.toolslibrary.utils

import android.app.Activity
import android.content.res.Resources
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

object StatusBarUtils {
    /**
     * Lays the content out under the status bar and tints the bar black at the given alpha
     * (0 is fully transparent).
     */
    fun setStatusBarAlpha(activity: Activity, alpha: Int) {
        val window = activity.window
        // The translucent flag must be off and the bar-background flag on, or statusBarColor has
        // no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.argb(alpha, 0, 0, 0)
    }

    fun addMarginTopEqualStatusBarHeight(view: View) {
        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
        // Adds to the current margin, so a second call pushes the view down twice. layoutParams
        // must be margin params, or the cast throws.
        layoutParams.topMargin += getStatusBarHeight()
        view.layoutParams = layoutParams
    }

    /**
     * In px; 0 where the system has no status bar height.
     */
    @JvmStatic
    fun getStatusBarHeight(): Int {
        val resources = Resources.getSystem()
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }
}
