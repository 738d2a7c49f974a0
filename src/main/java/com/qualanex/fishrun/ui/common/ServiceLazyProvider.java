/*
 * Zero-argument function that resolves RiderApi from the root scope of the Koin instance reached
 * through the given ComponentCallbacks, passing the stored qualifier and parameters.
 * BaseListActivity wraps it in a lazy, with both set to null, so the lookup happens on first use.
 */
package com.qualanex.fishrun.ui.common;

import android.content.ComponentCallbacks;

import com.qualanex.fishrun.api.RiderApi;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import org.koin.android.ext.android.ComponentCallbackExtKt;
import org.koin.core.qualifier.Qualifier;

public final class ServiceLazyProvider extends Lambda implements Function0 {
    final ComponentCallbacks componentCallbacks;
    final Qualifier qualifier;
    final Function0 parameters;

    @Override
    public final Object invoke() {
        return ComponentCallbackExtKt.getKoin(this.componentCallbacks).get_scopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(RiderApi.class), this.qualifier, this.parameters);
    }

    public ServiceLazyProvider(ComponentCallbacks componentCallbacks, Qualifier qualifier, Function0 parameters) {
        super(0);
        this.componentCallbacks = componentCallbacks;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }

}
