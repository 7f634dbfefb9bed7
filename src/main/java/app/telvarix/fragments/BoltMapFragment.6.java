package app.telvarix.fragments;
import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.telvarix.MarkerAnimations;
import app.telvarix.R;
import app.telvarix.TimeDifference;
import app.telvarix.activity.BoltMainActivity;
import app.telvarix.adapters.BoltBottomSheetAdapter;
import app.telvarix.boltPojos.BoltFuelPojo;
import app.telvarix.boltPojos.InfoWindowPojo;
import app.telvarix.boltPojos.TrackerData;
import app.telvarix.helper.BoltCommonMethods;
import app.telvarix.interfaces.LatLngInterpolator;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;
import app.telvarix.mapCluster.TrackerMarkerCluster;

import butterknife.BindView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.clustering.ClusterManager;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

public class BoltMapFragment extends Fragment implements
        OnMapReadyCallback,
        GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener,
        OnRangeSelectedListener {
    /**
     * Markers keyed by device id. This is static, so it is shared by all instances of this
     * fragment.
     */
    public static HashMap<Integer, Marker> markerSet;
    private Gson gson;
    /**
     * Trail points and their drawn polylines, each keyed by device id.
     */
    private HashMap<Integer, ArrayList<LatLng>> trailingLatlngHashMap;
    private HashMap<Integer, com.google.android.gms.maps.model.Polyline> trailingPolylineHashMap;


    BottomSheetBehavior sheetBehavior;
    BoltBottomSheetAdapter boltBottomSheetAdapter;
    TrackerData trackerData;
    InfoWindowPojo pojo;
    /**
     * When true, the camera follows updates. When false, it keeps the user's current view.
     */
    boolean fitBounds = true;
    /**
     * Tile texts for the bottom sheet. Each index pairs with the same index in images_list: 0
     * vehicle state, 1 network, 2 geofence, 3 immobilize, 4 parking mode, 5 door, 7 charging, 8
     * temperature, 9 battery.
     */
    String[] events_type = new String[]{"On", "Disconnected", "Outside", "Off", "Off", "Closed", "N/A", "On", "30", "80"};
    int device_id = 0;





    private LatLngBounds.Builder builder;

    /**
     * Points of the path drawn while isShowPath or isShowPathDaily is set.
     */
    ArrayList<LatLng> latLngArray;


    private boolean isShowPath;
    private boolean isShowPathDaily;
    private boolean isTrailing;

    // Map
    private GoogleMap mMap;
    private ClusterManager<TrackerMarkerCluster> mClusterManager;
    @BindView(R.id.bottom_sheet)
            LinearLayout bottom_sheet;

    private Context mContext;
    private SessionManager mSessionManager;

    @BindView(R.id.bottom_sheet_idle_time)
            TextView bottom_sheet_idle_time;
    @BindView(R.id.bottomSheetIdleTimeLabel)
            TextView bottomSheetIdleTimeLabel;
    @BindView(R.id.vehicleLastUpdateTime)
            TextView vehicleLastUpdateTime;
    private String elapsedTime = "N/A";

    /**
     * Drops the device's previous trail polyline and draws a new one from its full point list, so
     * every new point redraws the whole trail. Does nothing while the map is not ready.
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

    private void addTrailPolyline(ArrayList<LatLng> list, int deviceID) {
        Polyline mPolyline = mMap.addPolyline(new PolylineOptions().addAll(list)
                .width(8)
                .geodesic(true)
                .color(Color.BLUE));
        trailingPolylineHashMap.put(deviceID, mPolyline);

    }

    /**
     * Does nothing while playback is visible. With exactly one selected device, only that device
     * is refreshed, and only if it is in deviceIdList and already has a marker.
     */
    private void updateSelectedInMarkerGroup(ArrayList<Integer> deviceIdList) {
        if (!BoltMainActivity.isPlaybackVisible) {
            if (mSessionManager.getSelectedDeviceIdList().size() == 1) {
                if (deviceIdList.contains(mSessionManager.getSelectedDeviceIdList().get(0)) && markerSet.containsKey(mSessionManager.getSelectedDeviceIdList().get(0))) {
                    updateParticularMarker(markerSet.get(mSessionManager.getSelectedDeviceIdList().get(0)), RealmManager.getInstance().getTrackerByDeviceId((Integer) mSessionManager.getSelectedDeviceIdList().get(0)));
                }
            } else {
                if (mSessionManager.shouldShowMarkerCluster()) {
                    // In cluster mode markers are not kept in markerSet. Each one is matched by
                    // parsing the device id back out of the JSON snippet written in
                    // updateParticularMarker. The marker collection is copied into a list before
                    // looping over it.
                    ArrayList<Marker> markersList = new ArrayList<>(mClusterManager.getMarkerCollection().getMarkers());
                    for (Integer timerDeviceId : deviceIdList) {
                        for (Marker marker : markersList) {
                            InfoWindowPojo pojo = (new Gson()).fromJson(marker.getSnippet(), InfoWindowPojo.class);
                            if (pojo != null && pojo.getDeviceId() == timerDeviceId) {
                                updateParticularMarker(marker, RealmManager.getInstance().getTrackerByDeviceId(timerDeviceId));
                                // Only the first marker with a matching device id is updated.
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
     * Refreshes one marker's title, snippet, icon, position and rotation from trackerData, then
     * moves the camera and extends the path or trail.
     */
    public void updateParticularMarker(Marker marker, final TrackerData trackerData) {
        LatLngInterpolator mLatLngInterpolator = new LatLngInterpolator.Spherical();
        double latitude = trackerData.getLatitude();
        double longitude = trackerData.getLongitude();
        String date_time = getString(R.string.text_not_available);
        // A time of 0 keeps the "not available" text. Otherwise the value goes to new Date, so it
        // is read as milliseconds and shown on a 12-hour clock.
        if (trackerData.getTimeUnix() != 0) {
            Date date = new Date(trackerData.getTimeUnix());
            SimpleDateFormat sdfr = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
            date_time = sdfr.format(date);

        }
        String tracker_name = trackerData.getName();
        LatLng latLng = new LatLng(latitude, longitude);
        double speed = trackerData.getSpeed();
        // With ignition off, the info window always shows speed 0 whatever the device reports.
        if (!trackerData.isIgnition()) {
            speed = 0d;
        }

        // The deactivated tracker's marker icon is refreshed only when there are at most 50
        // devices.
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
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(getMarkerIcon(trackerData));
        marker.setTitle(tracker_name);
        // The snippet carries the whole InfoWindowPojo as JSON. The cluster branch of
        // updateSelectedInMarkerGroup depends on it to find the device id.
        marker.setSnippet(gson.toJson(pojo));
        marker.setIcon(icon);
        // The bottom sheet is refreshed only while it is expanded.
        if (isBottomSheetExpanded()) {
            updateParticularBottomSheet(trackerData);
        }

        ((Runnable) () -> {
            MarkerAnimations.animateMarkerToICS(marker, latLng, mLatLngInterpolator);
            // Heading rotation is skipped when marker labels are shown and for vehicle types 3, 5,
            // 6 and 8. The camera bearing below follows the same rule.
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
        }).run();
        // builder is a field, so bounds keep every position ever included and never shrink between
        // updates.
        builder.include(latLng);
        LatLngBounds bounds = builder.build();

        int width = getResources().getDisplayMetrics().widthPixels;
        // The bounds area is 85% of the screen height, with padding of 12% of the width. Example:
        // 1080x1920 gives height 1632 and padding 129.
        int height = (int) (getResources().getDisplayMetrics().heightPixels - (getResources().getDisplayMetrics().heightPixels * 0.15));
        int padding = (int) (width * 0.12);

        if (mSessionManager.getSelectedDeviceIdList().size() == 1) {
            CameraPosition.Builder mBuilder = new CameraPosition.Builder();
            // With fitBounds, the camera centres on the vehicle at zoom 17. Otherwise it keeps the
            // user's current target and zoom.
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
            mMap.animateCamera(mCameraUpdate, 2000, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    // Points are added only when the 2 s animation finishes. If it is cancelled,
                    // the point is lost. Path mode takes priority over trailing.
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
            // With more than one selected device, the camera fits all positions collected in
            // builder. Otherwise it stays put, with the bottom padding set to the sheet height
            // while the sheet is expanded.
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
            // Unlike the single-device branch, the trail point here is added at once, without
            // waiting for the camera.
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
     * Updates only when the sheet is showing this same device (device_id). Otherwise the call does
     * nothing.
     */
    private void updateParticularBottomSheet(TrackerData trackerData) {
        if (device_id == trackerData.getDeviceid()) {
            bottom_txt_address.setText(trackerData.getAddress());

            long currentTimestamp = System.currentTimeMillis();
            long lastUpdateTime = trackerData.getTimeUnix();

            // The "idle" label is shown only when ignition is on, lastIdleTime is set, speed is 0,
            // and the vehicle has been stopped more than 60 s. Every other case shows the time
            // since the last ignition. Example: lastIdleTime T and an update at T + 90000 ms give
            // 90 s, so the label is idle.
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

            // 86400 seconds is 24 hours. diff is in milliseconds, so it is divided by 1000 before
            // comparing.
            long comparisonValue = 24 * 60 * 60;
            long diff = currentTimestamp - lastUpdateTime;

            // After 24 hours with no update every tile is reset to its offline value and the
            // method returns early. Odometer, speed, fuel and last-update text then keep their
            // previous values.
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
            // Same idle rule as above, producing state IDLE, ON or OFF in slot 0.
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

            // Total distance is in metres and is shown in km with at most one decimal. Example:
            // 12345 m shows "12.3".
            double odometer = trackerData.getTotalDistance();
            odometer = odometer / 1000;
            DecimalFormat df_obj = new DecimalFormat("##.#");
            bottom_txt_odometer_kilometres.setText(df_obj.format(odometer));

            // The device reports speed in knots. It is shown in km/h.
            double speed = BoltCommonMethods.convertKnotsToKmph(trackerData.getSpeed());
            df_obj = new DecimalFormat("##.#");
            bottom_txt_speed_value.setText(df_obj.format(speed));

            // Slot 4 uses the same icon in both branches. Only the text changes.
            if (mSessionManager.getParkingModeActivatedDeviceIdList().contains(trackerData.getDeviceid())) {
                images_list[4] = R.drawable.ic_spy_mode_bottomsheet;
                events_type[4] = "ON";
            } else {
                images_list[4] = R.drawable.ic_spy_mode_bottomsheet;
                events_type[4] = "OFF";
            }

            // The immobilized list is stored in the session as a JSON array of device ids. A null
            // parse result is treated as an empty list.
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

            // pojo is the field set by the most recent updateParticularMarker call, which calls
            // this method right after setting it, so on that path it describes this tracker.
            // matches() must match the whole string, so only the exact status "online" counts as
            // connected.
            if (pojo.getStatus().matches("online")) {
                images_list[1] = R.drawable.ic_network_on;
                events_type[1] = "Connected";
            } else {
                images_list[1] = R.drawable.ic_network_off;
                events_type[1] = "Disconnected";
            }

            if (trackerData.getTemperature() != null && !trackerData.getTemperature().isEmpty()) {
                if (trackerData.getTemperature() != null && !trackerData.getTemperature().isEmpty()) {
                    // The temperature string must be numeric, because Double.parseDouble throws
                    // NumberFormatException otherwise.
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

            if (trackerData.getBatteryLevel() != null && !trackerData.getBatteryLevel().isEmpty()) {
                double batteryPercent = Double.parseDouble(trackerData.getBatteryLevel());
                // Any level above 1 uses the charging-on icon. "###" drops decimals, so 87.6 shows
                // "88".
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

            // Uses the tracker's own fuel reading when present. Otherwise it estimates from the
            // last fuel entry as fuelFilled - (currentKm - entryKm) / mileage. Example: 40 L
            // filled at 1000 km, 15 km/L, current total 1150000 m gives 1150 km, 150 / 15 = 10 L
            // used, so "30" is shown.
            if (pojo.getFuel() != null && !pojo.getFuel().isEmpty()) {
                double fuelLitres = Double.parseDouble(pojo.getFuel());
                df_obj = new DecimalFormat("##.#");
                bottom_txt_fuel_litres.setText(df_obj.format(fuelLitres));
            } else if (RealmManager.getInstance().getLastFuelEntry(device_id, mSessionManager.getUserId()) != null) {
                BoltFuelPojo lastFuelEntry = RealmManager.getInstance().getLastFuelEntry(device_id, mSessionManager.getUserId());
                double totalDistance = lastFuelEntry.getTotalDistance() != null ? !lastFuelEntry.getTotalDistance().equals("") ? Double.parseDouble(lastFuelEntry.getTotalDistance()) : 0.0 : 0.0;
                // A missing mileage defaults to 1.0 rather than 0, so the division below cannot
                // divide by zero.
                double mileage = lastFuelEntry.getMileage() != null ? !lastFuelEntry.getMileage().equals("") ? Double.parseDouble(lastFuelEntry.getMileage()) : 1.0 : 1.0;
                double fuelFilled = lastFuelEntry.getFuelFilled() != null ? !lastFuelEntry.getFuelFilled().equals("") ? Double.parseDouble(lastFuelEntry.getFuelFilled()) : 0.0 : 0.0;
                double distanceDiff = (pojo.getTotalDistance() / 1000.0) - totalDistance;
                double usedFuel = distanceDiff / mileage;
                double fuelInLitres = fuelFilled - usedFuel;
                // An entry with zero distance or zero fuel filled gives no usable baseline, so
                // "N/A" is shown. A negative estimate is shown as "0".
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

    @BindView(R.id.txt_address)
            TextView bottom_txt_address;
    @BindView(R.id.txt_speed_value)
            TextView bottom_txt_speed_value;
    @BindView(R.id.txt_odometer_kilometres)
            TextView bottom_txt_odometer_kilometres;
    @BindView(R.id.txt_fuel_litres)
            TextView bottom_txt_fuel_litres;
    }
