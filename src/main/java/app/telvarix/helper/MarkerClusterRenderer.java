/*
 * Renders each single marker of a clustered set of MarkerCluster items: the cluster library calls
 * the overridden hook before a marker is added, and the hook copies the item's bitmap and title
 * into the marker options.
 */
package app.telvarix.helper;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

/**
 * Draws a playback stop with its stop-time icon.
 */
public class MarkerClusterRenderer extends DefaultClusterRenderer<MarkerCluster> {

    public MarkerClusterRenderer(Context context, GoogleMap map, ClusterManager<MarkerCluster> clusterManager) {
        super(context, map, clusterManager);
    }

    @Override
    protected void onBeforeClusterItemRendered(MarkerCluster item, MarkerOptions markerOptions) {
        // Without a bitmap the options keep the library's default marker icon.
        if (item.getIcon() != null) {
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(item.getIcon()));
        }
        markerOptions.title(item.getTitle());
    }
}
