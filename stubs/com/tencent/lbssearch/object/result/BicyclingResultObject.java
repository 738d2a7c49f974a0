// Stands in for the Tencent search SDK (com.tencent.lbssearch, in tencent-map-vector-sdk), whose
// route planning asks Tencent's servers, which cannot be had from this app's host (Robolectric on a JVM): a bicycling route answer.
package com.tencent.lbssearch.object.result;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.List;

public class BicyclingResultObject {
    public final Result result;

    public BicyclingResultObject(Result result) {
        this.result = result;
    }

    public static class Result {
        public final List<Route> routes;

        public Result(List<Route> routes) {
            this.routes = routes;
        }
    }

    public static class Route {
        public final List<LatLng> polyline;

        public Route(List<LatLng> polyline) {
            this.polyline = polyline;
        }
    }
}
