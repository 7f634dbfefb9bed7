/*
 * Lists every tracked vehicle for parking mode, putting vehicles whose ids are in the session's
 * parking-mode list first, and filters them by name. Each redraw reads all data from RealmManager,
 * applies the current search text, partitions the result and installs a new adapter. The refresh
 * button asks the server which devices are in parking mode and owl mode. It then rewrites the
 * session: the parking-mode ids, the immobilized ids as JSON, the spy-mode flag and the
 * parking-active flag. After that it redraws the list. While the fragment is started, it is
 * registered on EventBus and redraws on event code 100027 if visible.
 */
package app.telvarix.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import app.telvarix.R;
import app.telvarix.activity.BoltMainActivity;
import app.telvarix.adapters.BoltParkingModeVehicleAdapter;
import app.telvarix.boltPojos.TrackerData;
import app.telvarix.eventBus.UpdateParkingModeEvent;
import app.telvarix.interfaces.RequestInterface;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;
import app.telvarix.retrofit.RetrofitGenerator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BoltParkingModeFragment extends Fragment {

    /**
     * Set in onAttach; used for dialogs and, in the network callback, cast to Activity.
     */
    private Context mContext;
    private SessionManager mSessionManager;
    /**
     * Shared by every redraw path, so a refresh or an event keeps the user's filter; empty means
     * no filter.
     */
    private String searchText = "";

    @BindView(R.id.list_parkingModeVehicleList)
    RecyclerView mVehicleList;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mSessionManager = SessionManager.getInstance(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_fragment_parking_mode, container, false);
        ButterKnife.bind(this, view);

        mVehicleList.setLayoutManager(new LinearLayoutManager(mContext));
        mVehicleList.setNestedScrollingEnabled(false);
        // searchText is still empty here, so this matches what filterVehicleList would show.
        updateAdapter(RealmManager.getInstance().getAllData());

        return view;
    }

    @OnClick(R.id.img_parkingModeInfo)
    public void onClickParkingInfo() {
        showParkingModeInfoDialog();
    }

    @OnClick(R.id.img_refreshParkingMode)
    public void onClickRefreshParkingMode() {
        if(mSessionManager.isInternetAvailable())
            getImmobilizedAndParkingModeDevices();
        else
            Toast.makeText(mContext, getString(R.string.toast_no_internet_connection), Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs after each edit has been applied, and each keystroke re-reads Realm and rebuilds the
     * adapter.
     */
    @OnTextChanged(value = R.id.edt_searchParkingModeVehicle, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void onTextChanged (CharSequence text) {
        searchText = text.toString();
        filterVehicleList();
    }

    //we use contains so that any part of the vehicle name matches, e.g. typing DL 2914 finds VE DL 2914
    private void filterVehicleList() {
        ArrayList<TrackerData> dataList = RealmManager.getInstance().getAllData();
        ArrayList<TrackerData> filteredDataList = new ArrayList<>();

        if (searchText.isEmpty()) {
            // With no filter, the Realm list is used as is.
            filteredDataList = dataList;
        } else {
            for (TrackerData mTrackerData : dataList) {
                // Both sides are lowercased, so the match ignores case: "dl 29" finds "VE DL
                // 2914".
                String name = mTrackerData.getName().toLowerCase();
                String index = searchText.toLowerCase();
                if (name.contains(index)) {
                    filteredDataList.add(mTrackerData);
                }
            }
        }
        updateAdapter(filteredDataList);
    }

    //Fetches the parking mode and owl mode devices and stores them in the session
    private void getImmobilizedAndParkingModeDevices() {
        // Not cancelable; both callbacks dismiss it.
        final ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.progress_please_wait_));
        dialog.show();
        // The request carries no authentication and identifies the user only by the session's user
        // id.
        RequestInterface mRequest = RetrofitGenerator.createWithoutAuthentication(RequestInterface.class);
        Call<ResponseBody> fetchImmobilizedAndParkingMode = mRequest.getImmobilizeAndParkingModeDevices(mSessionManager.getUserId());
        fetchImmobilizedAndParkingMode.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Any code other than 200 skips parsing and leaves the session untouched; the
                // dialog is still dismissed below.
                if (response.code() == 200) {
                    try {
                        // All four lookups come before the session is changed, so a body lacking
                        // data, parkingMode or owlMode throws JSONException and keeps the stored
                        // state.
                        JSONObject responseObject = new JSONObject(response.body().string());
                        JSONObject dataObject = responseObject.getJSONObject("data");
                        JSONArray parkingModeArray = dataObject.getJSONArray("parkingMode");
                        JSONArray owlModeArray = dataObject.getJSONArray("owlMode");

                        ArrayList<Integer> parkingModeList = new ArrayList<>();
                        // The stored list is rebuilt from this answer, so a vehicle whose parking
                        // mode was turned off elsewhere drops out of it.
                        mSessionManager.emptyParkingModeList();
                        // Only ids the user owns are kept. For example, parkingMode [12, 40] with
                        // owned devices [12, 7] stores only 12. Values are parsed from their
                        // string form, so numbers and numeric strings both work.
                        for (int i = 0; i < parkingModeArray.length(); i++) {
                            String value = parkingModeArray.get(i).toString();
                            if (mSessionManager.getDeviceIdArrayList().contains(Integer.parseInt(value))) {
                                // The contains checks keep both the local list and the session
                                // list free of duplicates.
                                if (!parkingModeList.contains(Integer.parseInt(value))) {
                                    parkingModeList.add(Integer.parseInt(value));
                                }
                                if (!mSessionManager.getParkingModeActivatedDeviceIdList().contains(Integer.parseInt(value)))
                                    mSessionManager.addDeviceIdForParkingMode(Integer.parseInt(value));
                            }
                        }
                        ArrayList<Integer> immobilizeDeviceList = new ArrayList<>();
                        for (int i = 0; i < owlModeArray.length(); i++) {
                            String value = owlModeArray.get(i).toString();
                            if (mSessionManager.getDeviceIdArrayList().contains(Integer.parseInt(value))) {
                                immobilizeDeviceList.add(Integer.parseInt(value));
                            }
                        }
                        // Stored as a JSON array string; the mobilized-vehicle screen parses it
                        // back with Gson, and only while spy mode is on.
                        Gson gson = new Gson();
                        String jsonString = gson.toJson(immobilizeDeviceList);
                        mSessionManager.setImmobilizedVehicleList(jsonString);

                        // Spy mode is on exactly when at least one owned device is in owl mode;
                        // owlMode [5] with device 5 owned gives true.
                        if (immobilizeDeviceList.size() > 0) {
                            mSessionManager.setSpyModeState(true);
                        } else {
                            mSessionManager.setSpyModeState(false);
                        }
                        // Parking mode counts as active while any owned device is in it.
                        if(parkingModeList.size() > 0)
                            mSessionManager.setParkingModeActive(true);
                        else {
                            mSessionManager.setParkingModeActive(false);
                        }
                        // Redraws with the current search text so the new parking-mode order shows
                        // at once.
                        filterVehicleList();
                    } catch (JSONException | IOException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                // mContext must be an Activity here; the isDestroyed check avoids dismissing a
                // dialog whose window belongs to a finished activity.
                if (dialog.isShowing() && !((Activity) mContext).isDestroyed()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On failure, only the dialog is closed; no message is shown and the session is
                // unchanged.
                if (dialog.isShowing() && !((Activity) mContext).isDestroyed()) {
                    dialog.dismiss();
                }
            }
        });
    }

    private void showParkingModeInfoDialog() {
        final Dialog dialog = new Dialog(mContext);
        // The transparent background lets the popup layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Android requires window features to be requested before content is set, so this must
        // precede setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_parking_mode_info_popup);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        View dismiss = dialog.findViewById(R.id.btn_dismissParkingInfo);

        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void updateAdapter(ArrayList<TrackerData> dataList) {
        // A fresh adapter is built on every redraw instead of updating the existing one.
        BoltParkingModeVehicleAdapter mAdapter = new BoltParkingModeVehicleAdapter(mContext, sortVehicleListForParkingMode(dataList));
        mVehicleList.setAdapter(mAdapter);
    }

    //Vehicles with parking mode activated come first
    private ArrayList<TrackerData> sortVehicleListForParkingMode(ArrayList<TrackerData> dataList) {
        // Two buckets give a stable partition that keeps the original order within each group: [A,
        // B, C] with only C activated becomes [C, A, B].
        ArrayList<TrackerData> trackerDataActivated = new ArrayList<>();
        ArrayList<TrackerData> trackerDataNotActivated = new ArrayList<>();
        for (TrackerData mTrackerData : dataList) {
            // The session list is fetched again for each vehicle.
            if (mSessionManager.getParkingModeActivatedDeviceIdList().contains(mTrackerData.getDeviceid())) {
                trackerDataActivated.add(mTrackerData);
            } else {
                trackerDataNotActivated.add(mTrackerData);
            }
        }
        trackerDataActivated.addAll(trackerDataNotActivated);
        return trackerDataActivated;
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber registers twice, so the check guards repeated
        // starts.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // Clears BoltMainActivity's static playback flag each time this fragment starts.
        BoltMainActivity.isPlaybackVisible = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent (UpdateParkingModeEvent event) {
        // Other event codes, and events received while the fragment is hidden, are ignored.
        if(event.getEvent() == 100027 && isVisible()) {
            filterVehicleList();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so a stopped fragment receives no events.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }
}
