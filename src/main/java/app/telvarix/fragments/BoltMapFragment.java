package app.telvarix.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import app.telvarix.R;
import app.telvarix.activity.BoltFuelActivity;
import app.telvarix.adapters.BoltBottomSheetAdapter;
import app.telvarix.boltPojos.BoltReportStopsMarkerPojo;
import app.telvarix.boltPojos.InfoWindowPojo;
import app.telvarix.boltPojos.TrackerData;
import app.telvarix.geofence.Geofence;
import app.telvarix.helper.BoltCommonMethods;
import app.telvarix.helper.CountDownTimer;
import app.telvarix.helper.MarkerCluster;
import app.telvarix.managers.SessionManager;
import app.telvarix.mapCluster.TrackerMarkerCluster;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.Gson;
import com.google.maps.android.clustering.ClusterManager;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class BoltMapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, OnRangeSelectedListener {

    /**
     * This is the request code that marks the location-settings result when it comes back to the
     * Activity.
     */
    private static final int REQUEST_LOCATION = 1000;
    public static HashMap<Integer, Marker> markerSet;
    BoltBottomSheetAdapter boltBottomSheetAdapter;
    boolean fuel_click;
    InfoWindowPojo pojo;
    LatLngBounds.Builder playbackBuilder;
    private LatLngBounds.Builder builder;
    TrackerData trackerData;
    ArrayList<LatLng> latLngArray;

    ArrayList<String> speedArray;
    ArrayList<String> timeStampArray;
    GoogleApiClient googleApiClient;
    LocationManager mlocManager;

    /**
     * images_list, events_name and events_type are parallel arrays. Index i in each describes the
     * same event, so all three must keep the same length and order.
     */
    int[] images_list = new int[]{R.drawable.ic_inactive,
            R.drawable.ic_network_off, R.drawable.ic_geofence_alarm, R.drawable.ic_immobilize_off_spark,
            R.drawable.ic_spy_mode_bottomsheet, R.drawable.ic_door_invalid,
            R.drawable.ic_ac_inactive, R.drawable.ic_charging, R.drawable.ic_temperature, R.drawable.ic_charging_off
    };
    String[] events_name = new String[]{"Ignition", "Network", "Geofence", "Immobilizer",
            "Spy Mode", "Door", "A/c", "Charging", "Temperature", "Battery"};
    String[] events_type = new String[]{"On", "Disconnected", "Outside", "Off", "Off", "Closed",
            "N/A", "On", "30", "80"};
    @BindView(R.id.multiple_actionsMainMapSingleVehicle)
    FloatingActionsMenu menuMultipleActionSingleVehicle;
    @BindView(R.id.multiple_actionsMainMapMultipleVehicle)
    FloatingActionsMenu menuMultipleActionMultipleVehicle;
    @BindView(R.id.vehicleLastUpdateTime)
    TextView vehicleLastUpdateTime;
    @BindView(R.id.layout_playbackMain)
    LinearLayout playbackLayout;
    @BindView(R.id.seekbar_report)
    SeekBar seekBar;
    @BindView(R.id.text_reportSpeedText)
    TextView speedText;
    @BindView(R.id.img_reportPauseReplay)
    AppCompatImageView pauseReplay;
    @BindView(R.id.text_playbackTotalDistance)
    TextView playbackTotalDistance;
    @BindView(R.id.text_playbackCurentDistance)
    TextView playbackCurrentDistance;
    @BindView(R.id.text_playbackCurrentDate)
    TextView playbackDate;
    @BindView(R.id.text_playbackVehicleName)
    TextView playbackName;
    @BindView(R.id.text_playbackCurrentTime)
    TextView playbackTime;
    @BindView(R.id.loadingDetailsLayout)
    LinearLayout loadingDetails;
    @BindView(R.id.progressBarMain)
    ProgressBar progressBar;
    @BindView(R.id.text_fetchingDetails)
    TextView fetchingDetailsText;
    @BindView(R.id.text_playbackStopCount)
    TextView playbackStopCount;
    @BindView(R.id.text_reportForwardSpeed)
    TextView forwardSpeedText;
    @BindView(R.id.text_socketDisconnection)
    TextView socketDisconnectionText;
    @BindView(R.id.txt_address)
    TextView bottom_txt_address;
    @BindView(R.id.txt_fuel_litres)
    TextView bottom_txt_fuel_litres;
    @BindView(R.id.txt_odometer_kilometres)
    TextView bottom_txt_odometer_kilometres;
    @BindView(R.id.txt_speed_value)
    TextView bottom_txt_speed_value;
    private GoogleMap mMap;
    private SessionManager mSessionManager;
    private Context mContext;
    private Calendar calendar;
    private MarkerCluster clusterMarker;
    private ProgressDialog pd;
    private Circle mCircle;
    private Bitmap carOnBitmap;
    private Bitmap carIdleBitmap;
    private Bitmap carOffBitmap;
    private Bitmap carInactiveBitmap;
    private Bitmap carDeactivatedBitmap;
    private Bitmap truckOnBitmap;
    private Bitmap truckIdleBitmap;
    private Bitmap truckOffBitmap;
    private Bitmap truckInactiveBitmap;
    private Bitmap truckDeactivatedBitmap;
    private Bitmap bikeOnBitmap;
    private Bitmap bikeIdleBitmap;
    private Bitmap bikeOffBitmap;
    private Bitmap bikeInactiveBitmap;
    private Bitmap bikeDeactivatedBitmap;
    private Bitmap personalActiveBitmap;
    private Bitmap personalIdleBitmap;
    private Bitmap personalOffBitmap;
    private Bitmap personalInactiveBitmap;
    private Bitmap personalDeactivatedBitmap;
    private Bitmap busOnBitmap;
    private Bitmap busIdleBitmap;
    private Bitmap busOffBitmap;
    private Bitmap busInactiveBitmap;
    private Bitmap busDeactivatedBitmap;
    private Bitmap tankerOnBitmap;
    private Bitmap tankerIdleBitmap;
    private Bitmap tankerOffBitmap;
    private Bitmap tankerInactiveBitmap;
    private Bitmap tankerDeactivatedBitmap;
    private Bitmap eRickshawOnBitmap;
    private Bitmap eRickshawIdleBitmap;
    private Bitmap eRickshawOffBitmap;
    private Bitmap eRickshawInactiveBitmap;
    private Bitmap eRickshawDeactivatedBitmap;
    private Bitmap trainOnBitmap;
    private Bitmap trainIdleBitmap;
    private Bitmap trainOffBitmap;
    private Bitmap trainInactiveBitmap;
    private Bitmap trainDeactivatedBitmap;

    private Bitmap truckExpiredBitmap;
    private Bitmap carExpiredBitmap;
    private Bitmap bikeExpiredBitmap;
    private Bitmap personalExpiredBitmap;

    private Bitmap stopMarkerBitmap;
    private Bitmap arrowBitmap;

    private Bitmap ambulanceOnBitmap;
    private Bitmap ambulanceIdleBitmap;
    private Bitmap ambulanceOffBitmap;
    private Bitmap ambulanceInactiveBitmap;
    private Bitmap ambulanceDeactivatedBitmap;

    private HashMap<Integer, ArrayList<LatLng>> trailingLatlngHashMap;
    private HashMap<Integer, Polyline> trailingPolylineHashMap;
    private CountDownTimer timer;
    private boolean isShowPath;
    private boolean isShowPathDaily;
    private Gson gson;
    private boolean isTrailing;
    private FloatingActionButton fabSatelliteMap;
    private FloatingActionButton fabTraffic;
    private FloatingActionButton fabPlayback;
    private FloatingActionButton fabDailyPath;
    private FloatingActionButton fabIgnitionPath;
    private FloatingActionButton fabTrailing;
    private FloatingActionButton fabSatelliteMapMultiple;
    private FloatingActionButton fabTrafficMultiple;
    private FloatingActionButton fabTrailingMultiple;
    private ArrayList<Integer> expiredIdsList;
    private ClusterManager<TrackerMarkerCluster> mClusterManager;
    private ClusterManager<MarkerCluster> clusterManager;
    /**
     * This starts as true.
     */
    boolean fitBounds = true;
    private String elapsedTime = "N/A";
    ResultCallback<LocationSettingsResult> resultResultCallback = new ResultCallback<LocationSettingsResult>() {
        @Override
        public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {

            final Status status = locationSettingsResult.getStatus();
            switch (status.getStatusCode()) {
                case LocationSettingsStatusCodes.SUCCESS:
                    Log.d("TAG", "SUCCESS");
                    break;

                // This case opens the system dialog for changing location settings. The user's
                // answer comes back to the host Activity's onActivityResult with REQUEST_LOCATION.
                // The cast requires mContext to be an Activity. Status codes other than SUCCESS
                // and RESOLUTION_REQUIRED are ignored.
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    try {
                        status.startResolutionForResult(
                                (Activity) mContext, REQUEST_LOCATION);
                    } catch (IntentSender.SendIntentException e) {

                    }
                    break;
            }
        }
    };
    private Polygon mPolygon;
    private Polyline mPolyline;
    private Polyline geofenceLine;
    private int deviceCount = 0;
    private Marker playbackMarker;
    private ArrayList<LatLng> mPlaybackPathCoordinates;
    private Polyline mPlaybackPolyline;
    private ArrayList<BoltReportStopsMarkerPojo> reportStopsMarkerPojoArrayList;
    private String dateFrom = "", dateTo = "";
    private int anInt = 0;
    private int forwardSpeed = 0;
    private boolean start = false;
    private String playbackStartAddress = "";
    private String playbackEndAddress = "";
    /**
     * By default the selection covers the whole day.
     */
    private String startTime = "00:00", endTime = "23:59";
    private double distanceTravelled = 0;
    private boolean shouldRotate = true;
    private boolean isDeviceTypeWatch = false;
    private Geofence geofence;
    private Dialog dialog;
    @BindView(R.id.bottom_sheet_top_recycler)
    RecyclerView bottom_sheet_top_recycler;
    @BindView(R.id.bottom_sheetIdleTimeLabel)
    TextView bottomSheetIdleTimeLabel;
    @BindView(R.id.bottom_sheet_avg_speed)
    TextView bottom_sheet_avg_speed;
    @BindView(R.id.bottom_sheet_max_avg_speed_label)
    TextView bottomSheetMaxAvgSpeedLabel;
    @BindView(R.id.bottom_sheet_max_speed)
    TextView bottom_sheet_max_speed;
    @BindView(R.id.bottom_sheet_idle_time)
    TextView bottom_sheet_idle_time;
    BottomSheetBehavior sheetBehavior;
    @BindView(R.id.bottom_sheet)
    LinearLayout bottom_sheet;
    /**
     * These fields are first computed when the instance is created. onActivityCreated recomputes
     * them, so formattedDate holds the date as of that call in yyyy-MM-dd form.
     */
    Date c = Calendar.getInstance().getTime();
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    String formattedDate = df.format(c);
    String fuelType = "Diesel";
    int device_id = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // EventBus throws if the same subscriber is registered twice, so registration is guarded.
        // The matching unregister is in onDetach.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mSessionManager = SessionManager.getInstance(context);
        gson = new Gson();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so mContext is already set here.
        mSessionManager = SessionManager.getInstance(mContext);
        expiredIdsList = new ArrayList<>();
        timeStampArray = new ArrayList<>();
        // This map is static, so every instance shares it. Each onCreate replaces it with an empty
        // map.
        markerSet = new HashMap<>();
        speedArray = new ArrayList<>();
        playbackBuilder = new LatLngBounds.Builder();
        deviceCount = mSessionManager.getDeviceCount();
        mlocManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        calendar = Calendar.getInstance();
        // The calendar is moved back two months from now.
        calendar.add(Calendar.MONTH, -2);
        reportStopsMarkerPojoArrayList = new ArrayList<>();

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.new_fragment_map, container, false);
        ButterKnife.bind(this, view);
        sheetBehavior = BottomSheetBehavior.from(bottom_sheet);
        // fuel_click is set only by layoutFuelClick. When the view is rebuilt after returning from
        // BoltFuelActivity, the sheet is not hidden. The flag is cleared so that it applies to one
        // rebuild only.
        if (fuel_click) {
            fuel_click = false;
        } else {
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int newState) {
                switch (newState) {
                    // Dragging the sheet clears the marker selection. A fully expanded sheet
                    // collapses both action menus so they do not overlap it.
                    case BottomSheetBehavior.STATE_DRAGGING:
                        resetMarkerState();
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        menuMultipleActionSingleVehicle.collapseImmediately();
                        menuMultipleActionMultipleVehicle.collapseImmediately();
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {

            }
        });


        boltBottomSheetAdapter = new BoltBottomSheetAdapter(images_list, events_name, events_type);
        // The grid has five columns, so the ten event entries lay out as two rows.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(5,
                StaggeredGridLayoutManager.VERTICAL);
        bottom_sheet_top_recycler.setLayoutManager(staggeredGridLayoutManager);
        bottom_sheet_top_recycler.setNestedScrollingEnabled(false);
        bottom_sheet_top_recycler.setItemAnimator(new DefaultItemAnimator());
        bottom_sheet_top_recycler.setAdapter(boltBottomSheetAdapter);
        isTrailing = false;
        trailingPolylineHashMap = new HashMap<>();
        trailingLatlngHashMap = new HashMap<>();
        setUpFloatingMenu();

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                anInt = seekBar.getProgress();
                // Index 0 is skipped on purpose, because the bearing below reads the point at
                // anInt - 1. The upper bound keeps the index inside mPlaybackPathCoordinates.
                // speedArray and timeStampArray are read at the same index, so they must hold at
                // least as many entries as the path.
                if (anInt > 0 && anInt < mPlaybackPathCoordinates.size()) {
                    if (playbackMarker == null)
                        addTrackerMarker(mPlaybackPathCoordinates.get(anInt));
                    distanceTravelled = 0;
                    // sum the path length up to the selected point
                    for (int i = 0; i < anInt; i++) {
                        // Each pass adds the segment ending at i, so i = 0 adds nothing. For
                        // example, anInt = 3 adds segments 0-1 and 1-2, so the sum runs from the
                        // first point to point anInt - 1.
                        if (i > 0) {
                            distanceTravelled += BoltCommonMethods.getDistanceBtwLatLng(mPlaybackPathCoordinates.get(i - 1), mPlaybackPathCoordinates.get(i));
                        }
                    }
                    playbackMarker.setTag(timeStampArray.get(anInt));
                    playbackDate.setText(BoltCommonMethods.convertChinaTime(timeStampArray.get(anInt), "yyyy-MM-dd HH:mm:ss", "MMM dd,yyyy"));
                    playbackTime.setText(BoltCommonMethods.convertChinaTime(timeStampArray.get(anInt), "yyyy-MM-dd HH:mm:ss", "hh:mm a"));
                    playbackCurrentDistance.setText(new DecimalFormat("#.##").format(distanceTravelled) + " Km");
                    // Calling showInfoWindow again on an open window redraws it, so it picks up
                    // the new timestamp tag. A closed window stays closed.
                    if (playbackMarker.isInfoWindowShown())
                        playbackMarker.showInfoWindow();

                    // A NaN bearing leaves the marker's rotation and anchor unchanged. Otherwise
                    // the marker either turns to face along the path, or it keeps its heading and
                    // is anchored at its bottom centre.
                    float bearing = BoltCommonMethods.getBearing(mPlaybackPathCoordinates.get(anInt - 1), mPlaybackPathCoordinates.get(anInt));
                    if (!Float.isNaN(bearing)) {
                        if (shouldRotate)
                            playbackMarker.setRotation(bearing);
                        else
                            playbackMarker.setAnchor(0.5f, 1f);
                    }

                    BoltCommonMethods.changePositionSmoothly(playbackMarker, mPlaybackPathCoordinates.get(anInt));
                    // The camera keeps the current zoom and only pans to the new point, over 200
                    // ms.
                    CameraPosition.Builder cameraPosition = new CameraPosition.Builder().target(mPlaybackPathCoordinates.get(anInt))
                            .zoom(mMap.getCameraPosition().zoom);
                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition.build()),
                            200, new GoogleMap.CancelableCallback() {
                                @Override
                                public void onFinish() {

                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    // The speed is stored as text and truncated to a whole number, so "42.7" shows
                    // as 42. Text that is not a number throws NumberFormatException.
                    speedText.setText(String.valueOf((int) Double.parseDouble(speedArray.get(anInt))));
                    // A manual seek pauses a running playback and shows the play icon, so the
                    // timer does not pull the marker away from the chosen point.
                    if (timer != null) {
                        if (!timer.isPaused()) {
                            pauseReplay.setImageResource(R.drawable.ic_play_button);
                            timer.pause();
                        }
                    }
                }
            }


        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The indeterminate spinner is tinted white.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        pd = new ProgressDialog(mContext);
        latLngArray = new ArrayList<>();
        c = Calendar.getInstance().getTime();
        formattedDate = df.format(c);
        // The marker bitmaps are prepared before getMapAsync, because the map callback can arrive
        // any time after that call. If the child map fragment is not found, no map callback is
        // requested.
        readyMarkerBitmaps();
        SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map1);
        if (supportMapFragment != null)
            supportMapFragment.getMapAsync(this);
    }

    /**
     * pojo must be set before this click. Its total distance and device_id are passed to
     * BoltFuelActivity. fuel_click is raised first, so that the view rebuilt on return keeps the
     * bottom sheet visible.
     */
    @OnClick(R.id.layout_fuel_litres)
    public void layoutFuelClick() {
        fuel_click = true;
        Intent fuelActivity = new Intent(mContext, BoltFuelActivity.class);
        fuelActivity.putExtra("deviceId", device_id);
        fuelActivity.putExtra("totalDistance", pojo.getTotalDistance());
        startActivity(fuelActivity);
    }
}
