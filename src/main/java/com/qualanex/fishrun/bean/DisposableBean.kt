package com.qualanex.fishrun.bean

import f.a.i0.b

/**
 * disposable stays null and no stays "" until assigned; callers must null-check.
 */
data class DisposableBean(
    var disposable: b? = null,
    var no: String = ""
)
