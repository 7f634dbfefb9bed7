/*
 * Carries one trip of the trips report with getters for its times, ends, distance and speeds. The
 * two address setters are the only mutators, so the start and end addresses stay null until a
 * caller resolves them from the start and end coordinates.
 */
package app.telvarix.boltPojos;

/**
 * One trip of the trips report; times are "yyyy-MM-dd HH:mm:ss", speeds in knots, distance in metres,
 * duration in ms. Start and end addresses are filled in on the phone.
 */
public class BoltTripReportPojo {

    private int deviceId;
    private String deviceName;
    private String startPositionId;
    private String endPositionId;
    private String startTime;
    private String endTime;
    /**
     * These two coordinate pairs are the input for filling startAddress and endAddress; they read
     * 0.0 when absent.
     */
    private double startLat;
    private double startLon;
    private double endLat;
    private double endLon;
    private String startAddress;
    private String endAddress;
    /**
     * A distance of 8400 metres over a duration of 1800000 ms (half an hour) averages 16.8 km/h.
     */
    private double distance;
    private double averageSpeed;
    private double maxSpeed;
    private long duration;

    public BoltTripReportPojo() {
    }

    public int getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getStartPositionId() {
        return startPositionId;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public double getStartLat() {
        return startLat;
    }

    public double getStartLon() {
        return startLon;
    }

    public double getEndLat() {
        return endLat;
    }

    public double getEndLon() {
        return endLon;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public double getDistance() {
        return distance;
    }

    public double getAverageSpeed() {
        return averageSpeed;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Each setter writes only its own end, so filling the start address leaves endAddress as it
     * was.
     */
    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }
}
