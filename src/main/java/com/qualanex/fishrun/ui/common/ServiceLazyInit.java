package com.qualanex.fishrun.ui.common;

import android.content.ComponentCallbacks;

import com.qualanex.fishrun.api.RiderApi;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

/**
 * Supplies the RiderApi instance behind getRepository's lazy value. qualifier and parameters are
 * passed through unchanged, and BaseListFragment gives null for both.
 */
public final class ServiceLazyInit extends Lambda implements kotlin.jvm.functions.Function0 {
    final ComponentCallbacks owner;
    final org.koin.core.qualifier.Qualifier qualifier;
    final kotlin.jvm.functions.Function0 parameters;

    @Override
    public final Object invoke() {
        ComponentCallbacks callbacks = this.owner;
        org.koin.core.qualifier.Qualifier qualifierValue = this.qualifier;
        kotlin.jvm.functions.Function0 parametersValue = this.parameters;
        return org.koin.android.ext.android.ComponentCallbackExtKt.getKoin(callbacks).get_scopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(RiderApi.class), qualifierValue, parametersValue);
    }

    public ServiceLazyInit(ComponentCallbacks owner, org.koin.core.qualifier.Qualifier qualifier, kotlin.jvm.functions.Function0 parameters) {
        super(0);
        this.owner = owner;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }
}
