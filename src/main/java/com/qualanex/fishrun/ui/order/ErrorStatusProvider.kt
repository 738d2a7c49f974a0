/*
 * Supplies a fixed error status: every invocation returns ViewErrorStatus.ERROR_NO.
 */
package com.qualanex.fishrun.ui.order

import com.solrebex.toolslibrary.net.ViewErrorStatus

object ErrorStatusProvider : () -> ViewErrorStatus {
    override fun invoke(): ViewErrorStatus = ViewErrorStatus.ERROR_NO
}
