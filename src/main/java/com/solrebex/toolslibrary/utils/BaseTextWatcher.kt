/*
 * Works in afterTextChanged by editing the Editable in place, and each such edit runs the watcher
 * again on the new text.
 */
package com.solrebex.toolslibrary.utils

import android.text.Editable
import android.text.TextWatcher

/**
 * Keeps a typed amount to setDigits decimals and at most setMax.
 */
class BaseTextWatcher : TextWatcher {
    private var digits = Int.MAX_VALUE
    private var max = Double.MAX_VALUE

    fun setDigits(digits: Int): BaseTextWatcher {
        this.digits = digits
        return this
    }

    fun setMax(max: Double): BaseTextWatcher {
        this.max = max
        return this
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable) {
        val text = s.toString()
        val dot = text.indexOf('.')
        // Extra decimals are cut first; for example, digits 2 turns 3.14159 into 3.14. The
        // deletion itself re-runs the watcher, which then applies the max check.
        if (dot >= 0 && text.length - dot - 1 > digits) {
            s.delete(dot + digits + 1, s.length)
            return
        }
        val value = text.toDoubleOrNull() ?: return
        if (value > max) {
            // Above max, the whole text becomes max.toString(); for example, max 100.0 turns 150
            // into 100.0.
            s.replace(0, s.length, max.toString())
        }
    }
}
