// Stand-in for the Maps SDK utility library's StaticCluster (there in clustering.algo, here package-private beside ClusterManager, its one user): a fixed group of items.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class StaticCluster<T extends ClusterItem> implements Cluster<T> {
    private final LatLng center;
    private final List<T> items = new ArrayList<>();

    StaticCluster(LatLng center) {
        this.center = center;
    }

    void add(T item) {
        items.add(item);
    }

    void remove(T item) {
        items.remove(item);
    }

    @Override
    public LatLng getPosition() {
        return center;
    }

    @Override
    public Collection<T> getItems() {
        return items;
    }

    @Override
    public int getSize() {
        return items.size();
    }

    @Override
    public String toString() {
        return "StaticCluster{center=" + center + ", items=" + items.size() + "}";
    }
}
