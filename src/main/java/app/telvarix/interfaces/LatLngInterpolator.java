/*
 * Interpolation contract for map positions, plus one implementation. Spherical converts both
 * points to unit vectors, weights them by the sines of the angle shares (spherical linear
 * interpolation) and turns the sum back into latitude and longitude.
 */
package app.telvarix.interfaces;

import com.google.android.gms.maps.model.LatLng;

/**
 * Gives the point a fraction of the way from one position to another, for moving markers.
 */
public interface LatLngInterpolator {

    LatLng interpolate(float fraction, LatLng from, LatLng to);

    /**
     * Moves along the great circle between the two points.
     */
    class Spherical implements LatLngInterpolator {

        @Override
        public LatLng interpolate(float fraction, LatLng from, LatLng to) {
            double lat1 = Math.toRadians(from.latitude);
            double lng1 = Math.toRadians(from.longitude);
            double lat2 = Math.toRadians(to.latitude);
            double lng2 = Math.toRadians(to.longitude);
            double cosLat1 = Math.cos(lat1);
            double cosLat2 = Math.cos(lat2);
            // central angle between the points (haversine)
            double angle = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin((lat1 - lat2) / 2), 2)
                    + cosLat1 * cosLat2 * Math.pow(Math.sin((lng1 - lng2) / 2), 2)));
            // For points closer than 1e-9 rad, sinAngle would be near zero and the division would
            // blow up, so plain linear interpolation of the degrees is used instead.
            if (angle < 1e-9) {
                return new LatLng(from.latitude + fraction * (to.latitude - from.latitude),
                        from.longitude + fraction * (to.longitude - from.longitude));
            }
            double sinAngle = Math.sin(angle);
            // Fraction 0 gives weights 1 and 0 (the start); fraction 1 gives 0 and 1 (the end).
            double a = Math.sin((1 - fraction) * angle) / sinAngle;
            double b = Math.sin(fraction * angle) / sinAngle;
            double x = a * cosLat1 * Math.cos(lng1) + b * cosLat2 * Math.cos(lng2);
            double y = a * cosLat1 * Math.sin(lng1) + b * cosLat2 * Math.sin(lng2);
            double z = a * Math.sin(lat1) + b * Math.sin(lat2);
            // Example: from (0, 0) to (0, 90) at 0.5, the angle is π/2 and both weights are about
            // 0.7071. Then x = y ≈ 0.7071 and z = 0, giving (0, 45).
            double lat = Math.atan2(z, Math.sqrt(x * x + y * y));
            double lng = Math.atan2(y, x);
            return new LatLng(Math.toDegrees(lat), Math.toDegrees(lng));
        }
    }
}
