/*
 * Base for dialog fragments whose layout comes from intLayoutId and whose views are bound in
 * convertView once the view exists. The setters only store values and return the dialog for
 * chaining. The values take effect in onStart, which sets cancelability and resizes the window, so
 * the setters must be called before the dialog starts.
 */
package com.solrebex.toolslibrary.library.nicedialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.solrebex.toolslibrary.base.ModuleViewHolder

/**
 * 弹窗基类: 布局 intLayoutId, 在 convertView 中绑定; 可设边距, 高度, 底部弹出, 点外部是否关闭
 */
abstract class BaseNiceDialog : DialogFragment() {
    /**
     * Gap on each side of the window, in dp, because onStart multiplies it by the screen density.
     */
    private var margin = 0
    /**
     * Window height in dp; zero or less means the window wraps its content.
     */
    private var height = 0
    private var showBottom = false
    private var outCancel = true

    abstract fun intLayoutId(): Int

    abstract fun convertView(holder: ModuleViewHolder, dialog: BaseNiceDialog)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(intLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        convertView(ModuleViewHolder(view), this)
    }

    override fun onStart() {
        super.onStart()
        isCancelable = outCancel
        dialog?.window?.let { window ->
            val density = resources.displayMetrics.density
            val params = window.attributes
            // The width is the screen width minus the margin on both sides; for example, margin 16
            // at density 3 gives widthPixels minus 96.
            params.width = resources.displayMetrics.widthPixels - (2 * margin * density).toInt()
            params.height = if (height > 0) (height * density).toInt() else WindowManager.LayoutParams.WRAP_CONTENT
            if (showBottom) params.gravity = Gravity.BOTTOM
            window.attributes = params
        }
    }

    fun setMargin(margin: Int): BaseNiceDialog {
        this.margin = margin
        return this
    }

    fun setHeight(height: Int): BaseNiceDialog {
        this.height = height
        return this
    }

    fun setShowBottom(showBottom: Boolean): BaseNiceDialog {
        this.showBottom = showBottom
        return this
    }

    fun setOutCancel(outCancel: Boolean): BaseNiceDialog {
        this.outCancel = outCancel
        return this
    }

    fun show(manager: FragmentManager): BaseNiceDialog {
        // The fragment is tagged with the subclass's simple name.
        show(manager, javaClass.simpleName)
        return this
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewById(id: Int): T = requireView().findViewById<View>(id) as T
}
