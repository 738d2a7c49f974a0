/*
 * Row holder whose findViewById delegates to a ModuleViewHolder built over the item view.
 */
package com.solrebex.toolslibrary.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class RecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val views = ModuleViewHolder(itemView)

    fun <T : View> findViewById(id: Int): T = views.findViewById(id)
}
