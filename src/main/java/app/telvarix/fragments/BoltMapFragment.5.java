package app.telvarix.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.content.res.AppCompatResources;
import android.widget.Toast;

import app.telvarix.CommonMethods;
import app.telvarix.R;
import app.telvarix.managers.SessionManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import java.util.ArrayList;

public class BoltMapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, OnRangeSelectedListener {

    private GoogleMap mMap;

    private Context mContext;
    private SessionManager mSessionManager;
    private Bitmap carOnBitmap, carOffBitmap, carInactiveBitmap, carDeactivatedBitmap, carIdleBitmap;
    private Bitmap bikeOnBitmap, bikeOffBitmap, bikeInactiveBitmap, bikeDeactivatedBitmap, bikeIdleBitmap;
    private Bitmap truckOnBitmap, truckOffBitmap, truckInactiveBitmap, truckDeactivatedBitmap, truckIdleBitmap;
    private Bitmap personalActiveBitmap, personalDeactivatedBitmap, personalIdleBitmap, personalOffBitmap, personalInactiveBitmap, personalExpiredBitmap;
    private Bitmap carExpiredBitmap, bikeExpiredBitmap, truckExpiredBitmap;
    private Bitmap busOnBitmap, busOffBitmap, busInactiveBitmap, busDeactivatedBitmap, busIdleBitmap;
    private Bitmap trainOnBitmap, trainOffBitmap, trainInactiveBitmap, trainDeactivatedBitmap, trainIdleBitmap;
    private Bitmap eRickshawOnBitmap, eRickshawOffBitmap, eRickshawInactiveBitmap, eRickshawDeactivatedBitmap, eRickshawIdleBitmap;
    private Bitmap ambulanceOnBitmap, ambulanceOffBitmap, ambulanceInactiveBitmap, ambulanceDeactivatedBitmap, ambulanceIdleBitmap;
    private Bitmap tankerOnBitmap, tankerOffBitmap, tankerInactiveBitmap, tankerDeactivatedBitmap, tankerIdleBitmap;

    private Bitmap arrowBitmap;

    /**
     * Holds only the most recently drawn route, so removing it clears the path shown on the map.
     */
    private Polyline mPolyline;

    private LatLngBounds.Builder builder;

    /*Check GPS location in map*/
    GoogleApiClient googleApiClient;
    LocationManager mlocManager;

    /**
     * Builds every marker bitmap, one per vehicle type and state, by swapping the icon's base
     * colour for a state colour. The first argument to replaceColor must match the colour actually
     * drawn in the icon, or that state comes out looking like the default. Each state converts the
     * drawable again rather than starting from another state's bitmap. Off is red, inactive grey,
     * idle amber and deactivated violet, the same across all types. The online colour is read from
     * SessionManager at each call, so a changed setting only shows after this method runs again.
     */
    private void readyMarkerBitmaps() {

        Drawable drawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_car);
        // A configured colour of 0 is taken as "no custom colour", so the online icon keeps its
        // drawn green by swapping that green for itself. Since 0 is also fully transparent as an
        // Android colour int, a transparent online colour cannot be chosen this way.
        if (mSessionManager.getOnlineVehicleColorCode() == 0) {
            carOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FF0FAF84"));
        } else {
            carOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), mSessionManager.getOnlineVehicleColorCode());
        }
        // The car's off, inactive and idle icons get a second pass that turns white pixels black.
        // It runs on the already recoloured bitmap, so the state colour must be applied first. The
        // second call must keep taking that result as input, not a fresh conversion.
        carOffBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFF93537"));
        carOffBitmap = CommonMethods.replaceColor(carOffBitmap, Color.parseColor("#FFFFFFFF"), Color.parseColor("#FF000000")); // black stroke
        carInactiveBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFA9A9A9"));
        carInactiveBitmap = CommonMethods.replaceColor(carInactiveBitmap, Color.parseColor("#FFFFFFFF"), Color.parseColor("#FF000000"));  // black stroke
        carIdleBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFC9AC00"));
        carIdleBitmap = CommonMethods.replaceColor(carIdleBitmap, Color.parseColor("#FFFFFFFF"), Color.parseColor("#FF000000")); // black stroke
        // The deactivated car icon gets no black-stroke pass, so its white outline stays as drawn.
        carDeactivatedBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FF958EED"));

        drawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_bike);
        if (mSessionManager.getOnlineVehicleColorCode() == 0) {
            bikeOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FF0FAF84"));
        } else {
            bikeOnBitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), mSessionManager.getOnlineVehicleColorCode());
        }
        // Unlike the car, bike states keep their white stroke; the same holds for truck, bus,
        // train, e-rickshaw, ambulance and tanker.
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

        drawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_marker);
        if (mSessionManager.getOnlineVehicleColorCode() == 0) {
            // The personal marker icon is drawn with a different base colour, #FF0F9595, so every
            // personal state swaps that colour instead of #FF0FAF84.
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
        // Does nothing at all while there is no LocationManager.
        if (mlocManager != null) {
            if (mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // Returns only when both fine and coarse permission are missing; either one is
                // enough to go on.
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // Falls back from GPS to network to passive last-known fixes. These are cached
                // values, so the camera may move to a stale position.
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
                googleApiClient = new GoogleApiClient.Builder(mContext)
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                            // The connection callbacks are left empty; the settings result is
                            // handled through resultResultCallback instead.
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

                // This request only describes the accuracy to check the device settings against.
                // No location updates are requested from it here. The interval is 30 s and the
                // fastest interval 5 s.
                LocationRequest locationRequest = LocationRequest.create();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                locationRequest.setInterval(30 * 1000);
                locationRequest.setFastestInterval(5 * 1000);
                // This local builder shadows the LatLngBounds.Builder field, which is left
                // untouched.
                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
                // With setAlwaysShow(true), Play services shows the enable-location dialog without
                // a "never" choice.
                builder.setAlwaysShow(true);

                PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());

                result.setResultCallback(resultResultCallback);
            }
        }
    }

    /**
     * Replaces the route on the map with polyLineList. An empty list leaves any existing route in
     * place, and nothing happens while the map is not ready.
     */
    private void drawPathLineOnMap(ArrayList<LatLng> polyLineList) {

        if (mMap != null) {
            if (polyLineList.size() > 0) {
                // Only one route is kept on the map; the previous one is removed before the new
                // one is added.
                if (mPolyline != null)
                    mPolyline.remove();

                addPolyline(polyLineList);
            }
        }
    }

    /**
     * Callers must ensure mMap is non-null. The new polyline is stored so the next draw can remove
     * it. Geodesic segments follow the great-circle path between points, which matters on long
     * gaps between fixes.
     */
    private void addPolyline(ArrayList<LatLng> polyLineList) {
        mPolyline = mMap.addPolyline(new PolylineOptions()
                .addAll(polyLineList)
                .width(8)
                .geodesic(true)
                .color(Color.BLUE));
    }

}
