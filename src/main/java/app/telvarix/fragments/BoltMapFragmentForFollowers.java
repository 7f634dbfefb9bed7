/*
 * Shows one followed vehicle on a Google map. Marker icons for every vehicle type are tinted once
 * in onCreateView. The map callback then clears the map and adds a single hidden marker, and each
 * later drawPolyline call moves that marker, picks its icon from vehicle type, status and age,
 * draws the supplied path and moves the camera. Tapping the marker shows a compact window built
 * from the marker snippet, and tapping that window opens a dialog with a geocoded address.
 * isMapMoved is shared by the gesture listener, the view-car button and drawPolyline to decide
 * whether the camera keeps following the vehicle.
 */
package app.telvarix.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatImageView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.telvarix.CommonMethods;
import app.telvarix.R;
import app.telvarix.helper.BoltCommonMethods;
import app.telvarix.managers.SessionManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own map-ready callback and my-location button listener. drawPolyline must not be
 * called before onMapReady has run, because it uses both mMapFollower and marker, which are only
 * set there.
 */
public class BoltMapFragmentForFollowers extends Fragment implements OnMapReadyCallback, GoogleMap.OnMyLocationButtonClickListener {

    /**
     * Request code passed to startResolutionForResult and matched again in onActivityResult; the
     * two uses must stay equal or the settings result is ignored.
     */
    private static final int REQUEST_LOCATION = 1000;

    /**
     * Context captured in onAttach; readyMarkerBitmaps, checkGPSenabled and the settings callback
     * all use it, the last one casting it to Activity.
     */
    private Context mContext;
    private SessionManager mSessionManager;
    /**
     * The one marker reused for every update. It is created hidden at 0,0 in onMapReady and made
     * visible by the first drawPolyline call.
     */
    private Marker marker;
    /**
     * Three tinted variants per vehicle type (on, off and inactive), built once in
     * readyMarkerBitmaps so drawPolyline only has to pick one.
     */
    private Bitmap carOnBitmap, bikeOnBitmap, busOnBitmap, trainOnBitmap, personalOnBitmap, truckOnBitmap,
            carOffBitmap, bikeOffBitmap, busOffBitmap, trainOffBitmap, personalOffBitmap, truckOffBitmap, carInactiveBitmap,
            bikeInactiveBitmap, busInactiveBitmap, trainInactiveBitmap, personalInactiveBitmap, truckInactiveBitmap,
            eRickshawOnBitmap, ambulanceOnBitmap, tankerOnBitmap, eRickshawOffBitmap, ambulanceOffBitmap, tankerOffBitmap,
            eRickshawInactiveBitmap, ambulanceInactiveBitmap, tankerInactiveBitmap;
    /**
     * Set from the first map handed to onMapReady and kept after that; null until then.
     */
    private GoogleMap mMapFollower;

    /**
     * True once the user has dragged or zoomed the map by gesture. While true, drawPolyline leaves
     * the camera where the user put it instead of following the vehicle. Only the view-car button
     * sets it back to false.
     */
    private boolean isMapMoved;

    @BindView(R.id.img_viewCar)
    AppCompatImageView viewCar;

    /**
     * Latest vehicle position passed to drawPolyline; the view-car button does nothing while it is
     * still null.
     */
    private LatLng lastLatLong;
    /**
     * Created lazily in checkGPSenabled and reset to null only when the settings dialog is
     * cancelled, so a new settings check is built only while it is null.
     */
    GoogleApiClient googleApiClient;
    LocationManager mlocManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Looked up here rather than in onCreateView so the location manager is ready whenever
        // checkGPSenabled or onActivityResult run.
        mlocManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_fragment_follower_map, container, false);
        // Binding must happen before any click on img_viewCar can reach onCLickViewCar.
        ButterKnife.bind(this, view);
        SupportMapFragment mFollowerMap = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map_follower);
        if (mFollowerMap != null) {
            // The map arrives later through onMapReady; nothing map-related is set up here.
            mFollowerMap.getMapAsync(this);
        }
        mSessionManager = SessionManager.getInstance(getActivity());

        // Runs in onCreateView, and mSessionManager has to be set first because the tint colour is
        // read from it. onMapReady uses carOnBitmap for the initial marker icon.
        readyMarkerBitmaps();

        return view;
    }

    /**
     * Every icon starts from a drawable whose parts use one template colour; each variant converts
     * the drawable again and replaces that colour. The on variant uses the session's online colour
     * code, with 0 meaning keep the template colour: it is then replaced by itself. The off and
     * inactive variants replace it with fixed colours.
     */
    private void readyMarkerBitmaps() {
        Drawable carDrawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_car);
        // A stored colour code of 0 is treated as not set, so the template colour is kept.
        if (mSessionManager.getOnlineVehicleColorCode() == 0) {
            carOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(carDrawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FF0FAF84"));
        } else {
            carOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(carDrawable),
                    Color.parseColor("#FF0FAF84"), mSessionManager.getOnlineVehicleColorCode());
        }

        carOffBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(carDrawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFF93537"));
        // A second replacement swaps another colour in the off car icon; of all the types, only
        // the car's off and inactive variants get this extra step.
        carOffBitmap = CommonMethods.replaceColor(carOffBitmap, Color.parseColor("#FFFFFFFF"), Color.parseColor("#FF000000"));

        carInactiveBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(carDrawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFA9A9A9"));
        // Same extra colour swap as the off car icon, applied to the inactive car icon.
        carInactiveBitmap = CommonMethods.replaceColor(carInactiveBitmap, Color.parseColor("#FFFFFFFF"), Color.parseColor("#FF000000"));

        Drawable bikeDrawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_bike);
        if (mSessionManager.getOnlineVehicleColorCode() == 0) {
            bikeOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(bikeDrawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FF0FAF84"));
        } else {
            bikeOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(bikeDrawable),
                    Color.parseColor("#FF0FAF84"), mSessionManager.getOnlineVehicleColorCode());
        }

        bikeInactiveBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(bikeDrawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFA9A9A9"));
        bikeOffBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(bikeDrawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFF93537"));

        Drawable truckDrawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_truck_new);
        if (mSessionManager.getOnlineVehicleColorCode() == 0) {
            truckOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(truckDrawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FF0FAF84"));
        } else {
            truckOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(truckDrawable),
                    Color.parseColor("#FF0FAF84"), mSessionManager.getOnlineVehicleColorCode());
        }

        truckOffBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(truckDrawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFF93537"));
        truckInactiveBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(truckDrawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFA9A9A9"));

        Drawable busDrawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_school_bus);
        if (mSessionManager.getOnlineVehicleColorCode() == 0) {
            busOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(busDrawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FF0FAF84"));
        } else {
            busOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(busDrawable),
                    Color.parseColor("#FF0FAF84"), mSessionManager.getOnlineVehicleColorCode());
        }

        busOffBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(busDrawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFF93537"));
        busInactiveBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(busDrawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFA9A9A9"));

        Drawable trainDrawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_train);
        if (mSessionManager.getOnlineVehicleColorCode() == 0) {
            trainOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(trainDrawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FF0FAF84"));
        } else {
            trainOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(trainDrawable),
                    Color.parseColor("#FF0FAF84"), mSessionManager.getOnlineVehicleColorCode());
        }

        trainOffBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(trainDrawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFF93537"));
        trainInactiveBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(trainDrawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFA9A9A9"));

        Drawable eRickshawDrawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_erickshaw);
        if (mSessionManager.getOnlineVehicleColorCode() == 0) {
            eRickshawOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(eRickshawDrawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FF0FAF84"));
        } else {
            eRickshawOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(eRickshawDrawable),
                    Color.parseColor("#FF0FAF84"), mSessionManager.getOnlineVehicleColorCode());
        }

        eRickshawOffBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(eRickshawDrawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFF93537"));
        eRickshawInactiveBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(eRickshawDrawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFA9A9A9"));

        Drawable personalDrawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_marker);
        if (mSessionManager.getOnlineVehicleColorCode() == 0) {
            personalOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(personalDrawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FF0FAF84"));
        } else {
            personalOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(personalDrawable),
                    Color.parseColor("#FF0FAF84"), mSessionManager.getOnlineVehicleColorCode());
        }

        personalOffBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(personalDrawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFF93537"));
        personalInactiveBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(personalDrawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFA9A9A9"));

        Drawable ambulanceDrawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_ambulance);
        if (mSessionManager.getOnlineVehicleColorCode() == 0) {
            ambulanceOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(ambulanceDrawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FF0FAF84"));
        } else {
            ambulanceOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(ambulanceDrawable),
                    Color.parseColor("#FF0FAF84"), mSessionManager.getOnlineVehicleColorCode());
        }

        ambulanceOffBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(ambulanceDrawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFF93537"));
        ambulanceInactiveBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(ambulanceDrawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFA9A9A9"));

        Drawable tankerDrawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_tanker);
        if (mSessionManager.getOnlineVehicleColorCode() == 0) {
            tankerOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(tankerDrawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FF0FAF84"));
        } else {
            tankerOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(tankerDrawable),
                    Color.parseColor("#FF0FAF84"), mSessionManager.getOnlineVehicleColorCode());
        }

        tankerOffBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(tankerDrawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFF93537"));
        tankerInactiveBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(tankerDrawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFA9A9A9"));
    }

    @OnClick(R.id.img_viewCar)
    void onCLickViewCar() {
        // Before the first drawPolyline call there is no known position, so the tap is ignored.
        if (lastLatLong != null) {
            // Clearing the flag makes the next drawPolyline follow the vehicle again at zoom 18;
            // this tap itself zooms to 16.
            isMapMoved = false;
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(lastLatLong, 16f);
            mMapFollower.animateCamera(cameraUpdate);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Keeps the first map instance if the callback fires more than once.
        if (mMapFollower == null) {
            mMapFollower = googleMap;
        }

        if (mMapFollower == null) {
            SupportMapFragment mFollowerMap = (SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.map_follower);
            if (mFollowerMap != null) {
                mFollowerMap.getMapAsync(this);
            }
        }

        // Clearing removes every earlier marker and polyline, so the single tracking marker is
        // rebuilt from scratch each time the map becomes ready.
        mMapFollower.clear();
        // The marker starts at 0,0 with the on car icon and stays hidden until drawPolyline gives
        // it a real position. Being flat, it lies on the map and turns with it, which suits the
        // bearing rotation set in drawPolyline.
        marker = mMapFollower.addMarker(new MarkerOptions()
                .position(new LatLng(0, 0))
                .icon(BitmapDescriptorFactory.fromBitmap(carOnBitmap))
                .flat(true));

        marker.setVisible(false);

        // Applies the JSON map style bundled as a raw resource.
        mMapFollower.setMapStyle(MapStyleOptions.loadRawResourceStyle(mContext, R.raw.style_json));
        mMapFollower.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            // Use default InfoWindow frame
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {

                // The snippet must hold all three separators in the order @, # and $, with an
                // integer after $. Otherwise substring or parseInt throws while the window is
                // being drawn.
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.window_layout, null);

                TextView lat = v.findViewById(R.id.tv_lat);

                TextView speed = v.findViewById(R.id.tv_speed);

                TextView lng = v.findViewById(R.id.tv_lng);

                // Snippet format: timestamp@speed#text$status
                String s = marker.getSnippet();
                // Example: snippet t@42#Van$1 gives timestamp text t, speed text 42, name Van and
                // status 1, so the speed stays visible; with $0 instead, the speed line is hidden.
                String timeStamp = getString(R.string.timestamp) + s.substring(0, s.indexOf("@"));
                String speedString = getString(R.string.speed) + s.substring(s.indexOf("@") + 1, s.indexOf("#"));
                String vehicleName = s.substring(s.indexOf("#") + 1, s.indexOf("$"));
                String status = s.substring(s.indexOf("$") + 1, s.length());

                // View ids and contents differ: tv_lng receives the timestamp and tv_lat receives
                // the vehicle name.
                lng.setText(timeStamp);
                speed.setText(speedString);
                lat.setText(vehicleName);

                if (Integer.parseInt(status) == 0) {
                    speed.setVisibility(View.GONE);
                }

                return v;

            }
        });

        mMapFollower.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // The progress dialog is shown and dismissed within this same handler, while the
                // geocoder lookup runs synchronously on the calling thread.
                final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
                final Dialog dialog = new Dialog(getActivity());
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.extended_info_window, null);
                TextView title = view.findViewById(R.id.text1);
                TextView timeStamp = view.findViewById(R.id.text2);
                TextView speed = view.findViewById(R.id.text3);
                TextView snippet = view.findViewById(R.id.text4);
                LinearLayout speedLayout = view.findViewById(R.id.speedLayout);
                // The marker title set here is replaced a few lines below by the name parsed from
                // the snippet.
                title.setText(marker.getTitle());

                // Same snippet parsing as the compact info window, with the same need for all
                // three separators and an integer status.
                String s = marker.getSnippet();
                String vehicleName = s.substring(s.indexOf("#") + 1, s.indexOf("$"));
                String timeStampString = getString(R.string.timestamp) + s.substring(0, s.indexOf("@"));
                String speedString = getString(R.string.speed) + s.substring(s.indexOf("@") + 1, s.indexOf("#"));
                String statusString = s.substring(s.indexOf("$") + 1, s.length());

                title.setText(vehicleName);
                timeStamp.setText(timeStampString);
                speed.setText(speedString);

                // Status 0 hides the whole speed row, label included, unlike the compact window,
                // which hides only its speed text.
                if (Integer.parseInt(statusString) == 0) {
                    speedLayout.setVisibility(View.GONE);
                }

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(view);
                try {
                    // Reverse-geocodes the marker position and asks for at most one result.
                    Geocoder fullAddressCode = new Geocoder(getActivity().getApplicationContext(), Locale.getDefault());
                    List<Address> addresses = null;
                    addresses = fullAddressCode.getFromLocation(marker.getPosition().latitude,
                            marker.getPosition().longitude, 1);
                    if (addresses.isEmpty()) {
                        snippet.setText(getString(R.string.address_not_found));
                    } else {
                        if (addresses.size() > 0) {
                            if (addresses.get(0).getAddressLine(1) != null && addresses.get(0).getAddressLine(2) != null) {
                                snippet.setText(addresses.get(0).getAddressLine(0) + ","
                                        + addresses.get(0).getAddressLine(1) + ","
                                        + addresses.get(0).getAddressLine(2));
                            } else {
                                snippet.setText(addresses.get(0).getAddressLine(0));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    snippet.setText(getString(R.string.address_not_found));

                } finally {
                    // The finally block dismisses the spinner and shows the dialog on every path,
                    // so the dialog opens even when the address lookup failed.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    dialog.show();
                }

            }
        });

        // Without either location permission this returns early. That skips the my-location layer
        // and button and the gesture listener, so isMapMoved then only changes through the view-car
        // button and never by panning.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // No location permission granted
            return;
        }
        // The my-location layer and button are turned on only after the permission check above has
        // passed.
        mMapFollower.setMyLocationEnabled(true);
        mMapFollower.setOnMyLocationButtonClickListener(this);
        mMapFollower.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                // Only user gestures count, so the camera animations started by drawPolyline and
                // the buttons never set the flag.
                if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                    isMapMoved = true;
                }
            }
        });
    }

    @Override
    public boolean onMyLocationButtonClick() {
        checkGPSenabled();
        return true;
    }

    // Centres on the last known location, or asks to turn on location when GPS is off
    private void checkGPSenabled() {

        if (mlocManager != null) {
            // Only the GPS provider's on/off state decides which branch runs, but the position
            // used afterwards comes from the passive provider.
            boolean gps_enabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (gps_enabled) {
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // No location permission granted
                    return;
                }
                // Without any cached passive fix the tap does nothing; otherwise the camera
                // animates to that fix at zoom 16.
                if (mlocManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER) != null) {
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(mlocManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER).getLatitude()
                                    , mlocManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER).getLongitude())).zoom(16f).build();
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                    mMapFollower.animateCamera(cameraUpdate);
                }
            } else {
                // While a client already exists, further taps with GPS off do nothing. Cancelling
                // the dialog in onActivityResult resets the client and allows a new check.
                if (googleApiClient == null) {
                    // The connection callbacks are empty; the settings check below is issued right
                    // after connect() without waiting for onConnected.
                    googleApiClient = new GoogleApiClient.Builder(mContext)
                            .addApi(LocationServices.API)
                            .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                                @Override
                                public void onConnected(@Nullable Bundle bundle) {

                                }

                                @Override
                                public void onConnectionSuspended(int i) {

                                }
                            }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                                @Override
                                public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

                                }
                            }).build();
                    googleApiClient.connect();

                    LocationRequest locationRequest = LocationRequest.create();
                    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    // High accuracy, with 30 s between updates and no faster than 5 s. This
                    // request is used only to check location settings, not to receive fixes.
                    locationRequest.setInterval(30 * 1000);
                    locationRequest.setFastestInterval(5 * 1000);
                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                            .addLocationRequest(locationRequest);

                    builder.setAlwaysShow(true); // always show the location settings dialog

                    PendingResult<LocationSettingsResult> result =
                            LocationServices.SettingsApi.checkLocationSettings(googleApiClient,
                                    builder.build());
                    result.setResultCallback(resultResultCallback);
                }
            }
        }
    }

    /**
     * Callback for the settings check from checkGPSenabled; it only acts when the user has to be
     * asked to change a setting.
     */
    ResultCallback<LocationSettingsResult> resultResultCallback = new ResultCallback<LocationSettingsResult>() {
        @Override
        public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {

            final Status status = locationSettingsResult.getStatus();
            switch (status.getStatusCode()) {
                // Settings are already satisfied, so only a log line is written and the camera is
                // not moved.
                case LocationSettingsStatusCodes.SUCCESS:
                    // All location settings are satisfied.
                    Log.d("TAG", "SUCCESS");
                    break;
                // The resolution dialog is started against mContext cast to Activity, so this
                // fragment must be attached to an Activity. The answer comes back under
                // REQUEST_LOCATION.
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    // Location settings are not satisfied. But could be fixed by showing the user
                    // a dialog.
                    try {
                        // Show the dialog by calling startResolutionForResult(),
                        // and check the result in onActivityResult().
                        status.startResolutionForResult(((Activity) mContext), REQUEST_LOCATION);
                    } catch (IntentSender.SendIntentException e) {
                        // Ignore the error.
                    }
                    break;
                // Settings cannot be changed by a dialog, so nothing happens and the client stays
                // set.
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Handles only the settings-resolution result started by resultResultCallback; every
            // other request code is ignored.
            case REQUEST_LOCATION:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // The permission check is repeated here because the permission could have
                        // changed while the settings dialog was open.
                        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            // No location permission granted
                            return;
                        }
                        // Same centring as the enabled-GPS branch of checkGPSenabled: the cached
                        // passive fix at zoom 16, or nothing when there is none.
                        if (mlocManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER) != null) {
                            CameraPosition cameraPosition = new CameraPosition.Builder()
                                    .target(new LatLng(mlocManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER).getLatitude()
                                            , mlocManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER).getLongitude())).zoom(16f).build();
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                            mMapFollower.animateCamera(cameraUpdate);
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        // Dropping the client lets the next my-location tap build a new one and
                        // ask again. After RESULT_OK the client is kept, so later taps with GPS
                        // off do not ask again.
                        googleApiClient = null;
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Called once per position update. It stores the position for the view-car button, draws the
     * path, moves and styles the single marker, and then moves the camera. The status argument is
     * only compared with 0, which selects the off icon.
     */
    public void drawPolyline(ArrayList<LatLng> list, LatLng latLng, String bearing, String snippet, int status, String timeStamp,
                             String vehicleType) {

        lastLatLong = latLng;
        // Each call adds a new polyline on top of earlier ones; they are removed only when
        // onMapReady clears the map.
        Polyline polyline = mMapFollower.addPolyline(new PolylineOptions()
                .addAll(list)
                .color(Color.BLUE));

        polyline.setVisible(true);
        polyline.setGeodesic(true);
        polyline.setWidth(6.0f);

        marker.setPosition(latLng);
        // Matching uses contains, so any type text containing these words keeps its previous
        // rotation; for all other types the bearing string must parse as a float or the call
        // throws.
        if (!vehicleType.contains("personal") && !vehicleType.contains("subway") && !vehicleType.contains("erickshaw"))
            marker.setRotation(Float.parseFloat(bearing));
        marker.setVisible(true);
        // The snippet is the text parsed by the info window and its click dialog, so it has to
        // follow their separator format.
        marker.setSnippet(snippet);

        long currentDate = System.currentTimeMillis();
        // The subtraction with currentTimeMillis below treats this value as milliseconds.
        long lastUpdateDate = BoltCommonMethods.getUnix(timeStamp, "dd-MM-yyyy HH:mm:ss");
        // Vehicles not updated for a day or more are shown as inactive
        switch (vehicleType) {
            // Each case checks age before status, so an inactive icon wins over on or off.
            // Example: an update 90000 s old exceeds the 86400 s limit, so the inactive icon is
            // used even when status is 1.
            case "car":
                if ((currentDate - lastUpdateDate) / 1000 >= 86400) {
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(carInactiveBitmap));
                    break;
                }
                if (status == 0)
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(carOffBitmap));
                else
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(carOnBitmap));
                break;
            case "bike":
                if ((currentDate - lastUpdateDate) / 1000 >= 86400) {
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(bikeInactiveBitmap));
                    break;
                }
                if (status == 0)
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(bikeOffBitmap));
                else
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(bikeOnBitmap));
                break;
            case "truck":
                if ((currentDate - lastUpdateDate) / 1000 >= 86400) {
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(truckInactiveBitmap));
                    break;
                }
                if (status == 0)
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(truckOffBitmap));
                else
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(truckOnBitmap));
                break;
            case "subway":
                if ((currentDate - lastUpdateDate) / 1000 >= 86400) {
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(trainInactiveBitmap));
                    break;
                }
                if (status == 0)
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(trainOffBitmap));
                else
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(trainOnBitmap));
                break;
            case "bus":
                if ((currentDate - lastUpdateDate) / 1000 >= 86400) {
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(busInactiveBitmap));
                    break;
                }
                if (status == 0)
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(busOffBitmap));
                else
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(busOnBitmap));
                break;
            case "personal":
                if ((currentDate - lastUpdateDate) / 1000 >= 86400) {
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(personalInactiveBitmap));
                    break;
                }
                if (status == 0)
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(personalOffBitmap));
                else
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(personalOnBitmap));
                break;
            case "erickshaw":
                if ((currentDate - lastUpdateDate) / 1000 >= 86400) {
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(eRickshawInactiveBitmap));
                    break;
                }
                if (status == 0)
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(eRickshawOffBitmap));
                else
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(eRickshawOnBitmap));
                break;
            case "ambulance":
                if ((currentDate - lastUpdateDate) / 1000 >= 86400) {
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(ambulanceInactiveBitmap));
                    break;
                }
                if (status == 0)
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(ambulanceOffBitmap));
                else
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(ambulanceOnBitmap));
                break;
            case "tanker":
                if ((currentDate - lastUpdateDate) / 1000 >= 86400) {
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(tankerInactiveBitmap));
                    break;
                }
                if (status == 0)
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(tankerOffBitmap));
                else
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(tankerOnBitmap));
                break;
            // Any type not listed, including other letter case, falls back to the car icons.
            default:
                if ((currentDate - lastUpdateDate) / 1000 >= 86400) {
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(carInactiveBitmap));
                    break;
                }
                if (status == 0)
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(carOffBitmap));
                else
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(carOnBitmap));
                break;
        }
        // While the user has moved the map, the camera is re-animated to its own current target
        // and zoom, which leaves the view unchanged. Otherwise it follows the vehicle at zoom 18.
        if (isMapMoved)
            mMapFollower.animateCamera(CameraUpdateFactory.newLatLngZoom(mMapFollower.getCameraPosition().target, mMapFollower.getCameraPosition().zoom));
        else
            mMapFollower.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18f));
    }
}
