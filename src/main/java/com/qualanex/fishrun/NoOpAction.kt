package com.qualanex.fishrun

import f.a.k0.a

internal object NoOpAction : a {
    /**
     * Nothing to do when the upload completes.
     */
    override fun run() = Unit
}
