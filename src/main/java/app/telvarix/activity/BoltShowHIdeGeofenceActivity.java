/*
 * Shows the user's geofences in a list, with one toggle that selects or clears all of them. The
 * list is always built from the geofences stored through RealmManager, while SessionManager holds
 * the select-all flag and the list of activated geofence ids. On creation the stored list is shown
 * at once; when SessionManager reports internet, a request fetches the user's geofences, saves
 * them and rebuilds the list. Changes come back through the BoltGeofenceDelegate callback, which
 * works out the toggle state from how many ids are activated.
 */
package app.telvarix.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.telvarix.R;
import app.telvarix.adapters.BoltShowHideGeofenceAdapter;
import app.telvarix.boltPojos.GeofenceResponse;
import app.telvarix.helper.BoltCommonMethods;
import app.telvarix.interfaces.BoltGeofenceDelegate;
import app.telvarix.interfaces.RequestInterface;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;
import app.telvarix.retrofit.RetrofitGenerator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class BoltShowHIdeGeofenceActivity extends AppCompatActivity implements BoltGeofenceDelegate{

    @BindView(R.id.list_showHideGeofences) RecyclerView mGeofenceRecyclerView;
    @BindView(R.id.switch_selectDeselectAllGeofence) ToggleButton selectAllToggle;
    @BindView(R.id.text_selectAllGeofence) TextView selectAllText;

    private SessionManager mSessionManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_show_hide_geofences);
        ButterKnife.bind(this);

        mSessionManager = SessionManager.getInstance(this);

        // Sets the toggle and its label from the saved select-all flag before the list is drawn,
        // so the header matches the last saved choice.
        if(mSessionManager.isAllGeofencesSelected()) {
            selectAllToggle.setChecked(true);
            selectAllText.setText(getString(R.string.text_deselect_all));
        }else {
            selectAllToggle.setChecked(false);
            selectAllText.setText(getString(R.string.text_geofence_select_all));
        }

        mGeofenceRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Builds the list from the local store first, so geofences saved earlier appear even when
        // the network request is skipped or fails.
        updateGeofenceListAdapter();

        if (mSessionManager.isInternetAvailable()){
            getGeofencesAgainstUser();
        }
    }

    /**
     * Installs a new adapter over the current stored list instead of updating the old one, so each
     * call shows whatever the store holds at that moment; this activity is passed as the
     * BoltGeofenceDelegate.
     */
    private void updateGeofenceListAdapter(){
        mGeofenceRecyclerView.setAdapter(new BoltShowHideGeofenceAdapter(this,
                RealmManager.getInstance().getAllGeofencesList(), BoltShowHIdeGeofenceActivity.this));
    }

    @OnClick(R.id.switch_selectDeselectAllGeofence)
    void onClickSelectDelselectAllGeofence(){
        // The toggle has already flipped when this click handler runs, so isChecked gives the new
        // state. Checked activates every stored geofence id, unchecked saves an empty list, and
        // both branches then rebuild the list.
        if (selectAllToggle.isChecked()) {
            mSessionManager.setSelectAllGeofenceSet(true);
            selectAllText.setText(getString(R.string.text_deselect_all));

            mSessionManager.saveActivatedGeofenceIdList(RealmManager.getInstance().getAllGeofencesIdList());
            updateGeofenceListAdapter();
        }else {
            mSessionManager.setSelectAllGeofenceSet(false);
            selectAllText.setText(getString(R.string.text_geofence_select_all));

            mSessionManager.saveActivatedGeofenceIdList(new ArrayList<>());
            updateGeofenceListAdapter();
        }
    }

    @Override
    public void onBackPressed() {
        goBackToAppSettings();
    }

    private void goBackToAppSettings(){
        Intent startIntent = new Intent(this, BoltAppSettingsActivity.class);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startIntent);
    }

    /******************************* Get Geofences Against User**********************************************************************/
    private void getGeofencesAgainstUser(){
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progress_please_wait_));

        // The blocking dialog appears only when nothing is stored yet; with a stored list the
        // refresh runs without it.
        if (RealmManager.getInstance().getAllGeofencesList().size() == 0){
            progressDialog.show();
        }

        RequestInterface requestInterface = RetrofitGenerator.createWithAuthentication(RequestInterface.class,
                mSessionManager.getUsername(),mSessionManager.getPassword());

        // The stored user id is parsed as an int, so it must be a decimal integer string or
        // parseInt throws before the request is sent.
        Call<List<GeofenceResponse>> call = requestInterface.getUserGeofences(Integer.parseInt(mSessionManager.getUserId()));
        call.enqueue(new retrofit2.Callback<List<GeofenceResponse>>() {
            @Override
            public void onResponse(Call<List<GeofenceResponse>> call, Response<List<GeofenceResponse>> response) {
                // The isDestroyed check avoids dismissing the dialog after its activity has gone
                // while the call was in flight.
                if (progressDialog.isShowing() && !isDestroyed()){
                    progressDialog.dismiss();
                }
                // A 200 response saves the returned list and rebuilds the screen, 401 hands off to
                // logoutUnauthorizedUser, and any other code shows the same retry toast as a
                // network failure.
                if (response.code() == 200){
                    //save geofences to database
                    RealmManager.getInstance().saveUserGeofenceList(response.body());
                    updateGeofenceListAdapter();

                }else if(response.code() == 401){
                    BoltCommonMethods.logoutUnauthorizedUser(BoltShowHIdeGeofenceActivity.this);
                }else {
                    Toast.makeText(BoltShowHIdeGeofenceActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<GeofenceResponse>> call, Throwable t) {
                if (progressDialog.isShowing() && !isDestroyed()){
                    progressDialog.dismiss();
                }
                Toast.makeText(BoltShowHIdeGeofenceActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void updateGeofenceList() {
        // Compares counts, not contents. With 5 stored geofences, 5 activated ids turn select-all
        // on and 4 turn it off; with nothing stored and nothing activated, 0 equals 0 and
        // select-all turns on.
        if (mSessionManager.getActivatedGeofenceIdList().size() == RealmManager.getInstance().getAllGeofencesIdList().size()){
            mSessionManager.setSelectAllGeofenceSet(true);
            selectAllToggle.setChecked(true);
            selectAllText.setText(R.string.text_deselect_all);
        }else {
            mSessionManager.setSelectAllGeofenceSet(false);
            selectAllToggle.setChecked(false);
            selectAllText.setText(getString(R.string.text_geofence_select_all));
        }
    }
}
