package com.qualanex.fishrun

import android.content.Context
import android.content.Intent
import com.fanjun.keeplive.config.ForegroundNotificationClickListener

internal object NoOpWakeReceiver : ForegroundNotificationClickListener {
    /**
     * The wake callback is ignored.
     */
    override fun foregroundNotificationClick(context: Context?, intent: Intent?) = Unit
}
