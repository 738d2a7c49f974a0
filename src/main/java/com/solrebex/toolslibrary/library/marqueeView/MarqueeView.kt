/*
 * Each message becomes its own single-line TextView child, and ViewFlipper cycles through them
 * with the two slide animations set in init.
 */
package com.solrebex.toolslibrary.library.marqueeView

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.TextView
import android.widget.ViewFlipper

/**
 * Shows one message at a time in a single line, the next sliding up from below every 3 s while
 * flipping. A message shows as its toString(). setMessages takes any list, because a layout's
 * synthetic view property is typed MarqueeView<*>.
 */
class MarqueeView<T> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewFlipper(context, attrs) {

    init {
        // 3000 ms between flips, once flipping has been started.
        flipInterval = 3000
        // Offsets are fractions of the view's own height: the incoming text moves from 1, just
        // below, to 0, and the outgoing from 0 to -1, just above.
        inAnimation = slide(1f, 0f)
        outAnimation = slide(0f, -1f)
    }

    fun setMessages(messages: List<*>) {
        // Replacing all children makes a new list start again from its first message.
        removeAllViews()
        for (message in messages) {
            val textView = TextView(context)
            // A null entry shows as the text "null".
            textView.text = message.toString()
            textView.gravity = Gravity.CENTER_VERTICAL
            textView.maxLines = 1
            textView.ellipsize = TextUtils.TruncateAt.END
            addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
    }

    private fun slide(fromY: Float, toY: Float): Animation =
        TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY
        ).apply { duration = 500 }
}
