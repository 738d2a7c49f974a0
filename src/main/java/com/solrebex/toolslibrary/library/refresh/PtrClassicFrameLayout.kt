/*
 * Builds the classic header in init and installs it twice: as the header view, so it is drawn, and
 * as a UI handler, so it follows the pull state as the layout moves.
 */
package com.solrebex.toolslibrary.library.refresh

import android.content.Context
import android.util.AttributeSet
import `in`.srain.cube.views.ptr.PtrClassicDefaultHeader

/**
 * PtrFrameLayout with ultra-ptr's classic header (arrow, text and last update time).
 */
open class PtrClassicFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    PtrFrameLayout(context, attrs, defStyle) {

    init {
        val header = PtrClassicDefaultHeader(context)
        headerView = header
        addPtrUIHandler(header)
    }
}
