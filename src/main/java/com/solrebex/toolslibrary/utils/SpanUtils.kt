/*
 * Appends text to one SpannableStringBuilder and records where the latest piece starts. Every set*
 * call spans from there to the current end, so it must follow the append it styles. create() ends
 * the chain.
 */
package com.solrebex.toolslibrary.utils

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.widget.TextView

/**
 * Builds styled text piece by piece: each set* call styles the text of the last append.
 */
class SpanUtils() {
    private var textView: TextView? = null
    private val builder = SpannableStringBuilder()
    /**
     * Start of the latest append. For example, after append("ab") and then append("cd") it is 2,
     * so a span covers indices 2 to 4.
     */
    private var start = 0

    fun append(text: CharSequence): SpanUtils {
        start = builder.length
        builder.append(text)
        return this
    }

    fun setUnderline(): SpanUtils = setSpan(UnderlineSpan())

    fun setClickSpan(clickSpan: ClickableSpan): SpanUtils {
        // A ClickableSpan only gets taps when the view uses LinkMovementMethod. Without with()
        // there is no view to set it on.
        textView?.movementMethod = LinkMovementMethod.getInstance()
        return setSpan(clickSpan)
    }

    fun setForegroundColor(color: Int): SpanUtils = setSpan(ForegroundColorSpan(color))

    /**
     * Also sets the text on the TextView given to with().
     */
    fun create(): SpannableStringBuilder {
        textView?.text = builder
        return builder
    }

    private fun setSpan(span: Any): SpanUtils {
        // Exclusive on both ends, so text appended later is not pulled into this span.
        builder.setSpan(span, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    companion object {
        @JvmStatic
        fun with(textView: TextView): SpanUtils {
            val spanUtils = SpanUtils()
            spanUtils.textView = textView
            return spanUtils
        }
    }
}
