/*
 * Forwards every tick to whatever Function0 the shared reference holds at that moment and ignores
 * the tick value, so tickLiveData drives TimeCountdownAction.
 */
package com.qualanex.fishrun.ui.order;

import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

final class TickObserver<T> implements Observer<Long> {
    final Ref.ObjectRef action;

    TickObserver(Ref.ObjectRef action) {
        this.action = action;
    }

    @Override
    public final void onChanged(Long tick) {
        ((Function0) this.action.element).invoke();
    }
}
