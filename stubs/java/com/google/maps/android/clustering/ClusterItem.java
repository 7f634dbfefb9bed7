// Stand-in for com.google.maps.android.clustering.ClusterItem (Maps SDK utility library): one point a ClusterManager groups.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
