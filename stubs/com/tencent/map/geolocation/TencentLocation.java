// Stands in for the Tencent location SDK (TencentLocationSdk), whose location engine is native code
// that cannot run in this app's host (Robolectric on a JVM): one fix, made by TencentLocationManager
// from an android.location.Location and what android.location.Geocoder says about it.
package com.tencent.map.geolocation;

public class TencentLocation {
    private final double latitude;
    private final double longitude;
    private final float accuracy;
    private final String provider;
    private final String name;
    private final String address;
    private final String city;
    private final String cityCode;

    TencentLocation(double latitude, double longitude, float accuracy, String provider,
                    String name, String address, String city, String cityCode) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.provider = provider;
        this.name = name;
        this.address = address;
        this.city = city;
        this.cityCode = cityCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public String getProvider() {
        return provider;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }
}
