/*
 * Converts dp to pixels once, then works in two passes: getItemOffsets reserves space above and
 * below each decorated item, and onDraw draws a line at each decorated child's bottom. Both use
 * isDecorated, which skips leading headers and trailing footers by adapter position.
 */
package com.solrebex.toolslibrary.library.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces items of a vertical list and draws a divider line under each, inset by leftPadding and
 * rightPadding. The first headerCount and last footerCount items get neither. Sizes are in dp; a
 * lineWidth of 0 draws a one-pixel line.
 */
class SpacesItemDecoration(
    context: Context,
    topSpace: Int = 0,
    bottomSpace: Int = 0,
    lineWidth: Float = 0f,
    leftPadding: Float = 0f,
    rightPadding: Float = 0f,
    private val headerCount: Int = 0,
    private val footerCount: Int = 0
) : RecyclerView.ItemDecoration() {

    /**
     * Example: at density 3, a topSpace of 4 becomes 12 px; spaces are truncated to Int while
     * paddings stay Float.
     */
    private val density = context.resources.displayMetrics.density
    private val topSpace = (topSpace * density).toInt()
    private val bottomSpace = (bottomSpace * density).toInt()
    private val leftPadding = leftPadding * density
    private val rightPadding = rightPadding * density
    private val paint = Paint().apply {
        color = Color.parseColor("#EEEEEE")
        strokeWidth = lineWidth * density
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (isDecorated(parent, view)) {
            outRect.set(0, topSpace, 0, bottomSpace)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (isDecorated(parent, child)) {
                // The line sits just below the child's bottom margin, spanning the list width
                // between its padding and the insets.
                val y = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin.toFloat()
                c.drawLine(parent.paddingLeft + leftPadding, y, parent.width - parent.paddingRight - rightPadding, y, paint)
            }
        }
    }

    private fun isDecorated(parent: RecyclerView, view: View): Boolean {
        val position = parent.getChildAdapterPosition(view)
        val itemCount = parent.adapter?.itemCount ?: 0
        // Example: headerCount 1, footerCount 1 and 10 items decorate positions 1 to 8; a child
        // being removed reports -1 and fails the check.
        return position >= headerCount && position < itemCount - footerCount
    }
}
