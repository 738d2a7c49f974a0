/*
 * Creates a ConfirmDialog, copies every argument into its properties and fixes the margin at 40,
 * so callers pass only what differs from the defaults.
 */
package com.qualanex.fishrun.widget

/**
 * Builds the app's one confirm dialog.
 */
object DialogFactory {

    /**
     * @param title hidden when null
     * @param singleButton shows only the confirm button
     * @param cancelable whether a touch outside closes the dialog
     */
    @JvmStatic
    fun createConfirmDialog(
        content: String,
        title: String? = null,
        singleButton: Boolean = false,
        confirmText: String = "确定",
        cancelText: String = "取消",
        cancelable: Boolean = true
    ): ConfirmDialog {
        val dialog = ConfirmDialog()
        dialog.content = content
        dialog.title = title
        dialog.singleButton = singleButton
        dialog.confirmText = confirmText
        dialog.cancelText = cancelText
        dialog.setMargin(40)
        // With the default cancelable of true, a touch outside closes the dialog; pass false to
        // force an answer through the buttons.
        dialog.setOutCancel(cancelable)
        return dialog
    }
}
