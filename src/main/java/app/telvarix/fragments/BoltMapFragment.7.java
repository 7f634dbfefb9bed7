package app.telvarix.fragments;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import app.telvarix.R;
import app.telvarix.activity.BoltMainActivity;
import app.telvarix.boltPojos.GeofenceResponse;
import app.telvarix.boltPojos.InfoWindowPojo;
import app.telvarix.boltPojos.TrackerData;
import app.telvarix.geofence.Geofence;
import app.telvarix.geofence.GeofenceCircle;
import app.telvarix.geofence.GeofenceGeometry;
import app.telvarix.geofence.GeofencePolygon;
import app.telvarix.geofence.GeofencePolyline;
import app.telvarix.helper.BoltCommonMethods;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;
import app.telvarix.mapCluster.TrackerMarkerCluster;
import app.telvarix.networks.TaskCheckGeoFenceTrackerActivity;

import butterknife.BindView;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.maps.android.clustering.ClusterManager;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class BoltMapFragment extends Fragment implements OnMapReadyCallback,
        GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener ,
        OnRangeSelectedListener
{
    @BindView(R.id_2.multiple_actionsMainMapSingleVehicle)
    FloatingActionsMenu menuMultipleActionSingleVehicle;
    @BindView(R.id_2.multiple_actionsMainMapMultipleVehicle)
    FloatingActionsMenu menuMultipleActionMultipleVehicle;
    private Polygon mPolygon;
    private Circle mCircle;
    private Polyline geofenceLine;
    /**
     * Holds the markers by device id. It is cleared together with the map so entries match what is
     * drawn.
     */
    public static HashMap<Integer, Marker> markerSet;
    private Context mContext;
    private GoogleMap mMap;
    private ArrayList<Integer> expiredIdsList;
    private boolean isShowPath = false;
    private boolean isShowPathDaily = false;
    private Geofence geofence;
    private Gson gson;
    private ProgressDialog pd;
    private LatLngBounds.Builder builder;
    private ClusterManager<TrackerMarkerCluster> mClusterManager;
    private SessionManager mSessionManager;
    TrackerData trackerData;
    InfoWindowPojo pojo;
    BottomSheetBehavior sheetBehavior;

    /**
     * Until the map is ready, this shows the loading dialog and requests the map asynchronously.
     * Once ready, it picks the single or multiple vehicle menu from the number of stored trackers.
     * With no trackers nothing is drawn.
     */
    private void setUpMapIfNeeded()
    {
        if (pd !=null && mMap== null)
        {
            pd.setMessage(getString(R.string.progresss_loading_maps));
            // The dialog is shown only while the fragment is visible.
            if (!pd.isShowing() && isVisible())
            {
                pd.show();
            }
            pd.setCanceledOnTouchOutside(false);
        }

        if (mMap == null)
        {
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id_2.map1);
            if (mapFragment != null)
            {
                mapFragment.getMapAsync(this);
            }
        } else
        {
            // The expired subscription ids are re-read on every refresh.
            expiredIdsList  = BoltCommonMethods.getSubscriptionExpiredVehicleIds(RealmManager.getInstance().getVehicleSubscriptionExpiryDetails());
            if (RealmManager.getInstance().getAllData().size()>1)//multiple vehicle on map
            {
                // Several trackers exist but only one is selected, so the single-vehicle view is
                // used.
                if (mSessionManager.getSelectedDeviceIdList().size() == 1)//only 1 vehicle shown on map so show single menu
                {
                    menuMultipleActionMultipleVehicle.setVisibility(View.GONE);
                    if (menuMultipleActionSingleVehicle.getVisibility() != View.VISIBLE) {
                        menuMultipleActionSingleVehicle.setVisibility(View.VISIBLE);
                    }
                    setUpMap();
                } else//multiple vehicle list on map,update menu button
                {
                    // Path display flags apply to one vehicle only and are reset for the
                    // multi-vehicle view.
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
                // The only tracker is saved as the selection so setUpMap can read it at index 0.
                ArrayList<Integer> ids = new ArrayList<>();
                ids.add(RealmManager.getInstance().getAllData().get(0).getDeviceid());
                mSessionManager.saveSelectedDeviceIdList(new Gson().toJson(ids));
                setUpMap();
            }

        }

    }


    /**
     * Draws the selected vehicle's marker, refreshes its geofences on a full redraw, and centres
     * the camera on it at zoom 18.
     */
    private void setUpMap()
    {


        if (mMap == null)
        {
            return;
        }
        // Markers and geofences are rebuilt only while shouldClearMap is set. Otherwise the marker
        // already on the map is kept and only the camera and info window setup run.
        if (BoltMainActivity.shouldClearMap)
        {
            mMap.clear();
            resetGeofence();
            markerSet.clear();
        }
        // Any clustered items left from the multi-vehicle view are cleared and reclustered so
        // their icons disappear. The manager is then dropped so setUpMapAll builds a fresh one.
        if (mClusterManager == null) {
            mClusterManager = new ClusterManager<>(mContext, mMap);
        }
        mClusterManager.clearItems();
        mClusterManager.cluster();

        mClusterManager = null;

        // At least one selected device id is required, since get(0) throws on an empty list.
        // setUpMapIfNeeded saves the id first when only one tracker exists.
        trackerData = RealmManager.getInstance().getTrackerByDeviceId(mSessionManager.getSelectedDeviceIdList().get(0));
        if (trackerData == null)
        {
            return;
        }

        mMap.setPadding(0, 0, 0, 0);
        // timeUnix is used as milliseconds. The pattern is day-month-year with a 12-hour clock and
        // AM/PM marker.
        long timeMillisMarker = (trackerData.getTimeUnix());
        Date date1 = new Date(timeMillisMarker);
        String MarkerFormattedDate = new SimpleDateFormat("dd-MM-yyyy hh:mm a").format(date1);


        double speedToBeSent = trackerData.getSpeed();
        // Speed is shown as 0 whenever ignition is off.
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

            // The whole pojo is stored as JSON in the marker snippet, so the info data travels
            // with the marker.
            pojo = new InfoWindowPojo(name, MarkerFormattedDate, speedToBeSent, trackerData.getAddress(),trackerData.getBatteryLevel(),trackerData.getTemperature(), trackerData.getDeviceid(),trackerData.getFuel(),trackerData.isIgnition(),trackerData.isDoorState(),trackerData.getTimeUnix(),trackerData.getDistance(),trackerData.getTotalDistance(),trackerData.getStatus(),trackerData.getLastIdleTime(),trackerData.isCharging(),trackerData.getPrevOdometer(),trackerData.getLatitude(),trackerData.getLongitude(),BoltCommonMethods.getVehicleState(trackerData,mContext),trackerData.getGeofenceIds(),trackerData.getHeartRate(),trackerData.getSteps(),trackerData.getImage(),trackerData.getAudio());
            if (BoltMainActivity.shouldClearMap) {
                marker = mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(latMark, lonMark))
                        .title(name)
                        .flat(true)
                        .snippet(gson.toJson(pojo))//storing info window data in snippet
                        .icon(iconBitmap));
                // The marker is rotated to the course only when labels are hidden and the vehicle
                // type is not 3, 5, 6 or 8. The camera bearing below uses the same rule, so keep
                // both in step.
                if (!mSessionManager.isMarkerLabelVisible() && trackerData.getVehicleType() != 3 && trackerData.getVehicleType() != 5 && trackerData.getVehicleType() != 6 && trackerData.getVehicleType() != 8) {
                    marker.setRotation(trackerData.getCourse());
                }
                // While the bottom sheet is expanded, the click handler runs for the new marker as
                // if it had been tapped.
                if (sheetBehavior.getState()==BottomSheetBehavior.STATE_EXPANDED)
                {
                    if (!mSessionManager.isMarkerLabelVisible())
                    {
                        marker.showInfoWindow();
                    }
                    onMarkerClick(marker);

                }
                // Keyed by device id, so a later put for the same vehicle replaces the entry.
                markerSet.put(trackerData.getDeviceid(),marker);
            }

        } catch (Exception e)
        {
            e.printStackTrace();

        }

        // Adds this vehicle to the bounds builder created in setUpMapAll.
        builder.include(new LatLng(latMark, lonMark));
        if (BoltMainActivity.shouldClearMap)
        {
              if (mSessionManager.isInternetAvailable())
              {
                  int deviceId = trackerData.getDeviceid();
                  // The geofence check runs only on a full redraw and only when the network is
                  // available.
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
        cameraPosition = new CameraPosition.Builder()
                .target(latLng)
                .zoom(18f);
        // Same condition as the marker rotation, so the map turns with the marker.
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

        // The loading dialog is dismissed once the camera move has started.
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
            // A non-null view here replaces the whole default window, so getInfoContents is not
            // used. The title is hidden when marker labels are enabled.
            @Override
            public View getInfoWindow(Marker arg0) {
                View infoView = getLayoutInflater().inflate(R.layout.info_window_layout, null);
                TextView tvLat = infoView.findViewById(R.id_2.tv_lat);
                tvLat.setText(arg0.getTitle());
                if (mSessionManager.isMarkerLabelVisible()) {
                    tvLat.setVisibility(View.GONE);
                }
                return infoView;
            }

            @Override
            public View getInfoContents(Marker arg0)
            {
                return null;
            }
        });

    }


    /**
     * Only the most recently drawn circle, polygon and polyline are held. Earlier shapes drawn in
     * the same pass of createGeoFence stay on the map until mMap.clear().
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

    private void createGeoFence(List<GeofenceResponse> geofenceResponses, boolean shouldClear)
    {
        // A null list returns without removing existing shapes and without clearing
        // shouldClearMap. An empty list removes the shapes and clears the flag.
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
                // The names are crossed. fillColor is applied as the outline and strokeColor as
                // the fill. With no user colour the outline is opaque blue and the fill is blue at
                // alpha 30 of 255.
                int fillColor = Color.rgb(0, 0, 255);
                int strokeColor = Color.argb(30, 0, 0, 255);
                if (colorByUser != null && !colorByUser.equals("")) {
                    fillColor = Color.parseColor(colorByUser);
                    // The colour is expected as #RRGGBB, because parseColor throws
                    // IllegalArgumentException for other forms. For example, "#FF0000" gives an
                    // opaque red outline and a "#4DFF0000" fill, where 0x4D = 77 of 255, about 30%
                    // opacity.
                    strokeColor = Color.parseColor("#4D" + colorByUser.substring(colorByUser.lastIndexOf("#") + 1));
                }
                if (geometry instanceof GeofenceCircle) {
                    GeofenceCircle circle = (GeofenceCircle) geometry;
                    CircleOptions circleOptions = new CircleOptions()
                            .center(new LatLng(circle.getCenterLatitude(), circle.getCenterLongitude()))
                            .radius(circle.getRadius())
                            .fillColor(strokeColor)
                            .strokeColor(fillColor)
                            .strokeWidth(3);
                    mCircle = mMap.addCircle(circleOptions);
                    mCircle.setTag(geofenceResponses.get(i).getName());
                    mCircle.setClickable(true);
                    // The click listener is map-wide and is replaced on every loop pass. Each
                    // shape carries its geofence name as its tag, so one listener serves all of
                    // them.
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
                            .fillColor(strokeColor)
                            .strokeColor(fillColor)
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
                            .color(fillColor);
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
        // Clearing the flag here ends the redraw cycle. Later refreshes then leave existing
        // markers and shapes in place and only move the camera.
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
     * Shows every vehicle that passes the branch, state and selection filters, and fits the camera
     * to all of them.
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
        // A non-empty branch selection limits the vehicles to the devices of the selected users.
        if (mSessionManager.getSelectedBranchList().size() != 0) {
            allVehicles = RealmManager.getInstance().getBranchFilteredData(mSessionManager.getDeviceIdListAgainstUsernameList());

        } else {
            allVehicles = RealmManager.getInstance().getAllData();
        }



        ArrayList<TrackerData> filteredList = RealmManager.getInstance().getFilteredDataFromVehicleState(allVehicles,mSessionManager.getVehicleStateSelected(),mSessionManager.getSelectedDeviceIdList());
        int width;
        int height;
        int padding;
        // With no vehicle left after filtering, the map and camera are left untouched.
        if (filteredList.size() == 0)
        {
            return;
        }
        // The sheet is collapsed because it belongs to one vehicle and this view shows many.
        if (sheetBehavior.getState()==BottomSheetBehavior.STATE_EXPANDED)
        {
            collapseBottomSheet();
        }
        mMap.setPadding(0,0,0,0);
        // A fresh builder each time so bounds cover only the current vehicles. setUpMap later adds
        // to this same builder.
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
                // Either the cluster manager or plain markers are used, never both in one pass.
                if (mSessionManager.shouldShowMarkerCluster()) {
                    String formattedDate = getString(R.string.text_not_available);
                    if (trackerData.getTimeUnix() != 0) {
                        Date date = new Date(trackerData.getTimeUnix());
                        // Unlike setUpMap, this pattern has no space before the AM/PM marker. A
                        // zero time shows the not available text.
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

        // Clustering needs the ClusterManager to receive both camera idle and marker clicks.
        // Without clustering the fragment handles clicks itself and camera idle events are
        // dropped.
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
                public View getInfoWindow(Marker arg0)
                {
                    View infoView = getLayoutInflater().inflate(R.layout.info_window_layout, null);
                    TextView tvLat = infoView.findViewById(R.id_2.tv_lat);
                    tvLat.setText(arg0.getTitle());
                    if (mSessionManager.isMarkerLabelVisible())
                    {
                        tvLat.setVisibility(View.GONE);
                    }
                    return infoView;
                }

                @Override
                public View getInfoContents(Marker arg0) {
                    return null;
                }
            });
        }
        // This cannot be empty, because an empty filteredList returned earlier. build() throws
        // IllegalStateException with no points.
        LatLngBounds bounds = builder.build();
        width = getResources().getDisplayMetrics().widthPixels;

        // The height leaves out 15% of the screen and the padding is 12% of the width. For
        // 1080x1920 that gives height 1632 and padding 129.
        height = (int) (getResources().getDisplayMetrics().heightPixels - getResources().getDisplayMetrics().heightPixels*0.15);
        padding = (int) (width * 0.12);
        try
        {
            // Passing width and height explicitly lets the bounds update work before the map view
            // is laid out. Any exception is logged and the camera stays put.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
            // With more than ten vehicles the camera jumps instead of animating for 2000 ms.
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
        // Geofences are drawn after the camera update, and createGeoFence then clears
        // shouldClearMap.
        if (BoltMainActivity.shouldClearMap)
        {
            //draw the activated geofences
            List<GeofenceResponse> geofenceResponses = RealmManager.getInstance().getListOfActivatedGeofenceResponse(mSessionManager.getActivatedGeofenceIdList());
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

}
