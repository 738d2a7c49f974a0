/*
 * Keeps the end compound drawable in step with focus and text through updateClearIcon, which runs
 * after every edit and every focus change. A finger lifted inside the right padding counts as a
 * tap on that drawable.
 */
package com.solrebex.toolslibrary.widget

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

/**
 * An EditText that, while focused and not empty, shows a clear icon at its end; tapping the icon
 * empties the text.
 */
class ClearEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    private val clearDrawable: Drawable =
        ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel)!!.apply {
            // setCompoundDrawables uses bounds exactly as set, so they are fixed here at 1.2 times
            // the text size. For example, 42 px text gives a 50 px icon.
            val size = (textSize * 1.2f).toInt()
            setBounds(0, 0, size, size)
        }

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateClearIcon()
            }
        })
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        updateClearIcon()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Index 2 is the right drawable. An x past width minus totalPaddingRight falls on it or
        // its padding; for example, width 500 and padding 70 means x of 430 or more.
        if (event.action == MotionEvent.ACTION_UP && compoundDrawables[2] != null &&
            event.x >= width - totalPaddingRight
        ) {
            // Emptying the text runs afterTextChanged, which hides the icon again.
            setText("")
            return true
        }
        return super.onTouchEvent(event)
    }

    private fun updateClearIcon() {
        val drawables = compoundDrawables
        val showClear = hasFocus() && !text.isNullOrEmpty()
        setCompoundDrawables(drawables[0], drawables[1], if (showClear) clearDrawable else null, drawables[3])
    }
}
