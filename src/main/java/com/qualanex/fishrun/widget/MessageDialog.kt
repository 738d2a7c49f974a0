package com.qualanex.fishrun.widget

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.qualanex.fishrun.R
import com.solrebex.toolslibrary.base.ModuleViewHolder
import com.solrebex.toolslibrary.library.nicedialog.BaseNiceDialog

/**
 * A titled message whose content may hold clickable spans (links), with a sure and a cancel
 * button. Either button closes the dialog, then runs the action set through [config].
 */
class MessageDialog : BaseNiceDialog() {
    private var title = ""
    private var singleButton = false
    private var sureText = ""
    private var cancelText = ""

    private val builder = Builder()

    class Builder {
        internal var content: CharSequence = ""
        internal var sureAction: (() -> Unit)? = null
        internal var cancelAction: (() -> Unit)? = null

        fun content(block: () -> CharSequence) {
            content = block()
        }

        fun onSureClick(block: () -> Unit) {
            sureAction = block
        }

        fun onCancelClick(block: () -> Unit) {
            cancelAction = block
        }
    }

    fun config(block: Builder.() -> Unit) {
        builder.block()
    }

    override fun intLayoutId(): Int = R.layout.dialog_message

    override fun convertView(holder: ModuleViewHolder, dialog: BaseNiceDialog) {
        holder.setText(R.id.titleTv, title)
        val contentTv = holder.findViewById<TextView>(R.id.contentTv)
        contentTv.text = builder.content
        // Lets the clickable spans in the content receive taps.
        contentTv.movementMethod = LinkMovementMethod.getInstance()
        holder.setText(R.id.confirmTv, sureText)
        holder.setText(R.id.cancelTv, cancelText)
        if (singleButton) {
            holder.findViewById<View>(R.id.cancelTv).visibility = View.GONE
        }
        holder.setOnClickListener(R.id.confirmTv, View.OnClickListener {
            dismiss()
            builder.sureAction?.invoke()
        })
        holder.setOnClickListener(R.id.cancelTv, View.OnClickListener {
            dismiss()
            builder.cancelAction?.invoke()
        })
    }

    companion object {
        fun newInstance(content: String, title: String, singleButton: Boolean, sure: String, cancel: String): MessageDialog {
            val dialog = MessageDialog()
            dialog.builder.content = content
            dialog.title = title
            dialog.singleButton = singleButton
            dialog.sureText = sure
            dialog.cancelText = cancel
            dialog.setMargin(30)
            // The dialog is answered only through its buttons.
            dialog.setOutCancel(false)
            return dialog
        }
    }
}
