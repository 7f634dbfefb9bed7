/*
 * Finishes sign-up from the values passed by step one. It shows where the OTP went, checks the
 * typed code against the otpReceived extra on the device, and only then posts the registration
 * with Retrofit. A 200 reply whose JSON status is success opens the login screen and closes this
 * one; every other outcome shows a toast and leaves the user here to retry. Between onStart and
 * onStop a NetworkReceiver is registered for connectivity changes, and onEvent copies
 * InternetStatus events into SessionManager's internet flag, which onClickVerifyOtp reads before
 * calling the server.
 */
package app.telvarix.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.telvarix.R;
import app.telvarix.eventBus.InternetStatus;
import app.telvarix.interfaces.RequestInterface;
import app.telvarix.managers.SessionManager;
import app.telvarix.receivers.NetworkReceiver;
import app.telvarix.retrofit.RetrofitGenerator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Second sign-up step: the user types the OTP sent to the number chosen in step one. Only a
 * matching OTP registers the account.
 */
public class BoltSignupTwoActivity extends AppCompatActivity {

    @BindView(R.id.edt_signupOtp)
    EditText edt_signupOtp;
    @BindView(R.id.text_otpSentTo)
    TextView text_otpSentTo;

    /**
     * All four are read from the intent extras in onCreate; a missing extra leaves its field null.
     */
    private String userName;
    private String password;
    private String otpReceived;
    private String countryCode;
    private NetworkReceiver networkReceiver;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_signup_two);
        ButterKnife.bind(this);

        userName = getIntent().getStringExtra("userName");
        password = getIntent().getStringExtra("password");
        otpReceived = getIntent().getStringExtra("otpReceived");
        countryCode = getIntent().getStringExtra("countryCode");

        // With countryCode 44 and userName 7000 the line reads +44 7000; a missing extra shows as
        // the word null.
        text_otpSentTo.setText(getString(R.string.text_otp_sent_to, "+" + countryCode + " " + userName));
    }

    @OnClick(R.id.text_verifyOtp)
    void onClickVerifyOtp() {
        // Trimmed, so input of only spaces counts as empty.
        String otp = edt_signupOtp.getText().toString().trim();
        if (otp.isEmpty()) {
            Toast.makeText(this, getString(R.string.toast_field_cannot_be_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        // Compared as exact strings; if otpReceived is null, every input fails here and no request
        // is sent.
        if (!otp.equals(otpReceived)) {
            Toast.makeText(this, getString(R.string.toast_invalid_otp), Toast.LENGTH_SHORT).show();
            return;
        }
        // The flag read here is the one onEvent last wrote.
        if (SessionManager.getInstance(this).isInternetAvailable()) {
            registerUser(otp);
        } else {
            Toast.makeText(this, getString(R.string.toast_no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    private void registerUser(String otp) {
        // Not cancelable, so the user cannot leave the dialog while the request runs; each
        // callback dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progress_please_wait_));
        progressDialog.show();

        // The verified OTP is sent along with the credentials and country code.
        Map<String, String> body = new HashMap<>();
        body.put("userName", userName);
        body.put("password", password);
        body.put("countryCode", countryCode);
        body.put("otp", otp);

        RetrofitGenerator.createWithoutAuthentication(RequestInterface.class).registerUser(body)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                        // Dismisses only while the activity is alive, since the reply can arrive
                        // after it is destroyed.
                        if (progressDialog.isShowing() && !isDestroyed())
                            progressDialog.dismiss();
                        // Only code 200 is parsed; any other code falls through to the generic
                        // failure toast.
                        if (response.code() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body().string());
                                // optString gives an empty string when status is missing, so a
                                // missing status also counts as a failure.
                                if (jsonObject.optString("status").equals("success")) {
                                    Toast.makeText(BoltSignupTwoActivity.this, getString(R.string.toast_registration_successful), Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(BoltSignupTwoActivity.this, BoltLoginActivity.class);
                                    // CLEAR_TOP closes activities above an existing login screen
                                    // in the task rather than stacking a second one.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                    // Returning skips the failure toast below.
                                    return;
                                }
                            } catch (JSONException | IOException e) {
                                // A body that cannot be read or is not JSON also ends at the
                                // failure toast.
                                e.printStackTrace();
                            }
                        }
                        Toast.makeText(BoltSignupTwoActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                        if (progressDialog.isShowing() && !isDestroyed())
                            progressDialog.dismiss();
                        // Any transport failure, not only a timeout, shows the timed-out message.
                        Toast.makeText(BoltSignupTwoActivity.this, getString(R.string.toast_server_conn_timed_out), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus registration and the receiver are paired with onStop, so events arrive only
        // while the activity is started.
        EventBus.getDefault().register(this);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // A fresh receiver is made on each start, and it is the one onStop unregisters.
        networkReceiver = new NetworkReceiver();
        registerReceiver(networkReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(networkReceiver);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InternetStatus event) {
        // Runs on the main thread and only mirrors the status into SessionManager, where
        // onClickVerifyOtp reads it.
        SessionManager.getInstance(this).setInternetAvailable(event.getStatus());
    }
}
