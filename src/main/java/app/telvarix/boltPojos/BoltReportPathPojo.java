package app.telvarix.boltPojos;

/**
 * One position of a playback path; fixtime is "yyyy-MM-dd HH:mm:ss", speed in knots, ignition "true"/"false".
 */
public class BoltReportPathPojo {

    private String fixtime;
    private String latitude;
    private String longitude;
    private String speed;
    private String ignition;

    public BoltReportPathPojo() {
    }

    public String getFixtime() {
        return fixtime;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getSpeed() {
        return speed;
    }

    public String getIgnition() {
        return ignition;
    }

}
