/*
 * Kotlin Lambda that serves as the initializer of a lazy value. Each invoke asks the Koin root
 * scope of the owner's Koin instance for a RiderApi, passing the stored qualifier and parameter
 * supplier through unchanged.
 */
package com.qualanex.fishrun.ui.common;

import android.content.ComponentCallbacks;

import com.qualanex.fishrun.api.RiderApi;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.android.ext.android.ComponentCallbackExtKt;
import org.koin.core.qualifier.Qualifier;

public final class ServiceLazyInit extends Lambda implements Function0 {
    final ComponentCallbacks owner;
    final Qualifier qualifier;
    final Function0 parameters;

    @Override
    public final Object invoke() {
        return ComponentCallbackExtKt.getKoin(this.owner).get_scopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(RiderApi.class), this.qualifier, this.parameters);
    }

    public ServiceLazyInit(ComponentCallbacks owner, Qualifier qualifier, Function0 parameters) {
        // super(0) gives the lambda an arity of zero, matching Function0's no-argument invoke.
        super(0);
        this.owner = owner;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }
}
