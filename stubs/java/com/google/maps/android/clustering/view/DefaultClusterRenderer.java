// Stand-in for com.google.maps.android.clustering.view.DefaultClusterRenderer (Maps SDK utility library): puts one
// marker per lone item (kept while the item stays alone) and one count marker per cluster of more than four items
// on the map, through the ClusterManager's marker collections, and routes their clicks to the cluster listeners.
package com.google.maps.android.clustering.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> implements ClusterRenderer<T> {
    private static final int MIN_CLUSTER_SIZE = 4;
    private static final int[] BUCKETS = {10, 20, 50, 100, 200, 500, 1000};

    private final GoogleMap map;
    private final float density;
    private final MarkerManager.Collection markers;
    private final MarkerManager.Collection clusterMarkers;
    private Map<T, Marker> itemMarkers = new HashMap<>();
    private Map<Marker, T> markerItems = new HashMap<>();
    private Map<Cluster<T>, Marker> clusterToMarker = new HashMap<>();
    private Map<Marker, Cluster<T>> markerToCluster = new HashMap<>();
    private ClusterManager.OnClusterClickListener<T> clickListener;
    private ClusterManager.OnClusterInfoWindowClickListener<T> infoWindowClickListener;
    private ClusterManager.OnClusterItemClickListener<T> itemClickListener;
    private ClusterManager.OnClusterItemInfoWindowClickListener<T> itemInfoWindowClickListener;

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.map = map;
        this.density = context.getResources().getDisplayMetrics().density;
        markers = clusterManager.getMarkerCollection();
        clusterMarkers = clusterManager.getClusterMarkerCollection();
    }

    @Override
    public void onAdd() {
        markers.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return itemClickListener != null && itemClickListener.onClusterItemClick(markerItems.get(marker));
            }
        });
        markers.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                if (itemInfoWindowClickListener != null) {
                    itemInfoWindowClickListener.onClusterItemInfoWindowClick(markerItems.get(marker));
                }
            }
        });
        clusterMarkers.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return clickListener != null && clickListener.onClusterClick(markerToCluster.get(marker));
            }
        });
        clusterMarkers.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onClusterInfoWindowClick(markerToCluster.get(marker));
                }
            }
        });
    }

    @Override
    public void onRemove() {
        markers.setOnMarkerClickListener(null);
        markers.setOnInfoWindowClickListener(null);
        clusterMarkers.setOnMarkerClickListener(null);
        clusterMarkers.setOnInfoWindowClickListener(null);
    }

    /**
     * Markers are changed at once on the calling thread, where the library queues the new clusters
     * and applies them later on the main thread.
     */
    @Override
    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        Map<T, Marker> newItemMarkers = new HashMap<>();
        Map<Marker, T> newMarkerItems = new HashMap<>();
        Map<Cluster<T>, Marker> newClusterToMarker = new HashMap<>();
        Map<Marker, Cluster<T>> newMarkerToCluster = new HashMap<>();
        for (Marker marker : markerToCluster.keySet()) {
            clusterMarkers.remove(marker);
        }
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                Marker marker = clusterMarkers.addMarker(options);
                newClusterToMarker.put(cluster, marker);
                newMarkerToCluster.put(marker, cluster);
                onClusterRendered(cluster, marker);
                continue;
            }
            for (T item : cluster.getItems()) {
                Marker marker = itemMarkers.remove(item);
                if (marker != null && !map.getMarkers().contains(marker)) {
                    // taken off the map by someone else (e.g. GoogleMap.clear())
                    markers.remove(marker);
                    marker = null;
                }
                if (marker == null) {
                    MarkerOptions options = new MarkerOptions();
                    if (item.getTitle() != null && item.getSnippet() != null) {
                        options.title(item.getTitle());
                        options.snippet(item.getSnippet());
                    } else if (item.getSnippet() != null) {
                        options.title(item.getSnippet());
                    } else if (item.getTitle() != null) {
                        options.title(item.getTitle());
                    }
                    options.position(item.getPosition());
                    onBeforeClusterItemRendered(item, options);
                    marker = markers.addMarker(options);
                    onClusterItemRendered(item, marker);
                }
                newItemMarkers.put(item, marker);
                newMarkerItems.put(marker, item);
            }
        }
        for (Marker stale : itemMarkers.values()) {
            markers.remove(stale);
        }
        itemMarkers = newItemMarkers;
        markerItems = newMarkerItems;
        clusterToMarker = newClusterToMarker;
        markerToCluster = newMarkerToCluster;
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() > MIN_CLUSTER_SIZE;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    protected void onClusterItemRendered(T clusterItem, Marker marker) {
    }

    /** Draws a circle holding the cluster's size ("10+" and so on above the first bucket). */
    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
        // A new bitmap is drawn for every cluster marker, whereas the library builds one icon per
        // bucket and reuses it.
        int bucket = getBucket(cluster);
        int size = (int) (40 * density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getColor(bucket));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * density);
        canvas.drawText(getClusterText(bucket), size / 2f, size / 2f + 5 * density, paint);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap)).anchor(0.5f, 0.5f);
    }

    protected void onClusterRendered(Cluster<T> cluster, Marker marker) {
    }

    protected int getBucket(Cluster<T> cluster) {
        int size = cluster.getSize();
        if (size <= BUCKETS[0]) {
            return size;
        }
        for (int i = 0; i < BUCKETS.length - 1; i++) {
            if (size < BUCKETS[i + 1]) {
                return BUCKETS[i];
            }
        }
        return BUCKETS[BUCKETS.length - 1];
    }

    protected String getClusterText(int bucket) {
        if (bucket < BUCKETS[0]) {
            return String.valueOf(bucket);
        }
        return bucket + "+";
    }

    protected int getColor(int clusterSize) {
        float hueRange = 220;
        float sizeRange = 300;
        float size = Math.min(clusterSize, sizeRange);
        float hue = (sizeRange - size) * (sizeRange - size) / (sizeRange * sizeRange) * hueRange;
        return Color.HSVToColor(new float[]{hue, 1f, .6f});
    }

    public Marker getMarker(T clusterItem) {
        return itemMarkers.get(clusterItem);
    }

    public Marker getMarker(Cluster<T> cluster) {
        return clusterToMarker.get(cluster);
    }

    @Override
    public void setOnClusterClickListener(ClusterManager.OnClusterClickListener<T> listener) {
        clickListener = listener;
    }

    @Override
    public void setOnClusterInfoWindowClickListener(ClusterManager.OnClusterInfoWindowClickListener<T> listener) {
        infoWindowClickListener = listener;
    }

    @Override
    public void setOnClusterItemClickListener(ClusterManager.OnClusterItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    @Override
    public void setOnClusterItemInfoWindowClickListener(ClusterManager.OnClusterItemInfoWindowClickListener<T> listener) {
        itemInfoWindowClickListener = listener;
    }

    /**
     * The flag is ignored and markers always change at once, unlike the library, which animates
     * markers between clusters while animation is on.
     */
    @Override
    public void setAnimation(boolean animate) {
    }
}
