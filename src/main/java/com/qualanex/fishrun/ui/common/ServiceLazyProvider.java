package com.qualanex.fishrun.ui.common;

import android.content.ComponentCallbacks;

import com.qualanex.fishrun.api.RiderApi;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import org.koin.core.qualifier.Qualifier;

/**
 * Zero-argument function for BaseListActivity's lazy service. Each invoke resolves a RiderApi
 * through a lookup chain that starts from componentCallbacks and is passed the qualifier and
 * function given here.
 */
public final class ServiceLazyProvider extends Lambda implements Function0 {
    final ComponentCallbacks componentCallbacks;
    final Qualifier second;
    final Function0 third;

    @Override
    public final Object invoke() {
        ComponentCallbacks componentCallbacks = this.componentCallbacks;
        Qualifier qualifier = this.second;
        Function0 function0 = this.third;
        return org.koin.android.ext.android.ComponentCallbackExtKt.getKoin(componentCallbacks).get_scopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(RiderApi.class), qualifier, function0);
    }

    public ServiceLazyProvider(ComponentCallbacks componentCallbacks, Qualifier qualifier, Function0 function0) {
        // Arity 0, matching Function0.
        super(0);
        this.componentCallbacks = componentCallbacks;
        this.second = qualifier;
        this.third = function0;
    }

}
