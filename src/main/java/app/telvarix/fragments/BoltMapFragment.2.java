package app.telvarix.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.telvarix.R;
import app.telvarix.activity.BoltFuelActivity;
import app.telvarix.activity.BoltMainActivity;
import app.telvarix.boltPojos.BoltBottomSheetPojo;
import app.telvarix.boltPojos.InfoWindowPojo;
import app.telvarix.boltPojos.TrackerData;
import app.telvarix.eventBus.InternetStatus;
import app.telvarix.helper.BoltCommonMethods;
import app.telvarix.helper.CountDownTimer;
import app.telvarix.interfaces.RequestInterface;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;
import app.telvarix.mapCluster.TrackerMarkerCluster;
import app.telvarix.networks.SocketConnection;
import app.telvarix.retrofit.ResponseModel;
import app.telvarix.retrofit.RetrofitGenerator;

import butterknife.BindView;
import butterknife.OnClick;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.Gson;
import com.google.maps.android.clustering.ClusterManager;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Map screen for the selected trackers. It handles marker taps and the bottom sheet, path
 * playback, the date range from the calendar, the traffic toggle and the my-location button.
 */
public class BoltMapFragment extends Fragment implements OnMapReadyCallback,
        GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, OnRangeSelectedListener {

    @BindView(R.id_2.text_playbackStopCount)
    TextView playbackStopCount;
    @BindView(R.id_2.bottom_sheet_avg_speed)
    TextView bottom_sheet_avg_speed;
    @BindView(R.id_2.bottom_sheet)
    LinearLayout bottom_sheet;
    @BindView(R.id_2.bottom_sheet_max_speed)
    TextView bottom_sheet_max_speed;
    @BindView(R.id_2.bottom_sheet_idle_time)
    TextView bottom_sheet_idle_time;
    @BindView(R.id_2.bottom_sheet_max_avg_speed_label)
    TextView bottomSheetMaxAvgSpeedLabel;
    @BindView(R.id_2.multiple_actionsMainMapMultipleVehicle)
     FloatingActionsMenu menuMultipleActionMultipleVehicle;
    @BindView(R.id_2.multiple_actionsMainMapSingleVehicle)
     FloatingActionsMenu menuMultipleActionSingleVehicle;


    private Context mContext;
    GoogleApiClient googleApiClient;
    private GoogleMap mMap;

    private SessionManager mSessionManager;
    private ProgressDialog pd;
    private HashMap<Integer, ArrayList<LatLng>> trailingLatlngHashMap;
    private HashMap<Integer, Polyline> trailingPolylineHashMap;

    /**
     * Cleared when the user drags or zooms the map, and set again in onStart, so automatic bound
     * fitting stops once the user moves the camera.
     */
    boolean fitBounds = true;
    int device_id = 0;
    /**
     * Computed once when the fragment is created and never reassigned here. Every bottom sheet
     * request sends this same value.
     */
    String formattedDate = df.format(c);
    TrackerData trackerData;
    @BindView(R.id_2.img_reportPauseReplay)
    AppCompatImageView pauseReplay;
    private boolean isShowPath, isShowPathDaily;
    ArrayList<LatLng> latLngArray;
    private FloatingActionButton fabTraffic;
    private ArrayList<LatLng> mPlaybackPathCoordinates;
    private LatLngBounds.Builder builder;
    LatLngBounds.Builder playbackBuilder;
    private String dateFrom = "";
    private String dateTo = "";
    ArrayList<String> timeStampArray, speedArray;
    private ClusterManager<TrackerMarkerCluster> mClusterManager;

    /**
     * Cycles 0 → 1 → 2 → 3 → 0. The label shown is the value plus one, so 0 is "1x" and 3 is "4x".
     */
    private int forwardSpeed = 0;
    @BindView(R.id_2.text_reportForwardSpeed)
    TextView forwardSpeedText;
    @BindView(R.id_2.text_reportSpeedText)
    TextView speedText;
    private boolean start = false;
    private String startTime = "00:00";
    private String endTime = "23:59";

    boolean fuel_click;
    InfoWindowPojo pojo;

    private CountDownTimer timer;

    @BindView(R.id_2.layout_playbackMain)
    LinearLayout playbackLayout;
    BottomSheetBehavior sheetBehavior;
    LocationManager mlocManager;


    @OnClick(R.id_2.layoutFuelLabel)
    public void layoutFuelLabelClick() {
        // Set before leaving for the fuel screen so that onResume, or the next map tap, keeps the
        // bottom sheet open once instead of hiding it.
        fuel_click = true;
        Intent intent = new Intent(mContext, BoltFuelActivity.class);
        intent.putExtra("deviceId",device_id);
        // pojo is only set by onMarkerClick, so this tap needs a tracker marker to have been
        // clicked first.
        intent.putExtra("totalDistance",pojo.getTotalDistance());
        startActivity(intent);
    }

    @OnClick(R.id_2.btnFetchingDetailsListClose)
    public void onClickFetchingDetails() {
        setLoaderVisibility(false);
    }

    @OnClick(R.id_2.connectMainMap)
    public void connectSocketAgain(View view) {
        if (!mSessionManager.isInternetAvailable()) {
            EventBus.getDefault().post(new InternetStatus(false, "Internet Not Available!"));
        }
        //To connect sockets
        SocketConnection.getInstance().connectSocket(mSessionManager);
        setSocketTextVisibility(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering here pairs with the registration in onStart.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        mSessionManager.setReadyStatus(false);
        // Pauses a running playback so onStart can resume it if playback is still visible on
        // return. An already paused timer is left alone.
        if (timer != null && !timer.isPaused()) {
            pauseReplay.setImageResource(R.drawable.ic_play_button);
            timer.pause();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        isShowPath = false;
        isShowPathDaily = false;
        latLngArray = new ArrayList<>();
        clearPolyLine();
        // Starts empty on every map ready. LatLngBounds.Builder.build() throws
        // IllegalStateException when no point was included, so points must be added before a
        // marker is clicked.
        builder = new LatLngBounds.Builder();
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        setUpMapIfNeeded();

        mMap.getUiSettings().setMyLocationButtonEnabled(true);

        mMap.setOnMyLocationButtonClickListener(this);
        // The request is made only when both fine and coarse location are denied, and only on API
        // 23+, because earlier versions grant permissions at install time.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= 23) {
                ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 201);
            }
        } else {
            mMap.setMyLocationEnabled(true);
        }
        // Keeps the button's tag and icon matching the map's current traffic state.
        if (mMap.isTrafficEnabled()) {
            fabTraffic.setTag("trafficOn");
            fabTraffic.setImageResource(R.drawable.ic_new_traffic_on);
            mMap.setTrafficEnabled(true);
        } else {
            fabTraffic.setTag("trafficOff");
            fabTraffic.setImageResource(R.drawable.ic_new_traffic_off);
            mMap.setTrafficEnabled(false);
        }
        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(mContext, R.raw.style_json));
        mMap.setOnMarkerClickListener(this);
        mMap.setOnMapClickListener(this);
        mMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                // a user gesture stops the automatic fitting of the bounds
                if (reason == REASON_GESTURE) {
                   fitBounds=false;
                }
            }
        });
        }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK moves the camera. Without either location permission,
        // getLastKnownLocation may not be called, so the method returns early.
        if (requestCode == 1000) {
            switch (resultCode) {
                case Activity.RESULT_OK: {
                    if (((ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))
                    {
                        return;
                    }
                    if (mlocManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER) != null) {
                        // Centres on the passive provider's last fix at street-level zoom 16.
                        CameraUpdate cameraUpdate = CameraUpdateFactory
                                .newCameraPosition(new CameraPosition.Builder()
                                        .target(new LatLng(mlocManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)
                                                .getLatitude(), mlocManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)
                                                .getLongitude())).zoom(16f).build());
                        if (mMap != null) {
                            mMap.animateCamera(cameraUpdate);
                        }
                    }
                    break;
                }
                case Activity.RESULT_CANCELED: {
                    // A cancelled result drops the API client.
                    googleApiClient = null;
                    break;

                }
                default: {
                    break;
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard matters because EventBus throws if the same subscriber is registered twice.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        if (menuMultipleActionSingleVehicle.isExpanded()) {
            menuMultipleActionSingleVehicle.collapseImmediately();
        }
        if (menuMultipleActionMultipleVehicle.isExpanded()) {
            menuMultipleActionMultipleVehicle.collapseImmediately();
        }
        fitBounds = true;
        // If playback is still on screen, a timer paused in onStop resumes. Otherwise all playback
        // state is torn down, and the date and time window goes back to a whole day (00:00–23:59).
        if (BoltMainActivity.isPlaybackVisible) {
            if (timer != null && timer.isPaused()) {
                pauseReplay.setImageResource(R.drawable.ic_pause_button);
                timer.resume();
            }
        } else {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            pauseReplay.setImageResource(R.drawable.ic_play_button);
            speedText.setText("0");
            playbackLayout.setVisibility(View.GONE);
            playbackStopCount.setVisibility(View.GONE);
            dateFrom = "";
            dateTo = "";
            startTime = "00:00";
            endTime = "23:59";
            // With more than one stored tracker, a path is redrawn only when exactly one device is
            // selected. With exactly one stored tracker, the selection is not checked. With none,
            // nothing is redrawn.
            if(RealmManager.getInstance().getAllData().size()>1) {
                if (mSessionManager.isInternetAvailable()) {
                    if (mSessionManager.getSelectedDeviceIdList().size() == 1) {
                        // latLngArray is non-empty only when a path was already drawn. Only the
                        // modes whose flags are set are redrawn.
                        if (latLngArray.size() > 0) {
                            if (isShowPath) {
                                getPathForDevice(false);
                            }
                            if (isShowPathDaily) {
                                getPathForDeviceDaily(false);
                            }
                        }
                    }
                }
            }
            else if(RealmManager.getInstance().getAllData().size()==1){
                if (mSessionManager.isInternetAvailable()) {
                    if (latLngArray.size() > 0) {
                        if (isShowPath) {
                            getPathForDevice(false);
                        }
                        if (isShowPathDaily) {
                            getPathForDeviceDaily(false);
                        }
                    }
                }
            }
        }
        // Recreated on every start, so trails built before the fragment stopped are discarded.
        trailingPolylineHashMap = new HashMap<>();
        trailingLatlngHashMap = new HashMap<>();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (!BoltMainActivity.isPlaybackVisible) {
            // Coming back with the sheet expanded hides it, except once right after the fuel
            // screen, where fuel_click is consumed and the sheet stays open.
            if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                if (fuel_click) {
                    fuel_click = false;
                } else {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
                if (RealmManager.getInstance().getAllData().size() > 0) {
                    resetMarkerState();
                }
            }
        }
    }


    @OnClick(R.id_2.multiple_actionsMainMapPlayBack)
    void onClickForward() {
        if (forwardSpeed == 0) {
            forwardSpeed = 1;
            forwardSpeedText.setText("2x");
        } else if (forwardSpeed == 1) {
            forwardSpeed = 2;
            forwardSpeedText.setText("3x");
        } else if (forwardSpeed == 2) {
            forwardSpeed = 3;
            forwardSpeedText.setText("4x");
        } else if (forwardSpeed == 3) {
            forwardSpeed = 0;
            forwardSpeedText.setText("1x");
        }
    }


    @OnClick(R.id_2.lay_path_replay)
    public void onClickPlayReport() {

        // On the first tap, already loaded coordinates are replayed with playbackBuilder's bounds.
        // With none loaded, startPlayback takes over. Later taps only toggle pause and resume, and
        // do nothing while no timer exists.
        if (!start) {
            if (mPlaybackPathCoordinates.size() > 0) {
                start = true;
                pauseReplay.setImageResource(R.drawable.ic_pause_button);
                drawPlaybackPath(playbackBuilder.build(), timeStampArray, speedArray);
            } else {
                startPlayback();
            }
        } else {
            if (timer != null) {
                if (timer.isPaused()) {
                    pauseReplay.setImageResource(R.drawable.ic_pause_button);
                    timer.resume();
                } else {
                    pauseReplay.setImageResource(R.drawable.ic_play_button);
                    timer.pause();
                }
            }
        }


    }



    @Override
    public void onRangeSelected(@NonNull MaterialCalendarView widget, @NonNull List<CalendarDay> dates) {
        // dates must be non-empty. The first and last entries are the range ends, so a one-day
        // selection gives the same from and to. Display strings use "MMMM dd,yyyy", while the
        // session stores "yyyy-MM-dd".
        dateFrom = BoltCommonMethods.convertDate(dates.get(0).getDate().getTime(), "MMMM dd,yyyy", false);
        mSessionManager.saveSelectedDateFrom( BoltCommonMethods.convertDate(dates.get(0).getDate().getTime(), "yyyy-MM-dd", false));
        dateTo = BoltCommonMethods.convertDate(dates.get(dates.size() - 1).getDate().getTime(), "MMMM dd,yyyy", false);
        mSessionManager.saveSelectedDateTo( BoltCommonMethods.convertDate(dates.get(dates.size() - 1).getDate().getTime(), "yyyy-MM-dd", false));
    }


    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    @Override
    public boolean onMyLocationButtonClick() {
        checkGPSenabled();
        return true;
    }




    @Override
    public boolean onMarkerClick(final Marker marker) {
        // Built before any other work, so builder must already hold at least one point for any
        // marker click.
        LatLngBounds bounds = builder.build();
        // When labels are already shown on the map, the info window is not opened a second time.
        if (!mSessionManager.isMarkerLabelVisible()) {
            marker.showInfoWindow();
        }
        // The geofence centre marker and untitled markers skip the bottom sheet. For the others,
        // the snippet must hold InfoWindowPojo JSON.
        if (marker.getTitle() != null && !marker.getTitle().equals(getString(R.string.text_geofence_center))) {
            pojo = new Gson().fromJson(marker.getSnippet(), InfoWindowPojo.class);
            device_id=pojo.getDeviceId();
            // Loaded only when no tracker is cached yet.
            if (trackerData == null) {
                trackerData = RealmManager.getInstance().getTrackerByDeviceId(device_id);
            }
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            bottom_sheet_avg_speed.setText("");
            bottom_sheet_max_speed.setText("");
            bottom_sheet_idle_time.setText("");

            // Tapping the label or either value switches between average and max speed, so only
            // one of them is visible at a time.
            bottomSheetMaxAvgSpeedLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
                public void onClick(View v) {
                    bottom_sheet_max_speed.setVisibility(View.GONE);
                    bottom_sheet_avg_speed.setVisibility(View.VISIBLE);
                    bottomSheetMaxAvgSpeedLabel.setText(getString(R.string.text_avg_speed));
                }
            });

            bottom_sheet_avg_speed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottom_sheet_avg_speed.setVisibility(View.GONE);
                    bottom_sheet_max_speed.setVisibility(View.VISIBLE);
                    bottomSheetMaxAvgSpeedLabel.setText(getString(R.string.text_max_speed));
                }
            });
            RetrofitGenerator.createWithoutAuthentication(RequestInterface.class).getBottomSheetItems(String.valueOf(pojo.getDeviceId()), formattedDate).enqueue(new Callback<ResponseModel<BoltBottomSheetPojo>>() {
                @Override
                public void onResponse(Call<ResponseModel<BoltBottomSheetPojo>> call, Response<ResponseModel<BoltBottomSheetPojo>> response) {
                    if (response.code() == 200) {
                        // Speeds arrive in knots and are shown in km/h with at most one decimal.
                        // For example, 12.34 km/h after conversion shows as "12.3 kmph".
                        bottom_sheet_avg_speed.setText(new DecimalFormat("##.# kmph").format(BoltCommonMethods.convertKnotsToKmph(response.body().getData().getAverageSpeed().doubleValue())));
                        bottom_sheet_max_speed.setText(new DecimalFormat("##.# kmph").format(BoltCommonMethods.convertKnotsToKmph(Double.parseDouble(response.body().getData().getMaxSpeed()))));
                    } else {
                        bottom_sheet_avg_speed.setText("0 kmph");
                        bottom_sheet_max_speed.setText("0 kmph");
                    }
                }

                @Override
                public void onFailure(Call<ResponseModel<BoltBottomSheetPojo>> call, Throwable t) {
                    // The zeros are written on failure only while the sheet is still open.
                    if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        bottom_sheet_avg_speed.setText("0 kmph");
                        bottom_sheet_max_speed.setText("0 kmph");
                    }
                }
            });
            updateBottomSheet();
            // Bottom padding the height of the sheet keeps map content and camera targets above
            // it.
            mMap.setPadding(0, 0, 0, bottom_sheet.getHeight());
        }
        if (pojo != null) {
            CameraUpdate cu;
            // With other than exactly one selected device, all points are fitted into the screen
            // width and 85% of its height, with padding of 12% of the width. On a 1080×1920 screen
            // that is 1080×1632 with 129 px padding.
            if (mSessionManager.getSelectedDeviceIdList().size() != 1) {
                int width = getResources().getDisplayMetrics().widthPixels;
                int height = (int) (getResources().getDisplayMetrics().heightPixels - (getResources().getDisplayMetrics().heightPixels * .15));
                int padding = (int) (width * 0.12); // offset from edges of the map, 12% of screen width
                cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
                mMap.animateCamera(cu, 2000, new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else {
                if (trackerData == null) {
                    trackerData = RealmManager.getInstance().getTrackerByDeviceId(device_id);
                }
                LatLng markerLatLng = new LatLng(trackerData.getLatitude(), trackerData.getLongitude());
                CameraPosition.Builder cameraPosition = new CameraPosition.Builder().target(markerLatLng).zoom(16);
                if (!mSessionManager.isMarkerLabelVisible()) {
                    // Vehicle types 3, 5, 6 and 8 keep a north-up camera. Others rotate to the
                    // tracker's course, but only when marker labels are hidden.
                    if (trackerData.getVehicleType() != 3 && trackerData.getVehicleType() != 5 && trackerData.getVehicleType() != 6 && trackerData.getVehicleType() != 8) {
                        cameraPosition.bearing(trackerData.getCourse());
                    }
                }
                cu = CameraUpdateFactory.newCameraPosition(cameraPosition.build());
            }
            mMap.animateCamera(cu);
        }
        // Returning false keeps the map's default marker handling. The cluster manager only gets
        // the click when clustering is on and more than one device is selected.
        if (mSessionManager.shouldShowMarkerCluster()) {
            if(mSessionManager.getSelectedDeviceIdList().size()==1) {
                return false;
            }else {
                return mClusterManager.onMarkerClick(marker);
            }

        } else {
            return false;
        }
    }
    @Override
    public void onMapClick(LatLng latLng) {
        // Tapping the map hides the sheet and resets marker state, unless the tap comes right
        // after returning from the fuel screen. In that case only the flag is cleared.
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            resetMarkerState();
        }
        if (fuel_click) {
            fuel_click = false;
        } else {
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }
}
