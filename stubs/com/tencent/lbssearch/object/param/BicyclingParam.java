// Stands in for the Tencent search SDK (com.tencent.lbssearch, in tencent-map-vector-sdk), whose
// route planning asks Tencent's servers, which cannot be had from this app's host (Robolectric on a JVM): a bicycling route request.
package com.tencent.lbssearch.object.param;

public class BicyclingParam extends RoutePlanningParam {
}
