/*
 * Completion action for Rx subscriptions; running it does nothing.
 */
package com.qualanex.fishrun

import io.reactivex.functions.Action

internal object NoOpAction : Action {
    override fun run() = Unit
}
