/*
 * Wraps one inflated row so onBind can look up its child views by id.
 */
package com.solrebex.toolslibrary.library.nestfulllistview

import android.view.View

class NestFullViewHolder(val convertView: View) {
    fun <T : View> findViewById(id: Int): T = convertView.findViewById<T>(id) as T
}
