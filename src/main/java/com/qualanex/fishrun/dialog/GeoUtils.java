/*
 * Computes the great-circle distance between two latitude/longitude points by the haversine
 * formula on a sphere of radius 6378.137 km, returning a metre or kilometre string. The logic
 * lives in the single Companion instance, mirroring a Kotlin companion object.
 */
package com.qualanex.fishrun.dialog;

import com.solrebex.toolslibrary.utils.BigDecimalUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class GeoUtils {


    private final static double EARTH_RADIUS = 6378.137;

    public final static Companion COMPANION = new Companion(null);


    public final static class Companion {
        private Companion() {

        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private final double toRadians(double d) {
            return d * Math.PI / 180.0;
        }

        public final String distance(double lat1, double lng1, double lat2, double lng2) {

            double radLat1 = toRadians(lat1);
            double radLat2 = toRadians(lat2);

            double latDelta = radLat1 - radLat2;
            double lngDelta = toRadians(lng1) - toRadians(lng2);

            double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(latDelta / 2), 2) + (Math.cos(radLat1) * Math.cos(radLat2) * (Math.pow(Math.sin(lngDelta / 2), 2)))));

            s = s * EARTH_RADIUS;

            // Rounds the kilometres to four decimals, that is to 0.1 m.
            s = Math.round(s * 10000.0d) / 10000.0d;

            double metersPerKm = 1000.0d;

            // More than 1000 m switches to km: 1.5 km gives 1500 m, so div(1500, 1000, 2) plus
            // "km"; exactly 1000 m stays in metres.
            return s * metersPerKm > metersPerKm
                    ? String.valueOf(BigDecimalUtils.div(s * metersPerKm, 1000.0, 2)) + "km"
                    : String.valueOf(BigDecimalUtils.div(s * metersPerKm, 1.0, 2)) + "m";
        }


    }

    public static final double getEarthRadius() {
        return EARTH_RADIUS;
    }


}
