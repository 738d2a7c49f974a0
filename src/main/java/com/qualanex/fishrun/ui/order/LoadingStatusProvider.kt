/*
 * Supplies a fixed loading status: every invocation returns ViewLoadingStatus.LOADING_NO.
 */
package com.qualanex.fishrun.ui.order

import com.solrebex.toolslibrary.net.ViewLoadingStatus

object LoadingStatusProvider : () -> ViewLoadingStatus {
    override fun invoke(): ViewLoadingStatus = ViewLoadingStatus.LOADING_NO
}
