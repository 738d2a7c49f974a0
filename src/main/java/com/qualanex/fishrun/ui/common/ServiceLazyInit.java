package com.qualanex.fishrun.ui.common;

import android.content.ComponentCallbacks;

import com.qualanex.fishrun.api.RiderApi;

import h.d0.c.n;
import h.d0.c.s;

/**
 * Supplies the RiderApi instance behind getRepository's lazy value. qualifier and parameters are
 * passed through unchanged, and BaseListFragment gives null for both.
 */
public final class ServiceLazyInit extends n implements h.d0.b.a {
    final ComponentCallbacks owner;
    final l.a.b.k.a qualifier;
    final h.d0.b.a parameters;

    @Override
    public final Object invoke() {
        ComponentCallbacks callbacks = this.owner;
        l.a.b.k.a qualifierValue = this.qualifier;
        h.d0.b.a parametersValue = this.parameters;
        return l.a.a.a.a.a.a(callbacks).e().j().g(s.b(RiderApi.class), qualifierValue, parametersValue);
    }

    public ServiceLazyInit(ComponentCallbacks owner, l.a.b.k.a qualifier, h.d0.b.a parameters) {
        super(0);
        this.owner = owner;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }
}
