package app.telvarix.fragments;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import app.telvarix.R;
import app.telvarix.activity.BoltMainActivity;
import app.telvarix.boltPojos.NetworkPojo;
import app.telvarix.boltPojos.TrackerData;
import app.telvarix.eventBus.CheckGeofenceEvent;
import app.telvarix.eventBus.ShowLoaderEvent;
import app.telvarix.eventBus.SocketToTracker;
import app.telvarix.eventBus.UpdateBottomSheetEvent;
import app.telvarix.eventBus.UpdatePlaybackEvent;
import app.telvarix.eventBus.VehicleListUpdateEvent;
import app.telvarix.helper.BoltCommonMethods;
import app.telvarix.helper.CountDownTimer;
import app.telvarix.interfaces.RequestInterface;
import app.telvarix.interfaces.VehicleListAddressDelegate;
import app.telvarix.interfaces.VehicleListAddressDelegateAll;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;
import app.telvarix.networks.GetAddressForVehicleList;
import app.telvarix.networks.GetAddressForVehicleListAll;
import app.telvarix.retrofit.ResponseModel;
import app.telvarix.retrofit.RetrofitGenerator;

import butterknife.BindView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BoltMapFragment extends Fragment implements OnMapReadyCallback,
        GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener, OnRangeSelectedListener {
    /**
     * Defaults to rotating; addTrackerMarker resets it for every tracker.
     */
    private boolean shouldRotate = true;
    private Context mContext;
    private GoogleMap mMap;
    private boolean isShowPath;
    private SessionManager mSessionManager;
    /**
     * Zero means no device is chosen; the full-update callback skips the bottom-sheet refresh
     * while it is 0.
     */
    int device_id = 0;

    private int deviceCount = 0;

    private LatLngBounds.Builder builder;
    private Marker playbackMarker;
    private Bitmap carOnBitmap, busOnBitmap, bikeOnBitmap, truckOnBitmap,
            eRickshawOnBitmap, trainOnBitmap, ambulanceOnBitmap, tankerOnBitmap, personalActiveBitmap;
    private boolean isShowPathDaily;
    private boolean start = false;
    TrackerData trackerData;

    @BindView(R.id_2.progressBarMain)
    ProgressBar progressBar;
    @BindView(R.id_2.text_fetchingDetails)
    TextView fetchingDetailsText;

    private void addTrackerMarker(LatLng currentLatLng) {
        // Uses the first selected device id, so the selection list must not be empty. An unknown
        // tracker adds no marker and leaves playbackMarker as it was.
        TrackerData trackerData = RealmManager.getInstance().getTrackerByDeviceId((Integer) mSessionManager.getSelectedDeviceIdList().get(0));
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
        // Vehicle types outside 0-8 add no marker and keep the previous playbackMarker.
        switch (trackerData.getVehicleType()) {
            case 3:
                // Non-rotating icons are anchored at the bottom centre (0.5, 1) so their tip marks
                // the position. Rotating ones use the centre (0.5, 0.5) so they turn about the
                // point.
                MarkerOptions currentMarkerOpt = new MarkerOptions().position(currentLatLng)
                        .icon(BitmapDescriptorFactory.fromBitmap(personalActiveBitmap))
                        .title(trackerData.getName())
                        .anchor(0.5f, 1f)
                        .zIndex(1.0f)
                        .flat(true);
                playbackMarker = mMap.addMarker(currentMarkerOpt);
                break;
            case 2:
                // Flat markers lie on the map and turn with it; the initial 90 degree rotation
                // orients the icon before any heading is applied. zIndex 1 draws it above markers
                // left at the default 0.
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
     * Returns an empty string for a normal state. Age is measured in seconds against the current
     * time, so getTimeUnix is treated as milliseconds. The one-day check comes first and overrides
     * the deactivated and idle states.
     */
    private String getVehicleState(TrackerData trackerData) {
        String vehicleState = "";
        long currentTimeMillies = System.currentTimeMillis();
        long actualRecordTime = trackerData.getTimeUnix();
        long diff = (currentTimeMillies - actualRecordTime) / 1000;
        // 86400 s is one day: a record 25 hours old (90000 s) reads as inactive.
        if (diff >= 86400) {
            vehicleState = getString(R.string.text_tracker_inactive);
            return vehicleState;
        }
        if (trackerData.isDeactivated()) {
            vehicleState = getString(R.string.text_tracker_not_updated_for_some_time);
        } else if (trackerData.isIgnition()) {
            if (trackerData.getLastIdleTime() != 0) {
                // Idle needs ignition on, zero speed and more than 60 s between the idle start and
                // the record time. For example, 120000 ms apart is 120 s, which counts as idle;
                // exactly 60 s does not.
                if (trackerData.getSpeed() == 0 && ((actualRecordTime - trackerData.getLastIdleTime()) / 1000) > 60) {
                    vehicleState = getString(R.string.text_idle_state_tracker);
                }
            }
        }
        return vehicleState;
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CheckGeofenceEvent event) {
        // Acts only on code 100043 and only after a full tracker update has set shouldClearMap.
        if (event.getEvent() == 100043 && BoltMainActivity.shouldClearMap) {
            createGeoFence(event.getList(), true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketToTracker event) {
        // Socket events that arrive while the fragment is hidden are dropped, not queued.
        if (isVisible()) {
            if (event.getUpdateType() == 2) {
                //update marker on socket response
                if (mSessionManager.getSelectedDeviceIdList().size() == 1) {
                    /* only one tracker update address*/
                    if (event.isPositionUpdate() && Geocoder.isPresent()) {
                        // Only the first changed tracker is reverse-geocoded. The callback may
                        // arrive after the fragment is gone, so it rechecks attachment and
                        // visibility before touching markers.
                        new GetAddressForVehicleList(mContext, RealmManager.getInstance()
                                .getTrackerByDeviceId((int) event.getChangedIds().get(0)), 0, new VehicleListAddressDelegate() {
                            @Override
                            public void getResult(int length) {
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

                } else if (deviceCount < 100) {
                    /* only few trackers update address*/
                    if (event.isPositionUpdate() && Geocoder.isPresent()) {
                        new GetAddressForVehicleList(mContext, RealmManager.getInstance()
                                .getTrackerByDeviceId((int) event.getChangedIds().get(0)), 0, new VehicleListAddressDelegate() {
                            @Override
                            public void getResult(int length) {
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
                        // Only the first changed id is queued; the queued ids are geocoded
                        // together at the next interval.
                        mSessionManager.saveSocketUpdatedDeviceIdList((Integer) event.getChangedIds().get(0));
                    }

                    // This throttles the bulk refresh to at most once every 60 seconds: a last
                    // refresh 61 s ago triggers one, 60 s does not. The time is saved before the
                    // geocoding starts, so events arriving while it runs are not refreshed again
                    // within the window.
                    if (((System.currentTimeMillis() - mSessionManager.getLastMapUpdateTimeInMillis()) / 1000) > 60) {
                        //interval for update
                        mSessionManager.saveLastMapUpdateTimeInMillis(System.currentTimeMillis());
                        if (Geocoder.isPresent()) {
                            new GetAddressForVehicleListAll(mContext, mSessionManager.getSocketUpdatedArrayList(), new VehicleListAddressDelegateAll() {
                                @Override
                                public void getResult() {
                                    // The queue is cleared only after the batch geocoding reports
                                    // back.
                                    mSessionManager.clearSocketUpdatedDeviceIdList();
                                    if (isBottomSheetExpanded()) {
                                        updateBottomSheet();
                                    }
                                }
                            }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                        }

                        // With several trackers selected, every known device is refreshed; with
                        // exactly one, only that tracker is refreshed.
                        if (mSessionManager.getSelectedDeviceIdList().size() != 1) {
                            updateSelectedInMarkerGroup(mSessionManager.getDeviceIdArrayList());
                        } else {
                            ArrayList<Integer> deviceIdArrayList = new ArrayList<>();
                            deviceIdArrayList.add((Integer) mSessionManager.getSelectedDeviceIdList().get(0));
                            updateSelectedInMarkerGroup(deviceIdArrayList);
                        }
                    }
                }
                // Any position update hides the socket status text.
                setSocketTextVisibility(false);
            } else if (event.getUpdateType() == 1) {
                //full tracker data update
                if (!BoltMainActivity.isPlaybackVisible) {

                    // Setting this flag lets a later CheckGeofenceEvent redraw geofences on the
                    // rebuilt map.
                    BoltMainActivity.shouldClearMap = true;
                    mSessionManager.saveDeviceIdArrayList();
                    setSocketTextVisibility(false);

                    setLoaderVisibility(false);
                    // The map is not rebuilt while a route or daily path is shown, so the drawn
                    // path is kept.
                    if (!isShowPath && !isShowPathDaily) {
                        setUpMapIfNeeded();
                    }

                    if ( event.isPositionUpdate() && Geocoder.isPresent()) {
                        new GetAddressForVehicleListAll(mContext, RealmManager.getInstance().getDeviceIdListFromTrackerData(),
                                new VehicleListAddressDelegateAll() {
                                    @Override
                                    public void getResult() {
                                        // The bottom sheet is refreshed only when device_id is
                                        // nonzero and the fragment is still attached.
                                        if (device_id != 0 && !isDetached() && isAdded()) {
                                           if (isBottomSheetExpanded()) {
                                                updateBottomSheet();

                                            }
                                        }
                                    }
                                }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    }
                } else {
                    // During playback the map is left untouched; only the device list and
                    // indicators are updated.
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VehicleListUpdateEvent event) {
        if (event.getEvent() == 100025) {
            if (event.isListUpdated()) {
                setLoaderVisibility(false);
            } else {
                // 204 means no tracker exists and 600 marks a weak connection; anything else gets
                // the generic failure text.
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

                // Keeps the failure message on screen for 2 s before hiding the loader; the ticks
                // do nothing.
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShowLoaderEvent event) {
        if (event.getEvent() == 100026) {
            setLoaderVisibility(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateBottomSheetEvent event) {
        if (event.getEvent() == 100041) {
            if (isBottomSheetExpanded()) {
                updateBottomSheet();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdatePlaybackEvent(UpdatePlaybackEvent event) {
        if (event.getEvent() == 100048) {
            stopPlayback();
        }
    }

    /**
     * Shows a non-cancelable progress dialog, then requests network details for the first selected
     * device. A 200 response goes on to the LBS lookup, 401 logs the user out, and every other
     * outcome shows a toast.
     */
    private void getNetworkDetails(){
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(getString(R.string.progress_please_wait_));
        progressDialog.setCancelable(false);
        progressDialog.show();

        RequestInterface retrofit = RetrofitGenerator.createWithAuthenticationForTrack(
                RequestInterface.class,
                mSessionManager.getUsername(),
                mSessionManager.getPassword());
        retrofit.getNetworkDetails(String.valueOf(mSessionManager.getSelectedDeviceIdList().get(0)))
                .enqueue(new Callback<ResponseModel<NetworkPojo>>() {
                    @Override
                    public void onResponse(Call<ResponseModel<NetworkPojo>> call, Response<ResponseModel<NetworkPojo>> response) {
                        // The dialog is dismissed only while the fragment is visible.
                        if (progressDialog.isShowing() && isVisible()) {
                            progressDialog.dismiss();
                        }
                        if (response.code() == 200) {
                            ResponseModel<NetworkPojo> responseModel = response.body();
                            // A 200 response is expected to carry a body with data.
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
                        if (progressDialog.isShowing() && isVisible()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(mContext, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Builds a fresh client per call with 30 s read and connect timeouts and sends the network
     * details to the Google Geolocation API.
     */
    private void getLBSLocation(NetworkPojo networkPojo) {
        // rest adaptor
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://www.googleapis.com/geolocation/v1/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        String key = getString(R.string.google_map_key);
        // The API key is sent as the "key" query parameter.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("key", key);
        Call<ResponseBody> response = requestInterface.getLBSLocations(params, networkPojo);

        response.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                if (response.code() == 200) {
                    try {
                        // The body can be read only once. Read or parse errors fall through to the
                        // failure toast.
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

    private void getAddresForLBSLocation(double latitude, double longitude) {
        Geocoder geocoder = new Geocoder(mContext.getApplicationContext(), Locale.getDefault());
         // Stays empty when the geocoder throws or finds nothing, so the marker title is just "LBS
         // Location " with no address.
         String mAddressOutput="";
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (!addresses.isEmpty()) {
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
        // The new point is added to the shared bounds builder, so the camera frames earlier points
        // as well as the LBS fix; builder must already be set here.
        builder.include(latLng);
        LatLngBounds bounds = builder.build();
        // The four-argument newLatLngBounds takes (bounds, width, height, padding), so despite
        // their names these values are the camera area's width (full screen width), its height
        // (85% of screen height) and the edge padding (12% of width). Because width and height are
        // given, the camera can move before the map has laid out. For example, a 1080x1920 screen
        // gives width 1080, height 1632 and padding 129.
        int padding = getResources().getDisplayMetrics().widthPixels;
        int verticalPadding = (int) (getResources().getDisplayMetrics().heightPixels - (getResources().getDisplayMetrics().heightPixels * 0.15));
        int horizontalPadding = (int) (padding * 0.12);
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding, verticalPadding, horizontalPadding);
        mMap.animateCamera(cu);
        Toast.makeText(mContext, "LBS location successfully set", Toast.LENGTH_SHORT)
                .show();

    }



}
