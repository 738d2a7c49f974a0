package com.qualanex.fishrun

import android.content.Context
import android.content.Intent
import com.fanjun.keeplive.b.b

internal object NoOpWakeReceiver : b {
    /**
     * The wake callback is ignored.
     */
    override fun a(context: Context?, intent: Intent?) = Unit
}
