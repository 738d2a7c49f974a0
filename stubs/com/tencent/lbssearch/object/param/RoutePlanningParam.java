// Stands in for the Tencent search SDK (com.tencent.lbssearch, in tencent-map-vector-sdk), whose
// route planning asks Tencent's servers, which cannot be had from this app's host (Robolectric on a JVM): the two ends of a route.
package com.tencent.lbssearch.object.param;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

public abstract class RoutePlanningParam {
    private LatLng from;
    private LatLng to;

    public RoutePlanningParam from(LatLng from) {
        this.from = from;
        return this;
    }

    public RoutePlanningParam to(LatLng to) {
        this.to = to;
        return this;
    }

    public LatLng getFrom() {
        return from;
    }

    public LatLng getTo() {
        return to;
    }
}
