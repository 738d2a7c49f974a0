// Stands in for the Tencent map SDK (tencent-map-vector-sdk), whose map renderer is native code
// that cannot run in this app's host (Robolectric on a JVM): a line, drawn by MapView in its
// colour, with an arrowhead at its end when arrow is set.
package com.tencent.tencentmap.mapsdk.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();
    private int color;
    private boolean arrow;

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions arrow(boolean arrow) {
        this.arrow = arrow;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public boolean isArrow() {
        return arrow;
    }
}
