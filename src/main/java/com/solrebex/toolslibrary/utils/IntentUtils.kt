/*
 * Builds a dial intent without starting it. The number goes into a tel: URI as given.
 */
package com.solrebex.toolslibrary.utils

import android.content.Intent
import android.net.Uri

object IntentUtils {
    /**
     * Opens the dialer with the number filled in; nothing is dialled until the user does.
     */
    @JvmStatic
    fun getDialIntent(phoneNumber: String?): Intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))
}
