/*
 * Declares one interpolation contract and a spherical implementation. The implementation turns
 * both points into unit vectors, finds the arc between them and blends them with sine weights, so
 * a marker animated with it follows the globe's surface rather than a straight line in degrees.
 */
package edu.stanford.cs147.wanderlust;

import com.google.android.gms.maps.model.LatLng;

/**
 * Gives the point a fraction of the way from one position to another; NavigationPage walks its
 * marker with it.
 */
public interface LatLngInterpolator {

    LatLng interpolate(float fraction, LatLng a, LatLng b);

    /**
     * Along the great circle: fraction 0 gives a, 1 gives b.
     */
    class Spherical implements LatLngInterpolator {

        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            double lat1 = Math.toRadians(a.latitude);
            double lng1 = Math.toRadians(a.longitude);
            double lat2 = Math.toRadians(b.latitude);
            double lng2 = Math.toRadians(b.longitude);
            // unit vectors of the two points and the angle between them
            double x1 = Math.cos(lat1) * Math.cos(lng1), y1 = Math.cos(lat1) * Math.sin(lng1), z1 = Math.sin(lat1);
            double x2 = Math.cos(lat2) * Math.cos(lng2), y2 = Math.cos(lat2) * Math.sin(lng2), z2 = Math.sin(lat2);
            // Clamping the dot product keeps acos away from rounding just past ±1, which would
            // give NaN.
            double angle = Math.acos(Math.max(-1, Math.min(1, x1 * x2 + y1 * y2 + z1 * z2)));
            // For nearly equal points sin(angle) is close to zero and the weights below would
            // divide by it, so a plain linear blend of degrees is used instead.
            if (angle < 1e-12) {
                return new LatLng(a.latitude + (b.latitude - a.latitude) * fraction,
                        a.longitude + (b.longitude - a.longitude) * fraction);
            }
            // Slerp weights: at fraction 0.5 over a 90° arc each weight is sin 45° / sin 90° ≈
            // 0.707, which gives the equator midpoint at longitude 45.
            double wa = Math.sin((1 - fraction) * angle) / Math.sin(angle);
            double wb = Math.sin(fraction * angle) / Math.sin(angle);
            double x = wa * x1 + wb * x2, y = wa * y1 + wb * y2, z = wa * z1 + wb * z2;
            // Latitude is the z component's angle above the horizontal length sqrt(x²+y²);
            // longitude is the angle of (x, y).
            return new LatLng(Math.toDegrees(Math.atan2(z, Math.sqrt(x * x + y * y))),
                    Math.toDegrees(Math.atan2(y, x)));
        }
    }
}
