/*
 * Runs the sign-in screen: it checks the typed username and password, then runs a chain of four
 * network calls, each started from the previous call's callback. loginRequest wipes stored session
 * data and the local Realm data, then posts the credentials and device token. On HTTP 200 it goes
 * on to send_request, which saves the profile and cookie, then getUserInfo, which reads the alarm
 * settings, and then getUsersUnderAdminId, which stores sub-users and always ends in
 * completeLogin. One progress dialog stays up for the whole chain. The internet flag that gates
 * submission is refreshed by a connectivity receiver and an EventBus subscription that live
 * between onStart and onStop.
 */
package app.telvarix.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.telvarix.R;
import app.telvarix.boltPojos.LoginSessionResponse;
import app.telvarix.boltPojos.SubuserDetails;
import app.telvarix.eventBus.InternetStatus;
import app.telvarix.interfaces.RequestInterface;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;
import app.telvarix.receivers.NetworkReceiver;
import app.telvarix.retrofit.ResponseModel;
import app.telvarix.retrofit.RetrofitGenerator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BoltLoginActivity extends AppCompatActivity {

    /**
     * ButterKnife.bind in onCreate fills these fields. They are package-private because the
     * binding class assigns them directly.
     */
    @BindView(R.id.edt_username)
    EditText edt_username;

    @BindView(R.id.edt_loginPassword)
    EditText edt_loginPassword;

    @BindView(R.id.img_togglePassword)
    AppCompatImageView img_togglePassword;

    @BindView(R.id.text_forgotPassword)
    TextView text_forgotPassword;

    private SessionManager mSessionManager;

    private ProgressDialog progressDialog;

    /**
     * True while the password is shown as plain text. A new instance starts false, and only
     * password_toggle_method changes it.
     */
    private boolean showPassword;
    /**
     * A new receiver is made in every onStart, and onStop must unregister that same instance.
     */
    private NetworkReceiver networkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_activity_login);
        // Has to follow setContentView, because binding looks the views up in the inflated layout.
        ButterKnife.bind(this);

        mSessionManager = SessionManager.getInstance(this);
        // Asks only for the permissions not yet granted. Login does not wait for the answer.
        loadPermissions();


        progressDialog = new ProgressDialog(this);
        // The user cannot dismiss the dialog, so only the callbacks in the request chain close it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progress_please_wait_));

        // On a fresh instance showPassword is false, so this picks the hidden-password icon.
        if (showPassword) {
            img_togglePassword.setImageResource(R.drawable.psvisible);
        } else {
            img_togglePassword.setImageResource(R.drawable.psinvisible);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so inflated text views get the app's custom
        // fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @OnClick(R.id.text_loginSubmit)
    void login_Submit() {

        String username;
        if (edt_username.getText().toString().trim().isEmpty()) {
            Toast.makeText(BoltLoginActivity.this, getString(R.string.toast_username_cannot_be_empty), Toast.LENGTH_SHORT).show();
            return;
        } else if (!(edt_username.getText().toString().trim().length() > 3 && edt_username.getText().toString().trim().length() < 20)) {
            Toast.makeText(BoltLoginActivity.this, getString(R.string.toast_check_username), Toast.LENGTH_SHORT).show();
            return;
        } else {
            username = edt_username.getText().toString().trim();
        }

        String password;
        if (edt_loginPassword.getText().toString().trim().isEmpty()) {
            Toast.makeText(BoltLoginActivity.this, getString(R.string.toast_password_cannot_empty), Toast.LENGTH_SHORT).show();
            return;
        } else if (edt_loginPassword.getText().toString().trim().length() < 6) {
            Toast.makeText(BoltLoginActivity.this, getString(R.string.toast_min_password_length), Toast.LENGTH_SHORT).show();
            return;
        } else {
            // The trimmed value is what gets sent, so leading and trailing spaces never reach the
            // server.
            password = edt_loginPassword.getText().toString().trim();
        }

        // The flag read here is the one last set by onEvent from a connectivity broadcast.
        if (mSessionManager.isInternetAvailable())
            loginRequest(username, password);
        else
            Toast.makeText(BoltLoginActivity.this, getString(R.string.toast_no_internet_connection), Toast.LENGTH_SHORT).show();
    }

    @OnClick(R.id.img_togglePassword)
    void password_toggle_method() {
        // With an empty password field a tap does nothing, so the icon and the input type stay
        // unchanged.
        if (edt_loginPassword.getText().length() > 0) {
            if (showPassword) {
                showPassword = false;
                // Changing the input type moves the cursor, so setSelection puts it back at the
                // end of the text.
                edt_loginPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                img_togglePassword.setImageResource(R.drawable.psinvisible);
                edt_loginPassword.setSelection(edt_loginPassword.getText().length());
            } else {
                showPassword = true;
                edt_loginPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                img_togglePassword.setImageResource(R.drawable.psvisible);
                edt_loginPassword.setSelection(edt_loginPassword.getText().length());
            }
        }
    }

    @OnClick(R.id.text_forgotPassword)
    void forgot_passwordClick() {
        startActivity(new Intent(BoltLoginActivity.this, BoltForgotPasswordActivity.class));
    }


    /**
     * Collects the four permissions that are not yet granted into one request with request code 0.
     * If every permission is already granted, no dialog appears.
     */
    private void loadPermissions() {
        List<String> permissionList = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permissionList.size() > 0) {
            String[] permissionStrings = new String[permissionList.size()];
            permissionList.toArray(permissionStrings);
            ActivityCompat.requestPermissions(this, permissionStrings, 0);
        }
    }

    /**
     * Starts the login chain. Any session left from an earlier account is wiped first, so a failed
     * attempt leaves no stale identity behind.
     */
    private void loginRequest(final String username, final String password) {


        String gcm_token = FirebaseInstanceId.getInstance().getToken();

        //   Clear stored values, keeping the GCM token, language and parking mode

        String language = mSessionManager.getLanguagePreference();
        // The language and parking mode must be read before clearSharedPref, or the wipe would
        // lose them. They are written back right after.
        boolean parkingMode = mSessionManager.isParkingModeOpened();

        mSessionManager.clearSharedPref();
        mSessionManager.saveGCMToken(gcm_token);

        mSessionManager.saveLanguagePreference(language);
        mSessionManager.setParkingModeOpen(parkingMode);

        // Also drops the local Realm data, so an earlier account's sub-users do not remain.
        // getUsersUnderAdminId saves the new ones.
        RealmManager.getInstance().deleteAllRealm();


        // The isDestroyed check keeps the dialog from being shown on an activity that has already
        // been torn down.
        if (progressDialog != null && !isDestroyed())
            progressDialog.show();

        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("userName", username);
        jsonParams.put("password", password);
        jsonParams.put("token", FirebaseInstanceId.getInstance().getToken());
        jsonParams.put("deviceType", "ANDROID");


        // Builds a new Retrofit client with Gson conversion for this single call. The base address
        // is passed through RetrofitGenerator.resolveUrl.
        new Retrofit.
                Builder()
                .baseUrl(RetrofitGenerator.resolveUrl("https://api.example/api/v1/index.php/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(RequestInterface.class).sendLoginResponse(jsonParams)
                .enqueue(new Callback<ResponseModel<LoginSessionResponse>>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseModel<LoginSessionResponse>> call, @NonNull Response<ResponseModel<LoginSessionResponse>> response) {
                        // Only an exact 200 counts as success. Any other code, for example 401 or
                        // 201, shows the check-credentials toast.
                        if (response.code() == 200) {
                            mSessionManager.saveGCMToken(FirebaseInstanceId.getInstance().getToken());
                            mSessionManager.saveCountryCode(response.body().getData().getAttributes().getCountryCode());
                            mSessionManager.saveGroupId(response.body().getData().getGroupId());
                            // The dialog stays open here because the next step in the chain takes
                            // it over.
                            send_request(username, password);


                        } else {
                            // The toast and the dismiss both sit inside the guard, so nothing
                            // shows if the activity is already gone.
                            if (progressDialog != null && !isDestroyed()) {
                                Toast.makeText(BoltLoginActivity.this, getString(R.string.toast_check_your_credentials), Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseModel<LoginSessionResponse>> call, @NonNull Throwable t) {
                        if (progressDialog != null && !isDestroyed()) {
                            Toast.makeText(BoltLoginActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Second step: opens a session on a client built with the same credentials, sending the
     * username under the "email" key. It saves the profile fields and the cookie that
     * getUsersUnderAdminId needs later.
     */
    private void send_request(final String username, final String password) {
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("email", username);
        jsonParams.put("password", password);


        RetrofitGenerator.createWithAuthentication(RequestInterface.class, username, password)
                .sessionRequest(jsonParams)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                        if (response.code() == 200) {
                            try {
                                // body().string() reads the response stream, so the body can be
                                // read only once.
                                JSONObject obj = new JSONObject(response.body().string());
                                mSessionManager.setPassword(password);
                                mSessionManager.saveUsername(username);
                                // getString throws JSONException if "name" or "id" is missing.
                                // That ends in the catch below, and any values saved before that
                                // line stay stored.
                                mSessionManager.setName(obj.getString("name"));
                                // Keeps one Set-Cookie header value. getUsersUnderAdminId later
                                // passes it to getUserIds.
                                mSessionManager.setLoginCookie(response.headers().get("Set-Cookie"));
                                mSessionManager.setUserId(obj.getString("id"));
                                mSessionManager.setEmail(obj.optJSONObject("attributes").optString("email"));
                                mSessionManager.saveLowVolumeAlertShown(false);

                                // Falls back to "0" if "id" is absent, though getString above has
                                // already required it.
                                getUserInfo(obj.optString("id", "0"));

                            } catch (JSONException | IOException e) {
                                // A parse or read failure stops the chain here and closes the
                                // dialog.
                                if (progressDialog != null && !isDestroyed()) {
                                    progressDialog.dismiss();
                                }
                                e.printStackTrace();
                                Toast.makeText(BoltLoginActivity.this, getString(R.string.toast_some_error_occured), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (progressDialog != null && !isDestroyed()) {
                                Toast.makeText(BoltLoginActivity.this, getString(R.string.toast_some_error_occured), Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                        if (progressDialog != null && !isDestroyed()) {
                            Toast.makeText(BoltLoginActivity.this, getString(R.string.toast_some_error_occured), Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Third step: fetches the user record without credentials and turns its alarm settings into
     * one device flag. Whatever happens inside the try, a 200 response always goes on to
     * getUsersUnderAdminId.
     */
    private void getUserInfo(String userID) {

        RetrofitGenerator.createWithoutAuthentication(RequestInterface.class).getLoginInfoRequest(userID)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.code() == 200) {
                            try {
                                JSONObject responseObject = new JSONObject(response.body().string());
                                if (responseObject.optString("status").equals("success")) {
                                    JSONObject current = responseObject.optJSONObject("data").optJSONObject("user");
                                    // optString returns "" for a missing key and the text "null"
                                    // for a JSON null, so both count as having no settings.
                                    if (current.optString("alarm_settings").equals("null") || current.optString("alarm_settings").equals("")) {
                                        // No alarm settings available
                                    } else {
                                        // alarm_settings holds JSON text, so it is parsed a second
                                        // time. For example {"type":"ac"} leads to
                                        // setAcState(true).
                                        JSONObject currentAlarmSettings = new JSONObject(current.optString("alarm_settings"));
                                        // Only door, ac or siren set a flag, and only to true. Any
                                        // other type sets nothing.
                                        if (currentAlarmSettings.optString("type", "").equals("door")) {
                                            mSessionManager.setDoorState(true);
                                        } else if (currentAlarmSettings.optString("type", "").equals("ac")) {
                                            mSessionManager.setAcState(true);
                                        } else if (currentAlarmSettings.optString("type", "").equals("siren")) {
                                            mSessionManager.setSirenState(true);
                                        }

                                    }

                                }


                            } catch (JSONException | IOException e) {
                                if (progressDialog != null && !isDestroyed())
                                    progressDialog.dismiss();
                                e.printStackTrace();
                            }

                            // Also runs after a parse error caught above, even though the dialog
                            // may already be closed.
                            getUsersUnderAdminId();
                        } else {
                            if (progressDialog != null && !isDestroyed())
                                progressDialog.dismiss();
                            Toast.makeText(BoltLoginActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        if (progressDialog != null && !isDestroyed())
                            progressDialog.dismiss();
                        Toast.makeText(BoltLoginActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Last step: lists sub-users using the username and password saved by send_request plus the
     * stored login cookie. completeLogin runs whatever the response code, and also on a failed
     * call.
     */
    private void getUsersUnderAdminId() {

        RetrofitGenerator.createWithAuthenticationForTrack(RequestInterface.class, mSessionManager.getUsername(), mSessionManager.getPassword()).getUserIds(mSessionManager.getLoginCookie())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // This is the final network call, so the dialog is closed before any
                        // result handling.
                        if (progressDialog != null && !isDestroyed())
                            progressDialog.dismiss();
                        if (response.code() == 200) {
                            try {
                                JSONObject obj = new JSONObject(response.body().string());
                                JSONArray jsonArray = obj.getJSONArray("data");
                                // TypeToken keeps the generic List<SubuserDetails> type so Gson
                                // can build typed elements.
                                Type type = new TypeToken<List<SubuserDetails>>() {
                                }.getType();
                                ArrayList<SubuserDetails> subuserDetailsArrayList = new Gson().fromJson(jsonArray.toString(), type);
                                // An empty or missing list saves nothing and leaves the Realm data
                                // cleared.
                                if (subuserDetailsArrayList != null && subuserDetailsArrayList.size() > 0) {
                                    RealmManager.getInstance().saveSubUsers(subuserDetailsArrayList);
                                }


                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                            }
                        }
                        completeLogin();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        if (progressDialog != null && !isDestroyed())
                            progressDialog.dismiss();
                        completeLogin();
                    }
                });

    }

    /**
     * Marks the login as complete and opens the main screen with FIRST_TIME set to true. NEW_TASK
     * and CLEAR_TOP are combined, and this activity does not call finish here.
     */
    private void completeLogin() {
        mSessionManager.setIsCompleteLogin(true);
        Intent i = new Intent(BoltLoginActivity.this, BoltMainActivity.class);
        i.putExtra("FIRST_TIME", true);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    public void amKillProcess(String packageName) {
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        for (int i = 0; i < procInfos.size(); i++) {
            if (procInfos.get(i).processName.equals(packageName)) {
                Process.sendSignal(procInfos.get(i).pid,
                        Process.SIGNAL_KILL);
            }
        }
    }

    @Override
    public void onBackPressed() {
        moveToPreviousActivity();
    }

    private void moveToPreviousActivity() {
        // finish runs first, so the login screen leaves the stack before the start screen opens in
        // a new task.
        finish();
        Intent intent = new Intent(BoltLoginActivity.this, BoltStartScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister calls in onStop so the subscription and the receiver only
        // live while the screen is visible.
        EventBus.getDefault().register(this);
        final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkReceiver();
        registerReceiver(networkReceiver, filter);

    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(networkReceiver);
    }

    /**
     * MAIN mode delivers the event on the UI thread. It stores the flag that login_Submit checks
     * before sending.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InternetStatus status) {
        if (status.getStatus()) {
            SessionManager.getInstance(BoltLoginActivity.this).setInternetAvailable(true);
        } else {
            SessionManager.getInstance(BoltLoginActivity.this).setInternetAvailable(false);
        }
    }

}
