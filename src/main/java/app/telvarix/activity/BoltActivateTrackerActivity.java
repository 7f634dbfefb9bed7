/*
 * Sends a new tracker's details to the server, but only after the user has switched on three
 * confirmation toggles. The details come from the launching intent and are posted, together with
 * fixed alert attributes, to a save-devices endpoint using the stored account credentials. While
 * started, the screen registers a connectivity broadcast receiver and subscribes to internet
 * status events; those events set the session manager's internet flag, which the activate click
 * checks before sending. A click shows a blocking progress dialog and disables the activate
 * control. The response then opens the main screen, logs the user out on 401, or shows a failure
 * dialog whose OK button re-enables the control.
 */
package app.telvarix.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.telvarix.R;
import app.telvarix.eventBus.InternetStatus;
import app.telvarix.helper.BoltCommonMethods;
import app.telvarix.interfaces.RequestInterface;
import app.telvarix.managers.SessionManager;
import app.telvarix.receivers.NetworkReceiver;
import app.telvarix.retrofit.RetrofitGenerator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BoltActivateTrackerActivity extends AppCompatActivity {

    @BindView(R.id.checkbox1)
    ToggleButton cb1;
    @BindView(R.id.checkbox2)
    ToggleButton cb2;
    @BindView(R.id.checkbox3)
    ToggleButton cb3;
    @BindView(R.id.text_activateTracker)
    TextView activate;
    /**
     * Filled only when the launching intent carries a "name" extra; otherwise these stay null and
     * are put into the request as null.
     */
    private String name, fitterName;
    private String imei, trackerMobile;
    private String category;
    private SessionManager mSessionManager;
    private NetworkReceiver networkReceiver;
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_activate_tracker);
        ButterKnife.bind(this);
        mSessionManager = SessionManager.getInstance(this);
        // Only the "name" extra is checked; the other four are read regardless, so any of them can
        // still be null.
        if (getIntent().getStringExtra("name") != null) {
            name = getIntent().getStringExtra("name");
            imei = getIntent().getStringExtra("imei");
            trackerMobile = getIntent().getStringExtra("phone");
            category = getIntent().getStringExtra("category");
            fitterName = getIntent().getStringExtra("fitterName");
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Runs on clicks routed from the binding class. All three toggles must be on and the session
     * must report internet, otherwise a toast is shown and nothing is sent. The control is made
     * unclickable before sending so repeated taps cannot start a second request; only the failure
     * dialog's OK turns it back on.
     */
    @OnClick(R.id.text_activateTracker)
    public void activateTracker() {
        if (cb1.isChecked() && cb2.isChecked() && cb3.isChecked()) {
            if (mSessionManager.isInternetAvailable()) {
                progress = ProgressDialog.show(BoltActivateTrackerActivity.this, getString(R.string.progress_activating_tracker),
                        getString(R.string.progress_may_take_time_depending_on_internet), true);
                activate.setClickable(false);
                newActivateRequest();
            } else {
                Toast.makeText(this, getString(R.string.toast_no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.toast_check_all_fields), Toast.LENGTH_SHORT).show();
        }
    }

    private void newActivateRequest() {
        // Fixed alert settings sent with every new tracker: country code 91, every alert switched
        // off, and empty center and alert numbers.
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("countryCode", "91");
        attributes.put("vibrationAlert", "0");
        attributes.put("overspeedAlert", "0");
        attributes.put("overspeedValue", "0");
        attributes.put("centerNumber", "");
        attributes.put("alertNumber", "");

        Map<String, Object> params = new HashMap<>();
        params.put("userId", mSessionManager.getUserId());
        params.put("name", name);
        params.put("phone", trackerMobile);
        params.put("category", category);
        params.put("attributes", attributes);
        params.put("uniqueId", imei);
        params.put("fitterName", fitterName);

        // The request is authenticated with the username and password held in the session manager.
        RequestInterface api = RetrofitGenerator.createWithAuthenticationForTrack(RequestInterface.class, mSessionManager.getUsername(), mSessionManager.getPassword());
        Call<ResponseBody> call = api.saveDevices(params);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The isDestroyed check keeps the dismiss from touching a dialog whose window is
                // gone if the activity ended while the request was in flight.
                if (progress != null && progress.isShowing() && !BoltActivateTrackerActivity.this.isDestroyed()) {
                    progress.dismiss();
                }
                // Only exactly 200 counts as success; any other status, including other 2xx codes,
                // reaches the failure branch unless it is 401.
                if (response.code() == 200) {
                    Toast.makeText(BoltActivateTrackerActivity.this, getString(R.string.toast_tracker_successfully_added), Toast.LENGTH_SHORT).show();
                    // This activity is not finished here, and the activate control stays
                    // unclickable.
                    Intent intent = new Intent(BoltActivateTrackerActivity.this, BoltMainActivity.class);
                    intent.putExtra("fragmentFlag", "add_vehicle");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (response.code() == 401) {
                    // 401 goes to the shared logout helper with no failure dialog, so the activate
                    // control is not re-enabled.
                    BoltCommonMethods.logoutUnauthorizedUser(BoltActivateTrackerActivity.this);
                } else {
                    if (!BoltActivateTrackerActivity.this.isDestroyed()) {
                        Toast.makeText(BoltActivateTrackerActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                        activationFailedDialog();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The failure dialog appears only if the progress dialog was still showing and the
                // activity alive; otherwise the activate control remains unclickable.
                if (progress != null && progress.isShowing() && !BoltActivateTrackerActivity.this.isDestroyed()) {
                    progress.dismiss();
                    activationFailedDialog();

                }
            }
        });
    }

    /**
     * Non-cancelable, so pressing OK is the only way to close it, and that press is what makes the
     * activate control clickable again.
     */
    private void activationFailedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.alert_activation_failed_call_customer))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.alert_btn_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        activate.setClickable(true);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister calls in onStop, so status events and connectivity broadcasts
        // are handled only between start and stop, and EventBus never sees a double registration.
        EventBus.getDefault().register(this);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkReceiver();
        this.registerReceiver(networkReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(networkReceiver);
    }

    /**
     * Delivered on the main thread; copies the event's status into the session manager, whose flag
     * activateTracker reads before sending.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final InternetStatus event) {
        if (event.getStatus()) {
            mSessionManager.setInternetAvailable(true);
        } else {
            mSessionManager.setInternetAvailable(false);
        }
    }

}
