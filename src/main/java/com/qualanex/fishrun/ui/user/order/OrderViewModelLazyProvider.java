/*
 * A Function0 that asks Koin, on each invoke, for the OrderViewModel kept in the owner's
 * ViewModelStore, which creates it on the first request. Callers hold it as the factory and call
 * invoke when the view model is first needed.
 */
package com.qualanex.fishrun.ui.user.order;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelStoreOwner;

import com.qualanex.fishrun.ui.order.request.OrderViewModel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.androidx.viewmodel.ext.android.ViewModelStoreOwnerExtKt;
import org.koin.core.qualifier.Qualifier;

/**
 * Lazy factory that resolves OrderViewModel through Koin, scoped to the owner's ViewModelStore.
 */
public final class OrderViewModelLazyProvider extends Lambda implements Function0 {
    /**
     * The owner's ViewModelStore keeps the instance, so repeated calls return the same
     * OrderViewModel, also across configuration changes.
     */
    final ViewModelStoreOwner owner;
    final Qualifier qualifier;
    final Function0 parameters;

    @Override
    public final ViewModel invoke() {
        // Qualifier and parameters are passed through unchanged. The activity supplies null for
        // both.
        return ViewModelStoreOwnerExtKt.getViewModel(owner, Reflection.getOrCreateKotlinClass(OrderViewModel.class), qualifier, parameters);
    }

    public OrderViewModelLazyProvider(ViewModelStoreOwner owner, Qualifier qualifier, Function0 parameters) {
        // Arity 0 tells the Kotlin Lambda base class that invoke takes no arguments.
        super(0);
        this.owner = owner;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }
}
