/*
 * Every adapter position becomes a real child on each updateUI, with clicks and long clicks
 * reported by position through OnGridItemClickListener. updateUI must be called again after the
 * adapter's data changes.
 */
package com.solrebex.toolslibrary.library.nestfulllistview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.GridLayout

/**
 * A grid that shows every item at once, android:columnCount items to a row, the columns sharing
 * the width equally.
 */
class NestFullGridView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    GridLayout(context, attrs) {

    private var adapter: NestFullViewAdapter<*>? = null
    private var onItemClickListener: OnGridItemClickListener? = null

    fun setAdapter(adapter: NestFullViewAdapter<*>) {
        this.adapter = adapter
        updateUI()
    }

    fun setOnItemClickListener(listener: OnGridItemClickListener) {
        onItemClickListener = listener
    }

    /**
     * Rebuilds every cell from the adapter.
     */
    fun updateUI() {
        removeAllViews()
        val adapter = adapter ?: return
        for (position in 0 until adapter.getCount()) {
            val view = adapter.getView(this, position)
            // The adapter's view must already carry GridLayout.LayoutParams, e.g. by inflating
            // with this grid as parent, or the cast fails.
            val params = view.layoutParams as LayoutParams
            params.width = 0
            // Width 0 with column weight 1 splits the free width evenly; with 3 columns each cell
            // gets a third.
            params.columnSpec = spec(UNDEFINED, 1f)
            view.setOnClickListener { onItemClickListener?.onItemClick(this, it, position) }
            view.setOnLongClickListener {
                onItemClickListener?.onLongItemClick(this, it, position)
                // Returning true consumes the long press, so no click follows it.
                true
            }
            addView(view, params)
        }
    }

    interface OnGridItemClickListener {
        fun onItemClick(parent: NestFullGridView, view: View, position: Int)
        fun onLongItemClick(parent: NestFullGridView, view: View, position: Int)
    }
}
