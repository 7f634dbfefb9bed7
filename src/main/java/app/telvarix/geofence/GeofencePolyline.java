/*
 * Reads a line string area into an ordered coordinate list once, in the constructor, using
 * GeofenceGeometry's shared parsing helpers.
 */
package app.telvarix.geofence;

import java.util.List;

/**
 * "LINESTRING (lat lon, lat lon, ...)".
 */
public class GeofencePolyline extends GeofenceGeometry {

    private final List<Coordinate> coordinates;

    public GeofencePolyline(String area) {
        coordinates = parseCoordinates(inside(area));
    }

    public List<Coordinate> getCoordinates() {
        return coordinates;
    }
}
