// Stands in for the Tencent search SDK (com.tencent.lbssearch, in tencent-map-vector-sdk), whose
// route planning asks Tencent's servers, which cannot be had from this app's host (Robolectric on a JVM).
// getRoutePlan answers on the main thread, status 0, with one route whose polyline is the straight
// segment from the start to the end, split into equal steps.
package com.tencent.lbssearch;

import android.content.Context;
import android.os.Handler;

import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.RoutePlanningParam;
import com.tencent.lbssearch.object.result.BicyclingResultObject;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TencentSearch {
    private static final int STEPS = 8;

    private final Handler mainHandler;

    public TencentSearch(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    public void getRoutePlan(RoutePlanningParam param, final HttpResponseListener<BicyclingResultObject> listener) {
        LatLng from = param.getFrom();
        LatLng to = param.getTo();
        List<LatLng> polyline = new ArrayList<>();
        for (int i = 0; i <= STEPS; i++) {
            double t = (double) i / STEPS;
            polyline.add(new LatLng(from.latitude + (to.latitude - from.latitude) * t,
                    from.longitude + (to.longitude - from.longitude) * t));
        }
        final BicyclingResultObject result = new BicyclingResultObject(new BicyclingResultObject.Result(
                Collections.singletonList(new BicyclingResultObject.Route(polyline))));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(0, result);
            }
        });
    }
}
