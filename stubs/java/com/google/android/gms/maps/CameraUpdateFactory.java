// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (Google Maps SDK): builds camera changes; bounds are
// fitted with the Web Mercator projection (256 px tiles) the real map uses.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    /**
     * Fixed limits, used here for fitting bounds and the starting zoom; the real map takes its
     * limits from the map type and location, and also clamps zooms given to newLatLngZoom, which
     * this stub does not.
     */
    static final float MAX_ZOOM = 21.0f;
    static final float MIN_ZOOM = 2.0f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition current) {
                return cameraPosition;
            }
        });
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition current) {
                return new CameraPosition(latLng, zoom, current.tilt, current.bearing);
            }
        });
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition current) {
                double west = x(bounds.southwest.longitude);
                double east = x(bounds.northeast.longitude);
                double dx = east >= west ? east - west : east + 1 - west;
                double dy = y(bounds.southwest.latitude) - y(bounds.northeast.latitude);
                double zoomX = dx > 0 ? log2((width - 2.0 * padding) / (256 * dx)) : MAX_ZOOM;
                double zoomY = dy > 0 ? log2((height - 2.0 * padding) / (256 * dy)) : MAX_ZOOM;
                float zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
                return new CameraPosition(bounds.getCenter(), zoom, 0, 0);
            }
        });
    }

    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double s = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
