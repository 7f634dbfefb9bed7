package app.telvarix.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.telvarix.R;
import app.telvarix.boltPojos.BoltBottomSheetPojo;
import app.telvarix.boltPojos.InfoWindowPojo;
import app.telvarix.boltPojos.TrackerData;
import app.telvarix.helper.BoltCommonMethods;
import app.telvarix.interfaces.RequestInterface;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;
import app.telvarix.mapCluster.TrackerMarkerCluster;
import app.telvarix.mapCluster.TrackerMarkerClusterRenderer;
import app.telvarix.retrofit.ResponseModel;
import app.telvarix.retrofit.RetrofitGenerator;

import butterknife.BindView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import java.text.DecimalFormat;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Map screen that clusters tracker markers and shows a bottom sheet with the selected tracker's
 * average and maximum speed.
 */
public class BoltMapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, OnRangeSelectedListener {

    @BindView(R.id.bottom_sheet_max_speed)
    TextView bottom_sheet_max_speed;
    @BindView(R.id.bottom_sheet_max_avg_speed_label)
    TextView bottomSheetMaxAvgSpeedLabel;
    @BindView(R.id.bottom_sheet_idle_time)
    TextView bottom_sheet_idle_time;
    @BindView(R.id.bottom_sheet_avg_speed)
    TextView bottom_sheet_avg_speed;

    @BindView(R.id.bottom_sheet)
    LinearLayout bottom_sheet;

    private ClusterManager<TrackerMarkerCluster> mClusterManager;
    BottomSheetBehavior sheetBehavior;
    InfoWindowPojo pojo;
    TrackerData trackerData;

    private Context mContext;
    private GoogleMap mMap;
    private SessionManager mSessionManager;
    private LatLngBounds.Builder builder;

    private Gson gson;
    
    /**
     * Stays 0 until a tracker item is clicked; then it holds the device id read from that marker's
     * snippet.
     */
    int device_id = 0;

    /**
     * Evaluated once when the fragment is constructed, so every bottom-sheet request sends this
     * same value.
     */
    String formattedDate = df.format(c);
    /**
     * The icon style follows the session's marker-label setting each time an icon is built.
     */
    private Bitmap getMarkerIcon(TrackerData trackerData) {
        if (mSessionManager.isMarkerLabelVisible())
            return getMarkerIconWithLabel(trackerData);
        else
            return getMarkerIconWithoutLabel(trackerData);
    }
    /**
     * The cluster manager does not redraw on addItem; the new item appears only after cluster()
     * runs again.
     */
    private void addItemsToCluster(LatLng latLng, String insightTitle, String insightText, Bitmap iconBitmap, TrackerData trackerData) {

            TrackerMarkerCluster trackerMarkerCluster = new TrackerMarkerCluster(latLng, insightTitle, insightText, iconBitmap, trackerData);
            mClusterManager.addItem(trackerMarkerCluster);

    }
    private void initClusterListeners() {
        mClusterManager.setAnimation(false);

        // The renderer is set before cluster() so that the first render already uses the custom
        // renderer.
        TrackerMarkerClusterRenderer renderer = new TrackerMarkerClusterRenderer(mContext, mMap, mClusterManager);
        mClusterManager.setRenderer(renderer);
        mClusterManager.cluster();

        mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<TrackerMarkerCluster>() {
            @Override
            public boolean onClusterClick(Cluster<TrackerMarkerCluster> cluster) {

                LatLngBounds.Builder builder = LatLngBounds.builder();

                for (TrackerMarkerCluster trackerMarkerCluster : cluster.getItems()) {
                    builder.include(trackerMarkerCluster.getPosition());
                }
                final LatLngBounds bounds = builder.build();

                try {
                    int width = getResources().getDisplayMetrics().widthPixels;
                    // Uses 85% of the screen height, e.g. 2000 px gives 1700 px; the padding is
                    // 12% of the width, e.g. 1080 px gives 129 px after truncation.
                    int height = (int)(getResources().getDisplayMetrics().heightPixels - (getResources().getDisplayMetrics().heightPixels*0.15));
                    int padding = (int) (width * 0.12); // offset from edges of the map in pixels

                    mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true consumes the click, so the map's default marker handling does not
                // run for clusters.
                return true;
            }
        });

        /*cluster item Click*/
        mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<TrackerMarkerCluster>() {
            @Override
            public boolean onClusterItemClick(TrackerMarkerCluster trackerMarkerClusters) {

                // This is replaced on every item click. Because getInfoWindow always returns a
                // view, getInfoContents is never used.
                mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    @Override
                    public View getInfoWindow(Marker marker) {

                        View view = getLayoutInflater().inflate(R.layout.info_window_layout, null);
                        TextView primary = (TextView) view.findViewById(R.id.tv_lat);

                        primary.setText(marker.getTitle());

                        // When the with-label icon is in use, the title text is hidden in the info
                        // window.
                        if (mSessionManager.isMarkerLabelVisible())
                            primary.setVisibility(View.GONE);

                        return view;
                    }

                    @Override
                    public View getInfoContents(Marker marker) {
                        return null;
                    }
                });
                builder.build();
                // Geofence-center markers open no bottom sheet; the null check must come before
                // getTitle().
                if (trackerMarkerClusters != null && !trackerMarkerClusters.getTitle().equals(getString(R.string.text_geofence_center))) {
                    Gson gson = new Gson();

                    // The snippet carries InfoWindowPojo as JSON; the device id for the request
                    // comes from it.
                    pojo = gson.fromJson(trackerMarkerClusters.getSnippet(), InfoWindowPojo.class);
                    device_id = pojo.getDeviceId();

                    // Realm is queried only when no tracker is held yet; the value is overwritten
                    // below with the clicked item's own data.
                    if (trackerData == null) {
                        trackerData = RealmManager.getInstance().getTrackerByDeviceId(device_id);
                    }

                    sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                    // Clears the previous tracker's values until the new response arrives.
                    bottom_sheet_avg_speed.setText("");
                    bottom_sheet_max_speed.setText("");
                    bottom_sheet_idle_time.setText("");

                    // The label and both value views toggle between average and maximum speed.
                    // setOnClickListener replaces any listener set on an earlier click.
                    bottomSheetMaxAvgSpeedLabel
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (bottomSheetMaxAvgSpeedLabel.getText().toString().equals(getString(R.string.text_avg_speed))) {
                                        bottom_sheet_avg_speed.setVisibility(View.GONE);
                                        bottom_sheet_max_speed.setVisibility(View.VISIBLE);
                                        bottomSheetMaxAvgSpeedLabel.setText(getString(R.string.text_max_speed));
                                    } else {
                                        bottom_sheet_max_speed.setVisibility(View.GONE);
                                        bottom_sheet_avg_speed.setVisibility(View.VISIBLE);
                                        bottomSheetMaxAvgSpeedLabel.setText(getString(R.string.text_avg_speed));
                                    }
                                }
                            });

                    bottom_sheet_max_speed.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            bottom_sheet_max_speed.setVisibility(View.GONE);
                            bottom_sheet_avg_speed.setVisibility(View.VISIBLE);
                            bottomSheetMaxAvgSpeedLabel.setText(getString(R.string.text_avg_speed));
                        }
                    });

                    bottom_sheet_avg_speed.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            bottom_sheet_avg_speed.setVisibility(View.GONE);
                            bottom_sheet_max_speed.setVisibility(View.VISIBLE);
                            bottomSheetMaxAvgSpeedLabel.setText(getString(R.string.text_max_speed));
                        }
                    });

                    RetrofitGenerator.createWithoutAuthentication(RequestInterface.class)
                            .getBottomSheetItems(String.valueOf(pojo.getDeviceId()), formattedDate)
                            .enqueue(new retrofit2.Callback<ResponseModel<BoltBottomSheetPojo>>() {
                                @Override
                                public void onResponse(Call<ResponseModel<BoltBottomSheetPojo>> call, Response<ResponseModel<BoltBottomSheetPojo>> response) {
                                    // Only a 200 is parsed. Other codes show "0 kmph". Max speed
                                    // arrives as a string and is parsed; both speeds are converted
                                    // from knots. The pattern keeps at most one decimal, e.g.
                                    // 12.34 gives "12.3 kmph" and 40.0 gives "40 kmph".
                                    if (response.code() == 200) {
                                        double tripDistance = response.body().getData().getTripDistance();
                                        bottom_sheet_avg_speed.setText(new DecimalFormat("##.# kmph").format(BoltCommonMethods.convertKnotsToKmph(response.body().getData().getAverageSpeed())));
                                        bottom_sheet_max_speed.setText(new DecimalFormat("##.# kmph").format(BoltCommonMethods.convertKnotsToKmph(Double.parseDouble(response.body().getData().getMaxSpeed()))));
                                    } else {
                                        bottom_sheet_avg_speed.setText("0 kmph");
                                        bottom_sheet_max_speed.setText("0 kmph");
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseModel<BoltBottomSheetPojo>> call, Throwable t) {
                                    // After a failure, zeros are written only if the sheet is
                                    // still expanded.
                                    if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                                        bottom_sheet_avg_speed.setText("0 kmph");
                                        bottom_sheet_max_speed.setText("0 kmph");
                                    }
                                }
                            });

                    // The request is asynchronous, so this runs before the speed values arrive.
                    updateBottomSheet();
                }
                /**
                 *Camera Position on cluster item click
                 * */
                if (pojo != null) {
                    CameraPosition.Builder markerCameraPositionBuilder = new CameraPosition.Builder()
                            .target(trackerMarkerClusters.getPosition()).zoom(16.0f);

                    trackerData = trackerMarkerClusters.getTrackerData();

                    // The map rotates to the tracker's course only with labels hidden and for
                    // vehicle types other than 3, 5, 6 and 8.
                    if (!mSessionManager.isMarkerLabelVisible() &&
                            trackerData.getVehicleType() != 3
                            && trackerData.getVehicleType() != 5
                            && trackerData.getVehicleType() != 6
                            && trackerData.getVehicleType() != 8)
                        markerCameraPositionBuilder.bearing(trackerData.getCourse());


                    CameraUpdate cu = CameraUpdateFactory.newCameraPosition(markerCameraPositionBuilder.build());
                    // Bottom padding equal to the sheet height keeps the target centred in the
                    // part of the map above the sheet.
                    mMap.setPadding(0, 0, 0, bottom_sheet.getHeight());

                    mMap.animateCamera(cu, 1000, new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }

                // Returning false lets the map's default marker handling, which shows the info
                // window, run as well.
                return false;
            }
        });

    }
}
