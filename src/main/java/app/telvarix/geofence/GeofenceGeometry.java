package app.telvarix.geofence;

import java.util.ArrayList;
import java.util.List;

/**
 * Shape of a geofence as parsed from the server's WKT area text. Coordinates in the text are
 * written latitude first, then longitude.
 */
public abstract class GeofenceGeometry {

    public static class Coordinate {
        private final double lat;
        private final double lon;

        public Coordinate(double lat, double lon) {
            this.lat = lat;
            this.lon = lon;
        }

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }
    }

    /**
     * Reads "lat lon, lat lon, ..." into coordinates.
     */
    static List<Coordinate> parseCoordinates(String text) {
        List<Coordinate> coordinates = new ArrayList<>();
        for (String pair : text.split(",")) {
            String[] parts = pair.trim().split("\\s+");
            coordinates.add(new Coordinate(Double.parseDouble(parts[0]), Double.parseDouble(parts[1])));
        }
        return coordinates;
    }

    /**
     * The text between the first opening and the last closing bracket, without any inner brackets.
     */
    static String inside(String area) {
        int start = area.indexOf('(');
        int end = area.lastIndexOf(')');
        if (start < 0 || end < start) {
            throw new IllegalArgumentException("No coordinates in " + area);
        }
        return area.substring(start + 1, end).replace("(", "").replace(")", "");
    }
}
