/*
 * Two operator shortcuts for Rx streams used from screens. One ties a stream's end to a lifecycle
 * event; the other sets the threads.
 */
package com.solrebex.toolslibrary.utils.livedata

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Ends the stream when owner reaches event: the upstream is disposed and the downstream completes.
 * Subscribe on the main thread, where lifecycle observers are added.
 */
fun <T> Observable<T>.bindLifecycle(owner: LifecycleOwner, event: Lifecycle.Event): Observable<T> =
    takeUntil(Observable.create<Lifecycle.Event> { emitter ->
        val observer = LifecycleEventObserver { _, e ->
            if (e == event) emitter.onNext(e)
        }
        // Adding an observer replays the events up to the owner's current state. So an event the
        // owner has already passed, such as ON_CREATE on a resumed screen, ends the stream at
        // once.
        owner.lifecycle.addObserver(observer)
        emitter.setCancellable { owner.lifecycle.removeObserver(observer) }
    })

/**
 * Works on the io scheduler and delivers on the main thread.
 */
fun <T> Observable<T>.bindScheduler(): Observable<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
