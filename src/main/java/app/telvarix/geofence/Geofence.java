package app.telvarix.geofence;

import android.util.Log;

import app.telvarix.boltPojos.GeofenceResponse;

/**
 * A geofence from the server with its area text turned into a circle, polygon or polyline.
 * The geometry is null when the area is missing or not one of those three shapes.
 */
public class Geofence {

    private static final String TAG = "Geofence";

    private GeofenceGeometry geometry;

    public Geofence(GeofenceResponse geofenceResponse) {
        String area = geofenceResponse.getArea();
        if (area == null) {
            return;
        }
        area = area.trim();
        try {
            if (area.startsWith("CIRCLE")) {
                geometry = new GeofenceCircle(area);
            } else if (area.startsWith("POLYGON")) {
                geometry = new GeofencePolygon(area);
            } else if (area.startsWith("LINESTRING")) {
                geometry = new GeofencePolyline(area);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "Unreadable area of geofence " + geofenceResponse.getId() + ": " + area, e);
        }
    }

    public GeofenceGeometry getGeometry() {
        return geometry;
    }
}
