package com.qualanex.fishrun

import f.a.k0.g_2

internal object ErrorConsumer : g_2<Throwable> {
    /**
     * Upload failures are dropped without logging.
     */
    override fun accept(t: Throwable?) = Unit
}
