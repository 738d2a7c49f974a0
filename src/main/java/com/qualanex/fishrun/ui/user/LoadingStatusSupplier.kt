/*
 * Supplies the fixed LOADING_VIEW status whenever a request launch asks for its loading status.
 */
package com.qualanex.fishrun.ui.user

import com.solrebex.toolslibrary.net.ViewLoadingStatus

internal object LoadingStatusSupplier :
    Function0<ViewLoadingStatus> {
    override fun invoke(): ViewLoadingStatus {
        return ViewLoadingStatus.LOADING_VIEW
    }
}
