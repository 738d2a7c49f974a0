// Stands in for the Tencent location SDK (TencentLocationSdk), whose location engine is native code
// that cannot run in this app's host (Robolectric on a JVM): the request the app passes on.
// At the admin-area level each fix gets an address from android.location.Geocoder.
package com.tencent.map.geolocation;

public class TencentLocationRequest {
    public static final int REQUEST_LEVEL_ADMIN_AREA = 3;

    int requestLevel;
    long interval;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setRequestLevel(int requestLevel) {
        this.requestLevel = requestLevel;
        return this;
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }
}
