package app.telvarix.boltPojos;

/**
 * One point of a vehicle's path (getDevicePath / getDevicePathDaily).
 */
public class BoltDevicePathPojo {

    private String latitude;
    private String longitude;

    public BoltDevicePathPojo() {
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

}
