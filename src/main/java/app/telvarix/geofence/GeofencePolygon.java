package app.telvarix.geofence;

import java.util.List;

/**
 * "POLYGON ((lat lon, lat lon, ...))"; the ring's closing point is kept as sent.
 */
public class GeofencePolygon extends GeofenceGeometry {

    private final List<Coordinate> coordinates;

    public GeofencePolygon(String area) {
        coordinates = parseCoordinates(inside(area));
    }

    public List<Coordinate> getCoordinates() {
        return coordinates;
    }
}
