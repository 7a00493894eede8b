// Stand-in for the Google Maps SDK (see README): Web Mercator, 256 x 2^zoom pixels around the world.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public class Projection {

    private final double worldSize;
    private final double centerX;
    private final double centerY;
    private final int width;
    private final int height;

    /**
     * Bearing and tilt play no part, unlike in the SDK's projection.
     */
    Projection(LatLng target, float zoom, int width, int height) {
        worldSize = 256 * Math.pow(2, zoom);
        double sinLat = Math.sin(Math.toRadians(target.latitude));
        centerX = (target.longitude + 180) / 360 * worldSize;
        centerY = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * worldSize;
        this.width = width;
        this.height = height;
    }

    /** The camera target sits at the middle of the map view. */
    public LatLng fromScreenLocation(Point point) {
        double x = centerX + point.x - width / 2.0;
        double y = centerY + point.y - height / 2.0;
        double longitude = x / worldSize * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
        return new LatLng(latitude, longitude);
    }
}
