/*
 * newInstance stores every text in the fragment's arguments, and convertView reads them back when
 * the layout is bound. Each button dismisses the dialog and then calls the matching callback from
 * the listener built with setListener.
 */
package com.solrebex.toolslibrary.widget.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.solrebex.toolslibrary.R
import com.solrebex.toolslibrary.base.ModuleViewHolder
import com.solrebex.toolslibrary.library.nicedialog.BaseNiceDialog

/**
 * 提示弹窗: 标题, 内容, 确定与取消; single 为 true 时只有确定
 */
class TipDialog : BaseNiceDialog() {
    private var listener: ListenerBuilder? = null

    companion object {
        fun newInstance(
            content: String,
            title: String? = null,
            single: Boolean = false,
            sureTxt: String = "确定",
            cancelTxt: String = "取消"
        ) = TipDialog().apply {
            // Arguments, unlike plain fields, are saved with the fragment and handed back when the
            // system recreates it.
            arguments = Bundle().apply {
                putString("content", content)
                putString("title", title)
                putBoolean("single", single)
                putString("sure", sureTxt)
                putString("cancel", cancelTxt)
            }
        }
    }

    /**
     * Takes a builder block, for example setListener { onSureClick { ... } }. A second call
     * replaces the whole listener, including any callback the block leaves unset.
     */
    fun setListener(block: ListenerBuilder.() -> Unit): TipDialog {
        listener = ListenerBuilder().apply(block)
        return this
    }

    override fun intLayoutId() = R.layout.lib_dialog_tip

    override fun convertView(holder: ModuleViewHolder, dialog: BaseNiceDialog) {
        val args = requireArguments()
        holder.findViewById<TextView>(R.id.lib_dialog_title).apply {
            text = args.getString("title")
            // A null or empty title leaves the header hidden.
            visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        holder.setText(R.id.lib_dialog_content, args.getString("content", ""))
        holder.findViewById<TextView>(R.id.lib_dialog_sure).apply {
            text = args.getString("sure")
            setOnClickListener {
                dismiss()
                // Runs after dismiss. With no listener or no sureClick, the tap only closes the
                // dialog.
                listener?.sureClick?.invoke()
            }
        }
        holder.findViewById<TextView>(R.id.lib_dialog_cancel).apply {
            text = args.getString("cancel")
            // With single set to true only the confirm button shows, so cancelClick never runs.
            visibility = if (args.getBoolean("single")) View.GONE else View.VISIBLE
            setOnClickListener {
                dismiss()
                listener?.cancelClick?.invoke()
            }
        }
    }

    class ListenerBuilder {
        var sureClick: (() -> Unit)? = null
        var cancelClick: (() -> Unit)? = null

        fun onSureClick(action: () -> Unit) {
            sureClick = action
        }

        fun onCancelClick(action: () -> Unit) {
            cancelClick = action
        }
    }
}
