/*
 * Holds one tracker's marker data for the clustering library. The constructor fixes the position,
 * title, snippet, icon and tracker record. The three overridden getters feed the library, while
 * getIcon and getTrackerData serve the renderer and other callers.
 */
package app.telvarix.mapCluster;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import app.telvarix.boltPojos.TrackerData;

/**
 * One tracker on the clustered map: its position, name, the InfoWindowPojo JSON as snippet and
 * the icon to draw.
 */
public class TrackerMarkerCluster implements ClusterItem {

    private final LatLng position;
    private final String title;
    private final String snippet;
    /**
     * May be null; the renderer then leaves the marker's default icon in place.
     */
    private final Bitmap icon;
    private final TrackerData trackerData;

    public TrackerMarkerCluster(LatLng position, String title, String snippet, Bitmap icon, TrackerData trackerData) {
        this.position = position;
        this.title = title;
        this.snippet = snippet;
        this.icon = icon;
        this.trackerData = trackerData;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSnippet() {
        return snippet;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public TrackerData getTrackerData() {
        return trackerData;
    }
}
