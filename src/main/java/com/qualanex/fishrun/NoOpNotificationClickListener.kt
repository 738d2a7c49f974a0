/*
 * Supplies the foreground notification setup with a click handler that does nothing, as one shared
 * object for callers that require a listener.
 */
package com.qualanex.fishrun

import android.content.Context
import android.content.Intent
import com.fanjun.keeplive.config.ForegroundNotificationClickListener

internal object NoOpNotificationClickListener : ForegroundNotificationClickListener {
    /**
     * A tap on the foreground notification is ignored.
     */
    override fun foregroundNotificationClick(context: Context?, intent: Intent?) = Unit
}
