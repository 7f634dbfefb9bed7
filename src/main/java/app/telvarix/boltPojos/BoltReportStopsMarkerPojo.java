package app.telvarix.boltPojos;

import com.google.android.gms.maps.model.LatLng;

/**
 * A stop drawn on the playback path: where, how long (seconds) and its title ("start - end").
 */
public class BoltReportStopsMarkerPojo {

    private LatLng latLng;
    private long timeGapInSeconds;
    private int position;
    private String title;

    public BoltReportStopsMarkerPojo(LatLng latLng, long timeGapInSeconds, int position, String title) {
        this.latLng = latLng;
        this.timeGapInSeconds = timeGapInSeconds;
        this.position = position;
        this.title = title;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public long getTimeGapInSeconds() {
        return timeGapInSeconds;
    }

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
