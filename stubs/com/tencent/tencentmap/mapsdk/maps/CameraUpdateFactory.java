// Stands in for the Tencent map SDK (tencent-map-vector-sdk), whose map renderer is native code
// that cannot run in this app's host (Robolectric on a JVM).
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

public class CameraUpdateFactory {
    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate(target);
    }
}
