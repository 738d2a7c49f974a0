// Stands in for the Tencent map SDK (tencent-map-vector-sdk), whose map renderer is native code
// that cannot run in this app's host (Robolectric on a JVM): the map of one MapView, which
// keeps the markers, polylines and camera centre that the view draws.
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class TencentMap {
    private final MapView view;
    final List<MarkerOptions> markers = new ArrayList<>();
    final List<PolylineOptions> polylines = new ArrayList<>();
    LatLng cameraTarget;
    // No location layer is drawn here; the setting is only kept.
    private boolean myLocationEnabled;

    TencentMap(MapView view) {
        this.view = view;
    }

    public void clearAllOverlays() {
        markers.clear();
        polylines.clear();
        view.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        view.invalidate();
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        view.invalidate();
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
        view.invalidate();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }
}
