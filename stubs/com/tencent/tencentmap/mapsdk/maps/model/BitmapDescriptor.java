// Stands in for the Tencent map SDK (tencent-map-vector-sdk), whose map renderer is native code
// that cannot run in this app's host (Robolectric on a JVM): a marker icon, kept as the
// drawable resource that MapView decodes when it draws.
package com.tencent.tencentmap.mapsdk.maps.model;

public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
