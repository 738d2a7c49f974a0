// Stands in for the Tencent location SDK (TencentLocationSdk), whose location engine is native code
// that cannot run in this app's host (Robolectric on a JVM). Fixes come from the platform's
// android.location.LocationManager (GPS and network providers, at the request's interval, plus the
// newest last known fix right away); each is handed to the listener on the main thread with
// errorNo 0. At the admin-area level the address, name and city come from android.location.Geocoder
// when it answers; otherwise the address and name describe the coordinates. The platform knows no
// city code, so cityCode is empty.
package com.tencent.map.geolocation;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TencentLocationManager {
    private static TencentLocationManager instance;

    private final Context context;
    private final LocationManager locationManager;
    private final NotificationManager notificationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<TencentLocationListener, LocationListener> listeners = new HashMap<>();
    private int notificationId;

    private TencentLocationManager(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new TencentLocationManager(app);
        }
        return instance;
    }

    // The guard protects the native engine, which this stand-in does not have.
    public void triggerCodeGuarder(boolean enable) {
    }

    public void enableForegroundLocation(int notificationId, Notification notification) {
        this.notificationId = notificationId;
        notificationManager.notify(notificationId, notification);
    }

    public void disableForegroundLocation(boolean removeNotification) {
        if (removeNotification) {
            notificationManager.cancel(notificationId);
        }
    }

    public void requestLocationUpdates(final TencentLocationRequest request, final TencentLocationListener listener) {
        final LocationListener platformListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                deliver(location, request, listener);
            }

            // Abstract before API 30 (minSdk is 21).
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        listeners.put(listener, platformListener);
        Location newest = null;
        List<String> available = locationManager.getAllProviders();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!available.contains(provider)) {
                continue;
            }
            locationManager.requestLocationUpdates(provider, request.interval, 0f, platformListener, Looper.getMainLooper());
            Location known = locationManager.getLastKnownLocation(provider);
            if (known != null && (newest == null || known.getTime() > newest.getTime())) {
                newest = known;
            }
        }
        if (newest != null) {
            final Location first = newest;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listeners.get(listener) == platformListener) {
                        deliver(first, request, listener);
                    }
                }
            });
        }
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener platformListener = listeners.remove(listener);
        if (platformListener != null) {
            locationManager.removeUpdates(platformListener);
        }
    }

    private void deliver(Location fix, TencentLocationRequest request, TencentLocationListener listener) {
        double latitude = fix.getLatitude();
        double longitude = fix.getLongitude();
        String address = String.format(Locale.US, "纬度 %.4f, 经度 %.4f", latitude, longitude);
        String name = address;
        String city = "";
        if (request.requestLevel == TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(latitude, longitude, 1);
                if (found != null && !found.isEmpty()) {
                    Address place = found.get(0);
                    if (place.getMaxAddressLineIndex() >= 0) {
                        address = place.getAddressLine(0);
                        name = address;
                    }
                    if (place.getFeatureName() != null) {
                        name = place.getFeatureName();
                    }
                    if (place.getLocality() != null) {
                        city = place.getLocality();
                    }
                }
            } catch (IOException e) {
                // No geocoding service answered: the coordinates stand as the address.
            }
        }
        listener.onLocationChanged(new TencentLocation(latitude, longitude, fix.getAccuracy(), fix.getProvider(),
                name, address, city, ""), 0, "");
    }
}
