/*
 * Extends ConfirmDialog with a private message that can carry spans, filled either by newInstance
 * or through config's Builder. convertView lets the parent bind its views first, then puts message
 * into contentTv, so message is what finally shows there.
 */
package com.qualanex.fishrun.widget

import android.text.method.LinkMovementMethod
import android.widget.TextView
import com.qualanex.fishrun.R
import com.solrebex.toolslibrary.base.ModuleViewHolder
import com.solrebex.toolslibrary.library.nicedialog.BaseNiceDialog

/**
 * A titled [ConfirmDialog] whose content may hold clickable spans (links), set with the sure and
 * cancel actions through [config].
 */
class MessageDialog : ConfirmDialog() {
    private var message: CharSequence = ""

    /**
     * Inner, so content writes this dialog's message; the two click setters hand their blocks
     * through setEvents to the parent's confirm and cancel actions.
     */
    inner class Builder {
        fun content(block: () -> CharSequence) {
            message = block()
        }

        fun onSureClick(block: () -> Unit) = setEvents { onConfirm(block) }

        fun onCancelClick(block: () -> Unit) = setEvents { onCancel(block) }
    }

    fun config(block: Builder.() -> Unit) {
        // Runs the block on a fresh Builder each time; repeated content calls overwrite message,
        // so the last one wins.
        Builder().block()
    }

    /**
     * The layout must hold a TextView with id contentTv, because convertView looks it up by that
     * id.
     */
    override fun intLayoutId(): Int = R.layout.dialog_message

    override fun convertView(holder: ModuleViewHolder, dialog: BaseNiceDialog) {
        super.convertView(holder, dialog)
        val contentTv = holder.findViewById<TextView>(R.id.contentTv)
        contentTv.text = message
        // Lets the clickable spans in the content receive taps.
        contentTv.movementMethod = LinkMovementMethod.getInstance()
    }

    companion object {
        fun newInstance(content: String, title: String, singleButton: Boolean, sure: String, cancel: String): MessageDialog {
            val dialog = MessageDialog()
            dialog.message = content
            dialog.title = title
            dialog.singleButton = singleButton
            dialog.confirmText = sure
            dialog.cancelText = cancel
            dialog.setMargin(30)
            // The dialog is answered only through its buttons.
            dialog.setOutCancel(false)
            return dialog
        }
    }
}
