/*
 * A BaseNiceDialog whose body is built from the constructor's items. convertView fills the title
 * and adds one inflated row per item. The optional listener, set through the builder, receives the
 * tapped row.
 */
package com.solrebex.toolslibrary.widget.dialog

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.solrebex.toolslibrary.R
import com.solrebex.toolslibrary.base.ModuleViewHolder
import com.solrebex.toolslibrary.library.nicedialog.BaseNiceDialog

/**
 * 列表选择弹窗: 点击一项回调其位置与文字后关闭
 */
class ListDialogInstance(private val items: List<String> = emptyList(), private val title: String = "") : BaseNiceDialog() {
    private var listener: ListenerBuilder? = null

    fun setListener(block: ListenerBuilder.() -> Unit): ListDialogInstance {
        listener = ListenerBuilder().apply(block)
        return this
    }

    override fun intLayoutId() = R.layout.lib_dialog_list

    override fun convertView(holder: ModuleViewHolder, dialog: BaseNiceDialog) {
        holder.findViewById<TextView>(R.id.lib_dialog_title).apply {
            text = title
            // An empty title hides the header rather than leaving a blank line.
            visibility = if (title.isEmpty()) View.GONE else View.VISIBLE
        }
        val itemsLl = holder.findViewById<LinearLayout>(R.id.lib_dialog_items)
        items.forEachIndexed { position, text ->
            val itemTv = LayoutInflater.from(context).inflate(R.layout.lib_dialog_list_item, itemsLl, false) as TextView
            itemTv.text = text
            itemTv.setOnClickListener {
                dismiss()
                // The position tells rows with equal text apart. With no listener, a tap only
                // dismisses.
                listener?.itemClick?.invoke(position, text)
            }
            itemsLl.addView(itemTv)
        }
        holder.setOnClickListener(R.id.lib_dialog_cancel, View.OnClickListener { dismiss() })
    }

    class ListenerBuilder {
        var itemClick: ((Int, String) -> Unit)? = null

        fun setListItemClick(action: (position: Int, text: String) -> Unit) {
            itemClick = action
        }
    }
}
