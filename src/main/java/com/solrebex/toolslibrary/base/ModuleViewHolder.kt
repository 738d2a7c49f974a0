/*
 * Wraps one item view and caches child lookups by id, so repeated setters on an id search the view
 * tree once.
 */
package com.solrebex.toolslibrary.base

import android.util.SparseArray
import android.view.View
import android.widget.TextView

class ModuleViewHolder(val itemView: View) {
    private val mViews: SparseArray<View> = SparseArray()
    /**
     * The first call for an id searches itemView and stores the result; the cast to T is
     * unchecked.
     */
    fun <T : View> findViewById(viewId: Int): T {
        var view = mViews[viewId]
        if (view == null) {
            view = itemView.findViewById(viewId)
            mViews.put(viewId, view)
        }
        return view as T
    }

    fun getView(): View {
        return itemView
    }

    fun setOnClickListener(id: Int, clickListener: View.OnClickListener) {
        findViewById<View>(id).setOnClickListener(clickListener)
    }

    /**
     * Returns this so that calls can be chained, unlike the other setters.
     */
    fun setText(id: Int, value: String):ModuleViewHolder {
        findViewById<TextView>(id).text = value
        return this
    }

    fun setTextColor(id: Int, color: Int) {
        findViewById<TextView>(id).setTextColor(color)
    }

    fun setText(id: Int, resId: Int) {
        findViewById<TextView>(id).setText(resId)
    }

}
