/*
 * Keeps its own copy of the handler given to setPtrHandler, so that autoRefresh(false) can call it
 * directly and start a refresh without the header animation.
 */
package com.solrebex.toolslibrary.library.refresh

import android.content.Context
import android.util.AttributeSet
import `in`.srain.cube.views.ptr.PtrHandler

/**
 * ultra-ptr's pull-to-refresh layout, plus a refresh that can start without showing the header.
 */
open class PtrFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    `in`.srain.cube.views.ptr.PtrFrameLayout(context, attrs, defStyle) {

    private var ptrHandler: PtrHandler? = null

    override fun setPtrHandler(ptrHandler: PtrHandler?) {
        // Without this copy, autoRefresh(false) would find null and start nothing.
        this.ptrHandler = ptrHandler
        super.setPtrHandler(ptrHandler)
    }

    /**
     * With showLoading the header is pulled down as in autoRefresh(); without it the handler is
     * asked to refresh and nothing moves.
     */
    override fun autoRefresh(showLoading: Boolean) {
        if (showLoading) {
            autoRefresh()
        } else {
            // Only onRefreshBegin is called; nothing here touches the layout's own refresh state,
            // so the header stays where it is.
            ptrHandler?.onRefreshBegin(this)
        }
    }
}
