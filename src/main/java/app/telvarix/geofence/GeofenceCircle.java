/*
 * Reads a circle area string into a final centre and radius once, in the constructor, using the
 * inside helper it inherits from GeofenceGeometry.
 */
package app.telvarix.geofence;

/**
 * "CIRCLE (lat lon, radius)", radius in metres.
 */
public class GeofenceCircle extends GeofenceGeometry {

    private final double centerLatitude;
    private final double centerLongitude;
    private final double radius;

    public GeofenceCircle(String area) {
        // Example: "CIRCLE (10.5 20.25, 300)" gives the inside text "10.5 20.25, 300", so the
        // centre is 10.5, 20.25 and the radius 300. A missing part or a bad number throws, and
        // Geofence catches that.
        String[] parts = inside(area).split(",");
        String[] center = parts[0].trim().split("\\s+");
        centerLatitude = Double.parseDouble(center[0]);
        centerLongitude = Double.parseDouble(center[1]);
        radius = Double.parseDouble(parts[1].trim());
    }

    public double getCenterLatitude() {
        return centerLatitude;
    }

    public double getCenterLongitude() {
        return centerLongitude;
    }

    public double getRadius() {
        return radius;
    }
}
