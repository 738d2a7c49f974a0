/*
 * Turns a list of items into rows for NestFullListView. getCount treats a null list as zero rows.
 * getView inflates a fresh layout for each position and hands it to onBind through a new holder.
 */
package com.solrebex.toolslibrary.library.nestfulllistview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Inflates layoutId once per item of data and lets onBind fill it.
 */
abstract class NestFullViewAdapter<T>(private val layoutId: Int, private val data: List<T>?) {

    abstract fun onBind(pos: Int, item: T, holder: NestFullViewHolder)

    internal fun getCount(): Int = data?.size ?: 0

    internal fun getView(parent: ViewGroup, pos: Int): View {
        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        onBind(pos, data!![pos], NestFullViewHolder(view))
        return view
    }
}
