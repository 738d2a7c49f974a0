// Stands in for the Tencent location SDK (TencentLocationSdk), whose location engine is native code
// that cannot run in this app's host (Robolectric on a JVM): the callback the app implements.
package com.tencent.map.geolocation;

public interface TencentLocationListener {
    void onLocationChanged(TencentLocation location, int errorNo, String reason);

    void onStatusUpdate(String name, int status, String desc);
}
