/*
 * Runs the first sign-up step: it collects a country code, a username and a password typed twice,
 * checks them, and asks the server whether the user already exists. Two text watchers keep
 * password_check, confirm_password_check and the red or green icons up to date as the user types,
 * and the submit handler uses those flags as its last check. The server reply then opens either
 * the login screen or the second sign-up step, which receives the entered values and the returned
 * data. Between onStart and onStop the screen listens for connectivity events and records them in
 * SessionManager, which submit reads before sending.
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
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;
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

import com.hbb20.CountryCodePicker;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BoltSignUpOneActivity extends AppCompatActivity {
    @BindView(R.id.ccp)
    CountryCodePicker ccp;
    @BindView(R.id.edt_SignUpUsername)
    EditText edt_SignUpUsername;
    @BindView(R.id.edt_signupPassword)
    EditText edt_signupPassword;
    @BindView(R.id.password_toggle)
    AppCompatImageView password_toggle;
    @BindView(R.id.edt_signupConfirmPassword)
    EditText edt_signupConfirmPassword;
    @BindView(R.id.confirm_password_toggle)
    AppCompatImageView confirm_password_toggle;
    @BindView(R.id.confirm_password_correction)
    AppCompatImageView confirm_password_correction;
    @BindView(R.id.password_correction)
    AppCompatImageView password_correction;



    /**
     * Created anew in each onStart and unregistered in onStop.
     */
    private NetworkReceiver networkReceiver;
    /**
     * Holds the trimmed text while the user types, but submit replaces it with the untrimmed field
     * text before passing it on.
     */
    private String password;
    private String confirm_password;
    private String username;
    private boolean showPassword;
    private boolean showConfirmPassword;
    /**
     * Both flags start false and only the text watchers set them, so submit is refused until each
     * field has passed its watcher.
     */
    private boolean password_check = false;
    private boolean confirm_password_check = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with CalligraphyContextWrapper before onCreate inflates the
        // layout, so inflation goes through the wrapped context.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_signup_one);
        ButterKnife.bind(this);
        // showPassword and showConfirmPassword are false on a new instance, so both toggles start
        // with the hidden icon.
        if (showPassword){
            password_toggle.setImageResource(R.drawable.psvisible);
        }else {
            password_toggle.setImageResource(R.drawable.psinvisible);
        }
        if (showConfirmPassword){
            confirm_password_toggle.setImageResource(R.drawable.psvisible);
        }else {
            confirm_password_toggle.setImageResource(R.drawable.psinvisible);
        }
        edt_signupPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A trimmed length under 6 marks both fields red and clears both flags, because no
                // confirmation can match a password that is too short; at 6 or more the password
                // turns green.
                password = s.toString().trim();
                if (password.length() < 6){
                    password_correction.setImageResource(R.drawable.ic_password_red);
                    password_check = false;
                    confirm_password_correction.setImageResource(R.drawable.ic_password_red);
                    confirm_password_check = false;
                    return;
                }
                password_correction.setImageResource(R.drawable.ic_password_green);
                password_check = true;
                // When the confirmation already has text, it is compared again, so editing the
                // password afterwards updates the match icon. Example: with both set to "abc123",
                // changing the password to "abc1234" turns the confirmation red.
                if (edt_signupConfirmPassword.getText().toString().isEmpty())
                    return;
                confirm_password = edt_signupConfirmPassword.getText().toString();
                if (confirm_password.equals(password)){
                    confirm_password_correction.setImageResource(R.drawable.ic_password_green);
                    confirm_password_check = true;
                }else{
                    confirm_password_correction.setImageResource(R.drawable.ic_password_red);
                    confirm_password_check = false;
                }
            }
        });

        edt_signupConfirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                confirm_password = s.toString().trim();
                // The confirmation stays red, without any comparison, while no password has been
                // typed or while its own trimmed length is under 6.
                if(password == null || password.equals("") || confirm_password.length() < 6){
                    confirm_password_correction.setImageResource(R.drawable.ic_password_red);
                    confirm_password_check = false;
                    return;
                }
                if (confirm_password.equals(password)){
                    confirm_password_correction.setImageResource(R.drawable.ic_password_green);
                    confirm_password_check = true;
                }else{
                    confirm_password_correction.setImageResource(R.drawable.ic_password_red);
                    confirm_password_check = false;
                }
            }
        });
    }

    @OnClick(R.id.signupSubmit)
    void signUpSubmit(){
        String country_code = ccp.getSelectedCountryCode();
        if(edt_SignUpUsername.getText().toString().trim().isEmpty()){
            Toast.makeText(this,getString(R.string.toast_username_cannot_be_empty),Toast.LENGTH_SHORT).show();
            return;
        }
        // Only trimmed usernames of 10 to 13 characters pass: 9 or 14 characters are rejected,
        // while 10 and 13 are accepted.
        if(edt_SignUpUsername.getText().toString().trim().length() <= 9 || edt_SignUpUsername.getText().toString().trim().length() >= 14){
            Toast.makeText(this,getString(R.string.toast_check_username),Toast.LENGTH_SHORT).show();
            return;
        }
        username = edt_SignUpUsername.getText().toString().trim();
        // The empty checks use the raw text and the length checks use the trimmed text. A field of
        // only spaces passes the first check and then fails with the minimum-length message.
        if(edt_signupPassword.getText().toString().isEmpty()){
            Toast.makeText(this,getString(R.string.toast_password_cannot_empty),Toast.LENGTH_SHORT).show();
            return;
        }
        if(edt_signupPassword.getText().toString().trim().length() < 6){
            Toast.makeText(this,getString(R.string.toast_min_password_length),Toast.LENGTH_SHORT).show();
            return;
        }
        if (edt_signupConfirmPassword.getText().toString().isEmpty()){
            Toast.makeText(this,getString(R.string.toast_password_cannot_empty),Toast.LENGTH_SHORT).show();
            return;
        }
        if(edt_signupConfirmPassword.getText().toString().trim().length() < 6){
            Toast.makeText(this,getString(R.string.toast_min_password_length),Toast.LENGTH_SHORT).show();
            return;
        }
        // The watcher flags are the final check; if either is false, including when the two
        // entries differ, the mismatch message is shown.
        if (!password_check || !confirm_password_check){
            Toast.makeText(this,getString(R.string.toast_passwordNotMatch),Toast.LENGTH_SHORT).show();
            return;
        }
        password = edt_signupPassword.getText().toString();
        // The internet flag comes from SessionManager, which onEvent below keeps up to date.
        if (SessionManager.getInstance(this).isInternetAvailable()){
            send_request(country_code);
        }else {
            Toast.makeText(this, getString(R.string.toast_no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    private void send_request(final String country_code){
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.progressMessage_SendingOTP));
        // The dialog is cancelable here, so the user can close it while the request continues.
        progressDialog.setCancelable(true);
        progressDialog.show();

        // Builds its own Retrofit client with a Gson converter and no credentials, unlike the
        // authenticated client from RetrofitGenerator used on other screens.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(RetrofitGenerator.resolveUrl("https://tracking.example/api/v1/index.php/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // Creating object for our interface
        RequestInterface api = retrofit.create(RequestInterface.class);
        String app_name = getResources().getString(R.string.app_name);
        Call<ResponseBody> call = api.checkUserEntry(country_code,username,app_name);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                progressDialog.dismiss();
                // Only a 200 response is parsed, and its body is read as a JSON object with status
                // and data fields.
                if (response.code() == 200){
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        // optString returns an empty string for a missing key. A reply without
                        // status therefore counts as a failure here, and a reply without data goes
                        // to the existing-user branch below.
                        if (!jsonObject.optString("status").equals("success")){
                            Toast.makeText(BoltSignUpOneActivity.this,
                                    getString(R.string.toast_request_failed_try_again),Toast.LENGTH_SHORT).show();
                            return;
                        }
                        //if data is empty it means user already exist
                        if (jsonObject.optString("data").equals("")){
                            Toast.makeText(BoltSignUpOneActivity.this,getString(R.string.toast_user_already_exist),Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(BoltSignUpOneActivity.this, BoltLoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }else {
                            // Reached only when data is non-empty, so getString finds it. Data is
                            // passed on as otpReceived, together with the username, the untrimmed
                            // password and the country code.
                            Intent intent=new Intent(BoltSignUpOneActivity.this,BoltSignupTwoActivity.class);
                            intent.putExtra("userName",username);
                            intent.putExtra("password",password);
                            intent.putExtra("otpReceived",jsonObject.getString("data"));
                            intent.putExtra("countryCode",country_code);
                            startActivity(intent);
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                Toast.makeText(BoltSignUpOneActivity.this,getString(R.string.toast_server_conn_timed_out),Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();

            }
        });
    }

    @OnClick(R.id.password_toggle)
    void password_toggle_method(){
        // Does nothing while the field is empty or holds only spaces. Otherwise it switches
        // between password and plain text input, swaps the icon, and places the cursor at the
        // trimmed text length.
        if (edt_signupPassword.getText().toString().trim().length() > 0){
            if(showPassword){
                showPassword = false;
                edt_signupPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                password_toggle.setImageResource(R.drawable.psinvisible);
                edt_signupPassword.setSelection(edt_signupPassword.getText().toString().trim().length());
            }else {
                showPassword = true;
                edt_signupPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                password_toggle.setImageResource(R.drawable.psvisible);
                edt_signupPassword.setSelection(edt_signupPassword.getText().toString().trim().length());
            }
        }
    }
    @OnClick(R.id.confirm_password_toggle)
    void confirm_password_toggle_method(){
        // Works like the password toggle, but for the confirmation field, with its own flag and
        // icon.
        if (edt_signupConfirmPassword.getText().toString().trim().length() > 0){
            if(showConfirmPassword){
                showConfirmPassword = false;
                edt_signupConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                confirm_password_toggle.setImageResource(R.drawable.psinvisible);
                edt_signupConfirmPassword.setSelection(edt_signupConfirmPassword.getText().toString().trim().length());
            }else {
                showConfirmPassword = true;
                edt_signupConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                confirm_password_toggle.setImageResource(R.drawable.psvisible);
                edt_signupConfirmPassword.setSelection(edt_signupConfirmPassword.getText().toString().trim().length());
            }
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Registers with EventBus and with a new NetworkReceiver for connectivity changes; onStop
        // unregisters both.
        EventBus.getDefault().register(this);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkReceiver();
        registerReceiver(networkReceiver, filter);
    }

    @Override
    public void onBackPressed() {
        moveToPreviousActivity();
    }

    private void moveToPreviousActivity(){
        // Finishes this screen and opens the start screen as a new task instead of going back
        // through the back stack.
        finish();
        Intent intent=new Intent(BoltSignUpOneActivity.this, BoltStartScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(networkReceiver);
    }


    /******************************************************Internet check*****************************************************************/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InternetStatus event){
        // Delivered on the main thread; copies the reported status into SessionManager, which
        // signUpSubmit reads before sending.
        if(event.getStatus()){
            SessionManager.getInstance(this).setInternetAvailable(true);
        }else {
            SessionManager.getInstance(this).setInternetAvailable(false);
        }
    }
}
