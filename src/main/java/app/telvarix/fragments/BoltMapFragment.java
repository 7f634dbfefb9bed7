/*
 * Tracker records come from RealmManager, and selection and settings come from SessionManager.
 * Once the map is ready, setUpMapIfNeeded sends one selected device to setUpMap and several to
 * setUpMapAll. Both add markers only while BoltMainActivity.shouldClearMap is set. Socket events
 * then reach updateSelectedInMarkerGroup and updateParticularMarker, which move markers, swap
 * icons and refresh the bottom sheet through the shared images_list and events_type arrays.
 * Playback runs from showDateSelectionDialog through getPlaybackPath and updateUiForPlayback to
 * drawPlaybackPath, and BoltMainActivity.isPlaybackVisible keeps live updates off the map while it
 * runs. readyMarkerBitmaps has to run before onMapReady draws any icon.
 */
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
import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import app.telvarix.activity.BoltMainActivity;
import app.telvarix.boltPojos.BoltBottomSheetPojo;
import app.telvarix.eventBus.InternetStatus;
import app.telvarix.interfaces.RequestInterface;
import app.telvarix.managers.RealmManager;
import app.telvarix.networks.SocketConnection;
import app.telvarix.retrofit.ResponseModel;
import app.telvarix.retrofit.RetrofitGenerator;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import java.util.List;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import android.widget.Toast;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TimePicker;
import app.telvarix.MarkerAnimations;
import app.telvarix.OneDayDecorator;
import app.telvarix.boltPojos.BoltDevicePathPojo;
import app.telvarix.boltPojos.BoltReportPathPojo;
import app.telvarix.interfaces.LatLngInterpolator;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.support.v7.content.res.AppCompatResources;
import app.telvarix.CommonMethods;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.maps.model.PolylineOptions;
import app.telvarix.TimeDifference;
import app.telvarix.boltPojos.BoltFuelPojo;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.Collection;
import app.telvarix.boltPojos.GeofenceResponse;
import app.telvarix.geofence.GeofenceCircle;
import app.telvarix.geofence.GeofenceGeometry;
import app.telvarix.geofence.GeofencePolygon;
import app.telvarix.geofence.GeofencePolyline;
import app.telvarix.networks.TaskCheckGeoFenceTrackerActivity;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import app.telvarix.mapCluster.TrackerMarkerClusterRenderer;
import com.google.maps.android.clustering.Cluster;
import android.os.AsyncTask;
import app.telvarix.interfaces.VehicleListAddressDelegate;
import app.telvarix.networks.GetAddressForVehicleList;
import app.telvarix.eventBus.UpdatePlaybackEvent;
import app.telvarix.helper.MarkerClusterRenderer;
import android.view.Gravity;
import android.location.Address;
import android.location.Geocoder;
import app.telvarix.boltPojos.NetworkPojo;
import app.telvarix.eventBus.CheckGeofenceEvent;
import app.telvarix.eventBus.ShowLoaderEvent;
import app.telvarix.eventBus.SocketToTracker;
import app.telvarix.eventBus.UpdateBottomSheetEvent;
import app.telvarix.eventBus.VehicleListUpdateEvent;
import app.telvarix.interfaces.VehicleListAddressDelegateAll;
import app.telvarix.networks.GetAddressForVehicleListAll;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Map screen for the selected trackers. It draws one marker per device, clustered when that
 * setting is on, with icons picked from preloaded bitmaps, and fills the bottom sheet, average and
 * maximum speed included, for the single device in device_id. It handles marker and map taps, the
 * date range from the calendar, the traffic toggle and the my-location button, and replays a
 * device's route along a polyline, driven by a seek bar, a speed control and a repeating timer.
 */
public class BoltMapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, OnRangeSelectedListener {

    /**
     * Request code passed to startResolutionForResult when the location settings dialog opens.
     * onActivityResult acts only on results that carry this code, so changing it here changes both
     * ends of that exchange.
     */
    private static final int REQUEST_LOCATION = 1000;
    /**
     * Static, so markers are shared across instances. Keys are device ids, the same ids as in
     * getSelectedDeviceIdList, with at most one marker per device. It is cleared together with the
     * map so entries match what is drawn.
     */
    public static HashMap<Integer, Marker> markerSet;
    /**
     * Built in onCreateView from images_list, events_name and events_type. The bottom-sheet
     * methods change entries of those arrays by index and then call notifyDataSetChanged on this
     * adapter, which is how the status grid learns about new values.
     */
    BoltBottomSheetAdapter boltBottomSheetAdapter;
    /**
     * Set just before BoltFuelActivity is opened. onCreateView, onResume and onMapClick each check
     * it once, reset it, and skip hiding the bottom sheet. This way the sheet is still open for
     * the same vehicle when the user comes back from the fuel screen.
     */
    boolean fuel_click;
    /**
     * Most recent info-window data. It is written by setUpMap, setUpMapAll, addMarkerInMarkerGroup
     * and updateParticularMarker, and parsed from a marker snippet on a tap.
     * updateParticularBottomSheet reads its status, fuel and total distance, so it has to describe
     * the same tracker before that method runs, which updateParticularMarker arranges by setting
     * it just before the call.
     */
    InfoWindowPojo pojo;
    /**
     * Bounds of the replayed route. updateUiForPlayback starts a new builder and includes every
     * path point. drawPlaybackPath and the end of a run build from it, and
     * LatLngBounds.Builder.build throws IllegalStateException if no point was included.
     */
    LatLngBounds.Builder playbackBuilder;
    /**
     * Bounds of the live markers, used by marker taps, resetMarkerState and updateParticularMarker
     * to fit the camera. onMapReady and setUpMapAll start it fresh. setUpMap and
     * updateParticularMarker only add points, so it keeps growing with each position update until
     * one of the first two replaces it.
     */
    private LatLngBounds.Builder builder;
    /**
     * Scratch reference to a tracker record. Marker taps, updateSelectedInMarkerGroup, setUpMap,
     * resetMarkerState and cluster item taps all overwrite it, so its value depends on which of
     * them ran last. Read it only right after loading it.
     */
    TrackerData trackerData;
    /**
     * Points of the ignition or daily path line. The path requests fill it from the server,
     * updateParticularMarker appends each new position after its camera animation ends, and
     * clearPolyLine empties it. onStart reloads a path only when this list holds points.
     */
    ArrayList<LatLng> latLngArray;

    /**
     * Parallel to mPlaybackPathCoordinates: entry i is the speed of point i in km/h, kept as text.
     * The seek bar and the timer both read it at playbackIndex, so it must hold an entry for every
     * path point.
     */
    ArrayList<String> speedArray;
    /**
     * Parallel to mPlaybackPathCoordinates: entry i is the raw fix time of point i as the server
     * sent it, in yyyy-MM-dd HH:mm:ss form. It is converted with convertChinaTime only when shown.
     */
    ArrayList<String> timeStampArray;
    /**
     * Built only when the my-location button is pressed while the GPS provider is off, to run the
     * location settings check. onActivityResult sets it back to null when the user cancels the
     * dialog, so the next press builds a new client and asks again.
     */
    GoogleApiClient googleApiClient;
    /**
     * System location service, obtained in onCreate. The my-location button and the settings
     * result both read last known fixes from it.
     */
    LocationManager mlocManager;

    /**
     * Icons of the ten bottom-sheet status cells. Index i of this array, events_name and
     * events_type describe the same cell. The bottom-sheet methods write by fixed index in the
     * order of events_name: 0 ignition, 1 network, 2 geofence, 3 immobilizer, 4 spy mode, 5 door,
     * 6 A/c, 7 charging, 8 temperature, 9 battery.
     */
    int[] images_list = new int[]{R.drawable.ic_inactive,
            R.drawable.ic_network_off, R.drawable.ic_geofence_alarm, R.drawable.ic_immobilize_off_spark,
            R.drawable.ic_spy_mode_bottomsheet, R.drawable.ic_door_invalid,
            R.drawable.ic_ac_inactive, R.drawable.ic_charging, R.drawable.ic_temperature, R.drawable.ic_charging_off
    };
    /**
     * Fixed cell labels. Only the icons and the values in events_type change at run time.
     */
    String[] events_name = new String[]{"Ignition", "Network", "Geofence", "Immobilizer",
            "Spy Mode", "Door", "A/c", "Charging", "Temperature", "Battery"};
    /**
     * Cell values shown before any tracker is loaded. updateBottomSheet and
     * updateParticularBottomSheet replace them with the selected vehicle's state.
     */
    String[] events_type = new String[]{"On", "Disconnected", "Outside", "Off", "Off", "Closed",
            "N/A", "On", "30", "80"};
    /**
     * Menu for the single-vehicle view. setUpFloatingMenu adds its six buttons: traffic, ignition
     * path, daily path, map type, trail and playback.
     */
    @BindView(R.id.multiple_actionsMainMapSingleVehicle)
    FloatingActionsMenu menuMultipleActionSingleVehicle;
    /**
     * Menu for the multi-vehicle view, with only traffic, map type and trail buttons.
     * setUpFloatingMenu and setUpMapIfNeeded show one of the two menus and hide the other.
     */
    @BindView(R.id.multiple_actionsMainMapMultipleVehicle)
    FloatingActionsMenu menuMultipleActionMultipleVehicle;
    @BindView(R.id.vehicleLastUpdateTime)
    TextView vehicleLastUpdateTime;
    /**
     * Playback controls panel. updateUiForPlayback shows it, and onStart and stopPlayback hide it
     * when no playback is active.
     */
    @BindView(R.id.layout_playbackMain)
    LinearLayout playbackLayout;
    @BindView(R.id.seekbar_report)
    SeekBar seekBar; //seekbar to show route progress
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
    /**
     * Overlay shown while tracker details are fetched. setLoaderVisibility, the close button and
     * the loader events toggle it.
     */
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
    /**
     * Banner for a lost socket connection. A tap on connectMainMap hides it and reconnects, and
     * setSocketTextVisibility changes it only while the fragment is visible.
     */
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
    /**
     * Null until onMapReady. The fab handlers and the setup methods return early while it is null;
     * the event, camera and playback code assume it is already set.
     */
    private GoogleMap mMap;
    private SessionManager mSessionManager;
    /**
     * Host context saved in onAttach. It is cast to Activity for the permission request and the
     * settings resolution, so the fragment has to be hosted by an Activity.
     */
    private Context mContext;
    /**
     * Two months before the fragment was created. The playback calendar allows no earlier day.
     */
    private Calendar calendar;
    /**
     * Stop marker last tapped during playback. Its snippet is filled with an address on tap, and
     * the playback info-window adapter shows that snippet for markers that carry none of their
     * own.
     */
    private MarkerCluster clusterMarker;
    /**
     * Shared progress dialog for map loading and for the playback request. It is created in
     * onActivityCreated and dismissed by onMapReady, setUpMap, setUpMapAll, updateUiForPlayback,
     * the playback error paths and onStop.
     */
    private ProgressDialog pd;
    /**
     * Most recently drawn geofence circle. mPolygon and geofenceLine hold the latest polygon and
     * line the same way, and resetGeofence removes these three shapes.
     */
    private Circle mCircle;
    /**
     * Marker icons, one per vehicle type and state (on, idle, off, inactive, deactivated). They
     * are built once in readyMarkerBitmaps and then picked by getMarkerIconWithLabel and
     * getMarkerIconWithoutLabel. addTrackerMarker reuses the on icons for the playback marker.
     */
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

    /**
     * Expired-subscription icons exist for car, truck, bike and personal only. In both icon
     * pickers, bus, train, e-rickshaw, ambulance and tanker fall back to carExpiredBitmap.
     */
    private Bitmap truckExpiredBitmap;
    private Bitmap carExpiredBitmap;
    private Bitmap bikeExpiredBitmap;
    private Bitmap personalExpiredBitmap;

    /**
     * Rebuilt for each stop in drawIdleTimeMarkerOnMap, with that stop's duration text drawn on
     * the stop icon.
     */
    private Bitmap stopMarkerBitmap;
    /**
     * Arrow icon passed to addDirectionMarker for the direction markers along the playback route.
     */
    private Bitmap arrowBitmap;

    private Bitmap ambulanceOnBitmap;
    private Bitmap ambulanceIdleBitmap;
    private Bitmap ambulanceOffBitmap;
    private Bitmap ambulanceInactiveBitmap;
    private Bitmap ambulanceDeactivatedBitmap;

    /**
     * Trail points and their drawn polylines, each keyed by device id. They are replaced, not
     * cleared, when trails are turned off.
     */
    private HashMap<Integer, ArrayList<LatLng>> trailingLatlngHashMap;
    private HashMap<Integer, Polyline> trailingPolylineHashMap;
    /**
     * Playback timer, null when no replay is running or paused. onStop pauses it, and onStart
     * resumes or cancels it. A run that reaches the end cancels it and sets it back to null.
     */
    private CountDownTimer timer;
    /**
     * True while the ignition path is shown. Each path button turns the other path off first, so
     * at most one of this and isShowPathDaily is set. While either is set, trail buttons are
     * refused and a full socket update does not rebuild the map.
     */
    private boolean isShowPath;
    private boolean isShowPathDaily;
    private Gson gson;
    /**
     * True while trails are recorded. In the single-vehicle view updateParticularMarker appends a
     * trail point only when no path is shown. In the multi-vehicle view this flag alone decides.
     */
    private boolean isTrailing;
    /**
     * Floating buttons are created in code in setUpFloatingMenu, not in the layout. The two
     * traffic buttons keep their state in their tag, as trafficOn or trafficOff, and their click
     * handlers flip that tag.
     */
    private FloatingActionButton fabSatelliteMap;
    private FloatingActionButton fabTraffic;
    private FloatingActionButton fabPlayback;
    private FloatingActionButton fabDailyPath;
    private FloatingActionButton fabIgnitionPath;
    private FloatingActionButton fabTrailing;
    private FloatingActionButton fabSatelliteMapMultiple;
    private FloatingActionButton fabTrafficMultiple;
    private FloatingActionButton fabTrailingMultiple;
    /**
     * Ids of vehicles whose subscription has expired, refreshed by setUpMapIfNeeded. Both icon
     * pickers test it before any other state, so an expired vehicle gets the expired icon whatever
     * its ignition or age.
     */
    private ArrayList<Integer> expiredIdsList;
    /**
     * Cluster manager for live tracker markers in the multi-vehicle view. setUpMap clears and
     * drops it, and setUpMapAll creates one when it is null.
     */
    private ClusterManager<TrackerMarkerCluster> mClusterManager;
    /**
     * Separate cluster manager for playback stop markers. drawIdleTimeMarkerOnMap creates a new
     * one for each loaded route, and stopPlayback empties it.
     */
    private ClusterManager<MarkerCluster> clusterManager;
    /**
     * When true, the camera follows updates. When false, it keeps the user's current view. It
     * starts as true, is cleared when the user drags or zooms the map, and is set again in onStart,
     * so automatic bound fitting stops once the user moves the camera.
     */
    boolean fitBounds = true;
    /**
     * Text of the time since the last update, shown in vehicleLastUpdateTime by both bottom-sheet
     * methods.
     */
    private String elapsedTime = "N/A";
    /**
     * Handles the outcome of the location settings check started in checkGPSenabled. SUCCESS only
     * logs. RESOLUTION_REQUIRED opens the system dialog for turning location on, and its answer
     * arrives in onActivityResult under REQUEST_LOCATION. Other status codes are ignored.
     */
    ResultCallback<LocationSettingsResult> resultResultCallback = new ResultCallback<LocationSettingsResult>() {
        @Override
        public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {

            final Status status = locationSettingsResult.getStatus();
            switch (status.getStatusCode()) {
                case LocationSettingsStatusCodes.SUCCESS:
                    Log.d("TAG", "SUCCESS");
                    break;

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
    /**
     * Vehicle marker moved along the route during playback. It is created at the current index
     * when a run starts, or when the user seeks with no marker present. It is removed and set back
     * to null when a run reaches the end.
     */
    private Marker playbackMarker;
    /**
     * Route points of the loaded playback, in server order, and null until the first playback is
     * loaded. The seek bar range, the timer, and speedArray and timeStampArray all index into it.
     */
    private ArrayList<LatLng> mPlaybackPathCoordinates;
    private Polyline mPlaybackPolyline;
    /**
     * Stops found in the loaded route by updateUiForPlayback. They are drawn as clustered stop
     * markers and counted in the stop label.
     */
    private ArrayList<BoltReportStopsMarkerPojo> reportStopsMarkerPojoArrayList;
    /**
     * Range ends from the calendar in display form. An empty string means no range has been
     * chosen, which the dialog's confirm button checks. The request itself uses the yyyy-MM-dd
     * copies that onRangeSelected stores in SessionManager.
     */
    private String dateFrom = "", dateTo = "";
    /**
     * Index of the point shown in playback. The seek bar sets it on release and the timer advances
     * it. A value at or above the path size makes the timer end the run.
     */
    private int playbackIndex = 0;
    /**
     * Cycles 0 → 1 → 2 → 3 → 0. The label shown is the value plus one, so 0 is "1x" and 3 is "4x".
     * Extra path points skipped on each tick: 0 moves one point per tick, and n moves n + 1
     * points. Anything above 3 behaves like 0.
     */
    private int forwardSpeed = 0;
    private int playbackCounter = 0;
    /**
     * True from the start of a replay until it ends or playback stops. onClickPlayReport uses it
     * to tell a fresh start from pause or resume, and the timer restarts itself only while it is
     * set.
     */
    private boolean start = false;
    /**
     * Reverse-geocoded addresses of the first and last route points, shown under the start and end
     * markers' info windows.
     */
    private String playbackStartAddress = "";
    private String playbackEndAddress = "";
    /**
     * Start and end of the daily time window in HH:mm, set by the dialog's time pickers. The
     * defaults cover the whole day, and onStart and stopPlayback restore them.
     */
    private String startTime = "00:00", endTime = "23:59";
    /**
     * Distance in km from the route start to the shown point, displayed with a Km suffix. A seek
     * recomputes it from the first point, and the timer adds one segment for every point it
     * passes, skipped points included.
     */
    private double distanceTravelled = 0;
    /**
     * False for vehicle types whose playback marker stays upright and is anchored at its base
     * instead of rotating. Set by addTrackerMarker each time it runs.
     */
    private boolean shouldRotate = true;
    private boolean isDeviceTypeWatch = false;
    /**
     * Last geofence object built by createGeoFence. resetGeofence sets it back to null.
     */
    private Geofence geofence;
    /**
     * Playback date and time dialog, built by showDateSelectionDialog and dismissed when the range
     * is confirmed.
     */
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
    /**
     * Behaviour of the bottom sheet, taken from the bound layout in onCreateView. It is null
     * before that, which isBottomSheetExpanded and collapseBottomSheet allow for.
     */
    BottomSheetBehavior sheetBehavior;
    @BindView(R.id.bottom_sheet)
    LinearLayout bottom_sheet;
    /**
     * Today's date for the bottom-sheet requests. onActivityCreated recomputes it and
     * formattedDate, so a recreated fragment asks for the current day.
     */
    Date today = Calendar.getInstance().getTime();
    /**
     * Formats today into formattedDate as yyyy-MM-dd.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Every bottom-sheet request sends this value.
     */
    String formattedDate = df.format(today);
    String fuelType = "Diesel";
    /**
     * Stays 0 until a tracker item is clicked; then it holds the device id read from that marker's
     * snippet. Zero means no device is chosen; the full-update callback skips the bottom-sheet
     * refresh while it is 0.
     */
    int device_id = 0;

    /**
     * Saves the context, registers for EventBus events and gets the shared session manager and a
     * Gson instance. Registration is checked first because onStart registers too, and EventBus
     * throws when a subscriber that is already registered registers again.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mSessionManager = SessionManager.getInstance(context);
        gson = new Gson();
    }

    /**
     * Unregisters only if still registered, because onStop may already have unregistered.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Creates the per-instance collections. markerSet is static, so assigning a new map here drops
     * any markers that an earlier instance recorded.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSessionManager = SessionManager.getInstance(mContext);
        expiredIdsList = new ArrayList<>();
        timeStampArray = new ArrayList<>();
        markerSet = new HashMap<>();
        speedArray = new ArrayList<>();
        playbackBuilder = new LatLngBounds.Builder();
        // getActivity is non-null here because onCreate runs after onAttach.
        mlocManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -2);
        reportStopsMarkerPojoArrayList = new ArrayList<>();

    }

    /**
     * Inflates the map layout and binds the annotated views. It then sets up the bottom sheet, the
     * status grid, the floating menus and the playback seek bar. Views used by every handler below
     * exist only after this runs.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.new_fragment_map, container, false);
        ButterKnife.bind(this, view);
        sheetBehavior = BottomSheetBehavior.from(bottom_sheet);
        // When the view is recreated after the fuel screen, the flag is consumed and the sheet
        // keeps its state. Otherwise the sheet starts hidden.
        if (fuel_click) {
            fuel_click = false;
        } else {
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        // Dragging the sheet resets the camera and the map padding through resetMarkerState. A
        // fully expanded sheet collapses both fab menus at once.
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int newState) {
                switch (newState) {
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
        // Five columns for the ten status cells give two rows. Nested scrolling is turned off for
        // the grid inside the sheet.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(5,
                StaggeredGridLayoutManager.VERTICAL);
        bottom_sheet_top_recycler.setLayoutManager(staggeredGridLayoutManager);
        bottom_sheet_top_recycler.setNestedScrollingEnabled(false);
        bottom_sheet_top_recycler.setItemAnimator(new DefaultItemAnimator());
        bottom_sheet_top_recycler.setAdapter(boltBottomSheetAdapter);
        // Trails start off, with empty point and polyline maps, whenever the view is created.
        isTrailing = false;
        trailingPolylineHashMap = new HashMap<>();
        trailingLatlngHashMap = new HashMap<>();
        setUpFloatingMenu();

        // Only the release of the thumb acts. The timer moves the bar with setProgress, which
        // calls onProgressChanged, and that method is empty, so replay progress does not feed back
        // into seeking.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                playbackIndex = seekBar.getProgress();
                // Index 0 is skipped on purpose, because the bearing below reads the point at
                // playbackIndex - 1. The upper bound keeps the index inside
                // mPlaybackPathCoordinates. speedArray and timeStampArray are read at the same
                // index, so they must hold at least as many entries as the path.
                if (playbackIndex > 0 && playbackIndex < mPlaybackPathCoordinates.size()) {
                    // A seek before any run has started, or after one ended, needs a marker to
                    // move.
                    if (playbackMarker == null)
                        addTrackerMarker(mPlaybackPathCoordinates.get(playbackIndex));
                    distanceTravelled = 0;
                    // sum the path length up to the selected point
                    for (int i = 0; i < playbackIndex; i++) {
                        // Each pass adds the segment ending at i, so i = 0 adds nothing. For
                        // example, playbackIndex = 3 adds segments 0-1 and 1-2, so the sum runs
                        // from the first point to point playbackIndex - 1.
                        if (i > 0) {
                            distanceTravelled += BoltCommonMethods.getDistanceBtwLatLng(mPlaybackPathCoordinates.get(i - 1), mPlaybackPathCoordinates.get(i));
                        }
                    }
                    // The tag holds the fix time of the selected point. The playback info-window
                    // adapter shows it as the time line, together with distanceTravelled.
                    playbackMarker.setTag(timeStampArray.get(playbackIndex));
                    playbackDate.setText(BoltCommonMethods.convertChinaTime(timeStampArray.get(playbackIndex), "yyyy-MM-dd HH:mm:ss", "MMM dd,yyyy"));
                    playbackTime.setText(BoltCommonMethods.convertChinaTime(timeStampArray.get(playbackIndex), "yyyy-MM-dd HH:mm:ss", "hh:mm a"));
                    playbackCurrentDistance.setText(new DecimalFormat("#.##").format(distanceTravelled) + " Km");
                    // Maps draws an open info window as a static image, so calling showInfoWindow
                    // again is what refreshes its time and distance.
                    if (playbackMarker.isInfoWindowShown())
                        playbackMarker.showInfoWindow();

                    // Bearing from the previous point to the selected one. playbackIndex is at
                    // least 1 here, so both points exist. A NaN result leaves the marker's
                    // orientation unchanged.
                    float bearing = BoltCommonMethods.getBearing(mPlaybackPathCoordinates.get(playbackIndex - 1), mPlaybackPathCoordinates.get(playbackIndex));
                    if (!Float.isNaN(bearing)) {
                        // Vehicles that rotate turn to face the direction of travel. The others
                        // keep an upright icon anchored at the bottom centre.
                        if (shouldRotate)
                            playbackMarker.setRotation(bearing);
                        else
                            playbackMarker.setAnchor(0.5f, 1f);
                    }

                    BoltCommonMethods.changePositionSmoothly(playbackMarker, mPlaybackPathCoordinates.get(playbackIndex));
                    // Centres on the selected point at the current zoom over 200 ms. The callbacks
                    // are empty.
                    CameraPosition.Builder cameraPosition = new CameraPosition.Builder().target(mPlaybackPathCoordinates.get(playbackIndex))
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
                    // Speeds are stored as text in km/h and shown truncated to a whole number, so
                    // 42.9 shows as 42.
                    speedText.setText(String.valueOf((int) Double.parseDouble(speedArray.get(playbackIndex))));
                    // Seeking pauses a running replay and shows the play icon. Pressing play
                    // resumes from the new index, because each tick reads playbackIndex.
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

    /**
     * Prepares what the map callback needs: the progress dialog, an empty path list, today's date
     * for requests and the marker bitmaps. Only then does it ask the map fragment for the map.
     * onMapReady draws markers with these bitmaps, so readyMarkerBitmaps must run before
     * getMapAsync.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tints the indeterminate loading spinner white.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        pd = new ProgressDialog(mContext);
        latLngArray = new ArrayList<>();
        today = Calendar.getInstance().getTime();
        formattedDate = df.format(today);
        readyMarkerBitmaps();
        // The map lives in a child fragment with id map1. If that fragment is missing, nothing is
        // requested and mMap stays null.
        SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map1);
        if (supportMapFragment != null)
            supportMapFragment.getMapAsync(this);
    }

    /**
     * Opens the fuel screen for the device shown in the sheet, passing that device's total
     * distance from the stored tracker. fuel_click keeps the sheet from being hidden when the user
     * returns.
     */
    @OnClick(R.id.layout_fuel_litres)
    public void layoutFuelClick() {
        fuel_click = true;
        Intent fuelActivity = new Intent(mContext, BoltFuelActivity.class);
        fuelActivity.putExtra("deviceId", device_id);
        fuelActivity.putExtra("totalDistance", RealmManager.getInstance().getTrackerByDeviceId(device_id).getTotalDistance());
        startActivity(fuelActivity);
    }

    /**
     * Same as layoutFuelClick, for the label next to the fuel value.
     */
    @OnClick(R.id.layoutFuelLabel)
    public void layoutFuelLabelClick() {
        fuel_click = true;
        Intent intent = new Intent(mContext, BoltFuelActivity.class);
        intent.putExtra("deviceId",device_id);
        // The distance is the sheet's device's (device_id), not the last marker update's pojo.
        intent.putExtra("totalDistance",RealmManager.getInstance().getTrackerByDeviceId(device_id).getTotalDistance());
        startActivity(intent);
    }

    /**
     * Close button of the fetching overlay; hides it at once.
     */
    @OnClick(R.id.btnFetchingDetailsListClose)
    public void onClickFetchingDetails() {
        setLoaderVisibility(false);
    }

    /**
     * Reports a missing connection with an InternetStatus event, then asks SocketConnection to
     * connect anyway and hides the disconnection banner. The banner comes back if a
     * SocketToTracker event with update type 0 arrives while fewer than 100 devices are tracked.
     */
    @OnClick(R.id.connectMainMap)
    public void connectSocketAgain(View view) {
        if (!mSessionManager.isInternetAvailable()) {
            EventBus.getDefault().post(new InternetStatus(false, "Internet Not Available!"));
        }
        //To connect sockets
        SocketConnection.getInstance().connectSocket(mSessionManager);
        setSocketTextVisibility(false);
    }

    /**
     * Stops event delivery while the fragment is stopped, closes the shared progress dialog and
     * clears the session's ready flag. A running replay is paused and shows the play icon. onStart
     * registers again and resumes the replay if playback is still visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        mSessionManager.setReadyStatus(false);
        if (timer != null && !timer.isPaused()) {
            pauseReplay.setImageResource(R.drawable.ic_play_button);
            timer.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs once the map exists. It resets path state, clears any path line and the bounds, closes
     * the loading dialog, and calls setUpMapIfNeeded, which can now draw markers because mMap is
     * set. It then sets up the my-location layer, traffic, style and the tap and camera listeners.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        isShowPath = false;
        isShowPathDaily = false;
        latLngArray = new ArrayList<>();
        clearPolyLine();
        builder = new LatLngBounds.Builder();
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        setUpMapIfNeeded();

        mMap.getUiSettings().setMyLocationButtonEnabled(true);

        mMap.setOnMyLocationButtonClickListener(this);
        // With neither location permission, API 23 and later ask for the fine permission with
        // request code 201, and the my-location layer stays off. With either permission the layer
        // is enabled.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= 23) {
                ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 201);
            }
        } else {
            mMap.setMyLocationEnabled(true);
        }
        // Makes the traffic fab's tag and icon match the map's traffic state, because its click
        // handler flips the tag rather than reading the map.
        if (mMap.isTrafficEnabled()) {
            fabTraffic.setTag("trafficOn");
            fabTraffic.setImageResource(R.drawable.ic_new_traffic_on);
            mMap.setTrafficEnabled(true);
        } else {
            fabTraffic.setTag("trafficOff");
            fabTraffic.setImageResource(R.drawable.ic_new_traffic_off);
            mMap.setTrafficEnabled(false);
        }
        // Applies the custom map style from the raw resource style_json.
        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(mContext, R.raw.style_json));
        mMap.setOnMarkerClickListener(this);
        mMap.setOnMapClickListener(this);
        // Camera moves started by the code report a reason other than a gesture, so only the
        // user's own drags and zooms stop the automatic following.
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

    /**
     * Handles the answer to the location settings dialog. On OK, with a location permission, the
     * camera moves to the passive provider's last known fix at zoom 16, and stays put when there
     * is none. On cancel googleApiClient is cleared, so checkGPSenabled builds a new client and
     * asks again on the next press.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOCATION) {
            switch (resultCode) {
                case Activity.RESULT_OK: {
                    if (((ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))
                    {
                        return;
                    }
                    if (mlocManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER) != null) {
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
                    googleApiClient = null;
                    break;

                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Re-registers for events, closes both fab menus and turns camera following back on. If
     * playback is still visible, a paused replay resumes. Otherwise any timer is cancelled, the
     * playback panel is hidden, the range and time window are reset, and a shown ignition or daily
     * path is reloaded without a dialog. The trail maps then start empty.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        if (menuMultipleActionSingleVehicle.isExpanded()) {
            menuMultipleActionSingleVehicle.collapseImmediately();
        }
        if (menuMultipleActionMultipleVehicle.isExpanded()) {
            menuMultipleActionMultipleVehicle.collapseImmediately();
        }
        fitBounds = true;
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
            // With several stored trackers, a path is reloaded only when exactly one is selected.
            // With a single stored tracker the selection is not checked. A reload also needs
            // internet and a non-empty latLngArray, that is, a path that was drawn before.
            if(RealmManager.getInstance().getAllData().size()>1) {
                if (mSessionManager.isInternetAvailable()) {
                    if (mSessionManager.getSelectedDeviceIdList().size() == 1) {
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
        trailingPolylineHashMap = new HashMap<>();
        trailingLatlngHashMap = new HashMap<>();
    }

    /**
     * Outside playback, an expanded sheet is hidden on return unless the fuel flag is pending, and
     * the camera is reset. resetMarkerState reads stored trackers, so it runs only when there are
     * some.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!BoltMainActivity.isPlaybackVisible) {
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

    /**
     * Steps the replay speed on each tap and updates its label. The timer reads forwardSpeed on
     * every tick, so the change applies from the next tick without restarting anything.
     */
    @OnClick(R.id.multiple_actionsMainMapPlayBack)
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

    /**
     * The replay button. Before a run has started, a loaded route starts a replay from
     * playbackIndex and redraws the route, while an empty route opens the date dialog through
     * startPlayback. During a run it pauses or resumes the timer and swaps the icon to match.
     */
    @OnClick(R.id.lay_path_replay)
    public void onClickPlayReport() {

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

    /**
     * Takes the first and last day of the selected range. The MMMM dd,yyyy forms go into dateFrom
     * and dateTo, which only mark that a range exists. The yyyy-MM-dd forms are saved in
     * SessionManager for getPlaybackPath. A one-day range gives the same day at both ends.
     */
    @Override
    public void onRangeSelected(@NonNull MaterialCalendarView widget, @NonNull List<CalendarDay> dates) {
        dateFrom = BoltCommonMethods.convertDate(dates.get(0).getDate().getTime(), "MMMM dd,yyyy", false);
        mSessionManager.saveSelectedDateFrom( BoltCommonMethods.convertDate(dates.get(0).getDate().getTime(), "yyyy-MM-dd", false));
        dateTo = BoltCommonMethods.convertDate(dates.get(dates.size() - 1).getDate().getTime(), "MMMM dd,yyyy", false);
        mSessionManager.saveSelectedDateTo( BoltCommonMethods.convertDate(dates.get(dates.size() - 1).getDate().getTime(), "yyyy-MM-dd", false));
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    /**
     * Returns true so the map skips its own move to the user's location. checkGPSenabled moves the
     * camera itself or asks for location to be turned on.
     */
    @Override
    public boolean onMyLocationButtonClick() {
        checkGPSenabled();
        return true;
    }

    /**
     * Handles a tap on a live marker: it opens and fills the bottom sheet for that device, moves
     * the camera, and decides whether the map's default tap action also runs. builder must already
     * hold at least one point, because build is called first.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        LatLngBounds bounds = builder.build();
        // With labels visible the name is already drawn on the icon, so the info window opens only
        // when labels are hidden.
        if (!mSessionManager.isMarkerLabelVisible()) {
            marker.showInfoWindow();
        }
        // Geofence centre markers and untitled markers do not open the sheet. Other markers carry
        // InfoWindowPojo JSON in their snippet, written when the marker was added or updated, and
        // the device id comes from there.
        if (marker.getTitle() != null && !marker.getTitle().equals(getString(R.string.text_geofence_center))) {
            pojo = new Gson().fromJson(marker.getSnippet(), InfoWindowPojo.class);
            device_id=pojo.getDeviceId();
            // Loaded for the tapped marker's device, so an earlier tap's tracker is not reused.
            trackerData = RealmManager.getInstance().getTrackerByDeviceId(device_id);
            // The sheet opens at once, with the speed and idle fields blank until the request
            // below and updateBottomSheet fill them.
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            bottom_sheet_avg_speed.setText("");
            bottom_sheet_max_speed.setText("");
            bottom_sheet_idle_time.setText("");

            // Tapping the label or either value toggles between average and max speed. The label
            // text decides which value is shown next. The listeners are set again on every tap,
            // each time replacing the previous ones.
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
            // Fetches today's average and max speed for the device without authentication. Both
            // are converted from knots, and the max arrives as text and is parsed first. The
            // pattern ##.# kmph rounds to one decimal with a literal suffix, so 18.52 shows as
            // 18.5 kmph. A non-200 code shows 0 kmph; a failure does so only if the sheet is still
            // open.
            RetrofitGenerator.createWithoutAuthentication(RequestInterface.class).getBottomSheetItems(String.valueOf(pojo.getDeviceId()), formattedDate).enqueue(new Callback<ResponseModel<BoltBottomSheetPojo>>() {
                @Override
                public void onResponse(Call<ResponseModel<BoltBottomSheetPojo>> call, Response<ResponseModel<BoltBottomSheetPojo>> response) {
                    if (response.code() == 200) {
                        bottom_sheet_avg_speed.setText(new DecimalFormat("##.# kmph").format(BoltCommonMethods.convertKnotsToKmph(response.body().getData().getAverageSpeed().doubleValue())));
                        bottom_sheet_max_speed.setText(new DecimalFormat("##.# kmph").format(BoltCommonMethods.convertKnotsToKmph(Double.parseDouble(response.body().getData().getMaxSpeed()))));
                    } else {
                        bottom_sheet_avg_speed.setText("0 kmph");
                        bottom_sheet_max_speed.setText("0 kmph");
                    }
                }

                @Override
                public void onFailure(Call<ResponseModel<BoltBottomSheetPojo>> call, Throwable t) {
                    if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        bottom_sheet_avg_speed.setText("0 kmph");
                        bottom_sheet_max_speed.setText("0 kmph");
                    }
                }
            });
            // Fills the rest of the sheet from the stored tracker, then pads the bottom of the map
            // by the sheet's height so map content stays above the sheet.
            updateBottomSheet();
            mMap.setPadding(0, 0, 0, bottom_sheet.getHeight());
        }
        // Moves the camera when pojo is set. With other than one device selected, the view fits
        // all markers into the full screen width and 85% of its height, with padding of 12% of the
        // width. With one device it zooms to 16 on that tracker.
        if (pojo != null) {
            CameraUpdate cu;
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
                // trackerData was just loaded for tracker markers; this fallback covers taps that
                // skipped that block.
                if (trackerData == null) {
                    trackerData = RealmManager.getInstance().getTrackerByDeviceId(device_id);
                }
                LatLng markerLatLng = new LatLng(trackerData.getLatitude(), trackerData.getLongitude());
                CameraPosition.Builder cameraPosition = new CameraPosition.Builder().target(markerLatLng).zoom(16);
                // The camera turns to the vehicle's course only when labels are hidden and the
                // type is not 3, 5, 6 or 8, which the icon pickers mark as personal, train,
                // e-rickshaw and tanker. Marker rotation follows the same rule throughout.
                if (!mSessionManager.isMarkerLabelVisible()) {
                    if (trackerData.getVehicleType() != 3 && trackerData.getVehicleType() != 5 && trackerData.getVehicleType() != 6 && trackerData.getVehicleType() != 8) {
                        cameraPosition.bearing(trackerData.getCourse());
                    }
                }
                cu = CameraUpdateFactory.newCameraPosition(cameraPosition.build());
            }
            mMap.animateCamera(cu);
        }
        // Returning false lets the map run its default tap action, which centres on the marker and
        // opens its info window. With clustering on and several devices selected, the cluster
        // manager decides instead.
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

    /**
     * A tap on empty map resets the camera if the sheet is open. It then hides the sheet, unless
     * the fuel flag is pending, in which case it consumes the flag.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            resetMarkerState();
        }
        if (fuel_click) {
            fuel_click = false;
        } else {
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * Creates the fab buttons in code, puts six in the single-vehicle menu and three in the
     * multi-vehicle menu, and wires their clicks. Every button starts GONE and is shown only while
     * its menu is expanded, so a collapsed menu shows only its main button.
     */
    private void setUpFloatingMenu(){
        fabTraffic = new FloatingActionButton(mContext);
        fabTraffic.setTag("trafficOff");
        fabTraffic.setTitle(getString(R.string.text_traffic));
        fabTraffic.setSize(FloatingActionButton.SIZE_MINI);
        fabTraffic.setImageResource(R.drawable.ic_new_traffic_off);

        fabIgnitionPath = new FloatingActionButton(mContext);
        fabIgnitionPath.setTitle(getString(R.string.text_ignition_path));
        fabIgnitionPath.setSize(FloatingActionButton.SIZE_MINI);
        fabIgnitionPath.setImageResource(R.drawable.ic__hidepath);

        fabDailyPath = new FloatingActionButton(mContext);
        fabDailyPath.setTitle(getString(R.string.text_daily_path));
        fabDailyPath.setSize(FloatingActionButton.SIZE_MINI);
        fabDailyPath.setImageResource(R.drawable.ic_daily_hidepath);

        fabSatelliteMap = new FloatingActionButton(mContext);
        fabSatelliteMap.setTitle(getString(R.string.text_satellite_map));
        fabSatelliteMap.setSize(FloatingActionButton.SIZE_MINI);
        fabSatelliteMap.setImageResource(R.drawable.ic_map_satellite);

        fabTrailing = new FloatingActionButton(mContext);
        fabTrailing.setTitle(getString(R.string.text_show_trail));
        fabTrailing.setSize(FloatingActionButton.SIZE_MINI);
        fabTrailing.setImageResource(R.drawable.ic_trailing_off);

        fabPlayback = new FloatingActionButton(mContext);
        fabPlayback.setTitle(getString(R.string.text_playback));
        fabPlayback.setSize(FloatingActionButton.SIZE_MINI);
        fabPlayback.setImageResource(R.drawable.ic_playback);

        fabTrafficMultiple = new FloatingActionButton(mContext);
        fabTrafficMultiple.setTag("trafficOff");
        fabTrafficMultiple.setTitle(getString(R.string.text_traffic));
        fabTrafficMultiple.setSize(FloatingActionButton.SIZE_MINI);
        fabTrafficMultiple.setImageResource(R.drawable.ic_new_traffic_off);

        fabSatelliteMapMultiple = new FloatingActionButton(mContext);
        fabSatelliteMapMultiple.setTitle(getString(R.string.text_satellite_map));
        fabSatelliteMapMultiple.setSize(FloatingActionButton.SIZE_MINI);
        fabSatelliteMapMultiple.setImageResource(R.drawable.ic_map_satellite);

        fabTrailingMultiple = new FloatingActionButton(mContext);
        fabTrailingMultiple.setTitle(getString(R.string.text_show_trail));
        fabTrailingMultiple.setSize(FloatingActionButton.SIZE_MINI);
        fabTrailingMultiple.setImageResource(R.drawable.ic_trailing_off);

        // One stored tracker, or a non-empty selection, shows the single-vehicle menu here. No
        // selection shows the multi-vehicle menu. setUpMapIfNeeded sets the menus again once the
        // map is ready.
        if(RealmManager.getInstance().getAllData().size() == 1) {
            menuMultipleActionMultipleVehicle.setVisibility(View.GONE);
            menuMultipleActionSingleVehicle.setVisibility(View.VISIBLE);
        } else {
            if (mSessionManager.getSelectedDeviceIdList().size() == 0) {
                menuMultipleActionMultipleVehicle.setVisibility(View.VISIBLE);
                menuMultipleActionSingleVehicle.setVisibility(View.GONE);
            } else {
                menuMultipleActionMultipleVehicle.setVisibility(View.GONE);
                menuMultipleActionSingleVehicle.setVisibility(View.VISIBLE);
            }
        }

        // Single Vehicle
        menuMultipleActionSingleVehicle.addButton(fabTraffic);
        menuMultipleActionSingleVehicle.addButton(fabIgnitionPath);
        menuMultipleActionSingleVehicle.addButton(fabDailyPath);
        menuMultipleActionSingleVehicle.addButton(fabSatelliteMap);
        menuMultipleActionSingleVehicle.addButton(fabTrailing);
        menuMultipleActionSingleVehicle.addButton(fabPlayback);

        // Multiple Vehicle
        menuMultipleActionMultipleVehicle.addButton(fabTrafficMultiple);
        menuMultipleActionMultipleVehicle.addButton(fabSatelliteMapMultiple);
        menuMultipleActionMultipleVehicle.addButton(fabTrailingMultiple);

        if (fabTraffic != null)
            fabTraffic.setVisibility(View.GONE);

        if (fabIgnitionPath != null)
            fabIgnitionPath.setVisibility(View.GONE);

        if (fabDailyPath != null)
            fabDailyPath.setVisibility(View.GONE);

        if (fabSatelliteMap != null)
            fabSatelliteMap.setVisibility(View.GONE);

        if (fabTrailing != null)
            fabTrailing.setVisibility(View.GONE);

        if (fabPlayback != null)
            fabPlayback.setVisibility(View.GONE);

        if (fabTrafficMultiple != null)
            fabTrafficMultiple.setVisibility(View.GONE);

        if (fabSatelliteMapMultiple != null)
            fabSatelliteMapMultiple.setVisibility(View.GONE);

        if (fabTrailingMultiple != null)
            fabTrailingMultiple.setVisibility(View.GONE);

        menuMultipleActionSingleVehicle.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                if (fabTraffic != null && fabTraffic.getVisibility() != View.VISIBLE)
                    fabTraffic.setVisibility(View.VISIBLE);

                if (fabIgnitionPath != null && fabIgnitionPath.getVisibility() != View.VISIBLE)
                    fabIgnitionPath.setVisibility(View.VISIBLE);

                if (fabDailyPath != null && fabDailyPath.getVisibility() != View.VISIBLE)
                    fabDailyPath.setVisibility(View.VISIBLE);

                if (fabSatelliteMap != null && fabSatelliteMap.getVisibility() != View.VISIBLE)
                    fabSatelliteMap.setVisibility(View.VISIBLE);

                if (fabTrailing != null && fabTrailing.getVisibility() != View.VISIBLE)
                    fabTrailing.setVisibility(View.VISIBLE);

                if (fabPlayback != null && fabPlayback.getVisibility() != View.VISIBLE)
                    fabPlayback.setVisibility(View.VISIBLE);

                // On expand, the traffic icon is synced with the map, because the other menu's
                // traffic button may have changed the layer.
                if (mMap != null && mMap.isTrafficEnabled()){
                    fabTraffic.setTag("trafficOn");
                    fabTraffic.setImageResource(R.drawable.ic_new_traffic_on);
                } else {
                    fabTraffic.setTag("trafficOff");
                    fabTraffic.setImageResource(R.drawable.ic_new_traffic_off);
                }
            }

            @Override
            public void onMenuCollapsed() {
                if (fabTraffic != null)
                    fabTraffic.setVisibility(View.GONE);

                if (fabIgnitionPath != null)
                    fabIgnitionPath.setVisibility(View.GONE);

                if (fabDailyPath != null)
                    fabDailyPath.setVisibility(View.GONE);

                if (fabSatelliteMap != null)
                    fabSatelliteMap.setVisibility(View.GONE);

                if (fabTrailing != null)
                    fabTrailing.setVisibility(View.GONE);

                if (fabPlayback != null)
                    fabPlayback.setVisibility(View.GONE);
            }
        });

        menuMultipleActionMultipleVehicle.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                if (fabTrafficMultiple != null && fabTrafficMultiple.getVisibility() != View.VISIBLE)
                    fabTrafficMultiple.setVisibility(View.VISIBLE);

                if (fabSatelliteMapMultiple != null && fabSatelliteMapMultiple.getVisibility() != View.VISIBLE)
                    fabSatelliteMapMultiple.setVisibility(View.VISIBLE);

                if (fabTrailingMultiple != null && fabTrailingMultiple.getVisibility() != View.VISIBLE)
                    fabTrailingMultiple.setVisibility(View.VISIBLE);

                if (mMap != null && mMap.isTrafficEnabled()){
                    fabTrafficMultiple.setTag("trafficOn");
                    fabTrafficMultiple.setImageResource(R.drawable.ic_new_traffic_on);
                } else {
                    fabTrafficMultiple.setTag("trafficOff");
                    fabTrafficMultiple.setImageResource(R.drawable.ic_new_traffic_off);
                }
            }

            @Override
            public void onMenuCollapsed() {
                if (fabTrafficMultiple != null)
                    fabTrafficMultiple.setVisibility(View.GONE);

                if (fabSatelliteMapMultiple != null)
                    fabSatelliteMapMultiple.setVisibility(View.GONE);

                if (fabTrailingMultiple != null)
                    fabTrailingMultiple.setVisibility(View.GONE);
            }
        });

        // Toggles the traffic layer, using the tag rather than the map to tell the current state.
        // The visible menu is collapsed first.
        fabTraffic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mMap == null)
                    return;

                if (menuMultipleActionSingleVehicle.getVisibility() == View.VISIBLE)
                    menuMultipleActionSingleVehicle.collapse();
                else if (menuMultipleActionMultipleVehicle.getVisibility() == View.VISIBLE)
                    menuMultipleActionMultipleVehicle.collapse();

                if (fabTraffic.getTag().equals("trafficOff")) {
                    fabTraffic.setTag("trafficOn");
                    fabTraffic.setImageResource(R.drawable.ic_new_traffic_on);
                    mMap.setTrafficEnabled(true);
                } else {
                    fabTraffic.setTag("trafficOff");
                    fabTraffic.setImageResource(R.drawable.ic_new_traffic_off);
                    mMap.setTrafficEnabled(false);
                }
            }
        });

        // The button title decides the action: the playback title opens the date dialog through
        // startPlayback, and any other title leaves playback.
        fabPlayback.setOnClickListener(view -> {
            if (mMap == null)
                return;
            if (fabPlayback.getTitle().equals(getString(R.string.text_playback))){
                startPlayback();
            } else
                stopPlayback();
        });

        // Shows or hides the ignition path. Trails are cleared first, and a daily path is turned
        // off, so only one line is drawn. Turning the ignition path on fetches it through
        // showPath, which undoes the flag when offline.
        fabIgnitionPath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mMap == null)
                    return;

                clearTrailingPolyLine();
                menuMultipleActionSingleVehicle.collapse();
                if (isShowPathDaily) {
                    isShowPathDaily = false;
                    clearPolyLine();
                    fabDailyPath.setImageResource(R.drawable.ic_daily_hidepath);
                }

                if (isShowPath) {
                    isShowPath = false;
                    clearPolyLine();
                    fabIgnitionPath.setImageResource(R.drawable.ic__hidepath);
                } else {
                    isShowPath = true;
                    fabIgnitionPath.setImageResource(R.drawable.ic__showpath);
                    showPath();
                }
            }
        });

        // Mirror of the ignition path handler for the daily path, fetched through showPathDaily.
        // The ignition path is turned off first.
        fabDailyPath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mMap == null)
                    return;

                clearTrailingPolyLine();
                menuMultipleActionSingleVehicle.collapse();
                if (isShowPath) {
                    isShowPath = false;
                    clearPolyLine();
                    fabIgnitionPath.setImageResource(R.drawable.ic__hidepath);
                }

                if (isShowPathDaily) {
                    isShowPathDaily = false;
                    clearPolyLine();
                    fabDailyPath.setImageResource(R.drawable.ic_daily_hidepath);
                } else {
                    isShowPathDaily = true;
                    fabDailyPath.setImageResource(R.drawable.ic_daily_showpath);
                    showPathDaily();
                }
            }
        });

        // Switches between hybrid and normal map types. The title and icon name the type that the
        // next tap switches to.
        fabSatelliteMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mMap == null)
                    return;

                if (menuMultipleActionSingleVehicle.getVisibility() == View.VISIBLE)
                    menuMultipleActionSingleVehicle.collapse();
                else if (menuMultipleActionMultipleVehicle.getVisibility() == View.VISIBLE)
                    menuMultipleActionMultipleVehicle.collapse();

                if (mMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    fabSatelliteMap.setTitle(getString(R.string.text_satellite_map));
                    fabSatelliteMap.setImageResource(R.drawable.ic_map_satellite);
                } else {
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    fabSatelliteMap.setTitle(getString(R.string.text_normal_map));
                    fabSatelliteMap.setImageResource(R.drawable.ic_map_normal);
                }
            }
        });

        // Turns trails on or off in the single-vehicle menu. While a path is shown, trails are
        // refused with a toast. Turning them on only sets the flag and the button look; points are
        // collected later from position updates in updateParticularMarker. Turning them off
        // removes the drawn trails through clearTrailingPolyLine.
        fabTrailing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isShowPath){
                    Toast.makeText(mContext, getString(R.string.toast_trailing_enabled_in_ignition_path), Toast.LENGTH_SHORT).show();
                    return;
                } else if (isShowPathDaily){
                    Toast.makeText(mContext, getString(R.string.toast_trailing_enabled_in_daily_path), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (mMap == null)
                    return;

                if (menuMultipleActionSingleVehicle.getVisibility() == View.VISIBLE)
                    menuMultipleActionSingleVehicle.collapse();
                else if (menuMultipleActionMultipleVehicle.getVisibility() == View.VISIBLE)
                    menuMultipleActionMultipleVehicle.collapse();

                if (isTrailing)
                    clearTrailingPolyLine();
                else {
                    isTrailing = true;
                    fabTrailing.setTitle(getString(R.string.text_hide_trail));
                    fabTrailing.setImageResource(R.drawable.ic_trailing_on);
                }
            }
        });

        // Traffic toggle for the multi-vehicle menu, with its own tag state.
        fabTrafficMultiple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mMap == null)
                    return;

                menuMultipleActionMultipleVehicle.collapse();

                if (fabTrafficMultiple.getTag().equals("trafficOff")) {
                    fabTrafficMultiple.setTag("trafficOn");
                    fabTrafficMultiple.setImageResource(R.drawable.ic_new_traffic_on);
                    mMap.setTrafficEnabled(true);
                } else {
                    fabTrafficMultiple.setTag("trafficOff");
                    fabTrafficMultiple.setImageResource(R.drawable.ic_new_traffic_off);
                    mMap.setTrafficEnabled(false);
                }
            }
        });

        // Map type toggle for the multi-vehicle menu, with its own title and icon.
        fabSatelliteMapMultiple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mMap == null)
                    return;

                menuMultipleActionMultipleVehicle.collapse();

                if (mMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    fabSatelliteMapMultiple.setTitle(getString(R.string.text_satellite_map));
                    fabSatelliteMapMultiple.setImageResource(R.drawable.ic_map_satellite);
                } else {
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    fabSatelliteMapMultiple.setTitle(getString(R.string.text_normal_map));
                    fabSatelliteMapMultiple.setImageResource(R.drawable.ic_map_normal);
                }
            }
        });

        // Multi-vehicle trail toggle. It follows the same rules as fabTrailing but resets
        // fabTrailingMultiple through clearTrailingPolyLineMultiple.
        fabTrailingMultiple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isShowPath){
                    Toast.makeText(mContext, getString(R.string.toast_trailing_enabled_in_ignition_path), Toast.LENGTH_SHORT).show();
                    return;
                } else if (isShowPathDaily){
                    Toast.makeText(mContext, getString(R.string.toast_trailing_enabled_in_daily_path), Toast.LENGTH_SHORT).show(); return;
                }

                if (mMap == null)
                    return;

                menuMultipleActionMultipleVehicle.collapse();

                if (isTrailing)
                    clearTrailingPolyLineMultiple();
                else {
                    isTrailing = true;
                    fabTrailingMultiple.setTitle(getString(R.string.text_hide_trail));
                    fabTrailingMultiple.setImageResource(R.drawable.ic_trailing_on);
                }
            }
        });
    }

    /**
     * Shows the playback dialog: a range calendar from two months back to now, and start and end
     * time pickers. Confirm needs a range chosen through onRangeSelected; it then closes the
     * dialog and requests the route with getPlaybackPath.
     */
    private void showDateSelectionDialog() {
        dialog = new Dialog(mContext);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // requestWindowFeature must come before setContentView, or the framework throws when the
        // feature is requested.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_date);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();

        MaterialCalendarView materialCalendarView = dialog.findViewById(R.id.calendarView);

        final TimePicker playbackTimePickerStart = dialog.findViewById(R.id.timePicker_playbackStart);
        final TimePicker playbackTimePickerEnd = dialog.findViewById(R.id.timePicker_playbackEnd);

        playbackTimePickerStart.setIs24HourView(true);
        playbackTimePickerEnd.setIs24HourView(true);

        BoltCommonMethods.setTimePickerTextColor(playbackTimePickerStart, getResources().getColor(R.color.black));
        BoltCommonMethods.setTimePickerTextColor(playbackTimePickerEnd, getResources().getColor(R.color.black));

        // TimePicker.setHour and setMinute exist only from API 23. On older versions the pickers
        // keep their own initial time, while startTime and endTime keep their defaults until a
        // picker reports a change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            playbackTimePickerStart.setHour(00);
            playbackTimePickerStart.setMinute(00);

            playbackTimePickerEnd.setHour(23);
            playbackTimePickerEnd.setMinute(59);
        }

        // Zero-pads hour and minute into HH:mm, so 7 and 5 become 07:05. getPlaybackPath appends
        // the seconds later.
        playbackTimePickerStart.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                String minString, hourString;

                if (minute < 10)
                    minString = "0" + minute;
                else
                    minString = String.valueOf(minute);

                if (hourOfDay < 10)
                    hourString = "0" + hourOfDay;
                else
                    hourString = String.valueOf(hourOfDay);

                startTime = hourString + ":" + minString;
            }
        });

        // Same formatting for the end time, written to endTime.
        playbackTimePickerEnd.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                String minString, hourString;

                if (minute < 10)
                    minString = "0" + minute;
                else
                    minString = String.valueOf(minute);

                if (hourOfDay < 10)
                    hourString = "0" + hourOfDay;
                else
                    hourString = String.valueOf(hourOfDay);

                endTime = hourString + ":" + minString;
            }
        });

        RadioGroup rgCalendarType = dialog.findViewById(R.id.radioGroup_calendarType);
        rgCalendarType.setVisibility(View.GONE);

        View tvConfirmDate = dialog.findViewById(R.id.text_confirmDate);

        // Confirm is refused until both range ends are set. The time window sent is whatever the
        // pickers last reported, or the defaults.
        tvConfirmDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dateFrom.equals("") || dateTo.equals(""))
                    Toast.makeText(mContext, "Please select date.", Toast.LENGTH_SHORT).show();
                else {
                    dialog.dismiss();

                    getPlaybackPath();
                }
            }
        });

        // Limits selection to the period from two months before the fragment was created up to the
        // moment the dialog opens.
        materialCalendarView.state().edit()
                .setMinimumDate(calendar.getTime())
                .setMaximumDate(Calendar.getInstance().getTime())
                .commit();

        materialCalendarView.setSelectionColor(getResources().getColor(R.color.lightGreen));
        materialCalendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE);
        materialCalendarView.addDecorator(new OneDayDecorator());
        materialCalendarView.setOnRangeSelectedListener(this);
    }

    /**
     * Requests the route of the first selected device between the stored dates and the chosen
     * times, showing the shared progress dialog meanwhile. Any path line is cleared first.
     */
    private void getPlaybackPath() {
        clearPolyLine();

        if (pd == null)
            pd = new ProgressDialog(mContext);

        pd.setMessage(getString(R.string.progress_please_wait_));
        if (!pd.isShowing())
            pd.show();

        // These locals hide the display fields of the same name and hold the yyyy-MM-dd values
        // saved by onRangeSelected.
        String dateFrom = mSessionManager.getSelectedDateFrom();
        String dateTo = mSessionManager.getSelectedDateTo();

        String dateTimeFrom;
        String dateTimeTo;

        // Both branches give the same text for the defaults: the start 00:00 becomes <day>
        // 00:00:00 either way. A chosen start of 07:05 becomes <day> 07:05:00.
        if (startTime.equals("00:00")) {
            dateTimeFrom = dateFrom + " 00:00:00";
        } else {
            dateTimeFrom = dateFrom + " " + startTime + ":00";
        }

        if (endTime.equals("23:59")) {
            dateTimeTo = dateTo + " 23:59:00";
        } else {
            dateTimeTo = dateTo + " " + endTime + ":00";
        }

        // Both ends are converted with convertDateISTToUTC, keeping the yyyy-MM-dd HH:mm:ss form,
        // before they are sent.
        String fromUTC = BoltCommonMethods.convertDateISTToUTC(dateTimeFrom, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss");

        String toUTC = BoltCommonMethods.convertDateISTToUTC(dateTimeTo, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss");

        RetrofitGenerator.createWithAuthenticationForTrack(RequestInterface.class, mSessionManager.getUsername(), mSessionManager.getPassword())
                .getPlaybackPath(
                        mSessionManager.getSelectedDeviceIdList().get(0),
                        fromUTC,
                        toUTC,
                        "1"
                ).enqueue(new Callback<ResponseModel<List<BoltReportPathPojo>>>() {
            @Override
            public void onResponse(Call<ResponseModel<List<BoltReportPathPojo>>> call, Response<ResponseModel<List<BoltReportPathPojo>>> response) {
                // isPlaybackVisible is set before the UI is built, so socket updates and onStart
                // treat the screen as playback from then on. A 204 means no route in the range.
                // Other codes and failures close the dialog and leave playback off.
                if (response.code() == 200) {
                    BoltMainActivity.isPlaybackVisible = true;

                    updateUiForPlayback(response.body().getData());
                } else if (response.code() == 204) {
                    if (pd.isShowing())
                        pd.dismiss();

                    BoltMainActivity.isPlaybackVisible = false;
                    Toast.makeText(mContext, getString(R.string.toast_path_not_available), Toast.LENGTH_SHORT).show();
                } else {
                    if (pd.isShowing())
                        pd.dismiss();

                    BoltMainActivity.isPlaybackVisible = false;
                    Toast.makeText(mContext, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseModel<List<BoltReportPathPojo>>> call, Throwable t) {
                if (pd.isShowing())
                    pd.dismiss();

                BoltMainActivity.isPlaybackVisible = false;
                Toast.makeText(mContext, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the ignition path with a progress dialog. Offline, it shows a toast and sets the
     * flag and icon back off.
     */
    private void showPath() {
        if (mSessionManager.isInternetAvailable()) {
            getPathForDevice(true);
        } else {
            Toast.makeText(mContext, getString(R.string.toast_please_check_internet_conn), Toast.LENGTH_SHORT).show();

            isShowPath = false;
            fabIgnitionPath.setImageResource(R.drawable.ic__hidepath);
        }
    }

    /**
     * Daily counterpart of showPath.
     */
    private void showPathDaily() {
        if (mSessionManager.isInternetAvailable()) {
            getPathForDeviceDaily(true);
        } else {
            Toast.makeText(mContext, getString(R.string.toast_please_check_internet_conn), Toast.LENGTH_SHORT).show();

            isShowPathDaily = false;
            fabDailyPath.setImageResource(R.drawable.ic_daily_hidepath);
        }
    }

    /**
     * Removes the path line and empties its points. Trails and the playback line are left alone.
     */
    private void clearPolyLine() {
        if (mPolyline != null) {
            mPolyline.remove();
            mPolyline = null;
        }

        if (latLngArray.size() > 0) {
            latLngArray.clear();
        }
    }

    /**
     * Turns trails off from the single-vehicle button and removes the drawn trail lines. With one
     * device selected only its line is removed; otherwise one line per stored tracker. The maps
     * are then replaced with empty ones, which drops the point lists too.
     */
    private void clearTrailingPolyLine() {
        isTrailing = false;
        fabTrailing.setTitle(getString(R.string.text_show_trail));
        fabTrailing.setImageResource(R.drawable.ic_trailing_off);

        if (trailingPolylineHashMap.size() > 0) {
            if (mSessionManager.getSelectedDeviceIdList().size() == 1) {
                if (trailingPolylineHashMap.containsKey(mSessionManager.getSelectedDeviceIdList().get(0))) {
                    Polyline trailPolyline = trailingPolylineHashMap.get(mSessionManager.getSelectedDeviceIdList().get(0));

                    if (trailPolyline != null)
                        trailPolyline.remove();
                }
            } else {
                for (TrackerData data : RealmManager.getInstance().getAllData()) {
                    if (trailingPolylineHashMap.containsKey(data.getDeviceid())) {
                        Polyline trailPolyline = trailingPolylineHashMap.get(data.getDeviceid());

                        if (trailPolyline != null)
                            trailPolyline.remove();
                    }
                }
            }
        }

        trailingPolylineHashMap = new HashMap<>();
        trailingLatlngHashMap = new HashMap<>();
    }

    /**
     * Same as clearTrailingPolyLine, but resets the multi-vehicle trail button.
     */
    private void clearTrailingPolyLineMultiple() {
        isTrailing = false;
        fabTrailingMultiple.setTitle(getString(R.string.text_show_trail));
        fabTrailingMultiple.setImageResource(R.drawable.ic_trailing_off);

        if (trailingPolylineHashMap.size() > 0) {
            if (mSessionManager.getSelectedDeviceIdList().size() == 1) {
                if (trailingPolylineHashMap.containsKey(mSessionManager.getSelectedDeviceIdList().get(0))) {
                    Polyline trailPolyline = trailingPolylineHashMap.get(mSessionManager.getSelectedDeviceIdList().get(0));

                    if (trailPolyline != null)
                        trailPolyline.remove();
                }
            } else {
                for (TrackerData data : RealmManager.getInstance().getAllData()) {
                    if (trailingPolylineHashMap.containsKey(data.getDeviceid())) {
                        Polyline trailPolyline = trailingPolylineHashMap.get(data.getDeviceid());

                        if (trailPolyline != null)
                            trailPolyline.remove();
                    }
                }
            }
        }

        trailingPolylineHashMap = new HashMap<>();
        trailingLatlngHashMap = new HashMap<>();
    }

    /**
     * Loads the device path for the ignition path. A progress dialog shows only when the user
     * asked (showProgress); the quiet reload from onStart skips it. On 200 the list is rebuilt and
     * drawn. A 204, other errors and failures turn the path off, and a 401 logs the user out.
     */
    private void getPathForDevice(boolean showProgress) {
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(getString(R.string.progress_please_wait_));
        progressDialog.setCancelable(false);

        if (showProgress)
            progressDialog.show();

        RetrofitGenerator.createWithAuthenticationForTrack(RequestInterface.class, mSessionManager.getUsername(), mSessionManager.getPassword())
                .getDevicePath(String.valueOf(mSessionManager.getSelectedDeviceIdList().get(0)))
                .enqueue(new Callback<ResponseModel<List<BoltDevicePathPojo>>>() {
                    @Override
                    public void onResponse(Call<ResponseModel<List<BoltDevicePathPojo>>> call, Response<ResponseModel<List<BoltDevicePathPojo>>> response) {
                        // The non-cancelable dialog is dismissed even if the fragment was hidden.
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();

                        if (response.code() == 200) {
                            latLngArray.clear();

                            // Double.parseDouble throws on a missing or non-numeric coordinate, so
                            // each point has to carry both coordinates as numbers.
                            for (int i = 0; i < response.body().getData().size(); i++) {
                                latLngArray.add(new LatLng(Double.parseDouble(response.body().getData().get(i).getLatitude()), Double.parseDouble(response.body().getData().get(i).getLongitude())));
                            }

                            drawPathLineOnMap(latLngArray);

                            // With more than one point and a marker for the device, the marker
                            // animates to the last point so it sits at the end of the drawn line.
                            if (markerSet.containsKey(mSessionManager.getSelectedDeviceIdList().get(0)) && latLngArray.size() > 1) {
                                LatLngInterpolator latLngInterpolator = new LatLngInterpolator.Spherical();

                                MarkerAnimations.animateMarkerToICS(markerSet.get(mSessionManager.getSelectedDeviceIdList().get(0)), latLngArray.get(latLngArray.size() - 1), latLngInterpolator);

                                CameraPosition cameraPosition = new CameraPosition.Builder()
                                        .target(latLngArray.get(latLngArray.size() - 1))
                                        .zoom(mMap.getCameraPosition().zoom)
                                        .build();

                                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                            }
                        } else if (response.code() == 204) {
                            Toast.makeText(mContext, getString(R.string.toast_path_not_available), Toast.LENGTH_SHORT).show();
                            isShowPath = false;
                            fabIgnitionPath.setImageResource(R.drawable.ic__hidepath);
                            clearPolyLine();
                        } else if (response.code() == 401) {
                            BoltCommonMethods.logoutUnauthorizedUser(mContext);
                        } else {
                            Toast.makeText(mContext, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                            isShowPath = false;
                            fabIgnitionPath.setImageResource(R.drawable.ic__hidepath);
                            clearPolyLine();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseModel<List<BoltDevicePathPojo>>> call, Throwable t) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();

                        Toast.makeText(mContext, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                        isShowPath = false;
                        fabIgnitionPath.setImageResource(R.drawable.ic__hidepath);
                        clearPolyLine();
                    }
                });
    }

    /**
     * Same as getPathForDevice for the daily path, with its own request and its own flag and icon.
     */
    private void getPathForDeviceDaily(boolean showProgress) {
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(getString(R.string.progress_please_wait_));
        progressDialog.setCancelable(false);

        if (showProgress)
            progressDialog.show();

        RetrofitGenerator.createWithAuthenticationForTrack(RequestInterface.class, mSessionManager.getUsername(), mSessionManager.getPassword())
                .getDevicePathDaily(String.valueOf(mSessionManager.getSelectedDeviceIdList().get(0)), "1").enqueue(new Callback<ResponseModel<List<BoltDevicePathPojo>>>() {
            @Override
            public void onResponse(Call<ResponseModel<List<BoltDevicePathPojo>>> call, Response<ResponseModel<List<BoltDevicePathPojo>>> response) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                if (response.code() == 200) {
                    latLngArray.clear();

                    for (int i = 0; i < response.body().getData().size(); i++) {
                        latLngArray.add(new LatLng(Double.parseDouble(response.body().getData().get(i).getLatitude()), Double.parseDouble(response.body().getData().get(i).getLongitude())));
                    }

                    drawPathLineOnMap(latLngArray);

                    if (markerSet.containsKey(mSessionManager.getSelectedDeviceIdList().get(0)) && latLngArray.size() > 1) {
                        LatLngInterpolator latLngInterpolator = new LatLngInterpolator.Spherical();

                        MarkerAnimations.animateMarkerToICS(markerSet.get(mSessionManager.getSelectedDeviceIdList().get(0)), latLngArray.get(latLngArray.size() - 1), latLngInterpolator);

                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(latLngArray.get(latLngArray.size() - 1))
                                .zoom(mMap.getCameraPosition().zoom)
                                .build();

                        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                    }
                } else if (response.code() == 204) {
                    Toast.makeText(mContext, getString(R.string.toast_path_not_available), Toast.LENGTH_SHORT).show();
                    isShowPathDaily = false;
                    fabDailyPath.setImageResource(R.drawable.ic_daily_hidepath);
                    clearPolyLine();
                } else if (response.code() == 401) {
                    BoltCommonMethods.logoutUnauthorizedUser(mContext);
                } else {
                    Toast.makeText(mContext, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                    isShowPathDaily = false;
                    fabDailyPath.setImageResource(R.drawable.ic_daily_hidepath);
                    clearPolyLine();
                }
            }

            @Override
            public void onFailure(Call<ResponseModel<List<BoltDevicePathPojo>>> call, Throwable t) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                Toast.makeText(mContext, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                isShowPathDaily = false;
                fabDailyPath.setImageResource(R.drawable.ic_daily_hidepath);
                clearPolyLine();
            }
        });
    }

    /**
     * Builds every marker bitmap once. Each state icon starts from a fresh bitmap of the vehicle
     * drawable and swaps the drawable's base colour for the state's colour. The on icon uses the
     * colour stored in SessionManager when one is set. Expired icons and the arrow are plain
     * drawables with no recolouring.
     */
    private void readyMarkerBitmaps() {

        Drawable drawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_car);
        // A stored value of 0 means no custom online colour, so the base colour is replaced by
        // itself.
        if (mSessionManager.getOnlineVehicleColorCode() == 0) {
            carOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FF0FAF84"));
        } else {
            carOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), mSessionManager.getOnlineVehicleColorCode());
        }
        carOffBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFF93537"));
        // For cars only, the off, inactive and idle icons also have their white pixels swapped, in
        // a second pass over the recoloured bitmap.
        carOffBitmap = CommonMethods.replaceColor(carOffBitmap, Color.parseColor("#FFFFFFFF"), Color.parseColor("#FF000000")); // black stroke
        carInactiveBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFA9A9A9"));
        carInactiveBitmap = CommonMethods.replaceColor(carInactiveBitmap, Color.parseColor("#FFFFFFFF"), Color.parseColor("#FF000000"));  // black stroke
        carIdleBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFC9AC00"));
        carIdleBitmap = CommonMethods.replaceColor(carIdleBitmap, Color.parseColor("#FFFFFFFF"), Color.parseColor("#FF000000")); // black stroke
        carDeactivatedBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FF958EED"));

        drawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_bike);
        if (mSessionManager.getOnlineVehicleColorCode() == 0) {
            bikeOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FF0FAF84"));
        } else {
            bikeOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), mSessionManager.getOnlineVehicleColorCode());
        }
        bikeInactiveBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFA9A9A9"));
        bikeOffBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFF93537"));
        bikeIdleBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFC9AC00"));
        bikeDeactivatedBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FF958EED"));

        drawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_truck_new);
        if (mSessionManager.getOnlineVehicleColorCode() == 0) {
            truckOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FF0FAF84"));
        } else {
            truckOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), mSessionManager.getOnlineVehicleColorCode());
        }
        truckOffBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFF93537"));
        truckInactiveBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFA9A9A9"));
        truckIdleBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFC9AC00"));
        truckDeactivatedBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FF958EED"));

        // The personal marker drawable has a different base colour, so that is the colour replaced
        // for this type.
        drawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_marker);
        if (mSessionManager.getOnlineVehicleColorCode() == 0) {
            personalActiveBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0F9595"), Color.parseColor("#FF0F9595"));
        } else {
            personalActiveBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0F9595"), mSessionManager.getOnlineVehicleColorCode());
        }
        personalOffBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0F9595"), Color.parseColor("#FFF93537"));
        personalIdleBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0F9595"), Color.parseColor("#FFC9AC00"));
        personalDeactivatedBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0F9595"), Color.parseColor("#FF958EED"));
        personalInactiveBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0F9595"), Color.parseColor("#FFA9A9A9"));

        //Service Expire bitmaps
        carExpiredBitmap = CommonMethods.convertDrawableToBitmap(AppCompatResources.getDrawable(mContext, R.drawable.ic_car_expired));
        // Expired icons for the four types that have one, taken straight from their drawables.
        bikeExpiredBitmap = CommonMethods.convertDrawableToBitmap(AppCompatResources.getDrawable(mContext, R.drawable.ic_bike_expired));
        truckExpiredBitmap = CommonMethods.convertDrawableToBitmap(AppCompatResources.getDrawable(mContext, R.drawable.ic_truck_expired));
        personalExpiredBitmap = CommonMethods.convertDrawableToBitmap(AppCompatResources.getDrawable(mContext, R.drawable.ic_personal_expired));

        drawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_school_bus);
        if (mSessionManager.getOnlineVehicleColorCode() == 0) {
            busOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FF0FAF84"));
        } else {
            busOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), mSessionManager.getOnlineVehicleColorCode());
        }
        busOffBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFF93537"));
        busInactiveBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFA9A9A9"));
        busIdleBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFC9AC00"));
        busDeactivatedBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FF958EED"));

        drawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_train);
        if (mSessionManager.getOnlineVehicleColorCode() == 0) {
            trainOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FF0FAF84"));
        } else {
            trainOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), mSessionManager.getOnlineVehicleColorCode());
        }
        trainOffBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFF93537"));
        trainInactiveBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFA9A9A9"));
        trainIdleBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFC9AC00"));
        trainDeactivatedBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FF958EED"));

        drawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_erickshaw);
        if (mSessionManager.getOnlineVehicleColorCode() == 0) {
            eRickshawOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FF0FAF84"));
        } else {
            eRickshawOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), mSessionManager.getOnlineVehicleColorCode());
        }
        eRickshawOffBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFF93537"));
        eRickshawInactiveBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFA9A9A9"));
        eRickshawIdleBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFC9AC00"));
        eRickshawDeactivatedBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FF958EED"));

        //Report arrow bitmap
        arrowBitmap = CommonMethods.convertDrawableToBitmap(AppCompatResources.getDrawable(mContext, R.drawable.ic_map_report_arrow));

        drawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_ambulance);
        if (mSessionManager.getOnlineVehicleColorCode() == 0) {
            ambulanceOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FF0FAF84"));
        } else {
            ambulanceOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), mSessionManager.getOnlineVehicleColorCode());
        }
        ambulanceOffBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFF93537"));
        ambulanceInactiveBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFA9A9A9"));
        ambulanceIdleBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFC9AC00"));
        ambulanceDeactivatedBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FF958EED"));

        drawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_tanker);
        if (mSessionManager.getOnlineVehicleColorCode() == 0) {
            tankerOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FF0FAF84"));
        } else {
            tankerOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), mSessionManager.getOnlineVehicleColorCode());
        }
        tankerOffBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFF93537"));
        tankerInactiveBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFA9A9A9"));
        tankerIdleBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFC9AC00"));
        tankerDeactivatedBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FF958EED"));
    }

    /*Location */

    private void checkGPSenabled() {
        // With GPS on and a location permission, this centres the map at zoom 16 on a last known
        // fix, trying the GPS, network and passive providers in that order. A toast appears when
        // none has a fix. With GPS off it runs the settings check, once per client: a press while
        // googleApiClient exists and GPS is still off does nothing.
        if (mlocManager != null) {
            if (mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // Without either location permission it returns without a message.
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                Location mLocation = mlocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (mLocation == null) {
                    mLocation = mlocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                if (mLocation == null) {
                    mLocation = mlocManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                }
                if (mLocation != null) {
                    CameraPosition camera_position = new CameraPosition.Builder()
                            .target(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()))
                            .zoom(16).build();
                    CameraUpdate camera_update = CameraUpdateFactory.newCameraPosition(camera_position);
                    mMap.animateCamera(camera_update);
                } else {
                    Toast.makeText(mContext, "Location not available.", Toast.LENGTH_SHORT).show();
                }

            } else if (googleApiClient == null) {
                // Builds and connects the client. Its callbacks are empty, because only the
                // settings check below uses it.
                googleApiClient = new GoogleApiClient.Builder(mContext)
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                            @Override
                            public void onConnected(@Nullable Bundle bundle) {
                            }

                            @Override
                            public void onConnectionSuspended(int i) {
                            }
                        })
                        .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                            }
                        }).build();

                googleApiClient.connect();

                // A high-accuracy request at 30 s with a 5 s fastest interval describes what the
                // settings check must allow. setAlwaysShow(true) asks for the dialog that treats
                // location as needed.
                LocationRequest locationRequest = LocationRequest.create();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                locationRequest.setInterval(30 * 1000);
                locationRequest.setFastestInterval(5 * 1000);
                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
                builder.setAlwaysShow(true);

                PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());

                result.setResultCallback(resultResultCallback);
            }
        }
    }

    /**
     * Replaces the path line with one through the given points. An empty list leaves the current
     * line as it is.
     */
    private void drawPathLineOnMap(ArrayList<LatLng> polyLineList) {

        if (mMap != null) {
            if (polyLineList.size() > 0) {
                if (mPolyline != null)
                    mPolyline.remove();

                addPolyline(polyLineList);
            }
        }
    }

    /**
     * Draws the path as an 8 px blue geodesic line and keeps it in mPolyline, so clearPolyLine and
     * the next redraw can remove it.
     */
    private void addPolyline(ArrayList<LatLng> polyLineList) {
        mPolyline = mMap.addPolyline(new PolylineOptions()
                .addAll(polyLineList)
                .width(8)
                .geodesic(true)
                .color(Color.BLUE));
    }

    /**
     * Redraws one device's trail from its full point list. The old polyline is removed and a new
     * one added, not extended in place.
     */
    private void drawTrailPolylineOnMap(final int deviceId) {
        if (mMap != null) {
            if (trailingPolylineHashMap.containsKey(deviceId)) {
                Polyline mTrailingPolyline = trailingPolylineHashMap.get(deviceId);
                if (mTrailingPolyline != null) {
                    mTrailingPolyline.remove();
                }
            }
            addTrailPolyline(trailingLatlngHashMap.get(deviceId), deviceId);
        }
    }

    /**
     * Draws a trail in the same style as the path line and records it under the device id,
     * replacing the previous entry.
     */
    private void addTrailPolyline(ArrayList<LatLng> list, int deviceID) {
        Polyline trailPolyline = mMap.addPolyline(new PolylineOptions().addAll(list)
                .width(8)
                .geodesic(true)
                .color(Color.BLUE));
        trailingPolylineHashMap.put(deviceID, trailPolyline);

    }

    /**
     * Applies socket updates for the listed device ids, outside playback only. With one selected
     * device, its marker is updated if the id is listed. With several and clustering, the cluster
     * manager's drawn markers are matched to ids by parsing their snippets. With several and no
     * clustering, markers are looked up in markerSet.
     */
    private void updateSelectedInMarkerGroup(ArrayList<Integer> deviceIdList) {
        if (!BoltMainActivity.isPlaybackVisible) {
            if (mSessionManager.getSelectedDeviceIdList().size() == 1) {
                if (deviceIdList.contains(mSessionManager.getSelectedDeviceIdList().get(0)) && markerSet.containsKey(mSessionManager.getSelectedDeviceIdList().get(0))) {
                    updateParticularMarker(markerSet.get(mSessionManager.getSelectedDeviceIdList().get(0)), RealmManager.getInstance().getTrackerByDeviceId(mSessionManager.getSelectedDeviceIdList().get(0)));
                }
            } else {
                if (mSessionManager.shouldShowMarkerCluster()) {
                    ArrayList<Marker> markersList = new ArrayList<>(mClusterManager.getMarkerCollection().getMarkers());
                    for (Integer deviceId : deviceIdList) {
                        for (Marker marker : markersList) {
                            // A drawn marker's device id is known only from its snippet JSON. Gson
                            // returns null for a null snippet, so such markers are skipped.
                            InfoWindowPojo pojo = (new Gson()).fromJson(marker.getSnippet(), InfoWindowPojo.class);
                            if (pojo != null && pojo.getDeviceId() == deviceId) {
                                updateParticularMarker(marker, RealmManager.getInstance().getTrackerByDeviceId(deviceId));
                                break;
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < deviceIdList.size(); i++) {
                        trackerData = RealmManager.getInstance().getTrackerByDeviceId(deviceIdList.get(i).intValue());
                        if (trackerData != null && markerSet != null) {
                            if (markerSet.containsKey(deviceIdList.get(i))) {
                                updateParticularMarker(markerSet.get(deviceIdList.get(i)), trackerData);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Brings one marker up to date with a tracker record. It rewrites the snippet and icon,
     * animates the position, rotates the marker, moves the camera, and then extends the path or
     * trail. It needs mMap, builder and the bound views to be set.
     */
    public void updateParticularMarker(Marker marker, final TrackerData trackerData) {
        LatLngInterpolator mLatLngInterpolator = new LatLngInterpolator.Spherical();
        double latitude = trackerData.getLatitude();
        double longitude = trackerData.getLongitude();
        // The not-available text is used when no fix time is recorded. getTimeUnix is in
        // milliseconds, as new Date expects, and dd-MM-yyyy hh:mm a shows it on a 12-hour clock.
        String date_time = getString(R.string.text_not_available);
        if (trackerData.getTimeUnix() != 0) {
            Date date = new Date(trackerData.getTimeUnix());
            SimpleDateFormat sdfr = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
            date_time = sdfr.format(date);

        }
        String tracker_name = trackerData.getName();
        LatLng latLng = new LatLng(latitude, longitude);
        double speed = trackerData.getSpeed();
        // Speed goes into the info data as zero when ignition is off.
        if (!trackerData.isIgnition()) {
            speed = 0d;
        }

        // With at most 50 devices, the tracker returned by getDetailsForDeactivatedTracker also
        // gets its icon refreshed on each update, if it has a marker.
        if ((RealmManager.getInstance().getDeviceCount()) <= 50) {
            if (RealmManager.getInstance().getDetailsForDeactivatedTracker() != null) {
                BitmapDescriptor activeIcon = BitmapDescriptorFactory.fromBitmap(getMarkerIcon(RealmManager.getInstance().getDetailsForDeactivatedTracker()));
                Marker inactiveMarker = markerSet.get(RealmManager.getInstance().getDetailsForDeactivatedTracker().getDeviceid());
                if (inactiveMarker != null) {
                    inactiveMarker.setIcon(activeIcon);
                }
            }
        }


        pojo = new InfoWindowPojo(tracker_name,
                date_time,
                speed,
                trackerData.getAddress(),
                trackerData.getBatteryLevel(),
                trackerData.getTemperature(),
                trackerData.getDeviceid(),
                trackerData.getFuel(),
                trackerData.isIgnition(),
                trackerData.isDoorState(), trackerData.getTimeUnix(), trackerData.getDistance(),
                trackerData.getTotalDistance(), trackerData.getStatus(), trackerData.getLastIdleTime(),
                trackerData.isCharging(), trackerData.getPrevOdometer(),
                trackerData.getLatitude(), trackerData.getLongitude(),
                BoltCommonMethods.getVehicleState(trackerData, mContext), trackerData.getGeofenceIds(),
                trackerData.getHeartRate(), trackerData.getSteps(), trackerData.getImage(),
                trackerData.getAudio());
        // The snippet is how taps, cluster lookups and info windows later learn which device a
        // marker shows.
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(getMarkerIcon(trackerData));
        marker.setTitle(tracker_name);
        marker.setSnippet(gson.toJson(pojo));
        marker.setIcon(icon);
        // The sheet is refreshed only while it is open; updateParticularBottomSheet then checks
        // that this is the sheet's device.
        if (isBottomSheetExpanded()) {
            updateParticularBottomSheet(trackerData);
        }

        MarkerAnimations.animateMarkerToICS(marker, latLng, mLatLngInterpolator);
        // Marker rotation uses the same rule as the camera bearing: labels hidden and vehicle type
        // not 3, 5, 6 or 8.
        if (!mSessionManager.isMarkerLabelVisible()) {
            if (trackerData.getVehicleType() != 3) {
                if (trackerData.getVehicleType() != 5) {
                    if (trackerData.getVehicleType() != 6) {
                        if (trackerData.getVehicleType() != 8) {
                            marker.setRotation(trackerData.getCourse());
                        }
                    }
                }
            }
        }
        // Each position joins the bounds. The builder is not reset here, so multi-vehicle fitting
        // covers every position seen since setUpMapAll or onMapReady last replaced it.
        builder.include(latLng);
        LatLngBounds bounds = builder.build();

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = (int) (getResources().getDisplayMetrics().heightPixels - (getResources().getDisplayMetrics().heightPixels * 0.15));
        int padding = (int) (width * 0.12);

        // With one device selected, the camera either follows the vehicle at zoom 17 (fitBounds)
        // or keeps the user's target and zoom. In both cases it turns to the vehicle's course by
        // the usual rule.
        if (mSessionManager.getSelectedDeviceIdList().size() == 1) {
            CameraPosition.Builder mBuilder = new CameraPosition.Builder();
            if (fitBounds) {
                mBuilder.zoom(17.0f);
                mBuilder.target(latLng);
            } else {
                mBuilder.zoom(mMap.getCameraPosition().zoom);
                mBuilder.target(mMap.getCameraPosition().target);
            }
            if (!mSessionManager.isMarkerLabelVisible()) {
                if (trackerData.getVehicleType() != 3) {
                    if (trackerData.getVehicleType() != 5) {
                        if (trackerData.getVehicleType() != 6) {
                            if (trackerData.getVehicleType() != 8) {
                                    mBuilder.bearing(trackerData.getCourse());
                                }
                            }
                        }
                    }
                }
            CameraUpdate mCameraUpdate = CameraUpdateFactory.newCameraPosition(mBuilder.build());
            // Path and trail points are appended when the 2 s camera animation finishes. A shown
            // path takes precedence, so trails are extended only when no path is drawn.
            mMap.animateCamera(mCameraUpdate, 2000, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    if (isShowPath || isShowPathDaily) {
                        latLngArray.add(latLng);
                        drawPathLineOnMap(latLngArray);
                    } else if (isTrailing) {
                        ArrayList<LatLng> trailingList = new ArrayList<>();
                        if (trailingLatlngHashMap.containsKey(trackerData.getDeviceid())) {
                            trailingList = trailingLatlngHashMap.get(trackerData.getDeviceid());
                        }
                        trailingList.add(latLng);
                        trailingLatlngHashMap.put(trackerData.getDeviceid(), trailingList);
                        drawTrailPolylineOnMap(trackerData.getDeviceid());
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            // With several devices, fitBounds fits all positions seen. Otherwise the current
            // target and zoom are kept, and the bottom padding is set to match the sheet.
            if (fitBounds) {
                CameraUpdate mCameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
                mMap.animateCamera(mCameraUpdate, 2000, new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {


                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else {
                CameraPosition currentPlace = new CameraPosition.Builder()
                        .target(mMap.getCameraPosition().target)
                        .zoom(mMap.getCameraPosition().zoom)
                        .build();
                CameraUpdate mCameraUpdate = CameraUpdateFactory.newCameraPosition(currentPlace);
                if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    mMap.setPadding(0, 0, 0, bottom_sheet.getHeight());
                } else {
                    mMap.setPadding(0, 0, 0, 0);
                }
                mMap.animateCamera(mCameraUpdate);
            }
            // In the multi-vehicle view the trail point is appended at once, without waiting for
            // the camera.
            if (isTrailing) {
                ArrayList<LatLng> trailingList = new ArrayList<>();
                if (trailingLatlngHashMap.containsKey(trackerData.getDeviceid())) {
                    trailingList = trailingLatlngHashMap.get(trackerData.getDeviceid());
                }
                trailingList.add(latLng);
                trailingLatlngHashMap.put(trackerData.getDeviceid(), trailingList);
                drawTrailPolylineOnMap(trackerData.getDeviceid());
            }

        }
    }

    /**
     * Refreshes the sheet from a live update, only for the device the sheet shows. Unlike
     * updateBottomSheet, it reads status, fuel and total distance from pojo, and it returns early
     * for a stale tracker.
     */
    private void updateParticularBottomSheet(TrackerData trackerData) {
        if (device_id == trackerData.getDeviceid()) {
            bottom_txt_address.setText(trackerData.getAddress());

            long currentTimestamp = System.currentTimeMillis();
            long lastUpdateTime = trackerData.getTimeUnix();

            // The label shows idle time when ignition is on, an idle start is recorded, speed is 0
            // and the last fix came more than 60 s after the idle start. Otherwise it shows time
            // since last ignition, or N/A. For example, an idle start 90000 ms before the fix
            // gives 90 s, so idle time is shown.
            if (trackerData.isIgnition()) {
                if (trackerData.getLastIdleTime() != 0) {
                    if (trackerData.getSpeed() == 0) {
                        long diffEndDate = (lastUpdateTime - trackerData.getLastIdleTime()) / 1000;
                        if (diffEndDate > 60) {
                            bottomSheetIdleTimeLabel.setText(getString(R.string.text_idle_time));
                            bottom_sheet_idle_time.setText(BoltCommonMethods.getTimeDifference(BoltCommonMethods.convertDate(trackerData.getLastIdleTime(), "yyyy-MM-dd HH:mm:ss", true)));
                        } else {
                            bottomSheetIdleTimeLabel.setText(getString(R.string.text_ignition_time));
                            if(!RealmManager.getInstance().getDeviceLastIgnitionTime(trackerData.getDeviceid()).equals("N/A")) {
                                bottom_sheet_idle_time.setText(BoltCommonMethods.getTimeDifference(RealmManager.getInstance().getDeviceLastIgnitionTime(trackerData.getDeviceid())));
                            } else {
                                bottom_sheet_idle_time.setText("N/A");
                            }
                        }
                    } else {
                        bottomSheetIdleTimeLabel.setText(getString(R.string.text_ignition_time));
                        if(!RealmManager.getInstance().getDeviceLastIgnitionTime(trackerData.getDeviceid()).equals("N/A")) {
                            bottom_sheet_idle_time.setText(BoltCommonMethods.getTimeDifference(RealmManager.getInstance().getDeviceLastIgnitionTime(trackerData.getDeviceid())));
                        } else {
                            bottom_sheet_idle_time.setText("N/A");
                        }
                    }
                } else {
                    bottomSheetIdleTimeLabel.setText(getString(R.string.text_ignition_time));
                    if(!RealmManager.getInstance().getDeviceLastIgnitionTime(trackerData.getDeviceid()).equals("N/A")) {
                        bottom_sheet_idle_time.setText(BoltCommonMethods.getTimeDifference(RealmManager.getInstance().getDeviceLastIgnitionTime(trackerData.getDeviceid())));
                    } else {
                        bottom_sheet_idle_time.setText("N/A");
                    }
                }
            } else {
                bottomSheetIdleTimeLabel.setText(getString(R.string.text_ignition_time));
                if(!RealmManager.getInstance().getDeviceLastIgnitionTime(trackerData.getDeviceid()).equals("N/A")) {
                    bottom_sheet_idle_time.setText(BoltCommonMethods.getTimeDifference(RealmManager.getInstance().getDeviceLastIgnitionTime(trackerData.getDeviceid())));
                } else {
                    bottom_sheet_idle_time.setText("N/A");
                }
            }

            // A tracker not updated for a day (86400 s) shows its cells as offline and N/A.
            // Because the method returns here, the address stays updated but odometer, speed, fuel
            // and the last-update text keep their previous values.
            long comparisonValue = 24 * 60 * 60;
            long diff = currentTimestamp - lastUpdateTime;

            if ((diff / 1000) >= comparisonValue) {
                images_list[0] = R.drawable.ic_offline;
                events_type[0] = "N/A";
                images_list[1] = R.drawable.ic_network_off;
                events_type[1] = "Disconnected";
                images_list[3] = R.drawable.ic_immobilize_off_spark;
                events_type[3] = "OFF";
                events_type[4] = "OFF";
                images_list[5] = R.drawable.ic_door_invalid;
                events_type[5] = "N/A";
                images_list[6] = R.drawable.ic_ac_inactive;
                events_type[6] = "N/A";
                events_type[7] = "OFF";
                images_list[9] = R.drawable.ic_battery_na;
                events_type[9] = "N/A";
                boltBottomSheetAdapter.notifyDataSetChanged();
                bottomSheetIdleTimeLabel.setText(getString(R.string.text_ignition_time));
                bottom_sheet_idle_time.setText("N/A");
                return;
            }
            // Ignition cell: IDLE by the same rule as the label, ON with ignition otherwise, and
            // OFF without ignition.
            if (trackerData.isIgnition()) {
                if (trackerData.getLastIdleTime() != 0) {
                    if (trackerData.getSpeed() == 0) {
                        long diffEndDate = (lastUpdateTime - trackerData.getLastIdleTime()) / 1000;
                        if (diffEndDate > 60) {
                            images_list[0] = R.drawable.ic_vehicle_idle;
                            events_type[0] = "IDLE";
                        } else {
                            images_list[0] = R.drawable.ic_active;
                            events_type[0] = "ON";
                        }
                    } else {
                        images_list[0] = R.drawable.ic_active;
                        events_type[0] = "ON";
                    }
                } else {
                    images_list[0] = R.drawable.ic_active;
                    events_type[0] = "ON";
                }
            } else {
                images_list[0] = R.drawable.ic_inactive;
                events_type[0] = "OFF";
            }

            setAdditionalStateView(trackerData.getTimeUnix(), trackerData.isIgnition(), trackerData.isDoorState());

            // Total distance is in metres, and ##.# shows km to one decimal, so 123456 becomes
            // 123.5.
            double odometer = trackerData.getTotalDistance();
            odometer = odometer / 1000;
            DecimalFormat df_obj = new DecimalFormat("##.#");
            bottom_txt_odometer_kilometres.setText(df_obj.format(odometer));

            // The tracker speed is in knots and is shown in km/h to one decimal.
            double speed = BoltCommonMethods.convertKnotsToKmph(trackerData.getSpeed());
            df_obj = new DecimalFormat("##.#");
            bottom_txt_speed_value.setText(df_obj.format(speed));

            // Spy mode reads ON when the device is in SessionManager's parking-mode list; the icon
            // is the same either way.
            if (mSessionManager.getParkingModeActivatedDeviceIdList().contains(trackerData.getDeviceid())) {
                images_list[4] = R.drawable.ic_spy_mode_bottomsheet;
                events_type[4] = "ON";
            } else {
                images_list[4] = R.drawable.ic_spy_mode_bottomsheet;
                events_type[4] = "OFF";
            }

            // The immobilized list is stored as JSON. When nothing is stored Gson returns null,
            // which is treated as an empty list.
            Type type = new TypeToken<Collection<Integer>>() {}.getType();
            ArrayList<Integer> immobilizedVehicleList = new Gson().fromJson(mSessionManager.getImmobilizedVehicleList(), type);
            if (immobilizedVehicleList == null) {
                immobilizedVehicleList = new ArrayList<>();
            }
            if (immobilizedVehicleList.contains(trackerData.getDeviceid())) {
                images_list[3] = R.drawable.ic_immobilize_on_spark;
                events_type[3] = "ON";
            } else {
                images_list[3] = R.drawable.ic_immobilize_off_spark;
                events_type[3] = "OFF";
            }

            // Geofence cell: INSIDE when the tracker lists any geofence id, OUTSIDE otherwise.
            images_list[2] = R.drawable.ic_geofence_alarm;
            if (trackerData.getGeofenceIds().size() > 0) {
                events_type[2] = "INSIDE";
            } else {
                events_type[2] = "OUTSIDE";
            }

            TimeDifference timeDifference =
                    new TimeDifference(currentTimestamp, lastUpdateTime, true);
            elapsedTime = timeDifference.getDifferenceString();
            vehicleLastUpdateTime.setText(elapsedTime);

            // String.matches requires the whole status to equal online; any other text counts as
            // disconnected.
            if (pojo.getStatus().matches("online")) {
                images_list[1] = R.drawable.ic_network_on;
                events_type[1] = "Connected";
            } else {
                images_list[1] = R.drawable.ic_network_off;
                events_type[1] = "Disconnected";
            }

            // Temperature arrives as text and is shown to one decimal. An empty or missing value
            // shows N/A.
            if (trackerData.getTemperature() != null && !trackerData.getTemperature().isEmpty()) {
                if (trackerData.getTemperature() != null && !trackerData.getTemperature().isEmpty()) {
                    double temperature = Double.parseDouble(trackerData.getTemperature());
                    df_obj = new DecimalFormat("##.#");
                    events_type[8] = df_obj.format(temperature);
                }
            } else {
                events_type[8] = "N/A";
            }

            if (trackerData.isCharging()) {
                events_type[7] = "ON";
            } else {
                events_type[7] = "OFF";
            }

            // A battery level above 1 shows the charging-on icon. ### rounds to a whole number, so
            // 87.6 shows as 88.
            if (trackerData.getBatteryLevel() != null && !trackerData.getBatteryLevel().isEmpty()) {
                double batteryPercent = Double.parseDouble(trackerData.getBatteryLevel());
                if (batteryPercent > 1) {
                    images_list[9] = R.drawable.ic_charging_on;
                } else {
                    images_list[9] = R.drawable.ic_charging_off;
                }
                DecimalFormat df = new DecimalFormat("###");
                events_type[9] = df.format(batteryPercent);
            } else {
                images_list[9] = R.drawable.ic_battery_na;
                events_type[9] = "N/A";
            }

            // Fuel comes from the tracker when present. Otherwise it is estimated from the last
            // manual fill as litres filled minus km driven since the fill divided by mileage. For
            // example, 40 L filled at 1000 km, now 1150 km and mileage 15 gives 40 - 150/15 = 30.
            // A negative result shows 0, a fill with no distance or litres shows N/A, and a
            // missing mileage counts as 1.
            if (pojo.getFuel() != null && !pojo.getFuel().isEmpty()) {
                double fuelLitres = Double.parseDouble(pojo.getFuel());
                df_obj = new DecimalFormat("##.#");
                bottom_txt_fuel_litres.setText(df_obj.format(fuelLitres));
            } else if (RealmManager.getInstance().getLastFuelEntry(device_id, mSessionManager.getUserId()) != null) {
                BoltFuelPojo lastFuelEntry = RealmManager.getInstance().getLastFuelEntry(device_id, mSessionManager.getUserId());
                double totalDistance = lastFuelEntry.getTotalDistance() != null ? !lastFuelEntry.getTotalDistance().equals("") ? Double.parseDouble(lastFuelEntry.getTotalDistance()) : 0.0 : 0.0;
                double mileage = lastFuelEntry.getMileage() != null ? !lastFuelEntry.getMileage().equals("") ? Double.parseDouble(lastFuelEntry.getMileage()) : 1.0 : 1.0;
                double fuelFilled = lastFuelEntry.getFuelFilled() != null ? !lastFuelEntry.getFuelFilled().equals("") ? Double.parseDouble(lastFuelEntry.getFuelFilled()) : 0.0 : 0.0;
                double distanceDiff = (pojo.getTotalDistance() / 1000.0) - totalDistance;
                double usedFuel = distanceDiff / mileage;
                double fuelInLitres = fuelFilled - usedFuel;
                if (totalDistance != 0.0 && fuelFilled != 0.0) {
                    if (fuelInLitres >= 0) {
                        df_obj = new DecimalFormat("##.#");
                        bottom_txt_fuel_litres.setText(df_obj.format(fuelInLitres));
                    } else {
                        bottom_txt_fuel_litres.setText("0");
                    }
                } else {
                    bottom_txt_fuel_litres.setText("N/A");
                }
            } else {
                bottom_txt_fuel_litres.setText("N/A");
            }

            boltBottomSheetAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Without a map, this shows the loading dialog (only while the fragment is visible) and
     * requests the map; onMapReady later calls back here. With a map, it refreshes the
     * expired-subscription ids and draws either the single-vehicle or the multi-vehicle view,
     * switching the menus to match.
     */
    private void setUpMapIfNeeded()
    {
        if (pd !=null && mMap== null)
        {
            pd.setMessage(getString(R.string.progresss_loading_maps));
            if (!pd.isShowing() && isVisible())
            {
                pd.show();
            }
            pd.setCanceledOnTouchOutside(false);
        }

        if (mMap == null)
        {
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map1);
            if (mapFragment != null)
            {
                mapFragment.getMapAsync(this);
            }
        } else
        {
            expiredIdsList  = BoltCommonMethods.getSubscriptionExpiredVehicleIds(RealmManager.getInstance().getVehicleSubscriptionExpiryDetails());
            if (RealmManager.getInstance().getAllData().size()>1)//multiple vehicle on map
            {
                // Several stored trackers with exactly one selected give the single-vehicle view.
                // Any other selection turns paths off and draws every filtered vehicle.
                if (mSessionManager.getSelectedDeviceIdList().size() == 1)//only 1 vehicle shown on map so show single menu
                {
                    menuMultipleActionMultipleVehicle.setVisibility(View.GONE);
                    if (menuMultipleActionSingleVehicle.getVisibility() != View.VISIBLE) {
                        menuMultipleActionSingleVehicle.setVisibility(View.VISIBLE);
                    }
                    setUpMap();
                } else//multiple vehicle list on map,update menu button
                {
                    isShowPath = false;
                    isShowPathDaily = false;
                    if (menuMultipleActionMultipleVehicle.getVisibility() != View.VISIBLE) {
                        menuMultipleActionMultipleVehicle.setVisibility(View.VISIBLE);
                    }
                        menuMultipleActionSingleVehicle.setVisibility(View.GONE);
                    setUpMapAll();
                }
            }else if (RealmManager.getInstance().getAllData().size()==1)//only one vehicle available, select it
            {
                menuMultipleActionMultipleVehicle.setVisibility(View.GONE);
                if (menuMultipleActionSingleVehicle.getVisibility() != View.VISIBLE) {
                    menuMultipleActionSingleVehicle.setVisibility(View.VISIBLE);
                }
                // The only stored tracker is saved as the selection, as a JSON list of one id, so
                // setUpMap and later code find it in SessionManager. With no stored tracker
                // nothing is drawn.
                ArrayList<Integer> ids = new ArrayList<>();
                ids.add(RealmManager.getInstance().getAllData().get(0).getDeviceid());
                mSessionManager.saveSelectedDeviceIdList(new Gson().toJson(ids));
                setUpMap();
            }

        }

    }

    /**
     * Draws the single selected vehicle: its marker, a title-only info window, the geofence check
     * and a camera at zoom 18. The marker is added only while BoltMainActivity.shouldClearMap is
     * set; otherwise the existing marker is left for updateParticularMarker to move.
     */
    private void setUpMap()
    {


        if (mMap == null)
        {
            return;
        }
        // A pending rebuild clears every overlay, the geofence references and markerSet before the
        // marker is added again.
        if (BoltMainActivity.shouldClearMap)
        {
            mMap.clear();
            resetGeofence();
            markerSet.clear();
        }
        // Cluster items from a multi-vehicle view are cleared, and the manager is dropped so
        // setUpMapAll creates a fresh one.
        if (mClusterManager == null) {
            mClusterManager = new ClusterManager<>(mContext, mMap);
        }
        mClusterManager.clearItems();
        mClusterManager.cluster();

        mClusterManager = null;

        // Stops here when the selected id has no stored tracker.
        trackerData = RealmManager.getInstance().getTrackerByDeviceId(mSessionManager.getSelectedDeviceIdList().get(0));
        if (trackerData == null)
        {
            return;
        }

        mMap.setPadding(0, 0, 0, 0);
        long timeMillisMarker = (trackerData.getTimeUnix());
        Date date1 = new Date(timeMillisMarker);
        String MarkerFormattedDate = new SimpleDateFormat("dd-MM-yyyy hh:mm a").format(date1);


        double speedToBeSent = trackerData.getSpeed();
        if (!trackerData.isIgnition()) {
            speedToBeSent = 0;
        }
        double latMark = trackerData.getLatitude();
        double lonMark = trackerData.getLongitude();

        String name = trackerData.getName();
        mMap.setOnCameraChangeListener(getCameraChangeListener());
        final Marker marker;
        BitmapDescriptor iconBitmap=BitmapDescriptorFactory.fromBitmap(getMarkerIcon(trackerData));
        try
        {

            // Info data for the snippet, with speed zero when ignition is off.
            pojo = new InfoWindowPojo(name, MarkerFormattedDate, speedToBeSent, trackerData.getAddress(),trackerData.getBatteryLevel(),trackerData.getTemperature(), trackerData.getDeviceid(),trackerData.getFuel(),trackerData.isIgnition(),trackerData.isDoorState(),trackerData.getTimeUnix(),trackerData.getDistance(),trackerData.getTotalDistance(),trackerData.getStatus(),trackerData.getLastIdleTime(),trackerData.isCharging(),trackerData.getPrevOdometer(),trackerData.getLatitude(),trackerData.getLongitude(),BoltCommonMethods.getVehicleState(trackerData,mContext),trackerData.getGeofenceIds(),trackerData.getHeartRate(),trackerData.getSteps(),trackerData.getImage(),trackerData.getAudio());
            if (BoltMainActivity.shouldClearMap) {
                marker = mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(latMark, lonMark))
                        .title(name)
                        .flat(true)
                        .snippet(gson.toJson(pojo))//storing info window data in snippet
                        .icon(iconBitmap));
                if (!mSessionManager.isMarkerLabelVisible() && trackerData.getVehicleType() != 3 && trackerData.getVehicleType() != 5 && trackerData.getVehicleType() != 6 && trackerData.getVehicleType() != 8) {
                    marker.setRotation(trackerData.getCourse());
                }
                // If the sheet was open during the rebuild, the new marker is handled as a tap, so
                // the sheet and camera follow it.
                if (sheetBehavior.getState()==BottomSheetBehavior.STATE_EXPANDED)
                {
                    if (!mSessionManager.isMarkerLabelVisible())
                    {
                        marker.showInfoWindow();
                    }
                    onMarkerClick(marker);

                }
                markerSet.put(trackerData.getDeviceid(),marker);
            }

        } catch (Exception e)
        {
            // Any exception while adding the marker is printed, and the rest of the setup still
            // runs.
            e.printStackTrace();

        }

        builder.include(new LatLng(latMark, lonMark));
        // The geofence check for this device runs only on a rebuild with internet.
        // onEvent(CheckGeofenceEvent) draws the result only while shouldClearMap is still set.
        if (BoltMainActivity.shouldClearMap)
        {
              if (mSessionManager.isInternetAvailable())
              {
                  int deviceId = trackerData.getDeviceid();
                  new TaskCheckGeoFenceTrackerActivity(mContext, deviceId, null).execute();
              }
        }

        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.getUiSettings().setCompassEnabled(true);
        float course = trackerData.getCourse();
        double latitude = trackerData.getLatitude();
        double longitude = trackerData.getLongitude();

        CameraPosition.Builder cameraPosition;
        CameraUpdate cu;
        LatLng latLng = new LatLng(latitude, longitude);
        // Zoom 18 on the vehicle, turned to its course by the usual rule, animated over 2 s.
        cameraPosition = new CameraPosition.Builder()
                .target(latLng)
                .zoom(18f);
        if (!mSessionManager.isMarkerLabelVisible() && trackerData.getVehicleType() != 3 && trackerData.getVehicleType() != 5 && trackerData.getVehicleType() != 6 && trackerData.getVehicleType() != 8) {
            cameraPosition.bearing(course);
        }
        cu = CameraUpdateFactory.newCameraPosition(cameraPosition.build());

        mMap.animateCamera(cu, 2000, new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onCancel() {

            }
        });

        if (pd != null)
        {
            if (pd.isShowing())
            {
                pd.dismiss();
            }
        }

        //custom infowindowadapter:
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter()
        {
            // getInfoWindow returns a full custom view with only the marker title, hidden in label
            // mode, so the map does not consult getInfoContents.
            @Override
            public View getInfoWindow(Marker marker) {
                View infoView = getLayoutInflater().inflate(R.layout.info_window_layout, null);
                TextView tvLat = infoView.findViewById(R.id.tv_lat);
                tvLat.setText(marker.getTitle());
                if (mSessionManager.isMarkerLabelVisible()) {
                    tvLat.setVisibility(View.GONE);
                }
                return infoView;
            }

            @Override
            public View getInfoContents(Marker marker)
            {
                return null;
            }
        });

    }

    /**
     * Removes the last drawn circle, polygon and line, and forgets the geofence object.
     */
    private void resetGeofence()
    {
        if (mCircle != null)
        {
            mCircle.remove();
            mCircle=null;
        }
        if (mPolygon != null)
        {
            mPolygon.remove();
            mPolygon=null;
        }
        if (geofenceLine != null)
        {
            geofenceLine.remove();
            geofenceLine=null;
        }
        geofence = null;
    }

    /**
     * Draws each geofence as a circle, polygon or line by its geometry type, each tagged with its
     * name and clickable. A null list returns at once and leaves shouldClearMap unchanged.
     */
    private void createGeoFence(List<GeofenceResponse> geofenceResponses, boolean shouldClear)
    {
        if (geofenceResponses == null)
        {
            return;
        }
        resetGeofence();
        for (int i = 0; i < geofenceResponses.size(); i++)
        {
            geofence = new Geofence(geofenceResponses.get(i));
            GeofenceGeometry geometry = geofence.getGeometry();
            if (mMap != null)
            {
                //set  color such that if colors starts with "#", then add 4D after that
                String colorByUser = geofenceResponses.get(i).getAttributes().getColorCode();
                // With no user colour the outline is opaque blue and the fill is blue at alpha 30
                // of 255.
                int strokeColor = Color.rgb(0, 0, 255);
                int fillColor = Color.argb(30, 0, 0, 255);
                // A user colour sets the outline. The fill reuses the hex digits after the last #
                // with 4D in front as the alpha, so #FF0000 gives #4DFF0000.
                if (colorByUser != null && !colorByUser.equals("")) {
                    strokeColor = Color.parseColor(colorByUser);
                    fillColor = Color.parseColor("#4D" + colorByUser.substring(colorByUser.lastIndexOf("#") + 1));
                }
                if (geometry instanceof GeofenceCircle) {
                    GeofenceCircle circle = (GeofenceCircle) geometry;
                    CircleOptions circleOptions = new CircleOptions()
                            .center(new LatLng(circle.getCenterLatitude(), circle.getCenterLongitude()))
                            .radius(circle.getRadius())
                            .fillColor(fillColor)
                            .strokeColor(strokeColor)
                            .strokeWidth(3);
                    mCircle = mMap.addCircle(circleOptions);
                    mCircle.setTag(geofenceResponses.get(i).getName());
                    mCircle.setClickable(true);
                    // One click listener per shape kind serves all shapes of that kind, because it
                    // reads the clicked shape's tag. Setting it again for each geofence replaces
                    // it with one that behaves the same.
                    mMap.setOnCircleClickListener(new GoogleMap.OnCircleClickListener() {
                        @Override
                        public void onCircleClick(Circle circle) {
                            Toast.makeText(mContext, getString(R.string.toast_geofence_name_) + " " + circle.getTag().toString(), Toast.LENGTH_LONG).show();
                        }
                    });
                } else if (geometry instanceof GeofencePolygon)
                {
                    GeofencePolygon polygon = (GeofencePolygon) geometry;
                    ArrayList<LatLng> polygonPoints = new ArrayList<>();
                    for (int j = 0; j < polygon.getCoordinates().size(); j++)
                    {
                        polygonPoints.add(new LatLng(polygon.getCoordinates().get(j).getLat(), polygon.getCoordinates().get(j).getLon()));
                    }
                    PolygonOptions polygonOptions = new PolygonOptions()
                            .addAll(polygonPoints)
                            .fillColor(fillColor)
                            .strokeColor(strokeColor)
                            .strokeWidth(3);
                    mPolygon = mMap.addPolygon(polygonOptions);
                    mPolygon.setTag(geofenceResponses.get(i).getName());
                    mPolygon.setClickable(true);
                    mMap.setOnPolygonClickListener(new GoogleMap.OnPolygonClickListener() {
                        @Override
                        public void onPolygonClick(Polygon polygon) {
                            Toast.makeText(mContext, getString(R.string.toast_geofence_name_) + " " + polygon.getTag().toString(), Toast.LENGTH_LONG).show();

                        }
                    });
                } else if (geometry instanceof GeofencePolyline)
                {
                    GeofencePolyline polyline = (GeofencePolyline) geometry;
                    ArrayList<LatLng> linePoints = new ArrayList<>();
                    for (int j = 0; j < polyline.getCoordinates().size(); j++)
                    {
                        linePoints.add(new LatLng(polyline.getCoordinates().get(j).getLat(), polyline.getCoordinates().get(j).getLon()));
                    }
                    PolylineOptions polylineOptions = new PolylineOptions()
                            .addAll(linePoints)
                            .color(strokeColor);
                    geofenceLine = mMap.addPolyline(polylineOptions);
                    geofenceLine.setTag(geofenceResponses.get(i).getName());
                    geofenceLine.setClickable(true);
                    mMap.setOnPolylineClickListener(new GoogleMap.OnPolylineClickListener() {
                        @Override
                        public void onPolylineClick(Polyline polyline) {
                            Toast.makeText(mContext, getString(R.string.toast_geofence_name_) + " " + polyline.getTag().toString(), Toast.LENGTH_LONG).show();

                        }
                    });

                }
            }
        }
        // Ends the rebuild. Later setUpMap and setUpMapAll calls add no markers until stopPlayback
        // or a full socket update sets the flag again.
        if (BoltMainActivity.shouldClearMap)
        {
            BoltMainActivity.shouldClearMap=false;
        }

    }

    private GoogleMap.OnCameraChangeListener getCameraChangeListener() {
        return new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
            }
        };
    }

    /**
     * Draws every vehicle that passes the branch, state and selection filters, as cluster items or
     * plain markers. It fits the camera to them and draws the activated geofences. Markers are
     * added only while shouldClearMap is set; otherwise only the bounds, listeners and camera are
     * refreshed.
     */
    private void setUpMapAll()
    {

        if (mMap == null)
        {
            return;
        }
        if (mClusterManager == null) {
            mClusterManager = new ClusterManager<>(mContext, mMap);
        }
        if (BoltMainActivity.shouldClearMap)
        {
            mMap.clear();
            markerSet.clear();
            resetGeofence();
            mClusterManager.clearItems();
            mClusterManager.cluster();
        }


        ArrayList<TrackerData> allVehicles = new ArrayList<>();
        // With branches selected, only the devices of the branch users are considered.
        if (mSessionManager.getSelectedBranchList().size() != 0) {
            allVehicles = RealmManager.getInstance().getBranchFilteredData(mSessionManager.getDeviceIdListAgainstUsernameList());

        } else {
            allVehicles = RealmManager.getInstance().getAllData();
        }



        ArrayList<TrackerData> filteredList = RealmManager.getInstance().getFilteredDataFromVehicleState(allVehicles,mSessionManager.getVehicleStateSelected(),mSessionManager.getSelectedDeviceIdList());
        int width;
        int height;
        int padding;
        // When no vehicle is left after filtering, nothing is drawn and the camera stays where it
        // is.
        if (filteredList.size() == 0)
        {
            return;
        }
        // An open sheet is hidden, and the camera reset, before the view is redrawn.
        if (sheetBehavior.getState()==BottomSheetBehavior.STATE_EXPANDED)
        {
            collapseBottomSheet();
        }
        mMap.setPadding(0,0,0,0);
        // The bounds restart here and include every filtered vehicle, whether or not markers are
        // added this time.
        builder = new LatLngBounds.Builder();
        for (TrackerData trackerData : filteredList)
        {

            double latitude = trackerData.getLatitude();
            double longitude = trackerData.getLongitude();

            LatLng latLng = new LatLng(latitude, longitude);
            builder.include(latLng);//grouping of all locations to construct bounds

            //adding items to map so that all vehicles on map are added
            if (BoltMainActivity.shouldClearMap)
            {
                if (mSessionManager.shouldShowMarkerCluster()) {
                    // Cluster items use a dd-MM-yyyy hh:mma date and the fragment's own
                    // getVehicleState. This local formattedDate hides the field used by
                    // bottom-sheet requests.
                    String formattedDate = getString(R.string.text_not_available);
                    if (trackerData.getTimeUnix() != 0) {
                        Date date = new Date(trackerData.getTimeUnix());
                        formattedDate = new SimpleDateFormat("dd-MM-yyyy hh:mma").format(date);
                    }
                    double speed = trackerData.getSpeed();
                    if (!trackerData.isIgnition()) {
                        speed = 0;
                    }
                    pojo = new InfoWindowPojo(trackerData.getName(), formattedDate, speed, trackerData.getAddress(), trackerData.getBatteryLevel(), trackerData.getTemperature(), trackerData.getDeviceid(), trackerData.getFuel(), trackerData.isIgnition(), trackerData.isDoorState(), trackerData.getTimeUnix(), trackerData.getDistance(), trackerData.getTotalDistance(), trackerData.getStatus(), trackerData.getLastIdleTime(), trackerData.isCharging(), trackerData.getPrevOdometer(), trackerData.getLatitude(), trackerData.getLongitude(),getVehicleState(trackerData), trackerData.getGeofenceIds(), trackerData.getHeartRate(), trackerData.getSteps(), trackerData.getImage(), trackerData.getAudio());
                    addItemsToCluster(latLng, trackerData.getName(), new Gson().toJson(pojo), getMarkerIcon(trackerData), trackerData);
                }
                else
                    {
                    BitmapDescriptor iconBitmap = BitmapDescriptorFactory.fromBitmap(getMarkerIcon(trackerData));
                    addMarkerInMarkerGroup(trackerData, iconBitmap);
                }
            }

        }

        // With clustering, camera-idle events and marker taps go to the cluster manager. Without
        // it, taps come back to onMarkerClick and the camera-idle listener is removed.
        if (mSessionManager.shouldShowMarkerCluster())
        {
            mMap.setOnMarkerClickListener(null);
            mMap.setOnCameraIdleListener(mClusterManager);
            mMap.setOnMarkerClickListener(mClusterManager);
            initClusterListeners();
        }else
            {
            mMap.setOnMarkerClickListener(this);
            mMap.setOnCameraIdleListener(null);
            //custom infowindowadapter:
            mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker)
                {
                    View infoView = getLayoutInflater().inflate(R.layout.info_window_layout, null);
                    TextView tvLat = infoView.findViewById(R.id.tv_lat);
                    tvLat.setText(marker.getTitle());
                    if (mSessionManager.isMarkerLabelVisible())
                    {
                        tvLat.setVisibility(View.GONE);
                    }
                    return infoView;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    return null;
                }
            });
        }
        LatLngBounds bounds = builder.build();
        width = getResources().getDisplayMetrics().widthPixels;

        height = (int) (getResources().getDisplayMetrics().heightPixels - getResources().getDisplayMetrics().heightPixels*0.15);
        padding = (int) (width * 0.12);
        try
        {
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
            // More than 10 vehicles jump straight to the bounds; 10 or fewer animate over 2 s.
            if (filteredList.size() > 10)
            {
                mMap.moveCamera(cu);
            } else {

                mMap.animateCamera(cu, 2000, new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onCancel() {

                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (BoltMainActivity.shouldClearMap)
        {
            //draw the activated geofences
            List<GeofenceResponse> geofenceResponses = RealmManager.getInstance().getListOfActivatedGeofenceResponse(mSessionManager.getActivatedGeofenceIdList());
            // Geofences to draw are looked up by the activated ids stored in SessionManager.
            createGeoFence(geofenceResponses, false);
        }

        if (pd != null)
        {
            if (pd.isShowing())
            {
                pd.dismiss();
            }
        }

    }

    /**
     * Chooses the labelled or unlabelled icon according to the marker label setting.
     */
    private Bitmap getMarkerIcon(TrackerData trackerData) {
        if (mSessionManager.isMarkerLabelVisible())
            return getMarkerIconWithLabel(trackerData);
        else
            return getMarkerIconWithoutLabel(trackerData);
    }

    /**
     * Wraps a vehicle as a cluster item carrying its position, name, snippet JSON, icon and
     * record.
     */
    private void addItemsToCluster(LatLng latLng, String insightTitle, String insightText, Bitmap iconBitmap, TrackerData trackerData) {

            TrackerMarkerCluster trackerMarkerCluster = new TrackerMarkerCluster(latLng, insightTitle, insightText, iconBitmap, trackerData);
            mClusterManager.addItem(trackerMarkerCluster);

    }

    /**
     * Sets the renderer and tap handling for live tracker clusters. A cluster tap zooms to fit its
     * members and consumes the tap. An item tap opens and fills the sheet like onMarkerClick,
     * moves the camera, and returns false so the map also opens the info window.
     */
    private void initClusterListeners() {
        mClusterManager.setAnimation(false);

        // Animation is off, and the custom renderer draws the tracker icons. cluster() then
        // renders the items added so far.
        TrackerMarkerClusterRenderer renderer = new TrackerMarkerClusterRenderer(mContext, mMap, mClusterManager);
        mClusterManager.setRenderer(renderer);
        mClusterManager.cluster();

        mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<TrackerMarkerCluster>() {
            @Override
            public boolean onClusterClick(Cluster<TrackerMarkerCluster> cluster) {

                // Fits the camera to the tapped cluster's members in the usual area: full width,
                // 85% of the height, and padding of 12% of the width.
                LatLngBounds.Builder builder = LatLngBounds.builder();

                for (TrackerMarkerCluster trackerMarkerCluster : cluster.getItems()) {
                    builder.include(trackerMarkerCluster.getPosition());
                }
                final LatLngBounds bounds = builder.build();

                try {
                    int width = getResources().getDisplayMetrics().widthPixels;
                    int height = (int)(getResources().getDisplayMetrics().heightPixels - (getResources().getDisplayMetrics().heightPixels*0.15));
                    int padding = (int) (width * 0.12); // offset from edges of the map in pixels

                    mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        /*cluster item Click*/
        mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<TrackerMarkerCluster>() {
            @Override
            public boolean onClusterItemClick(TrackerMarkerCluster trackerMarkerClusters) {

                // The info-window adapter is set again on each item tap, with the same title-only
                // view as plain markers.
                mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    @Override
                    public View getInfoWindow(Marker marker) {

                        View view = getLayoutInflater().inflate(R.layout.info_window_layout, null);
                        TextView primary = view.findViewById(R.id.tv_lat);

                        primary.setText(marker.getTitle());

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
                if (trackerMarkerClusters != null && !trackerMarkerClusters.getTitle().equals(getString(R.string.text_geofence_center))) {
                    Gson gson = new Gson();

                    pojo = gson.fromJson(trackerMarkerClusters.getSnippet(), InfoWindowPojo.class);
                    // The tapped item's device becomes the sheet's device.
                    device_id = pojo.getDeviceId();

                    if (trackerData == null) {
                        trackerData = RealmManager.getInstance().getTrackerByDeviceId(device_id);
                    }

                    sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                    bottom_sheet_avg_speed.setText("");
                    bottom_sheet_max_speed.setText("");
                    bottom_sheet_idle_time.setText("");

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

                    // Same average and max speed request and display as in onMarkerClick.
                    RetrofitGenerator.createWithoutAuthentication(RequestInterface.class)
                            .getBottomSheetItems(String.valueOf(pojo.getDeviceId()), formattedDate)
                            .enqueue(new retrofit2.Callback<ResponseModel<BoltBottomSheetPojo>>() {
                                @Override
                                public void onResponse(Call<ResponseModel<BoltBottomSheetPojo>> call, Response<ResponseModel<BoltBottomSheetPojo>> response) {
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
                                    if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                                        bottom_sheet_avg_speed.setText("0 kmph");
                                        bottom_sheet_max_speed.setText("0 kmph");
                                    }
                                }
                            });

                    updateBottomSheet();
                }
                /**
                 *Camera Position on cluster item click
                 * */
                if (pojo != null) {
                    // Zoom 16 on the item. The bearing follows the usual rule, using the item's
                    // own tracker record, and the map is padded for the sheet.
                    CameraPosition.Builder markerCameraPositionBuilder = new CameraPosition.Builder()
                            .target(trackerMarkerClusters.getPosition()).zoom(16.0f);

                    trackerData = trackerMarkerClusters.getTrackerData();

                    if (!mSessionManager.isMarkerLabelVisible() &&
                            trackerData.getVehicleType() != 3
                            && trackerData.getVehicleType() != 5
                            && trackerData.getVehicleType() != 6
                            && trackerData.getVehicleType() != 8)
                        markerCameraPositionBuilder.bearing(trackerData.getCourse());


                    CameraUpdate cu = CameraUpdateFactory.newCameraPosition(markerCameraPositionBuilder.build());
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

                // false lets the map centre on the item and open its info window.
                return false;
            }
        });

    }

    /**
     * Picks the marker icon for a tracker by vehicle type and state (expired, not tracked
     * for a day, deactivated, idle, ignition on or off) and draws the tracker's label on it.
     */
    private Bitmap getMarkerIconWithLabel(TrackerData trackerData) {
        Bitmap mBitmap;
        // Age of the last fix in whole seconds; getTimeUnix is in milliseconds.
        long currentTime = System.currentTimeMillis();
        long lastTrackedTime = trackerData.getTimeUnix();
        long timeDiffInSeconds = (currentTime - lastTrackedTime) / 1000;
        int vehicleType = trackerData.getVehicleType();

        // For every type the checks run in the same order: expired subscription, no fix for a day
        // (86400 s), deactivated, ignition (idle or on), and otherwise off.
        switch (vehicleType) {
            case 0: // car
                if (expiredIdsList.contains(trackerData.getDeviceid())) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, carExpiredBitmap, trackerData);
                } else if (timeDiffInSeconds >= (24 * 60 * 60)) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, carInactiveBitmap, trackerData);
                } else if (trackerData.isDeactivated()) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, carDeactivatedBitmap, trackerData);
                } else if (trackerData.isIgnition()) {
                    long lastIdleTime = trackerData.getLastIdleTime();
                    if (lastIdleTime != 0) {
                        double speed = trackerData.getSpeed();
                        // Idle needs speed 0 and a fix more than 60 s after the idle start. The
                        // division truncates, so 60999 ms counts as 60 s and stays on, while 61000
                        // ms counts as 61 s and shows idle.
                        if (speed == 0 && ((lastTrackedTime - lastIdleTime) / 1000) > 60) {
                            mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, carIdleBitmap, trackerData);
                        } else {
                            mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, carOnBitmap, trackerData);
                        }
                    } else {
                        mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, carOnBitmap, trackerData);
                    }
                } else {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, carOffBitmap, trackerData);
                }
                break;

            case 1: // truck
                if (expiredIdsList.contains(trackerData.getDeviceid())) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, truckExpiredBitmap, trackerData);
                } else if (timeDiffInSeconds >= (24 * 60 * 60)) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, truckInactiveBitmap, trackerData);
                } else if (trackerData.isDeactivated()) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, truckDeactivatedBitmap, trackerData);
                } else if (trackerData.isIgnition()) {
                    long lastIdleTime = trackerData.getLastIdleTime();
                    if (lastIdleTime != 0) {
                        double speed = trackerData.getSpeed();
                        if (speed == 0 && ((lastTrackedTime - lastIdleTime) / 1000) > 60) {
                            mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, truckIdleBitmap, trackerData);
                        } else {
                            mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, truckOnBitmap, trackerData);
                        }
                    } else {
                        mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, truckOnBitmap, trackerData);
                    }
                } else {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, truckOffBitmap, trackerData);
                }
                break;

            case 2: // bike
                if (expiredIdsList.contains(trackerData.getDeviceid())) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, bikeExpiredBitmap, trackerData);
                } else if (timeDiffInSeconds >= (24 * 60 * 60)) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, bikeInactiveBitmap, trackerData);
                } else if (trackerData.isDeactivated()) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, bikeDeactivatedBitmap, trackerData);
                } else if (trackerData.isIgnition()) {
                    long lastIdleTime = trackerData.getLastIdleTime();
                    if (lastIdleTime != 0) {
                        double speed = trackerData.getSpeed();
                        if (speed == 0 && ((lastTrackedTime - lastIdleTime) / 1000) > 60) {
                            mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, bikeIdleBitmap, trackerData);
                        } else {
                            mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, bikeOnBitmap, trackerData);
                        }
                    } else {
                        mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, bikeOnBitmap, trackerData);
                    }
                } else {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, bikeOffBitmap, trackerData);
                }
                break;

            case 3: // personal
                if (expiredIdsList.contains(trackerData.getDeviceid())) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, personalExpiredBitmap, trackerData);
                } else if (timeDiffInSeconds >= (24 * 60 * 60)) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, personalInactiveBitmap, trackerData);
                } else if (trackerData.isDeactivated()) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, personalDeactivatedBitmap, trackerData);
                } else if (trackerData.isIgnition()) {
                    long lastIdleTime = trackerData.getLastIdleTime();
                    if (lastIdleTime != 0) {
                        double speed = trackerData.getSpeed();
                        if (speed == 0 && ((lastTrackedTime - lastIdleTime) / 1000) > 60) {
                            mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, personalIdleBitmap, trackerData);
                        } else {
                            mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, personalActiveBitmap, trackerData);
                        }
                    } else {
                        mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, personalActiveBitmap, trackerData);
                    }
                } else {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, personalOffBitmap, trackerData);
                }
                break;

            case 4: // bus
                if (expiredIdsList.contains(trackerData.getDeviceid())) {
                    // Bus and the types after it have no expired icon of their own and use the car
                    // one.
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, carExpiredBitmap, trackerData);
                } else if (timeDiffInSeconds >= (24 * 60 * 60)) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, busInactiveBitmap, trackerData);
                } else if (trackerData.isDeactivated()) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, busDeactivatedBitmap, trackerData);
                } else if (trackerData.isIgnition()) {
                    long lastIdleTime = trackerData.getLastIdleTime();
                    if (lastIdleTime != 0) {
                        double speed = trackerData.getSpeed();
                        if (speed == 0 && ((lastTrackedTime - lastIdleTime) / 1000) > 60) {
                            mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, busIdleBitmap, trackerData);
                        } else {
                            mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, busOnBitmap, trackerData);
                        }
                    } else {
                        mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, busOnBitmap, trackerData);
                    }
                } else {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, busOffBitmap, trackerData);
                }
                break;

            case 5: // train
                if (expiredIdsList.contains(trackerData.getDeviceid())) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, carExpiredBitmap, trackerData);
                } else if (timeDiffInSeconds >= (24 * 60 * 60)) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, trainInactiveBitmap, trackerData);
                } else if (trackerData.isDeactivated()) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, trainDeactivatedBitmap, trackerData);
                } else if (trackerData.isIgnition()) {
                    long lastIdleTime = trackerData.getLastIdleTime();
                    if (lastIdleTime != 0) {
                        double speed = trackerData.getSpeed();
                        if (speed == 0 && ((lastTrackedTime - lastIdleTime) / 1000) > 60) {
                            mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, trainIdleBitmap, trackerData);
                        } else {
                            mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, trainOnBitmap, trackerData);
                        }
                    } else {
                        mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, trainOnBitmap, trackerData);
                    }
                } else {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, trainOffBitmap, trackerData);
                }
                break;

            case 6: // e-rickshaw
                if (expiredIdsList.contains(trackerData.getDeviceid())) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, carExpiredBitmap, trackerData);
                } else if (timeDiffInSeconds >= (24 * 60 * 60)) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, eRickshawInactiveBitmap, trackerData);
                } else if (trackerData.isDeactivated()) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, eRickshawDeactivatedBitmap, trackerData);
                } else if (trackerData.isIgnition()) {
                    long lastIdleTime = trackerData.getLastIdleTime();
                    if (lastIdleTime != 0) {
                        double speed = trackerData.getSpeed();
                        if (speed == 0 && ((lastTrackedTime - lastIdleTime) / 1000) > 60) {
                            mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, eRickshawIdleBitmap, trackerData);
                        } else {
                            mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, eRickshawOnBitmap, trackerData);
                        }
                    } else {
                        mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, eRickshawOnBitmap, trackerData);
                    }
                } else {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, eRickshawOffBitmap, trackerData);
                }
                break;

            case 7: // ambulance
                if (expiredIdsList.contains(trackerData.getDeviceid())) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, carExpiredBitmap, trackerData);
                } else if (timeDiffInSeconds >= (24 * 60 * 60)) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, ambulanceInactiveBitmap, trackerData);
                } else if (trackerData.isDeactivated()) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, ambulanceDeactivatedBitmap, trackerData);
                } else if (trackerData.isIgnition()) {
                    long lastIdleTime = trackerData.getLastIdleTime();
                    if (lastIdleTime != 0) {
                        double speed = trackerData.getSpeed();
                        if (speed == 0 && ((lastTrackedTime - lastIdleTime) / 1000) > 60) {
                            mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, ambulanceIdleBitmap, trackerData);
                        } else {
                            mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, ambulanceOnBitmap, trackerData);
                        }
                    } else {
                        mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, ambulanceOnBitmap, trackerData);
                    }
                } else {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, ambulanceOffBitmap, trackerData);
                }
                break;

            case 8: // tanker
                if (expiredIdsList.contains(trackerData.getDeviceid())) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, carExpiredBitmap, trackerData);
                } else if (timeDiffInSeconds >= (24 * 60 * 60)) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, tankerInactiveBitmap, trackerData);
                } else if (trackerData.isDeactivated()) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, tankerDeactivatedBitmap, trackerData);
                } else if (trackerData.isIgnition()) {
                    long lastIdleTime = trackerData.getLastIdleTime();
                    if (lastIdleTime != 0) {
                        double speed = trackerData.getSpeed();
                        if (speed == 0 && ((lastTrackedTime - lastIdleTime) / 1000) > 60) {
                            mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, tankerIdleBitmap, trackerData);
                        } else {
                            mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, tankerOnBitmap, trackerData);
                        }
                    } else {
                        mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, tankerOnBitmap, trackerData);
                    }
                } else {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, tankerOffBitmap, trackerData);
                }
                break;

            // Unknown vehicle types get the car inactive icon.
            default:
                mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, carInactiveBitmap, trackerData);
                break;
        }
        return mBitmap;
    }

    /**
     * Same choice of marker icon as {@link #getMarkerIconWithLabel(TrackerData)}, without a label.
     */
    private Bitmap getMarkerIconWithoutLabel(TrackerData trackerData) {
        // Same checks as the labelled picker, returning the stored bitmaps as they are, so markers
        // in the same state share one bitmap.
        Bitmap mBitmap;
        long currentTime = System.currentTimeMillis();
        long lastTrackedTime = trackerData.getTimeUnix();
        long timeDiffInSeconds = (currentTime - lastTrackedTime) / 1000;
        int vehicleType = trackerData.getVehicleType();


        switch (vehicleType) {
            case 0: // car
                if (expiredIdsList.contains(trackerData.getDeviceid())) {
                    mBitmap = carExpiredBitmap;
                } else if (timeDiffInSeconds >= (24 * 60 * 60)) {
                    mBitmap = carInactiveBitmap;
                } else if (trackerData.isDeactivated()) {
                    mBitmap = carDeactivatedBitmap;
                } else if (trackerData.isIgnition()) {
                    long lastIdleTime = trackerData.getLastIdleTime();
                    if (lastIdleTime != 0) {
                        double speed = trackerData.getSpeed();
                        if (speed == 0 && ((lastTrackedTime - lastIdleTime) / 1000) > 60) {
                            mBitmap = carIdleBitmap;
                        } else {
                            mBitmap = carOnBitmap;
                        }
                    } else {
                        mBitmap = carOnBitmap;
                    }
                } else {
                    mBitmap = carOffBitmap;
                }
                break;

            case 1: // truck
                if (expiredIdsList.contains(trackerData.getDeviceid())) {
                    mBitmap = truckExpiredBitmap;
                } else if (timeDiffInSeconds >= (24 * 60 * 60)) {
                    mBitmap = truckInactiveBitmap;
                } else if (trackerData.isDeactivated()) {
                    mBitmap = truckDeactivatedBitmap;
                } else if (trackerData.isIgnition()) {
                    long lastIdleTime = trackerData.getLastIdleTime();
                    if (lastIdleTime != 0) {
                        double speed = trackerData.getSpeed();
                        if (speed == 0 && ((lastTrackedTime - lastIdleTime) / 1000) > 60) {
                            mBitmap = truckIdleBitmap;
                        } else {
                            mBitmap = truckOnBitmap;
                        }
                    } else {
                        mBitmap = truckOnBitmap;
                    }
                } else {
                    mBitmap = truckOffBitmap;
                }
                break;

            case 2: // bike
                if (expiredIdsList.contains(trackerData.getDeviceid())) {
                    mBitmap = bikeExpiredBitmap;
                } else if (timeDiffInSeconds >= (24 * 60 * 60)) {
                    mBitmap = bikeInactiveBitmap;
                } else if (trackerData.isDeactivated()) {
                    mBitmap = bikeDeactivatedBitmap;
                } else if (trackerData.isIgnition()) {
                    long lastIdleTime = trackerData.getLastIdleTime();
                    if (lastIdleTime != 0) {
                        double speed = trackerData.getSpeed();
                        if (speed == 0 && ((lastTrackedTime - lastIdleTime) / 1000) > 60) {
                            mBitmap = bikeIdleBitmap;
                        } else {
                            mBitmap = bikeOnBitmap;
                        }
                    } else {
                        mBitmap = bikeOnBitmap;
                    }
                } else {
                    mBitmap = bikeOffBitmap;
                }
                break;

            case 3: // personal
                if (expiredIdsList.contains(trackerData.getDeviceid())) {
                    mBitmap = personalExpiredBitmap;
                } else if (timeDiffInSeconds >= (24 * 60 * 60)) {
                    mBitmap = personalInactiveBitmap;
                } else if (trackerData.isDeactivated()) {
                    mBitmap = personalDeactivatedBitmap;
                } else if (trackerData.isIgnition()) {
                    long lastIdleTime = trackerData.getLastIdleTime();
                    if (lastIdleTime != 0) {
                        double speed = trackerData.getSpeed();
                        if (speed == 0 && ((lastTrackedTime - lastIdleTime) / 1000) > 60) {
                            mBitmap = personalIdleBitmap;
                        } else {
                            mBitmap = personalActiveBitmap;
                        }
                    } else {
                        mBitmap = personalActiveBitmap;
                    }
                } else {
                    mBitmap = personalOffBitmap;
                }
                break;

            case 4: // bus
                if (expiredIdsList.contains(trackerData.getDeviceid())) {
                    mBitmap = carExpiredBitmap;
                } else if (timeDiffInSeconds >= (24 * 60 * 60)) {
                    mBitmap = busInactiveBitmap;
                } else if (trackerData.isDeactivated()) {
                    mBitmap = busDeactivatedBitmap;
                } else if (trackerData.isIgnition()) {
                    long lastIdleTime = trackerData.getLastIdleTime();
                    if (lastIdleTime != 0) {
                        double speed = trackerData.getSpeed();
                        if (speed == 0 && ((lastTrackedTime - lastIdleTime) / 1000) > 60) {
                            mBitmap = busIdleBitmap;
                        } else {
                            mBitmap = busOnBitmap;
                        }
                    } else {
                        mBitmap = busOnBitmap;
                    }
                } else {
                    mBitmap = busOffBitmap;
                }
                break;

            case 5: // train
                if (expiredIdsList.contains(trackerData.getDeviceid())) {
                    mBitmap = carExpiredBitmap;
                } else if (timeDiffInSeconds >= (24 * 60 * 60)) {
                    mBitmap = trainInactiveBitmap;
                } else if (trackerData.isDeactivated()) {
                    mBitmap = trainDeactivatedBitmap;
                } else if (trackerData.isIgnition()) {
                    long lastIdleTime = trackerData.getLastIdleTime();
                    if (lastIdleTime != 0) {
                        double speed = trackerData.getSpeed();
                        if (speed == 0 && ((lastTrackedTime - lastIdleTime) / 1000) > 60) {
                            mBitmap = trainIdleBitmap;
                        } else {
                            mBitmap = trainOnBitmap;
                        }
                    } else {
                        mBitmap = trainOnBitmap;
                    }
                } else {
                    mBitmap = trainOffBitmap;
                }
                break;

            case 6: // e-rickshaw
                if (expiredIdsList.contains(trackerData.getDeviceid())) {
                    mBitmap = carExpiredBitmap;
                } else if (timeDiffInSeconds >= (24 * 60 * 60)) {
                    mBitmap = eRickshawInactiveBitmap;
                } else if (trackerData.isDeactivated()) {
                    mBitmap = eRickshawDeactivatedBitmap;
                } else if (trackerData.isIgnition()) {
                    long lastIdleTime = trackerData.getLastIdleTime();
                    if (lastIdleTime != 0) {
                        double speed = trackerData.getSpeed();
                        if (speed == 0 && ((lastTrackedTime - lastIdleTime) / 1000) > 60) {
                            mBitmap = eRickshawIdleBitmap;
                        } else {
                            mBitmap = eRickshawOnBitmap;
                        }
                    } else {
                        mBitmap = eRickshawOnBitmap;
                    }
                } else {
                    mBitmap = eRickshawOffBitmap;
                }
                break;

            case 7: // ambulance
                if (expiredIdsList.contains(trackerData.getDeviceid())) {
                    mBitmap = carExpiredBitmap;
                } else if (timeDiffInSeconds >= (24 * 60 * 60)) {
                    mBitmap = ambulanceInactiveBitmap;
                } else if (trackerData.isDeactivated()) {
                    mBitmap = ambulanceDeactivatedBitmap;
                } else if (trackerData.isIgnition()) {
                    long lastIdleTime = trackerData.getLastIdleTime();
                    if (lastIdleTime != 0) {
                        double speed = trackerData.getSpeed();
                        if (speed == 0 && ((lastTrackedTime - lastIdleTime) / 1000) > 60) {
                            mBitmap = ambulanceIdleBitmap;
                        } else {
                            mBitmap = ambulanceOnBitmap;
                        }
                    } else {
                        mBitmap = ambulanceOnBitmap;
                    }
                } else {
                    mBitmap = ambulanceOffBitmap;
                }
                break;

            case 8: // tanker
                if (expiredIdsList.contains(trackerData.getDeviceid())) {
                    mBitmap = carExpiredBitmap;
                } else if (timeDiffInSeconds >= (24 * 60 * 60)) {
                    mBitmap = tankerInactiveBitmap;
                } else if (trackerData.isDeactivated()) {
                    mBitmap = tankerDeactivatedBitmap;
                } else if (trackerData.isIgnition()) {
                    long lastIdleTime = trackerData.getLastIdleTime();
                    if (lastIdleTime != 0) {
                        double speed = trackerData.getSpeed();
                        if (speed == 0 && ((lastTrackedTime - lastIdleTime) / 1000) > 60) {
                            mBitmap = tankerIdleBitmap;
                        } else {
                            mBitmap = tankerOnBitmap;
                        }
                    } else {
                        mBitmap = tankerOnBitmap;
                    }
                } else {
                    mBitmap = tankerOffBitmap;
                }
                break;

            default:
                mBitmap = carInactiveBitmap;
                break;
        }
        return mBitmap;
    }

    /**
     * Adds a plain marker for one vehicle and records it in markerSet, only during a rebuild.
     * setUpMapAll has just cleared the map, so the old Marker under the same id is no longer drawn
     * and only the entry is replaced.
     */
    private void addMarkerInMarkerGroup(TrackerData trackerData, BitmapDescriptor bitmapDescriptor) {
        double latitude = trackerData.getLatitude();
        double longitude = trackerData.getLongitude();
        String time = getString(R.string.text_not_available);
        if (trackerData.getTimeUnix() != 0) {
            Date date = new Date(trackerData.getTimeUnix());
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
            time = sdf.format(date);
        }
        String name = trackerData.getName();

        LatLng latLng = new LatLng(latitude, longitude);

        double speed = trackerData.getSpeed();
        if (!trackerData.isIgnition()) {
            speed = 0;
        }
        String status;
        status = trackerData.getStatus();

        pojo = new InfoWindowPojo(name, time, speed,
                trackerData.getAddress(), trackerData.getBatteryLevel(),
                trackerData.getTemperature(), trackerData.getDeviceid(),
                trackerData.getFuel(), trackerData.isIgnition(),
                trackerData.isDoorState(), trackerData.getTimeUnix(),
                trackerData.getDistance(), trackerData.getTotalDistance(),
                status, trackerData.getLastIdleTime(), trackerData.isCharging(),
                trackerData.getPrevOdometer(),
                trackerData.getLatitude(), trackerData.getLongitude(),
                BoltCommonMethods.getVehicleState(trackerData, mContext),
                trackerData.getGeofenceIds(),
                trackerData.getHeartRate(),
                trackerData.getSteps(), trackerData.getImage(),
                trackerData.getAudio());
        if (BoltMainActivity.shouldClearMap) {
            Marker marker = mMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(name)
                    .flat(true)
                    .snippet(gson.toJson(pojo))
                    .icon(bitmapDescriptor));
            if (!mSessionManager.isMarkerLabelVisible() && trackerData.getVehicleType() != 3 && trackerData.getVehicleType() != 5 && trackerData.getVehicleType() != 6 && trackerData.getVehicleType() != 8) {

                marker.setRotation(trackerData.getCourse());
            }
            if (markerSet.containsKey(trackerData.getDeviceid())) {
                markerSet.remove(Integer.valueOf(trackerData.getDeviceid()));
            }
            markerSet.put(trackerData.getDeviceid(), marker);
        }
    }

    /**
     * Shows or hides the fetching overlay, skipping the change once the fragment is detached.
     */
    private void setLoaderVisibility(boolean flag) {
        if (flag) {
            if (!isDetached()) {
                loadingDetails.setVisibility(View.VISIBLE);
            }
        } else {
            if (!isDetached()) {
                loadingDetails.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Changes the banner only while the fragment is visible; a hidden fragment keeps its current
     * banner state.
     */
    public void setSocketTextVisibility(boolean isVisible) {
        if (isVisible) {
            if (isVisible())
                socketDisconnectionText.setVisibility(View.VISIBLE);
        } else {
            if (isVisible())
                socketDisconnectionText.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the sheet for device_id from the stored tracker. It also starts a background address
     * lookup that rewrites the address when done, if the fragment is still shown. With no context
     * or no stored tracker it does nothing.
     */
    private void updateBottomSheet() {
        if (mContext == null) {
            return;
        }
        if (mSessionManager == null) {
            mSessionManager = SessionManager.getInstance(mContext);
        }
        TrackerData tracker = RealmManager.getInstance().getTrackerByDeviceId(device_id);
        if (tracker != null) {

            bottom_txt_address.setText(tracker.getAddress());
            new GetAddressForVehicleList(mContext, tracker, 0, new VehicleListAddressDelegate() {
                @Override
                public void getResult(int position) {
                    if (!isDetached() && isVisible()) {
                        TrackerData trackerData = RealmManager.getInstance().getTrackerByDeviceId(device_id);
                        bottom_txt_address.setText(trackerData.getAddress());
                    }
                }
            }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            bottom_sheet_top_recycler.scrollToPosition(0);
            long systemTime = System.currentTimeMillis();
            long lastUpdateTime = tracker.getTimeUnix();
            // The A/c and door cells are set first; the stale branch below then sets them to N/A
            // for a tracker a day old.
            setAdditionalStateView(tracker.getTimeUnix(), tracker.isIgnition(), tracker.isDoorState());
            // No update for a full day: show the vehicle as offline
            if (((systemTime - lastUpdateTime) / 1000) >= (24 * 60 * 60)) {
                // This branch does not return, so the steps below still run and set odometer,
                // speed, spy mode, geofence, immobilizer, network, temperature, charging, battery
                // and fuel from the tracker.
                images_list[0] = R.drawable.ic_offline;
                events_type[0] = "N/A";
                images_list[1] = R.drawable.ic_network_off;
                events_type[1] = "Disconnected";
                images_list[3] = R.drawable.ic_immobilize_off_spark;
                events_type[3] = "OFF";
                events_type[4] = "OFF";
                images_list[5] = R.drawable.ic_door_invalid;
                events_type[5] = "N/A";
                images_list[6] = R.drawable.ic_ac_inactive;
                events_type[6] = "N/A";
                events_type[7] = "OFF";
                images_list[9] = R.drawable.ic_battery_na;
                events_type[9] = "N/A";
                boltBottomSheetAdapter.notifyDataSetChanged();
                bottomSheetIdleTimeLabel.setText(getString(R.string.text_ignition_time));
                bottom_sheet_idle_time.setText("N/A");
            } else if (tracker.isIgnition()) {
                // Idle when speed is 0 and the fix came more than 60 s after the recorded idle
                // start. The label then shows time since the idle start; otherwise it shows time
                // since last ignition.
                if (tracker.getLastIdleTime() != 0) {
                    if (tracker.getSpeed() == 0 && ((lastUpdateTime - tracker.getLastIdleTime()) / 1000) > 60) {
                        images_list[0] = R.drawable.ic_vehicle_idle;
                        events_type[0] = "IDLE";
                        bottomSheetIdleTimeLabel.setText(getString(R.string.text_idle_time));
                        bottom_sheet_idle_time.setText(BoltCommonMethods.getTimeDifference(BoltCommonMethods.convertDate(tracker.getLastIdleTime(), "yyyy-MM-dd HH:mm:ss", true)));
                    } else {
                        images_list[0] = R.drawable.ic_active;
                        events_type[0] = "ON";
                        bottomSheetIdleTimeLabel.setText(getString(R.string.text_ignition_time));
                        if (!RealmManager.getInstance().getDeviceLastIgnitionTime(tracker.getDeviceid()).equals("N/A"))
                            bottom_sheet_idle_time.setText(BoltCommonMethods.getTimeDifference(RealmManager.getInstance().getDeviceLastIgnitionTime(tracker.getDeviceid())));
                        else
                            bottom_sheet_idle_time.setText("N/A");
                    }
                } else {
                    bottomSheetIdleTimeLabel.setText(getString(R.string.text_ignition_time));
                    if (!RealmManager.getInstance().getDeviceLastIgnitionTime(tracker.getDeviceid()).equals("N/A"))
                        bottom_sheet_idle_time.setText(BoltCommonMethods.getTimeDifference(RealmManager.getInstance().getDeviceLastIgnitionTime(tracker.getDeviceid())));
                    else
                        bottom_sheet_idle_time.setText("N/A");
                    images_list[0] = R.drawable.ic_active;
                    events_type[0] = "ON";
                }
            } else {
                bottomSheetIdleTimeLabel.setText(getString(R.string.text_ignition_time));
                if (!RealmManager.getInstance().getDeviceLastIgnitionTime(tracker.getDeviceid()).equals("N/A"))
                    bottom_sheet_idle_time.setText(BoltCommonMethods.getTimeDifference(RealmManager.getInstance().getDeviceLastIgnitionTime(tracker.getDeviceid())));
                else
                    bottom_sheet_idle_time.setText("N/A");
                images_list[0] = R.drawable.ic_inactive;
                events_type[0] = "OFF";
            }

            // Odometer in km to one decimal. Speed in km/h with up to two decimals (###.##), where
            // updateParticularBottomSheet shows one.
            double odometer = tracker.getTotalDistance() / 1000.0;
            bottom_txt_odometer_kilometres.setText(new DecimalFormat("##.#").format(odometer));
            bottom_txt_speed_value.setText(new DecimalFormat("###.##").format(BoltCommonMethods.convertKnotsToKmph(tracker.getSpeed())));
            if (mSessionManager.getParkingModeActivatedDeviceIdList().contains(tracker.getDeviceid())) {
                images_list[4] = R.drawable.ic_spy_mode_bottomsheet;
                events_type[4] = "ON";
            } else {
                images_list[4] = R.drawable.ic_spy_mode_bottomsheet;
                events_type[4] = "OFF";
            }

            images_list[2] = R.drawable.ic_geofence_alarm;
            events_type[2] = tracker.getGeofenceIds().size() > 0 ? "INSIDE" : "OUTSIDE";

            Type collectiontype = new TypeToken<Collection<Integer>>() {
            }.getType();
            ArrayList<Integer> ids = new Gson().fromJson(mSessionManager.getImmobilizedVehicleList(), collectiontype);
            if (ids == null)
                ids = new ArrayList<>();
            if (ids.contains(tracker.getDeviceid())) {
                images_list[3] = R.drawable.ic_immobilize_on_spark;
                events_type[3] = "ON";
            } else {
                images_list[3] = R.drawable.ic_immobilize_off_spark;
                events_type[3] = "OFF";
            }

            elapsedTime = new TimeDifference(
                    systemTime,
                    lastUpdateTime, true).getDifferenceString();
            vehicleLastUpdateTime.setText(elapsedTime);
            if (tracker.getStatus().matches("online")) {
                images_list[1] = R.drawable.ic_network_on;
                events_type[1] = "Connected";
            } else {
                images_list[1] = R.drawable.ic_network_off;
                events_type[1] = "Disconnected";
            }
            // getTemperature, getBatteryLevel and getFuel must be non-null here, since isEmpty is
            // called on them directly.
            if (tracker.getTemperature().isEmpty()) {
                events_type[8] = "N/A";
            } else {
                double temperature = Double.parseDouble(tracker.getTemperature());
                events_type[8] = new DecimalFormat("##.#").format(temperature);
            }

            if (tracker.isCharging()) {
                events_type[7] = "ON";
            } else {
                events_type[7] = "OFF";
            }

            if (tracker.getBatteryLevel().isEmpty()) {
                images_list[9] = R.drawable.ic_battery_na;
                events_type[9] = "N/A";
            } else {
                double batteryPercentage = Double.parseDouble(tracker.getBatteryLevel());

                if (batteryPercentage > 1) {
                    images_list[9] = R.drawable.ic_charging_on;
                } else {
                    images_list[9] = R.drawable.ic_charging_off;
                }
                DecimalFormat dec = new DecimalFormat("###");
                events_type[9] = dec.format(batteryPercentage);
            }
            // Without a fuel reading, the estimate is litres filled minus (km now minus km at the
            // fill) divided by mileage. A negative result shows 0, and missing fill data shows
            // N/A.
            if (!tracker.getFuel().isEmpty()) {
                double fuel = Double.parseDouble(tracker.getFuel());
                bottom_txt_fuel_litres.setText(new DecimalFormat("##.#").format(fuel));
            } else {
                if (RealmManager.getInstance().getLastFuelEntry(device_id, mSessionManager.getUserId()) != null) {
                    BoltFuelPojo lastFuelEntry = RealmManager.getInstance().getLastFuelEntry(device_id, mSessionManager.getUserId());
                    // The current distance is this device's, converted to km. The stored fill
                    // distance is compared with it directly.
                    double currentTotalDistance = tracker.getTotalDistance() / 1000.0;
                    double oldTotalDistance = 0.0;
                    if (lastFuelEntry.getTotalDistance() != null && !lastFuelEntry.getTotalDistance().equals(""))
                        oldTotalDistance = Double.parseDouble(lastFuelEntry.getTotalDistance());
                    double oldMileage = 1.0;
                    if (lastFuelEntry.getMileage() != null && !lastFuelEntry.getMileage().equals("")) {
                        oldMileage = Double.parseDouble(lastFuelEntry.getMileage());
                    }
                    double oldFuelFilled = 0.0;
                    if (lastFuelEntry.getFuelFilled() != null && !lastFuelEntry.getFuelFilled().equals("")) {
                        oldFuelFilled = Double.parseDouble(lastFuelEntry.getFuelFilled());
                    }
                    if (oldTotalDistance != 0.0 && oldFuelFilled != 0.0) {
                        double calculatedFuel = oldFuelFilled - ((currentTotalDistance - oldTotalDistance) / oldMileage);
                        if (calculatedFuel >= 0) {
                            bottom_txt_fuel_litres.setText(new DecimalFormat("##.#").format(calculatedFuel));
                        } else {
                            bottom_txt_fuel_litres.setText("0");

                        }
                    } else {
                        bottom_txt_fuel_litres.setText("N/A");
                    }
                } else {
                    bottom_txt_fuel_litres.setText("N/A");
                }

            }
            boltBottomSheetAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Chooses the state passed to setAcDoorImage. A fix a day old gives inactive. With ignition
     * on, the door flag gives on or off. With ignition off, an A/c setup gives off, and a door or
     * siren setup then lets the door flag decide, overriding that. With none of these settings the
     * cells keep their values.
     */
    private void setAdditionalStateView(long lastUpdateTime, boolean ignition, boolean door) {
        long systemTime = System.currentTimeMillis();
        if (((systemTime - lastUpdateTime) / 1000) >= (24 * 60 * 60)) {
            setAcDoorImage("inactive");
        } else if (ignition) {
            if (door) {
                setAcDoorImage("on");
            } else {
                setAcDoorImage("off");
            }
        } else {
            if (mSessionManager.isAcSate()) {
                setAcDoorImage("off");
            }

            if (mSessionManager.isDoorState() || mSessionManager.isSirenSate()) {
                if (door) {
                    setAcDoorImage("on");
                } else {
                    setAcDoorImage("off");
                }
            }
        }

    }

    /**
     * Writes the A/c and door cells according to the enabled feature. With A/c, the door cell is
     * fixed at CLOSED and the state drives the A/c cell. With the door feature, A/c is fixed at
     * OFF and the state drives the door cell. With neither, nothing changes.
     */
    private void setAcDoorImage(String actionState) {
        if (mSessionManager.isAcSate()) {
            images_list[5] = R.drawable.ic_door_off;
            events_type[5] = "CLOSED";
            switch (actionState) {
                case "on":
                    images_list[6] = R.drawable.ic_ac_on;
                    events_type[6] = "ON";
                    break;
                case "off":
                    images_list[6] = R.drawable.ic_ac_off;
                    events_type[6] = "OFF";
                    break;
                case "inactive":
                    images_list[6] = R.drawable.ic_ac_inactive;
                    events_type[6] = "N/A";
                    break;
                default:
                    images_list[6] = R.drawable.ic_ac_inactive;
                    events_type[6] = "N/A";
                    break;
            }
        } else if (mSessionManager.isDoorState()) {
            images_list[6] = R.drawable.ic_ac_off;
            events_type[6] = "OFF";
            switch (actionState) {
                case "on":
                    images_list[5] = R.drawable.ic_door_on;
                    events_type[5] = "OPEN";
                    break;
                case "off":
                    images_list[5] = R.drawable.ic_door_off;
                    events_type[5] = "CLOSED";
                    break;
                case "inactive":
                    images_list[5] = R.drawable.ic_door_invalid;
                    events_type[5] = "N/A";
                    break;
                default:
                    images_list[5] = R.drawable.ic_door_invalid;
                    events_type[5] = "N/A";
                    break;
            }
        }
    }

    /**
     * Removes map padding and returns the camera to the overview. With other than one device
     * selected it fits builder's bounds, which must hold a point. With one device it zooms to 17
     * on the selected tracker, turned by the usual rule. Before the map is ready it does nothing.
     */
    public void resetMarkerState() {
        if (mMap != null) {
            mMap.setPadding(0, 0, 0, 0);
            if (mSessionManager.getSelectedDeviceIdList().size() != 1) {
                LatLngBounds bounds = builder.build();
                int width = getResources().getDisplayMetrics().widthPixels;
                int height = getResources().getDisplayMetrics().heightPixels;
                double gutter = height * 0.15;
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, (int) (height - gutter),
                        (int) (width * 0.12));
                mMap.animateCamera(cu);
            } else {
                trackerData = RealmManager.getInstance().getTrackerByDeviceId(mSessionManager.getSelectedDeviceIdList().get(0));
                float bearing = trackerData.getCourse();
                LatLng latLng = new LatLng(trackerData.getLatitude(), trackerData.getLongitude());
                CameraPosition.Builder cameraPositionBuilder = new CameraPosition.Builder()
                        .target(latLng)
                        .zoom(17f);
                if (!mSessionManager.isMarkerLabelVisible() && trackerData.getVehicleType() != 3 && trackerData.getVehicleType() != 5 && trackerData.getVehicleType() != 6 && trackerData.getVehicleType() != 8) {
                    cameraPositionBuilder.bearing(bearing);
                }
                CameraPosition pos = cameraPositionBuilder.build();
                CameraUpdate cu = CameraUpdateFactory.newCameraPosition(pos);
                mMap.animateCamera(cu, 2000, new GoogleMap.CancelableCallback() {

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }

        }
    }

    /**
     * Returns false before onCreateView, while the behaviour is still null.
     */
    public boolean isBottomSheetExpanded() {
        return sheetBehavior != null && sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    /**
     * Hides the sheet instead of collapsing it to a peek, and resets the camera. Unless the sheet
     * is expanded, it does nothing.
     */
    public void collapseBottomSheet() {
        if (sheetBehavior != null && sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            resetMarkerState();
        }
    }

    /**
     * Opens the playback date dialog when online, collapsing the single-vehicle menu first.
     * Offline, it only shows a toast.
     */
    private void startPlayback() {
        if (mSessionManager.isInternetAvailable()) {
            if (menuMultipleActionSingleVehicle.getVisibility() == View.VISIBLE)
                menuMultipleActionSingleVehicle.collapse();
            showDateSelectionDialog();
        } else {
            Toast.makeText(mContext, getString(R.string.toast_no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns the loaded route into playback state. It resets the controls, clears live overlays,
     * builds the coordinate, speed and time lists and the bounds, adds start and end markers,
     * finds stops, and draws the route without starting the replay, since start is false. At least
     * one point is needed, because the bounds are built at the end.
     */
    private void updateUiForPlayback(List<BoltReportPathPojo> pojoArrayList) {
        if (mMap == null) {
            return;
        }

        seekBar.setProgress(0);
        forwardSpeed = 0;
        forwardSpeedText.setText("1x");

        pauseReplay.setImageResource(R.drawable.ic_play_button);

        menuMultipleActionSingleVehicle.setVisibility(View.GONE);
        playbackLayout.setVisibility(View.VISIBLE);
        playbackStopCount.setVisibility(View.VISIBLE);

        // Removes every live marker, path and trail from the map. markerSet still holds the
        // removed Marker objects until the next rebuild clears it.
        mMap.clear();

        speedText.setText("0");

        mPlaybackPathCoordinates = new ArrayList<>();

        playbackName.setText(RealmManager.getInstance().getTrackerByDeviceId(mSessionManager.getSelectedDeviceIdList().get(0)).getName());

        isShowPath = false;
        isShowPathDaily = false;
        isTrailing = false;
        start = false;

        playbackCounter = 0;
        forwardSpeed = 0;

        timeStampArray = new ArrayList<>();
        speedArray = new ArrayList<>();

        playbackBuilder = new LatLngBounds.Builder();

        reportStopsMarkerPojoArrayList = new ArrayList<>();

        double playbackTotalDistanceDouble = 0;

        // Start in milliseconds of the stop currently open, or 0 when none is open. This local
        // hides the startTime field that holds the HH:mm text.
        long startTime = 0;

        for (int i = 0; i < pojoArrayList.size(); i++) {
            BoltReportPathPojo boltReportPathPojo = pojoArrayList.get(i);
            LatLng latLng = new LatLng(Double.parseDouble(boltReportPathPojo.getLatitude()), Double.parseDouble(boltReportPathPojo.getLongitude()));

            // The total distance sums each segment from the previous point, shown in km by the
            // label below.
            if (i > 0) {
                BoltReportPathPojo previousPojo = pojoArrayList.get(i - 1);
                LatLng previousPosition = new LatLng(Double.parseDouble(previousPojo.getLatitude()), Double.parseDouble(previousPojo.getLongitude()));
                playbackTotalDistanceDouble += BoltCommonMethods.getDistanceBtwLatLng(previousPosition, latLng);
            }

            mPlaybackPathCoordinates.add(latLng);

            String ignition = boltReportPathPojo.getIgnition();
            boolean ignitionFlag = (ignition != null && ignition.equals("true"));

            // Speeds arrive in knots and are stored in km/h as text.
            double speedKmpH = BoltCommonMethods.convertKnotsToKmph(Double.parseDouble(boltReportPathPojo.getSpeed()));
            speedArray.add(String.valueOf(speedKmpH));

            playbackBuilder.include(latLng);

            // The display form is used in marker snippets; timeStampArray keeps the raw fix time.
            String chinaTimeConverted = BoltCommonMethods.convertChinaTime(boltReportPathPojo.getFixtime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd hh:mm:ss a");
            timeStampArray.add(boltReportPathPojo.getFixtime());

            // Start and end markers use green and red default pins and get reverse-geocoded
            // addresses for their info windows. A one-point route puts both on the same point.
            if (i == 0) {
                MarkerOptions options = new MarkerOptions().draggable(false).position(latLng).title(getString(R.string.marker_start_location)).snippet(chinaTimeConverted).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
                mMap.addMarker(options);

                playbackStartAddress = BoltCommonMethods.getAddressFromPosition(latLng, mContext);
            }

            if (i == pojoArrayList.size() - 1) {
                mMap.addMarker(new MarkerOptions().draggable(false).position(latLng).title(getString(R.string.marker_end_location)).snippet(chinaTimeConverted).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));

                playbackEndAddress = BoltCommonMethods.getAddressFromPosition(latLng, mContext);
            }

            // Minimum stop length in seconds; shorter standstills are not reported as stops.
            long stopDuration = Long.parseLong(mSessionManager.getStopDurationReport());
            stopDuration = stopDuration * 60;

            // Stop detection follows the same rules in both ignition branches. A stop opens at the
            // first zero-speed point, or at a moving point reported at the same position as the
            // one before. It closes at the next moving point whose position differs from the one
            // before. It is kept only if it lasted longer than stopDuration, and it is placed
            // where movement resumed.
            if (ignitionFlag) {
                if (speedKmpH == 0) {
                    if (startTime == 0) {
                        startTime = BoltCommonMethods.getUnix(boltReportPathPojo.getFixtime(), "yyyy-MM-dd HH:mm:ss");
                    }
                } else {
                    if (startTime != 0) {
                        if (i > 1) {
                            BoltReportPathPojo previousReportPathPojo = pojoArrayList.get(i - 1);
                            LatLng previousPosition = new LatLng(Double.parseDouble(previousReportPathPojo.getLatitude()), Double.parseDouble(previousReportPathPojo.getLongitude()));

                            if (!latLng.equals(previousPosition)) {
                                long endTime = BoltCommonMethods.getUnix(boltReportPathPojo.getFixtime(), "yyyy-MM-dd HH:mm:ss");

                                // Dividing by 1000 treats getUnix values as milliseconds, so 90000
                                // ms gives 90. timeDiff therefore holds seconds, which matches
                                // stopDuration.
                                long timeDiff = (endTime - startTime) / 1000;

                                String endTimeConverted = BoltCommonMethods.convertDate(endTime, "MMM dd, yyyy '@' hh:mm a", false);
                                String startTimeConverted = BoltCommonMethods.convertDate(startTime, "MMM dd, yyyy '@' hh:mm a", false);

                                String finalTime = startTimeConverted + " - " + endTimeConverted;

                                // With a setting of 5, stopDuration is 300 s: a 420 s stop is
                                // kept, and a stop of exactly 300 s is not.
                                if (timeDiff > stopDuration) {
                                    BoltReportStopsMarkerPojo reportStopsMarkerPojo = new BoltReportStopsMarkerPojo(latLng, timeDiff, 0, finalTime);
                                    reportStopsMarkerPojoArrayList.add(reportStopsMarkerPojo);
                                }

                                startTime = 0;
                            }
                        }
                    } else {
                        if (i > 1) {
                            BoltReportPathPojo previousReportPathPojo = pojoArrayList.get(i - 1);
                            LatLng previousPosition = new LatLng(Double.parseDouble(previousReportPathPojo.getLatitude()), Double.parseDouble(previousReportPathPojo.getLongitude()));

                            if (latLng.equals(previousPosition)) {
                                startTime = BoltCommonMethods.getUnix(boltReportPathPojo.getFixtime(), "yyyy-MM-dd HH:mm:ss");
                            }
                        }
                    }
                }
            } else {
                if (speedKmpH != 0) {
                    if (startTime != 0) {
                        if (i > 1) {
                            BoltReportPathPojo previousReportPathPojo = pojoArrayList.get(i - 1);
                            LatLng previousPosition = new LatLng(Double.parseDouble(previousReportPathPojo.getLatitude()), Double.parseDouble(previousReportPathPojo.getLongitude()));

                            if (!latLng.equals(previousPosition)) {
                                long endTime = BoltCommonMethods.getUnix(boltReportPathPojo.getFixtime(), "yyyy-MM-dd HH:mm:ss");

                                long timeDiff = (endTime - startTime) / 1000;

                                String endTimeConverted = BoltCommonMethods.convertDate(endTime, "MMM dd, yyyy '@' hh:mm a", false);
                                String startTimeConverted = BoltCommonMethods.convertDate(startTime, "MMM dd, yyyy '@' hh:mm a", false);

                                String finalTime = startTimeConverted + " - " + endTimeConverted;

                                if (timeDiff > stopDuration) {
                                    BoltReportStopsMarkerPojo reportStopsMarkerPojo = new BoltReportStopsMarkerPojo(latLng, timeDiff, 0, finalTime);
                                    reportStopsMarkerPojoArrayList.add(reportStopsMarkerPojo);
                                }

                                startTime = 0;
                            }
                        }
                    } else {
                        if (i > 1) {
                            BoltReportPathPojo previousReportPathPojo = pojoArrayList.get(i - 1);
                            LatLng previousPosition = new LatLng(Double.parseDouble(previousReportPathPojo.getLatitude()), Double.parseDouble(previousReportPathPojo.getLongitude()));

                            if (latLng.equals(previousPosition)) {
                                startTime = BoltCommonMethods.getUnix(boltReportPathPojo.getFixtime(), "yyyy-MM-dd HH:mm:ss");
                            }
                        }
                    }
                } else {
                    if (startTime == 0) {
                        startTime = BoltCommonMethods.getUnix(boltReportPathPojo.getFixtime(), "yyyy-MM-dd HH:mm:ss");
                    }
                }
            }
        }

        // Total distance with up to two decimals, for example 12.3456 shows as 12.35.
        DecimalFormat totalDistanceFormat = new DecimalFormat("#.##");
        playbackTotalDistance.setText(totalDistanceFormat.format(playbackTotalDistanceDouble) + " Km");
        playbackStopCount.setText("No. of stops : " + reportStopsMarkerPojoArrayList.size());

        // Stop markers are clustered before the route is drawn, and drawPlaybackPath then installs
        // its own info-window adapter in place of the one set here.
        drawIdleTimeMarkerOnMap(reportStopsMarkerPojoArrayList);

        if (pd.isShowing()) {
            pd.dismiss();
        }

        drawPlaybackPath(playbackBuilder.build(), timeStampArray, speedArray);

        EventBus.getDefault().post(new UpdatePlaybackEvent(100047));
    }

    /**
     * Adds one clustered stop marker per stop, labelled with its duration, and routes map taps,
     * camera-idle events and info windows to the stop cluster manager. Durations up to 60 s read N
     * secs, longer ones are rounded to minutes, and from 60 minutes on they read as hours and
     * minutes. For example, 3725 s gives 62.08, rounded to 62, shown as 1 hr 2 mins.
     */
    private void drawIdleTimeMarkerOnMap(ArrayList<BoltReportStopsMarkerPojo> reportStopsMarkerPojos) {
        if (mMap == null) {
            return;
        }

        clusterManager = new ClusterManager<>(mContext, mMap);

        for (BoltReportStopsMarkerPojo boltReportStopsMarkerPojo : reportStopsMarkerPojos) {
            double tempTime = 0;
            String finalTimeToShow = String.valueOf(boltReportStopsMarkerPojo.getTimeGapInSeconds()) + " secs";

            if (boltReportStopsMarkerPojo.getTimeGapInSeconds() > 60) {
                tempTime = ((double) boltReportStopsMarkerPojo.getTimeGapInSeconds()) / 60;
                tempTime = Math.round(tempTime);
                finalTimeToShow = String.valueOf(Math.round(tempTime)) + " mins";
            }

            // Whole hours and leftover minutes of the rounded minute count. With no leftover
            // minutes only the hours are shown, as in 2 hrs.
            if (tempTime >= 60) {
                long minutes = (long) tempTime % 60;
                int hours = (int) tempTime / 60;

                String minStr = "";

                if (minutes > 0) {
                    if (minutes == 1) {
                        minStr = String.valueOf(minutes) + " min";
                    } else {
                        minStr = String.valueOf(minutes) + " mins";
                    }
                }

                if (hours == 1) {
                    finalTimeToShow = String.valueOf(hours) + " hr " + minStr;
                } else {
                    finalTimeToShow = String.valueOf(hours) + " hrs " + minStr;
                }
            }

            stopMarkerBitmap = BoltCommonMethods.makeBitmap(mContext, finalTimeToShow, CommonMethods.convertDrawableToBitmap(AppCompatResources.getDrawable(mContext, R.drawable.ic_idle_marker_report)));

            // The item carries the stop's position, its labelled icon, the rounded minutes (0 for
            // stops of a minute or less) and the time range as its title.
            MarkerCluster marker = new MarkerCluster(boltReportStopsMarkerPojo.getLatLng(), stopMarkerBitmap, (long) tempTime, boltReportStopsMarkerPojo.getTitle());
            clusterManager.addItem(marker);
        }

        mMap.setOnCameraIdleListener(clusterManager);
        mMap.setOnMarkerClickListener(clusterManager);
        mMap.setInfoWindowAdapter(clusterManager.getMarkerManager());
        mMap.setOnInfoWindowClickListener(clusterManager);

        // A cluster tap zooms to fit its stops and consumes the tap.
        clusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MarkerCluster>() {
            @Override
            public boolean onClusterClick(Cluster<MarkerCluster> cluster) {
                LatLngBounds.Builder builder = LatLngBounds.builder();
                for (MarkerCluster clusterMarker : cluster.getItems()) {
                    builder.include(clusterMarker.getPosition());
                }

                LatLngBounds bounds = builder.build();

                try {
                    int padding = (int) (getResources().getDisplayMetrics().widthPixels * 0.12);

                    int width = getResources().getDisplayMetrics().widthPixels;

                    int height = (int) (getResources().getDisplayMetrics().heightPixels - (getResources().getDisplayMetrics().heightPixels * 0.15));

                    mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        clusterManager.setOnClusterInfoWindowClickListener(new ClusterManager.OnClusterInfoWindowClickListener<MarkerCluster>() {
            @Override
            public void onClusterInfoWindowClick(Cluster<MarkerCluster> cluster) {

            }
        });

        // A stop tap looks up its address on demand, stores it in the item's snippet and remembers
        // the item for the info window. Returning false lets the map open that window.
        clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MarkerCluster>() {
            @Override
            public boolean onClusterItemClick(MarkerCluster item) {
                clusterMarker = item;
                clusterMarker.setSnippet(BoltCommonMethods.getAddressFromPosition(item.getPosition(), mContext));

                return false;
            }
        });

        clusterManager.setOnClusterItemInfoWindowClickListener(new ClusterManager.OnClusterItemInfoWindowClickListener<MarkerCluster>() {
            @Override
            public void onClusterItemInfoWindowClick(MarkerCluster item) {

            }
        });

        MarkerClusterRenderer markerClusterRenderer = new MarkerClusterRenderer(mContext, mMap, clusterManager);
        clusterManager.setRenderer(markerClusterRenderer);
        clusterManager.cluster();
    }

    /**
     * Draws the route with direction arrows and fits the camera to it. When start is set, it also
     * creates the replay marker and starts the timer. Calls with start unset only draw.
     */
    private void drawPlaybackPath(LatLngBounds mapBounds, ArrayList<String> times, ArrayList<String> speeds) {
        // The earlier route line is removed first, so a redraw does not stack lines.
        if (mPlaybackPolyline != null){
            mPlaybackPolyline.remove();
        }

        // The seek bar maximum is the number of points, so progress can reach one past the last
        // index; the seek handler ignores that value.
        if (mPlaybackPathCoordinates.size() > 0) {
            seekBar.setMax(mPlaybackPathCoordinates.size());
        }

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        double gutter = height * 0.15; // 15% of the screen height is left out
        int side = (int) (width * 0.12);

        CameraUpdate move = CameraUpdateFactory.newLatLngBounds(mapBounds, width, (int) (height - gutter), side);

        mMap.animateCamera(move, 2000, new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onCancel() {

            }
        });

        //draw Polyline in Map
        mPlaybackPolyline = mMap.addPolyline(new PolylineOptions()
                .addAll(mPlaybackPathCoordinates)
                .color(Color.parseColor("#2929EF"))
                .visible(true)
                .geodesic(true)
                .width(6));


        BoltCommonMethods.addDirectionMarker(mPlaybackPathCoordinates, arrowBitmap, mMap);

        if (start) {
            if (RealmManager.getInstance().getTrackerByDeviceId(mSessionManager.getSelectedDeviceIdList().get(0)) == null) {
                return;
            }

            // A marker left from a paused run is kept, so resuming continues from playbackIndex.
            if (playbackMarker == null) {
                addTrackerMarker(mPlaybackPathCoordinates.get(playbackIndex));
            }

            // Each onTick advances one point and shows it, then skips extra points for higher
            // speeds, adding their segments to distanceTravelled without showing them. At
            // forwardSpeed 2 from index 10, a tick shows 11 and skips to 13, and the next tick
            // shows 14. onFinish restarts the timer while points remain and the run is active.
            timer = new CountDownTimer(200, 200) {
                @Override
                public void onTick(long millisUntilFinished) {
                    playbackIndex++;

                    // Once the index passes the last point nothing is shown, and onFinish ends the
                    // run.
                    if(playbackIndex < mPlaybackPathCoordinates.size()){
                        seekBar.setProgress(playbackIndex);

                        float bearing = 0.0f;

                        if(playbackIndex > 0){
                            distanceTravelled += BoltCommonMethods.getDistanceBtwLatLng(mPlaybackPathCoordinates.get(playbackIndex - 1), mPlaybackPathCoordinates.get(playbackIndex));
                            bearing = BoltCommonMethods.getBearing(mPlaybackPathCoordinates.get(playbackIndex -1), mPlaybackPathCoordinates.get(playbackIndex));
                        }

                        if (!Float.isNaN(bearing)) {
                            if (shouldRotate) {
                                playbackMarker.setRotation(bearing);
                            } else {
                                playbackMarker.setAnchor(0.5f, 1.0f);
                            }
                        }

                        // The tag holds the converted time of the shown point, for the info
                        // window.
                        playbackMarker.setTag(BoltCommonMethods.convertChinaTime(times.get(playbackIndex), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd hh:mm:ss a"));

                        playbackCurrentDistance.setText(new DecimalFormat("#.##").format(distanceTravelled) + " Km");
                        playbackDate.setText(BoltCommonMethods.convertChinaTime(times.get(playbackIndex), "yyyy-MM-dd HH:mm:ss", "MMM dd,yyyy"));
                        playbackTime.setText(BoltCommonMethods.convertChinaTime(times.get(playbackIndex), "yyyy-MM-dd HH:mm:ss", "hh:mm a"));

                        if(playbackMarker.isInfoWindowShown()){
                            playbackMarker.showInfoWindow();
                        }

                        BoltCommonMethods.changePositionSmoothly(playbackMarker, mPlaybackPathCoordinates.get(playbackIndex));

                        CameraPosition.Builder cameraPosition = new CameraPosition.Builder()
                                .target(playbackMarker.getPosition())
                                .zoom(mMap.getCameraPosition().zoom);

                        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition.build()), 200, new GoogleMap.CancelableCallback() {
                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        speedText.setText(String.valueOf((int)Double.parseDouble(speeds.get(playbackIndex))));
                    }
                    if (forwardSpeed == 1) {
                        playbackIndex++;
                        if (playbackIndex > 0 && mPlaybackPathCoordinates.size() > playbackIndex) {
                            distanceTravelled += BoltCommonMethods.getDistanceBtwLatLng(mPlaybackPathCoordinates.get(playbackIndex - 1), mPlaybackPathCoordinates.get(playbackIndex));
                        }
                    } else if(forwardSpeed == 2){
                        playbackIndex++;
                        if (playbackIndex > 0 && mPlaybackPathCoordinates.size() > playbackIndex) {
                            distanceTravelled += BoltCommonMethods.getDistanceBtwLatLng(mPlaybackPathCoordinates.get(playbackIndex - 1), mPlaybackPathCoordinates.get(playbackIndex));
                        }

                        playbackIndex++;
                        if (playbackIndex > 0 && mPlaybackPathCoordinates.size() > playbackIndex) {
                            distanceTravelled += BoltCommonMethods.getDistanceBtwLatLng(mPlaybackPathCoordinates.get(playbackIndex - 1), mPlaybackPathCoordinates.get(playbackIndex));
                        }
                    } else if (forwardSpeed == 3) {
                        playbackIndex++;
                        if (playbackIndex > 0 && mPlaybackPathCoordinates.size() > playbackIndex) {
                            distanceTravelled += BoltCommonMethods.getDistanceBtwLatLng(mPlaybackPathCoordinates.get(playbackIndex - 1), mPlaybackPathCoordinates.get(playbackIndex));
                        }

                        playbackIndex++;
                        if (playbackIndex > 0 && mPlaybackPathCoordinates.size() > playbackIndex) {
                            distanceTravelled += BoltCommonMethods.getDistanceBtwLatLng(mPlaybackPathCoordinates.get(playbackIndex - 1), mPlaybackPathCoordinates.get(playbackIndex));
                        }

                        playbackIndex++;
                        if (playbackIndex > 0 && mPlaybackPathCoordinates.size() > playbackIndex) {
                            distanceTravelled += BoltCommonMethods.getDistanceBtwLatLng(mPlaybackPathCoordinates.get(playbackIndex - 1), mPlaybackPathCoordinates.get(playbackIndex));
                        }
                    }
                }

                @Override
                public void onFinish() {
                    // At the end of a run the marker is removed, the counters, labels and speed
                    // are reset, and the camera fits the whole route again, so the next play
                    // starts from the first point.
                    if(playbackIndex < mPlaybackPathCoordinates.size() && start){
                        timer.start();
                    } else {
                        seekBar.setProgress(0);
                        playbackMarker.remove();
                        playbackMarker = null;
                        start = false;
                        playbackIndex = 0;
                        distanceTravelled = 0.0;

                        playbackCurrentDistance.setText("0 Km");
                        playbackTime.setText("");
                        playbackDate.setText("");
                        speedText.setText("00");
                        timer.cancel();
                        timer = null;
                        pauseReplay.setImageResource(R.drawable.ic_play_button);
                        forwardSpeed = 0;
                        forwardSpeedText.setText("1x");
                        LatLngBounds bounds = playbackBuilder.build();
                        int width = getResources().getDisplayMetrics().widthPixels;
                        int height = getResources().getDisplayMetrics().heightPixels;
                        double gutter = height * 0.15; // 15% of the screen height is left out
                        int side = (int) (width * 0.12);
                        CameraUpdate move = CameraUpdateFactory.newLatLngBounds(bounds, width, (int) (height - gutter), side);
                        mMap.animateCamera(move);
                    }
                }
            }.start();

        }

        // Info windows during playback. getInfoWindow returns null, so the map's frame wraps these
        // contents. Direction markers and untitled markers get null, which leaves the default
        // contents. Start and end markers show time and address, stop markers without a snippet
        // show the tapped stop's address, and the replay marker shows time and distance. The
        // toolbar is on only with a custom view.
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoContents(Marker marker) {

                View view = null;

                View infoView = getLayoutInflater().inflate(R.layout.custom_info_window, null);

                TextView title = infoView.findViewById(R.id.title);
                TextView snippet1 = infoView.findViewById(R.id.snippet1);
                TextView snippet2 = infoView.findViewById(R.id.snippet2);

                if (marker.getTitle() != null) {
                    if (marker.getTitle().equals("Direction")) {
                        snippet1.setVisibility(View.GONE);
                        snippet2.setVisibility(View.GONE);
                        title.setVisibility(View.GONE);
                    } else {
                        title.setText(marker.getTitle());
                        snippet2.setVisibility(View.GONE);
                        if (marker.getSnippet() != null) {
                            snippet1.setGravity(Gravity.CENTER_HORIZONTAL);
                            snippet1.setText(marker.getSnippet());
                            if (marker.getTitle().equals(getString(R.string.marker_end_location))) {
                                snippet2.setVisibility(View.VISIBLE);
                                snippet2.setText(playbackEndAddress);
                            }
                            if (marker.getTitle().equals(getString(R.string.marker_start_location))) {
                                snippet2.setVisibility(View.VISIBLE);
                                snippet2.setText(playbackStartAddress);
                            }
                        } else {
                            if(clusterMarker != null) {
                                snippet1.setText(clusterMarker.getSnippet());
                                snippet1.setGravity(Gravity.CENTER_HORIZONTAL);
                            } else {
                                snippet1.setText("N/A");
                            }
                        }

                        if (marker.getTag() != null) {
                            snippet2.setVisibility(View.VISIBLE);
                            snippet1.setText(getString(R.string.time) + ": " + marker.getTag().toString());
                            snippet2.setText("Distance: " + new DecimalFormat("####.## km").format(distanceTravelled));
                        }
                        view = infoView;
                    }
                }
                if (view == null) {
                    mMap.getUiSettings().setMapToolbarEnabled(false);
                } else {
                    mMap.getUiSettings().setMapToolbarEnabled(true);
                }
                return view;
            }

            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }
        });
    }

    /**
     * Leaves playback. It resets the playback flags, times and controls, cancels the timer,
     * empties the stop clusters and restores the map listeners that playback replaced. It then
     * sets shouldClearMap, so setUpMapIfNeeded rebuilds the live markers.
     */
    private void stopPlayback() {
        fabPlayback.setTitle(getString(R.string.text_playback));
        BoltMainActivity.shouldClearMap = true;
        BoltMainActivity.isPlaybackVisible = false;
        pauseReplay.setImageResource(R.drawable.ic_play_button);
        playbackLayout.setVisibility(View.GONE);
        playbackStopCount.setVisibility(View.GONE);
        start = false;
        dateFrom = "";
        dateTo = "";
        startTime = "00:00";
        endTime = "23:59";
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        forwardSpeed = 0;
        fitBounds = true;
        menuMultipleActionSingleVehicle.setVisibility(View.VISIBLE);
        if(menuMultipleActionSingleVehicle.getVisibility() == View.VISIBLE) {
            menuMultipleActionSingleVehicle.collapse();
        }

        if(clusterManager != null) {
            clusterManager.clearItems();
            clusterManager.cluster();
        }
        mMap.setOnMarkerClickListener(this);
        mMap.setOnMapClickListener(this);
        mMap.setOnMyLocationButtonClickListener(this);
        setUpMapIfNeeded();
    }

    /**
     * Adds the replay marker for the selected vehicle at the given point, using its on icon.
     * Rotating types are centred, start at 90 degrees and turn with the route; the others are
     * anchored at the bottom centre. zIndex 1 draws it above markers left at the default of 0.
     * Types outside 0 to 8 add no marker.
     */
    private void addTrackerMarker(LatLng currentLatLng) {
        TrackerData trackerData = RealmManager.getInstance().getTrackerByDeviceId(mSessionManager.getSelectedDeviceIdList().get(0));
        if (trackerData == null) return;
        // personal, train, e-rickshaw and tanker markers are not rotated
        if (trackerData.getVehicleType() == 3
                || trackerData.getVehicleType() == 5
                || trackerData.getVehicleType() == 6
                || trackerData.getVehicleType() == 8) {
            shouldRotate = false;
        } else {
            shouldRotate = true;
        }
        switch (trackerData.getVehicleType()) {
            case 3:
                MarkerOptions currentMarkerOpt = new MarkerOptions().position(currentLatLng)
                        .icon(BitmapDescriptorFactory.fromBitmap(personalActiveBitmap))
                        .title(trackerData.getName())
                        .anchor(0.5f, 1f)
                        .zIndex(1.0f)
                        .flat(true);
                playbackMarker = mMap.addMarker(currentMarkerOpt);
                break;
            case 2:
                MarkerOptions bikeCurrentMarkerOpt = new MarkerOptions().position(currentLatLng)
                        .icon(BitmapDescriptorFactory.fromBitmap(bikeOnBitmap)).rotation(90f)
                        .title(trackerData.getName())
                        .anchor(0.5f, 0.5f)
                        .zIndex(1.0f)
                        .flat(true);
                playbackMarker = mMap.addMarker(bikeCurrentMarkerOpt);
                break;
            case 4:
                MarkerOptions busCurrentMarkerOpt = new MarkerOptions().position(currentLatLng)
                        .icon(BitmapDescriptorFactory.fromBitmap(busOnBitmap)).rotation(90f)
                        .title(trackerData.getName())
                        .anchor(0.5f, 0.5f)
                        .zIndex(1.0f)
                        .flat(true);
                playbackMarker = mMap.addMarker(busCurrentMarkerOpt);
                break;
            case 1:
                MarkerOptions truckCurrentMarkerOpt = new MarkerOptions().position(currentLatLng)
                        .icon(BitmapDescriptorFactory.fromBitmap(truckOnBitmap)).rotation(90f)
                        .title(trackerData.getName())
                        .anchor(0.5f, 0.5f)
                        .zIndex(1.0f)
                        .flat(true);
                playbackMarker = mMap.addMarker(truckCurrentMarkerOpt);
                break;
            case 0:
                MarkerOptions carCurrentMarkerOpt = new MarkerOptions().position(currentLatLng)
                        .icon(BitmapDescriptorFactory.fromBitmap(carOnBitmap)).rotation(90f)
                        .title(trackerData.getName())
                        .anchor(0.5f, 0.5f)
                        .zIndex(1.0f)
                        .flat(true);
                playbackMarker = mMap.addMarker(carCurrentMarkerOpt);
                break;
            case 5:
                MarkerOptions trainCurrentMarkerOpt = new MarkerOptions().position(currentLatLng)
                        .icon(BitmapDescriptorFactory.fromBitmap(trainOnBitmap))
                        .title(trackerData.getName())
                        .anchor(0.5f, 1f)
                        .zIndex(1.0f)
                        .flat(true);
                playbackMarker = mMap.addMarker(trainCurrentMarkerOpt);
                break;
            case 6:
                MarkerOptions eRickshawCurrentMarkerOpt = new MarkerOptions().position(currentLatLng)
                        .icon(BitmapDescriptorFactory.fromBitmap(eRickshawOnBitmap))
                        .title(trackerData.getName())
                        .anchor(0.5f, 1f)
                        .zIndex(1.0f)
                        .flat(true);
                playbackMarker = mMap.addMarker(eRickshawCurrentMarkerOpt);
                break;
            case 7:
                MarkerOptions ambulanceCurrentMarkerOpt = new MarkerOptions().position(currentLatLng)
                        .icon(BitmapDescriptorFactory.fromBitmap(ambulanceOnBitmap)).rotation(90f)
                        .title(trackerData.getName())
                        .anchor(0.5f, 0.5f)
                        .zIndex(1.0f)
                        .flat(true);
                playbackMarker = mMap.addMarker(ambulanceCurrentMarkerOpt);
                break;
            case 8:
                MarkerOptions tankerCurrentMarkerOpt = new MarkerOptions().position(currentLatLng)
                        .icon(BitmapDescriptorFactory.fromBitmap(tankerOnBitmap)).rotation(90f)
                        .title(trackerData.getName())
                        .anchor(0.5f, 0.5f)
                        .zIndex(1.0f)
                        .flat(true);
                playbackMarker = mMap.addMarker(tankerCurrentMarkerOpt);
                break;
        }
    }

    /**
     * Short state text for a clustered vehicle's info data: the inactive text after a day without
     * a fix, the deactivated text, the idle text by the usual idle rule, or an empty string.
     */
    private String getVehicleState(TrackerData trackerData) {
        String vehicleState = "";
        long currentTimeMillies = System.currentTimeMillis();
        long actualRecordTime = trackerData.getTimeUnix();
        long diff = (currentTimeMillies - actualRecordTime) / 1000;
        if (diff >= 86400) {
            vehicleState = getString(R.string.text_tracker_inactive);
            return vehicleState;
        }
        if (trackerData.isDeactivated()) {
            vehicleState = getString(R.string.text_tracker_not_updated_for_some_time);
        } else if (trackerData.isIgnition()) {
            if (trackerData.getLastIdleTime() != 0) {
                if (trackerData.getSpeed() == 0 && ((actualRecordTime - trackerData.getLastIdleTime()) / 1000) > 60) {
                    vehicleState = getString(R.string.text_idle_state_tracker);
                }
            }
        }
        return vehicleState;
    }

    /**
     * Draws geofence shapes from a check result, only for the expected event code and only while a
     * rebuild is pending.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CheckGeofenceEvent event) {
        if (event.getEvent() == 100043 && BoltMainActivity.shouldClearMap) {
            createGeoFence(event.getList(), true);
        }
    }

    /**
     * Socket updates, handled only while the fragment is visible. Type 2 updates the changed ids'
     * markers, type 1 refreshes everything, and type 0 shows the disconnection banner when fewer
     * than 100 devices are tracked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketToTracker event) {
        if (isVisible()) {
            if (event.getUpdateType() == 2) {
                //update marker on socket response
                if (mSessionManager.getSelectedDeviceIdList().size() == 1) {
                    /* only one tracker update address*/
                    if (event.isPositionUpdate() && Geocoder.isPresent()) {
                        // With one device selected, a position update first looks up the first
                        // changed device's address in the background and then updates the markers.
                        // Without a geocoder, or without a position change, the markers update at
                        // once.
                        new GetAddressForVehicleList(mContext, RealmManager.getInstance()
                                .getTrackerByDeviceId(event.getChangedIds().get(0)), 0, new VehicleListAddressDelegate() {
                            @Override
                            public void getResult(int position) {
                                if (!isDetached() && isVisible()) {
                                    updateSelectedInMarkerGroup(event.getChangedIds());
                                }
                            }
                        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    } else {
                        if (!isDetached() && isVisible()) {
                            updateSelectedInMarkerGroup(event.getChangedIds());
                        }
                    }

                } else if (mSessionManager.getDeviceCount() < 100) {
                    /* only few trackers update address*/
                    if (event.isPositionUpdate() && Geocoder.isPresent()) {
                        new GetAddressForVehicleList(mContext, RealmManager.getInstance()
                                .getTrackerByDeviceId(event.getChangedIds().get(0)), 0, new VehicleListAddressDelegate() {
                            @Override
                            public void getResult(int position) {
                                if (!isDetached() && isVisible()) {
                                    updateSelectedInMarkerGroup(event.getChangedIds());
                                }
                            }
                        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

                    } else {
                        if (!isDetached() && isVisible()) {
                            updateSelectedInMarkerGroup(event.getChangedIds());
                        }
                    }

                } else {
                    /* many trackers: collect updated ids and refresh at intervals*/

                    if (event.isPositionUpdate()) {
                        // With 100 or more devices, changed ids are collected in SessionManager.
                        // The batch is geocoded and the markers refreshed only when more than 60 s
                        // have passed since the last such refresh.
                        mSessionManager.saveSocketUpdatedDeviceIdList(event.getChangedIds().get(0));
                    }

                    if (((System.currentTimeMillis() - mSessionManager.getLastMapUpdateTimeInMillis()) / 1000) > 60) {
                        //interval for update
                        mSessionManager.saveLastMapUpdateTimeInMillis(System.currentTimeMillis());
                        if (Geocoder.isPresent()) {
                            new GetAddressForVehicleListAll(mContext, mSessionManager.getSocketUpdatedArrayList(), new VehicleListAddressDelegateAll() {
                                @Override
                                public void getResult() {
                                    mSessionManager.clearSocketUpdatedDeviceIdList();
                                    if (isBottomSheetExpanded()) {
                                        updateBottomSheet();
                                    }
                                }
                            }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                        }

                        // With other than one device selected, every saved device id is refreshed;
                        // with one selected, only that device.
                        if (mSessionManager.getSelectedDeviceIdList().size() != 1) {
                            updateSelectedInMarkerGroup(mSessionManager.getDeviceIdArrayList());
                        } else {
                            ArrayList<Integer> deviceIdArrayList = new ArrayList<>();
                            deviceIdArrayList.add(mSessionManager.getSelectedDeviceIdList().get(0));
                            updateSelectedInMarkerGroup(deviceIdArrayList);
                        }
                    }
                }
                setSocketTextVisibility(false);
            } else if (event.getUpdateType() == 1) {
                //full tracker data update
                if (!BoltMainActivity.isPlaybackVisible) {

                    // A full refresh outside playback flags a rebuild, saves the device ids and
                    // redraws the map unless a path is shown. It then geocodes all trackers and
                    // refreshes an open sheet if a device has been chosen.
                    BoltMainActivity.shouldClearMap = true;
                    mSessionManager.saveDeviceIdArrayList();
                    setSocketTextVisibility(false);

                    setLoaderVisibility(false);
                    if (!isShowPath && !isShowPathDaily) {
                        setUpMapIfNeeded();
                    }

                    if ( event.isPositionUpdate() && Geocoder.isPresent()) {
                        new GetAddressForVehicleListAll(mContext, RealmManager.getInstance().getDeviceIdListFromTrackerData(),
                                new VehicleListAddressDelegateAll() {
                                    @Override
                                    public void getResult() {
                                        if (device_id != 0 && !isDetached() && isAdded()) {
                                           if (isBottomSheetExpanded()) {
                                                updateBottomSheet();

                                            }
                                        }
                                    }
                                }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    }
                } else {
                    // During playback only the ids are saved and the banners hidden; the map is
                    // left alone.
                    mSessionManager.saveDeviceIdArrayList();
                    setSocketTextVisibility(false);
                    setLoaderVisibility(false);
                }
            } else if (event.getUpdateType() == 0) {
                //show socket status text for a small number of trackers
                if (mSessionManager.getDeviceCount() < 100) {
                    setSocketTextVisibility(true);
                }
            }
        }
    }

    /**
     * Result of a tracker list refresh for the expected code. Success hides the loader. A failure
     * shows the reason, hides the spinner and hides the overlay after 2 s.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VehicleListUpdateEvent event) {
        if (event.getEvent() == 100025) {
            if (event.isListUpdated()) {
                setLoaderVisibility(false);
            } else {
                if (event.getResponseCode() == 204) {
                    //entry not found
                    fetchingDetailsText.setText(getString(R.string.toast_no_tracker_exist));
                } else if (event.getResponseCode() == 600) {
                    //weak internet
                    fetchingDetailsText.setText(getString(R.string.text_unable_to_update_due_to_weak_internet));
                } else {
                    fetchingDetailsText.setText(getString(R.string.text_unable_to_update_tracker));
                }

                progressBar.setVisibility(View.GONE);

                // The message stays readable for two seconds before the overlay goes away.
                new CountDownTimer(2000, 500) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        setLoaderVisibility(false);
                    }
                }.start();
            }
        }
    }

    /**
     * Shows the fetching overlay for the expected code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShowLoaderEvent event) {
        if (event.getEvent() == 100026) {
            setLoaderVisibility(true);
        }
    }

    /**
     * Refreshes the sheet on request, only while it is open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateBottomSheetEvent event) {
        if (event.getEvent() == 100041) {
            if (isBottomSheetExpanded()) {
                updateBottomSheet();
            }
        }
    }

    /**
     * Leaves playback when the matching code is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdatePlaybackEvent(UpdatePlaybackEvent event) {
        if (event.getEvent() == 100048) {
            stopPlayback();
        }
    }

    /**
     * Asks the server for the selected device's network details behind a progress dialog that
     * cannot be cancelled, and passes them to getLBSLocation. A 401 logs the user out, and other
     * codes and failures show a toast.
     */
    private void getNetworkDetails(){
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(getString(R.string.progress_please_wait_));
        progressDialog.setCancelable(false);
        progressDialog.show();

        RequestInterface requestInterface = RetrofitGenerator.createWithAuthenticationForTrack(
                RequestInterface.class,
                mSessionManager.getUsername(),
                mSessionManager.getPassword());
        requestInterface.getNetworkDetails(String.valueOf(mSessionManager.getSelectedDeviceIdList().get(0)))
                .enqueue(new Callback<ResponseModel<NetworkPojo>>() {
                    @Override
                    public void onResponse(Call<ResponseModel<NetworkPojo>> call, Response<ResponseModel<NetworkPojo>> response) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (response.code() == 200) {
                            ResponseModel<NetworkPojo> responseModel = response.body();
                            NetworkPojo networkPojo = responseModel.getData();
                            getLBSLocation(networkPojo);
                        } else if (response.code() == 401) {
                            BoltCommonMethods.logoutUnauthorizedUser(mContext);
                        } else if (response.code() == 204) {
                            Toast.makeText(mContext, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseModel<NetworkPojo>> call, Throwable t) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(mContext, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Sends the network details to the geolocation service with a separate Retrofit client that
     * has 30 s timeouts, adding the map key from string resources as a query parameter. It then
     * reads lat and lng from the location object in the JSON reply. optDouble gives NaN for a
     * missing field.
     */
    private void getLBSLocation(NetworkPojo networkPojo) {
        // rest adaptor
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(RetrofitGenerator.resolveUrl("https://www.googleapis.com/geolocation/v1/"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        // The key comes from the app's string resources, under the same name the map uses.
        String key = getString(R.string.google_map_key);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("key", key);
        Call<ResponseBody> lbsCall = requestInterface.getLBSLocations(params, networkPojo);

        lbsCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                if (response.code() == 200) {
                    try {
                        String responseString = response.body().string();
                        JSONObject jsonRootObject = new JSONObject(responseString);
                        Log.d("TAG", "TAG");
                        JSONObject jsonObject = jsonRootObject.optJSONObject("location");
                        double latitude = jsonObject.optDouble("lat");
                        double longitude = jsonObject.optDouble("lng");
                        getAddresForLBSLocation(latitude,longitude);

                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                    }
                } else if (response.code() == 400) {
                    Log.d("TAG", "BAD REQUEST");
                    Toast.makeText(mContext, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                } else {
                    Log.d("TAG", "FAIL");
                    Toast.makeText(mContext, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                Log.d("TAG", "FAILURE");
                Toast.makeText(mContext, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reverse-geocodes the point into up to three address lines joined by commas, adds a flat
     * marker titled with the result, and widens the live bounds to include the point. A geocoder
     * failure is printed and leaves the address empty.
     */
    private void getAddresForLBSLocation(double latitude, double longitude) {
        Geocoder geocoder = new Geocoder(mContext.getApplicationContext(), Locale.getDefault());
         String mAddressOutput="";
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (!addresses.isEmpty()) {
                // The second and third address lines are added only when present.
                if (addresses.get(0).getAddressLine(1) != null && addresses.get(0).getAddressLine(2) != null) {
                    mAddressOutput = addresses.get(0).getAddressLine(0) + "," +
                            addresses.get(0).getAddressLine(1) + "," +
                            addresses.get(0).getAddressLine(2);
                } else if (addresses.get(0).getAddressLine(1) != null) {
                    mAddressOutput = addresses.get(0).getAddressLine(0) + "," +
                            addresses.get(0).getAddressLine(1);
                } else {
                    mAddressOutput = addresses.get(0).getAddressLine(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LatLng latLng = new LatLng(latitude, longitude);

        mMap.addMarker(new MarkerOptions().position(new LatLng(latitude,longitude)).title("LBS Location "+mAddressOutput).flat(true).snippet("LBS Location"));
        builder.include(latLng);
        LatLngBounds bounds = builder.build();
        // The camera area is the full screen width and 85% of the screen height, with edge
        // padding of 12% of the width. Because width and height are given, the camera can move
        // before the map has laid out. For example, a 1080x1920 screen gives width 1080, height
        // 1632 and padding 129.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = (int) (getResources().getDisplayMetrics().heightPixels - (getResources().getDisplayMetrics().heightPixels * 0.15));
        int padding = (int) (width * 0.12);
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
        mMap.animateCamera(cu);
        Toast.makeText(mContext, "LBS location successfully set", Toast.LENGTH_SHORT)
                .show();

    }
}
