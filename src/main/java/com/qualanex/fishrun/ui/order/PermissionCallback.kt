/*
 * Maps a permission request outcome to one action: onGranted runs only if every permission was
 * granted.
 */
package com.qualanex.fishrun.ui.order

import com.permissionx.guolindev.callback.RequestCallback
import com.solrebex.toolslibrary.utils.showToast

class PermissionCallback(private val onGranted: () -> Unit) : RequestCallback {
    override fun onResult(
        allGranted: Boolean,
        grantedList: MutableList<String>,
        deniedList: MutableList<String>,
    ) {
        // Any denial shows the failure toast instead, and the granted and denied lists go unread.
        if (allGranted)
            onGranted.invoke()
        else
            showToast("授权失败")
    }
}
