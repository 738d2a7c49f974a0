/*
 * Rx error callback that discards each throwable it receives.
 */
package com.qualanex.fishrun

import io.reactivex.functions.Consumer

internal object ErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable?) = Unit
}
