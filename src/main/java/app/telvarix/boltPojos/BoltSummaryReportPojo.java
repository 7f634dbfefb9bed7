/*
 * Holds one vehicle's summary line as fields with getters only, so values stay as they were first
 * set.
 */
package app.telvarix.boltPojos;

/**
 * One vehicle's line of the summary report; speeds in knots, distance in metres, engine hours in ms.
 */
public class BoltSummaryReportPojo {

    private int deviceId;
    private String deviceName;
    /**
     * A distance of 12500 metres is 12.5 km.
     */
    private double distance;
    /**
     * One knot is 1.852 km/h, so an average of 10 knots is 18.52 km/h.
     */
    private double averageSpeed;
    private double maxSpeed;
    /**
     * 7200000 ms of engine hours is two hours.
     */
    private long engineHours;
    private String startTime;
    private String endTime;

    public BoltSummaryReportPojo() {
    }

    public int getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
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

    public long getEngineHours() {
        return engineHours;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

}
