/*
 * Carries one stop of the stops report as fields with getters. setAddress is the only mutator, so
 * the address stays null until a caller fills it from latitude and longitude.
 */
package app.telvarix.boltPojos;

/**
 * One stop of the stops report; times are "yyyy-MM-dd HH:mm:ss", duration in ms.
 * The address is filled in on the phone from latitude/longitude.
 */
public class BoltStopReportPojo {

    private int deviceId;
    private String deviceName;
    private String positionId;
    private String startTime;
    private String endTime;
    /**
     * Durations are longs in ms; for example 300000 is a five-minute stop, and a missing value
     * reads as 0.
     */
    private long duration;
    private double latitude;
    private double longitude;
    private String address;
    private long engineHours;

    public BoltStopReportPojo() {
    }

    public int getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getPositionId() {
        return positionId;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public long getDuration() {
        return duration;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public long getEngineHours() {
        return engineHours;
    }

    /**
     * Replaces the address only; the coordinates it was resolved from are not changed.
     */
    public void setAddress(String address) {
        this.address = address;
    }
}
