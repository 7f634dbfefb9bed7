/*
 * Holds one event row of the events report as plain fields with getters. setAddress is the only
 * mutator, so every other value keeps what it was given when the object was built, and the address
 * stays null until a caller stores one.
 */
package app.telvarix.boltPojos;

/**
 * One event of the events report (ignitionOn, ignitionOff, geofenceEnter, geofenceExit, alarm).
 * The address is filled in on the phone from latitude/longitude.
 */
public class BoltEventReportResponsePojo {

    private String id;
    private int deviceId;
    private String deviceName;
    private String type;
    private String eventTime;
    private String positionId;
    private int geofenceId;
    private String geofenceName;
    private String alarm;
    /**
     * Coordinates are primitive doubles, so an event without them reads as 0.0, 0.0 rather than
     * null.
     */
    private double latitude;
    private double longitude;
    private String address;

    public BoltEventReportResponsePojo() {
    }

    public String getId() {
        return id;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getType() {
        return type;
    }

    public String getEventTime() {
        return eventTime;
    }

    public String getPositionId() {
        return positionId;
    }

    public String getGeofenceName() {
        return geofenceName;
    }

    public String getAlarm() {
        return alarm;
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

    /**
     * Stores the address resolved from latitude and longitude, replacing any earlier value.
     */
    public void setAddress(String address) {
        this.address = address;
    }
}
