/*
 * Delivers each value set on this LiveData at most once. setValue raises a shared pending flag,
 * and observe wraps every observer so that the first wrapped callback to run clears the flag and
 * receives the value. Because the flag is shared, later wrapped observers and lifecycle
 * re-deliveries find it cleared and skip the value.
 */
package com.solrebex.toolslibrary.net;

import android.util.Log;

import androidx.annotation.Keep;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public class SingleLiveEvent<T> extends MutableLiveData<T> {

    private static String TAG =  "SingleLiveEvent";

    public static final Companion Companion = new Companion(null);
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    private final AtomicBoolean mPending = new AtomicBoolean(false);

    @Override
    public void observe(@NotNull LifecycleOwner owner, @NotNull final Observer<? super T> observer) {
        Intrinsics.checkNotNullParameter(owner, "owner");
        Intrinsics.checkNotNullParameter(observer, "observer");
        // The warning exists because all wrapped observers compete for the one flag, so only one
        // of them gets each value.
        if (hasActiveObservers()) {
            Log.w(TAG, "Multiple observers registered but only one will be notified of changes.");
        }

        super.observe(owner, t -> {
            // When an owner becomes active again, LiveData re-delivers the latest value. The flag
            // is already false by then, so the old event is not replayed.
            if (mPending.compareAndSet(true, false)) {
                observer.onChanged(t);
            }
        });
    }

    @Override
    public void setValue(@Nullable T t) {
        // The flag is raised before super.setValue because super dispatches to active observers
        // right away, and they must find it true.
        mPending.set(true);
        super.setValue(t);
    }

    public final void call() {
        // Fires an event with no payload, so observers receive null.
        setValue(null);
    }
}
