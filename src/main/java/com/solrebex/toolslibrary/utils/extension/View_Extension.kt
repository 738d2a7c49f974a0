/*
 * Visibility and keyboard shortcuts on View. gone and hide, and show and visible, are the same
 * calls under two names each.
 */
package com.solrebex.toolslibrary.utils.extension

import android.view.View
import android.view.inputmethod.InputMethodManager

fun View.gone() {
    visibility = View.GONE
}

fun View.hide() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.visible() {
    visibility = View.VISIBLE
}

/**
 * Focuses the view and opens the soft keyboard for it.
 */
fun View.showKeyboard() {
    // Focus comes first because the input method is shown for the focused view.
    requestFocus()
    context.inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}
