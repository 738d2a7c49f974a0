/*
 * The text to show is held in public properties that are set before showing, and the button
 * actions are held in a Builder filled through setEvents. convertView binds both to dialog_confirm
 * when the dialog's view is built.
 */
package com.qualanex.fishrun.widget

import android.view.View
import android.widget.TextView
import com.qualanex.fishrun.R
import com.solrebex.toolslibrary.base.ModuleViewHolder
import com.solrebex.toolslibrary.library.nicedialog.BaseNiceDialog

/**
 * A message with a confirm and a cancel button; made by [DialogFactory.createConfirmDialog].
 * Either button closes the dialog, then runs the action set through [setEvents].
 */
open class ConfirmDialog : BaseNiceDialog() {
    /**
     * content, confirmText and cancelText are shown as given, and the empty defaults leave those
     * views blank.
     */
    var content = ""
    /**
     * null hides the title view entirely, while an empty string keeps it visible but blank.
     */
    var title: String? = null
    /**
     * true hides the cancel button, but its text and listener are still set.
     */
    var singleButton = false
    var confirmText = ""
    var cancelText = ""

    /**
     * One Builder per dialog; calling setEvents again replaces only the actions its block sets and
     * keeps the others.
     */
    private val builder = Builder()

    class Builder {
        internal var confirmAction: (() -> Unit)? = null
        internal var cancelAction: (() -> Unit)? = null

        fun onConfirm(block: () -> Unit) {
            confirmAction = block
        }

        fun onCancel(block: () -> Unit) {
            cancelAction = block
        }
    }

    fun setEvents(block: Builder.() -> Unit) {
        builder.block()
    }

    override fun intLayoutId(): Int = R.layout.dialog_confirm

    override fun convertView(holder: ModuleViewHolder, dialog: BaseNiceDialog) {
        val titleTv = holder.findViewById<TextView>(R.id.titleTv)
        if (title == null) {
            titleTv.visibility = View.GONE
        } else {
            titleTv.text = title
        }
        holder.setText(R.id.contentTv, content)
        holder.setText(R.id.confirmTv, confirmText)
        holder.setText(R.id.cancelTv, cancelText)
        if (singleButton) {
            holder.findViewById<View>(R.id.cancelTv).visibility = View.GONE
        }
        holder.setOnClickListener(R.id.confirmTv, View.OnClickListener {
            // dismiss runs before the action, so an action that opens another dialog does so while
            // this one is closing.
            dismiss()
            // With no action set, the button only closes the dialog.
            builder.confirmAction?.invoke()
        })
        holder.setOnClickListener(R.id.cancelTv, View.OnClickListener {
            dismiss()
            builder.cancelAction?.invoke()
        })
    }
}
