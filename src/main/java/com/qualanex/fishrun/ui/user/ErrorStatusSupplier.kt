/*
 * Supplies the fixed ERROR_VIEW status whenever a request launch asks for its error status.
 */
package com.qualanex.fishrun.ui.user

import com.solrebex.toolslibrary.net.ViewErrorStatus

internal object ErrorStatusSupplier :
    Function0<ViewErrorStatus> {
    override fun invoke(): ViewErrorStatus {
        return ViewErrorStatus.ERROR_VIEW
    }
}
