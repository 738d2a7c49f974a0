/*
 * Pairs an RxJava Disposable, null by default, with a string no.
 */
package com.qualanex.fishrun.bean

import io.reactivex.disposables.Disposable

data class DisposableBean(
    var disposable: Disposable? = null,
    var no: String = ""
)
