package app.telvarix.fragments;
import android.content.Context;
import android.os.AsyncTask;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import app.telvarix.R;
import app.telvarix.TimeDifference;
import app.telvarix.activity.BoltMainActivity;
import app.telvarix.adapters.BoltBottomSheetAdapter;
import app.telvarix.boltPojos.BoltFuelPojo;
import app.telvarix.boltPojos.InfoWindowPojo;
import app.telvarix.boltPojos.TrackerData;
import app.telvarix.helper.BoltCommonMethods;
import app.telvarix.interfaces.VehicleListAddressDelegate;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;
import app.telvarix.networks.GetAddressForVehicleList;

import butterknife.BindView;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

/**
 * Map screen for tracked vehicles: draws one marker per device on the GoogleMap and fills the
 * bottom sheet for the single device in device_id.
 */
public class BoltMapFragment extends Fragment
        implements OnMapReadyCallback, GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, OnRangeSelectedListener {

    private SessionManager mSessionManager;
    private Gson gson;
    private GoogleMap mMap;
    private Context mContext;
    @BindView(R.id.bottom_sheet_top_recycler)
    RecyclerView bottom_sheet_top_recycler;

    @BindView(R.id.bottom_sheetIdleTimeLabel)
    TextView bottomSheetIdleTimeLabel;
    @BindView(R.id.bottom_sheet_idle_time)
    TextView bottom_sheet_idle_time;
    @BindView(R.id.txt_fuel_litres)
    TextView bottom_txt_fuel_litres;
    @BindView(R.id.txt_speed_value)
    TextView bottom_txt_speed_value;
    @BindView(R.id.txt_odometer_kilometres)
    TextView bottom_txt_odometer_kilometres;
    @BindView(R.id.txt_address)
    TextView bottom_txt_address;
    @BindView(R.id.vehicleLastUpdateTime)
    TextView vehicleLastUpdateTime;
    @BindView(R.id.text_socketDisconnection)
    TextView socketDisconnectionText;
    @BindView(R.id.loadingDetailsLayout)
    LinearLayout loadingDetails;
    @BindView(R.id.multiple_actionsMainMapSingleVehicle)
    FloatingActionsMenu menuMultipleActionSingleVehicle;

    private String elapsedTime = "N/A";
    private LatLngBounds.Builder builder;
    /**
     * Each slot holds the label for one bottom sheet item and shares its position with
     * images_list: 0 vehicle state, 1 network, 2 geofence, 3 immobilizer, 4 parking mode, 5 door,
     * 6 AC, 7 charging, 8 temperature, 9 battery.
     */
    String[] events_type = {"On", "Disconnected", "Outside", "Off", "Off", "Closed", "N/A", "On", "30", "80"};
    int device_id = 0;

    InfoWindowPojo pojo;
    TrackerData trackerData;
    /**
     * Static, so all instances share it. It is keyed by device id and keeps at most one marker per
     * device.
     */
    public static HashMap<Integer, Marker> markerSet;
    BoltBottomSheetAdapter boltBottomSheetAdapter;
    BottomSheetBehavior sheetBehavior;


    /**
     * Always rebuilds the pojo field, even when no marker is added. updateBottomSheet later reads
     * its total distance, so pojo reflects the last tracker passed here.
     */
    private void addMarkerInMarkerGroup(TrackerData trackerData, BitmapDescriptor bitmapDescriptor) {
        double latitude = trackerData.getLatitude();
        double longitude = trackerData.getLongitude();
        String time = getString(R.string.text_not_available);
        // A time of 0 means no fix time, and the text_not_available string is shown. Other values
        // are epoch milliseconds, formatted on a 12-hour clock with an AM/PM marker.
        if (trackerData.getTimeUnix() != 0) {
            Date date = new Date(trackerData.getTimeUnix());
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
            time = sdf.format(date);
        }
        String name = trackerData.getName();

        LatLng latLng = new LatLng(latitude, longitude);

        double speed = trackerData.getSpeed();
        // The info window shows a speed of 0 whenever ignition is off, whatever the tracker
        // reported.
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
        // Markers are only added while BoltMainActivity.shouldClearMap is set. Otherwise this
        // method only refreshes pojo.
        if (BoltMainActivity.shouldClearMap) {
            Marker marker = mMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(name)
                    .flat(true)
                    .snippet(gson.toJson(pojo))
                    .icon(bitmapDescriptor));
            // Markers turn to the heading only when labels are hidden and the vehicle type is not
            // 3, 5, 6 or 8. resetMarkerState uses the same test for the camera bearing, so keep
            // the two in step.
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
     * Does nothing while the fragment is detached.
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
     * Calls made while the fragment is not visible are dropped, so the text keeps its earlier
     * visibility.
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
     * Does nothing without a context, or when Realm has no tracker for device_id.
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
            // The cached address shows at once. The lookup runs on the serial executor, so lookups
            // finish one at a time in the order they were sent. The callback reads the tracker
            // again by device_id, so it shows whichever device is selected when the lookup
            // finishes.
            new GetAddressForVehicleList(mContext, tracker, 0, new VehicleListAddressDelegate() {
                @Override
                public void getResult(int Position) {
                    if (!isDetached() && isVisible()) {
                        TrackerData trackerData = RealmManager.getInstance().getTrackerByDeviceId(device_id);
                        bottom_txt_address.setText(trackerData.getAddress());
                    }
                }
            }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            bottom_sheet_top_recycler.scrollToPosition(0);
            long systemTime = System.currentTimeMillis();
            long trackerMinutes = tracker.getTimeUnix();
            setAdditionalStateView(tracker.getTimeUnix(), tracker.isIgnition(), tracker.isDoorState());
            // No update for a full day: show the vehicle as offline
            if (((systemTime - trackerMinutes) / 1000) >= (24 * 60 * 60)) {
                // Slots 1, 3, 4, 7 and 9 are written again further down, so their final values
                // come from those later steps. Only slots 0, 5 and 6 keep the values set here.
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
                if (tracker.getLastIdleTime() != 0) {
                    // Idle means speed 0 and more than 60 s between the last idle time and the
                    // last update. Integer division truncates: 61,000 ms gives 61, so the vehicle
                    // is idle; 60,999 ms gives 60, so it shows ON.
                    if (tracker.getSpeed() == 0 && ((trackerMinutes - tracker.getLastIdleTime()) / 1000) > 60) {
                        images_list[0] = R.drawable.ic_vehicle_idle;
                        events_type[0] = "IDLE";
                        bottomSheetIdleTimeLabel.setText(getString(R.string.text_idle_time));
                        bottom_sheet_idle_time.setText(BoltCommonMethods.getTimeDifference(BoltCommonMethods.convertDate(tracker.getLastIdleTime(), "yyyy-MM-dd HH:mm:ss", true)));
                    } else {
                        images_list[0] = R.drawable.ic_active;
                        events_type[0] = "ON";
                        bottomSheetIdleTimeLabel.setText(getString(R.string.text_ignition_time));
                        // getDeviceLastIgnitionTime returns "N/A" when no ignition time is known.
                        // Any other value goes to getTimeDifference.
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

            // Converts metres to kilometres, shown with at most one decimal: 12,345 m becomes
            // "12.3".
            double odometer = tracker.getTotalDistance() / 1000.0;
            bottom_txt_odometer_kilometres.setText(new DecimalFormat("##.#").format(odometer));
            // Speed is stored in knots and shown in km/h with up to two decimals.
            bottom_txt_speed_value.setText(new DecimalFormat("###.##").format(BoltCommonMethods.convertKnotsToKmph(tracker.getSpeed())));
            // The icon is the same in both branches. Only the label shows whether parking mode is
            // active.
            if (mSessionManager.getParkingModeActivatedDeviceIdList().contains(tracker.getDeviceid())) {
                images_list[4] = R.drawable.ic_spy_mode_bottomsheet;
                events_type[4] = "ON";
            } else {
                images_list[4] = R.drawable.ic_spy_mode_bottomsheet;
                events_type[4] = "OFF";
            }

            images_list[2] = R.drawable.ic_geofence_alarm;
            // INSIDE when the tracker lists any geofence id, OUTSIDE when the list is empty.
            events_type[2] = tracker.getGeofenceIds().size() > 0 ? "INSIDE" : "OUTSIDE";

            Type collectiontype = new TypeToken<Collection<Integer>>() {
            }.getType();
            // The immobilized list is stored as a JSON array of device ids. A value that parses to
            // null counts as an empty list.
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
                    trackerMinutes, true).getDifferenceString();
            vehicleLastUpdateTime.setText(elapsedTime);
            // matches needs the whole status to equal "online", case included, so "Online" shows
            // Disconnected.
            if (tracker.getStatus().matches("online")) {
                images_list[1] = R.drawable.ic_network_on;
                events_type[1] = "Connected";
            } else {
                images_list[1] = R.drawable.ic_network_off;
                events_type[1] = "Disconnected";
            }
            // An empty temperature shows N/A. Any other value must parse as a double, or a
            // NumberFormatException is thrown.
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

                // Above 1 gets the charging-on icon. The label is rounded to a whole number: 87.6
                // becomes "88".
                if (batteryPercentage > 1) {
                    images_list[9] = R.drawable.ic_charging_on;
                } else {
                    images_list[9] = R.drawable.ic_charging_off;
                }
                DecimalFormat dec = new DecimalFormat("###");
                events_type[9] = dec.format(batteryPercentage);
            }
            if (!tracker.getFuel().isEmpty()) {
                double fuel = Double.parseDouble(tracker.getFuel());
                double calculatedFuel = fuel;
                bottom_txt_fuel_litres.setText(new DecimalFormat("##.#").format(calculatedFuel));
            } else {
                // With no fuel reading, fuel is estimated from the last fill: fuel filled minus
                // (distance since the fill divided by mileage). For example, 40 L filled at 1,000
                // km, now at 1,150 km, at 15 km/L gives 40 - 150 / 15 = 30 L.
                if (RealmManager.getInstance().getLastFuelEntry(device_id, mSessionManager.getUserId()) != null) {
                    BoltFuelPojo lastFuelEntry = RealmManager.getInstance().getLastFuelEntry(device_id, mSessionManager.getUserId());
                    // The current distance comes from pojo, converted to km. The stored fill
                    // distance is compared with it directly.
                    double currentTotalDistance = pojo.getTotalDistance() / 1000.0;
                    double oldTotalDistance = 0.0;
                    if (lastFuelEntry.getTotalDistance() != null && !lastFuelEntry.getTotalDistance().equals(""))
                        oldTotalDistance = Double.parseDouble(lastFuelEntry.getTotalDistance());
                    // Mileage defaults to 1.0 when it was not stored.
                    double oldMileage = 1.0;
                    if (lastFuelEntry.getMileage() != null && !lastFuelEntry.getMileage().equals("")) {
                        oldMileage = Double.parseDouble(lastFuelEntry.getMileage());
                    }
                    double oldFuelFilled = 0.0;
                    if (lastFuelEntry.getFuelFilled() != null && !lastFuelEntry.getFuelFilled().equals("")) {
                        oldFuelFilled = Double.parseDouble(lastFuelEntry.getFuelFilled());
                    }
                    // Without a stored fill distance and fill amount there is nothing to estimate
                    // from, so N/A is shown. A negative estimate shows "0".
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
     * No update for a day shows inactive. With ignition on, the door flag picks on or off. With
     * ignition off, AC devices show off, and door or siren devices follow the door flag.
     */
    private void setAdditionalStateView(long trackerMinutes, boolean ignition, boolean door) {
        long systemTime = System.currentTimeMillis();
        if (((systemTime - trackerMinutes) / 1000) >= (24 * 60 * 60)) {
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
     * Only one of slot 5 (door) or slot 6 (AC) follows actionState; the other gets a fixed value.
     * AC is checked first, so it wins when both are set. With neither set, the lists stay
     * unchanged.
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
     * When the selection is not exactly one device, the camera fits all bounds collected in
     * builder. LatLngBounds.Builder.build throws IllegalStateException if no point was included.
     */
    public void resetMarkerState() {
        if (mMap != null) {
            mMap.setPadding(0, 0, 0, 0);
            if (mSessionManager.getSelectedDeviceIdList().size() != 1) {
                LatLngBounds bounds = builder.build();
                int width = getResources().getDisplayMetrics().widthPixels;
                int height = getResources().getDisplayMetrics().heightPixels;
                // The fit area is 85% of the screen height, with 12% of the width as padding. On a
                // 1080 x 1920 screen this gives a 1080 x 1632 area with 129 px padding.
                double pidding = height * 0.15;
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, (int) (height - pidding),
                        (int) (width * 0.12));
                mMap.animateCamera(cu);
            } else {
                // With exactly one device, the camera centres on it at zoom 17 over a 2 s
                // animation.
                trackerData = RealmManager.getInstance().getTrackerByDeviceId((Integer) mSessionManager.getSelectedDeviceIdList().get(0));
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

    public boolean isBottomSheetExpanded() {
        return sheetBehavior != null && sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    /**
     * Hides the sheet rather than collapsing it, only when it is expanded, and then resets the
     * camera.
     */
    public void collapseBottomSheet() {
        if (sheetBehavior != null && sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            resetMarkerState();
        }
    }

    /**
     * Needs a connection. The action menu is closed first so it does not stay open over the date
     * dialog.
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
}
