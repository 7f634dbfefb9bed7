/*
 * Changes how the clustering library draws a single item: before each lone item's marker is added,
 * its icon, title and snippet are copied from the item and the marker is made flat. Clusters of
 * several items keep the default drawing.
 */
package app.telvarix.mapCluster;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

/**
 * Draws a lone tracker with its own vehicle icon, flat like the markers of the unclustered map.
 */
public class TrackerMarkerClusterRenderer extends DefaultClusterRenderer<TrackerMarkerCluster> {

    public TrackerMarkerClusterRenderer(Context context, GoogleMap map, ClusterManager<TrackerMarkerCluster> clusterManager) {
        super(context, map, clusterManager);
    }

    @Override
    protected void onBeforeClusterItemRendered(TrackerMarkerCluster item, MarkerOptions markerOptions) {
        // A null icon is skipped, so the marker keeps its default pin.
        if (item.getIcon() != null) {
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(item.getIcon()));
        }
        markerOptions.title(item.getTitle()).snippet(item.getSnippet()).flat(true);
    }
}
