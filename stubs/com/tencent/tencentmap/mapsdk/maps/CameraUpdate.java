// Stands in for the Tencent map SDK (tencent-map-vector-sdk), whose map renderer is native code
// that cannot run in this app's host (Robolectric on a JVM): a camera move to a centre point.
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

public class CameraUpdate {
    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
