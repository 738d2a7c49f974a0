/*
 * Lays out one child view per adapter item in a vertical LinearLayout, with no recycling.
 * setAdapter stores the adapter and builds the rows at once. Nothing watches the adapter's data,
 * so updateUI must be called again after it changes. Clicks and long clicks on a row reach the
 * listener with that row's position.
 */
package com.solrebex.toolslibrary.library.nestfulllistview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * A vertical list that shows every item at once, for use inside a scrolling parent.
 */
class NestFullListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var adapter: NestFullViewAdapter<*>? = null
    private var onItemClickListener: OnItemClickListener? = null

    init {
        orientation = VERTICAL
    }

    fun setAdapter(adapter: NestFullViewAdapter<*>) {
        this.adapter = adapter
        updateUI()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    /**
     * Rebuilds every row from the adapter.
     */
    fun updateUI() {
        removeAllViews()
        val adapter = adapter ?: return
        for (position in 0 until adapter.getCount()) {
            val view = adapter.getView(this, position)
            // The listener is read when the click happens, so a listener set after updateUI still
            // receives clicks.
            view.setOnClickListener { onItemClickListener?.onItemClick(this, it, position) }
            view.setOnLongClickListener {
                onItemClickListener?.onLongItemClick(this, it, position)
                true
            }
            addView(view)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(parent: NestFullListView?, view: View?, position: Int)
        fun onLongItemClick(parent: NestFullListView?, view: View?, position: Int)
    }
}
