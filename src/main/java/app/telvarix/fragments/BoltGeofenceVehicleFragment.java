/*
 * Lets the user pick one tracked vehicle and lists stored geofences together with those the server
 * reports for that vehicle. onCreateView loads trackers from RealmManager and first shows the
 * stored geofences with an empty server list. It then selects the first tracker, saves its device
 * id in SessionManager and requests that vehicle's geofences. Choosing another vehicle in the
 * search dialog returns through onItemSelected, which repeats the same steps.
 * getGeofenceAgainstVehicle shows a blocking progress dialog, kept so onDestroyView can close it;
 * a 200 answer swaps in an adapter with the server list, and a 401 logs the user out.
 * onDestroyView resets the saved device id to 0.
 */
package app.telvarix.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.telvarix.R;
import app.telvarix.adapters.BoltAvailableGeofenceAdapter;
import app.telvarix.boltPojos.GeofenceResponse;
import app.telvarix.boltPojos.TrackerData;
import app.telvarix.helper.BoltCommonMethods;
import app.telvarix.interfaces.RequestInterface;
import app.telvarix.interfaces.SearchItemSelectedDelegate;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;
import app.telvarix.realmModels.GeofenceRealm;
import app.telvarix.retrofit.RetrofitGenerator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BoltGeofenceVehicleFragment extends Fragment implements SearchItemSelectedDelegate {

    @BindView(R.id.text_searchedItemGeofence)
    TextView searchedVehicle;
    @BindView(R.id.list_geofenceList)
    RecyclerView geofenceList;

    /**
     * Device id of the selected tracker, sent with the geofence request; it stays 0 until a
     * tracker is chosen.
     */
    private int deviceId;
    private Context mContext;
    /**
     * Set in onAttach; it supplies the connectivity check and the credentials, and it stores the
     * selected device id.
     */
    private SessionManager mSessionManager;
    /**
     * Filled in onCreateView; onClickSelectVehicle reads its size, so it relies on the view having
     * been created.
     */
    private ArrayList<TrackerData> allTrackerDetails;
    /**
     * Dialog of the most recent request, kept so that onDestroyView can close it.
     */
    private ProgressDialog mProgressDialog;

    public BoltGeofenceVehicleFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context mContext) {
        super.onAttach(mContext);
        this.mContext = mContext;
        mSessionManager = SessionManager.getInstance(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.new_fragment_vehicles, container, false);
        ButterKnife.bind(this, rootView);

        allTrackerDetails = RealmManager.getInstance().getAllData();

        geofenceList.setLayoutManager(new LinearLayoutManager(mContext));
        // for showing available geofences
        geofenceList.setAdapter(new BoltAvailableGeofenceAdapter(mContext, RealmManager.getInstance().getGeofenceList(), new ArrayList<GeofenceResponse>()));

        // With no trackers nothing is selected and no request is sent, so deviceId stays 0.
        if (allTrackerDetails.size() > 0) {
            deviceId = allTrackerDetails.get(0).getDeviceid();   // default first bus index selected
            searchedVehicle.setText(allTrackerDetails.get(0).getName());
            mSessionManager.setSelectedDeviceId(deviceId);

            // for getting geofences against passed device
            getGeofenceAgainstVehicle();
        }

        return rootView;
    }

    /**
     * method to show list of all buses / vehicles
     */
    @OnClick(R.id.text_searchedItemGeofence)
    void onClickSelectVehicle() {
        // With an empty tracker list the tap does nothing.
        if (allTrackerDetails.size() > 0) {
            // Passing this as the delegate makes the chosen tracker come back through
            // onItemSelected.
            BoltCommonMethods.showSearchVehcleDialog(mContext, allTrackerDetails, this);
        }
    }

    /**
     * method to get buses geofence
     */
    private void getGeofenceAgainstVehicle() {
        // Without connectivity only a toast is shown; the list and the saved selection are left
        // unchanged.
        if (mSessionManager.isInternetAvailable()) {
            final ProgressDialog progressDialog = new ProgressDialog(mContext);
            // Not cancelable, so it blocks input until onResponse or onFailure, or until the view
            // is destroyed.
            progressDialog.setCancelable(false);
            progressDialog.setTitle(getString(R.string.progress_text_checking_geofence));
            progressDialog.setMessage(getString(R.string.progress_please_wait_));
            progressDialog.show();
            mProgressDialog = progressDialog;

            // Each request builds a client authenticated with the stored username and password.
            RetrofitGenerator.createWithAuthentication(RequestInterface.class,
                    mSessionManager.getUsername(), mSessionManager.getPassword())
                    .getDeviceGeofences(deviceId).enqueue(new Callback<List<GeofenceResponse>>() {
                @Override
                public void onResponse(Call<List<GeofenceResponse>> call, Response<List<GeofenceResponse>> response) {
                    // Dismissed here only while the fragment is visible; otherwise the dialog is
                    // left for onDestroyView.
                    if(isVisible() && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Only an exact 200 counts as success, so a 204 answer, for example, falls to
                    // the failure toast.
                    if (response.code() == 200) {
                        // The new adapter pairs the stored geofence list with the server's list
                        // for this device, body as returned.
                        geofenceList.setAdapter(new BoltAvailableGeofenceAdapter(mContext, RealmManager.getInstance().getGeofenceList(), response.body()));
                    } else if (response.code() == 401) {
                        // logging out if user un authorized
                        BoltCommonMethods.logoutUnauthorizedUser(mContext);
                    } else {
                        // mContext, as the answer can come after the fragment was detached.
                        Toast.makeText(mContext, mContext.getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<List<GeofenceResponse>> call, Throwable t) {
                    // A failed call only closes the dialog; no message is shown and the list stays
                    // as it was.
                    if(isVisible() && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
        } else {
            Toast.makeText(mContext, getString(R.string.toast_no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    // for clearing selected device id when fragment destroys
    @Override
    public void onDestroyView() {
        // Cleared before super so the selected device does not outlive this view, nor does the
        // dialog of a request still pending.
        mSessionManager.setSelectedDeviceId(0);
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * update listing of this screen
     *
     * @param geofenceModels results of {@link GeofenceRealm}
     */
    public void updateList(RealmResults<GeofenceRealm> geofenceModels) {
        // Builds the adapter with an empty server list, so server geofences shown earlier
        // disappear until the next request.
        BoltAvailableGeofenceAdapter mAdapter = new BoltAvailableGeofenceAdapter(mContext, geofenceModels, new ArrayList<GeofenceResponse>());
        geofenceList.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    // callback will raise when user select item from list via search dialog
    @Override
    public void onItemSelected(TrackerData selectedTracker) {
        // Repeats the default selection done in onCreateView, this time for the chosen tracker.
        deviceId = selectedTracker.getDeviceid();
        searchedVehicle.setText(selectedTracker.getName());
        mSessionManager.setSelectedDeviceId(deviceId);

        getGeofenceAgainstVehicle();    // for getting geofences against passed device
    }
}
