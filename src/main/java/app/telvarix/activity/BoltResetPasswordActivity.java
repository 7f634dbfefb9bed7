/*
 * Lets a user choose a new password and submit it for the account whose id arrives in the "userID"
 * intent extra. Two TextWatchers keep password_check and confirm_password_check in step with the
 * fields and set a red or green mark beside each. resetSubmit reads only those flags, so the
 * watchers must have run before a submit can pass. submitPassword posts the id and password
 * through Retrofit and, when the status is "success", opens BoltLoginActivity. The eye icons
 * switch each field between hidden and plain text, and the back key only shows a toast.
 */
package app.telvarix.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import app.telvarix.R;
import app.telvarix.interfaces.RequestInterface;
import app.telvarix.managers.SessionManager;
import app.telvarix.retrofit.RetrofitGenerator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BoltResetPasswordActivity extends AppCompatActivity {

    @BindView(R.id.edt_resetPassword)
    EditText resetPassword;
    @BindView(R.id.edt_resetConfirmPassword)
    EditText resetConfirmPassword;
    @BindView(R.id.reset_password_toggle)
    AppCompatImageView reset_password_toggle;
    @BindView(R.id.reset_confirm_password_toggle)
    AppCompatImageView reset_confirm_password_toggle;
    @BindView(R.id.reset_password_correction)
    AppCompatImageView reset_password_correction;
    @BindView(R.id.reset_confirm_password_correction)
    AppCompatImageView reset_confirm_password_correction;
    /**
     * Latest values seen by the watchers. password holds trimmed text and stays null until the
     * first field has been edited.
     */
    private String password, confirm_password;

    /**
     * Whether each field currently shows plain text. Both start false.
     */
    private boolean showPassword ,showConfirmPassword;
    private String userId = "0";
    /**
     * Validation results that the watchers maintain and resetSubmit checks. Only the watchers can
     * set them to true.
     */
    private boolean   password_check = false ,  confirm_password_check =false;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font settings apply to this screen's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_reset_password);
        // Binding must come before any use of the annotated view fields below, which are null
        // until then.
        ButterKnife.bind(this);
        // Replaces the "0" default with the extra. If the extra is absent, the result is null, and
        // submitPassword sends that value.
        userId = getIntent().getStringExtra("userID");



        // Both flags are still false here, so each toggle starts with the hidden-text icon.
        if(showPassword){
            reset_password_toggle.setImageResource(R.drawable.psvisible);
        }else{
            reset_password_toggle.setImageResource(R.drawable.psinvisible);
        }

        if(showConfirmPassword){
            reset_confirm_password_toggle.setImageResource(R.drawable.psvisible);
        }else{
            reset_confirm_password_toggle.setImageResource(R.drawable.psinvisible);
        }

        resetPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces at either end are dropped before the length check, so "  abcde " counts
                // as 5 characters and fails.
                password = s.toString().trim();

                // Fewer than 6 characters marks both fields invalid, because a confirmation cannot
                // be valid against a password that is too short.
                if(password.length()<6){
                    reset_password_correction.setImageResource(R.drawable.ic_password_red);
                    password_check = false;

                    reset_confirm_password_correction.setImageResource(R.drawable.ic_password_red);
                    confirm_password_check = false;

                }else{
                    reset_password_correction.setImageResource(R.drawable.ic_password_green);
                    password_check = true;
                     // Re-checks the confirmation whenever the first field becomes valid. Typing
                     // the confirmation first and then finishing the password can therefore still
                     // turn it green. An empty confirmation keeps its current mark.
                     if(!resetConfirmPassword.getText().toString().isEmpty())
                     {
                         confirm_password = resetConfirmPassword.getText().toString();
                         if(confirm_password.equals(password)){
                             reset_confirm_password_correction.setImageResource(R.drawable.ic_password_green);
                             confirm_password_check = true;
                         } else {
                             reset_confirm_password_correction.setImageResource(R.drawable.ic_password_red);
                             confirm_password_check = false;
                         }
                     }
                }

            }
        });

        resetConfirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                confirm_password = s.toString().trim();

                // Until the first field has a value, any confirmation is rejected.
                if(password == null || password.equals("")){
                    reset_confirm_password_correction.setImageResource(R.drawable.ic_password_red);
                    confirm_password_check = false;

                }else if(confirm_password.equals(password)){

                    reset_confirm_password_correction.setImageResource(R.drawable.ic_password_green);
                    confirm_password_check = true;
                }else{
                    reset_confirm_password_correction.setImageResource(R.drawable.ic_password_red);
                    confirm_password_check = false;
                }
            }
        });

    }

    @OnClick(R.id.img_resetSubmit)
    void resetSubmit() {

        // Both flags must be true. For example, "abc123" confirmed as "abc123" passes, while
        // "abc12" fails the length rule.
        if(password_check && confirm_password_check){

            // Takes the text straight from the field for the request.
            password = resetPassword.getText().toString();
            // Checks connectivity through SessionManager first, so no request is built while
            // offline.
            if (SessionManager.getInstance(this).isInternetAvailable()) {
                submitPassword(password);
            } else {
                Toast.makeText(BoltResetPasswordActivity.this, getString(R.string.toast_no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(BoltResetPasswordActivity.this, getString(R.string.toast_enter_valid_password), Toast.LENGTH_SHORT).show();
        }
    }

    private void submitPassword(String newPassword) {
        // The dialog cannot be cancelled, so it blocks input until a callback dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progress_please_wait_));
        progressDialog.show();
        // The request body is a two-entry map with the keys "userId" and "password".
        HashMap<String, String> request = new HashMap<>();
        request.put("userId", userId);
        request.put("password", newPassword);
        // resetPassword returns a Call, which is only sent when it is enqueued below.
        RequestInterface requestInterface = RetrofitGenerator.createWithoutAuthentication(RequestInterface.class);
        Call<ResponseBody> resetCall = requestInterface.resetPassword(request);
        resetCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // Dismisses only while the dialog is showing and the activity is alive, since
                // dismissing a dialog whose window is gone can throw.
                if (progressDialog.isShowing() && !BoltResetPasswordActivity.this.isDestroyed()) {
                    progressDialog.dismiss();
                }
                // A 200 body is parsed as JSON. Only a "status" of "success" shows the success
                // toast and navigates; any other status value does nothing more.
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        // optString returns an empty string when "status" is missing, so a body
                        // without it does not throw here.
                        String status = jsonObject.optString("status");
                        if (status.equals("success")) {
                            Toast.makeText(BoltResetPasswordActivity.this, getString(R.string.toast_password_reset_success), Toast.LENGTH_SHORT).show();
                            // After a successful reset the user is sent to BoltLoginActivity.
                            Intent intent = new Intent(BoltResetPasswordActivity.this, BoltLoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    } catch (JSONException | IOException e) {
                        // Malformed JSON or an unreadable body is only logged.
                        e.printStackTrace();
                    }
                } else if(response.code() == 204){
                    // HTTP 204 gets its own message, for a user that does not exist or is not yet
                    // activated.
                    Toast.makeText(BoltResetPasswordActivity.this,getString(R.string.toast_user_not_exist_activate_account_first), Toast.LENGTH_SHORT).show();
                }else {
                    // Every other HTTP code shows the generic retry message.
                    Toast.makeText(BoltResetPasswordActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                // On a network failure the dialog is dismissed with the same guard, and no message
                // is shown.
                if (progressDialog.isShowing() && !BoltResetPasswordActivity.this.isDestroyed()) {
                    progressDialog.dismiss();
                }
            }
        });

    }

    @OnClick(R.id.reset_password_toggle)
    void password_toggle_method(){

        // A tap is ignored while the field is empty.
        if(resetPassword.getText().length()>0){

            if(showPassword){
                showPassword = false;
                // Changing the input type moves the cursor, so the selection is put back at the
                // end of the text afterwards.
                resetPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                reset_password_toggle.setImageResource(R.drawable.psinvisible);
                resetPassword.setSelection(resetPassword.getText().length());

            }else{
                showPassword = true;
                // Plain-text mode uses the normal text variation, so the characters become
                // visible.
                resetPassword.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_NORMAL);
                reset_password_toggle.setImageResource(R.drawable.psvisible);
                resetPassword.setSelection(resetPassword.getText().length());

            }

        }
    }

    @OnClick(R.id.reset_confirm_password_toggle)
    void confirm_password_toggle_method(){

        // Same toggle for the confirmation field, using its own flag and icon.
        if(resetConfirmPassword.getText().length()>0){

            if(showConfirmPassword){
                showConfirmPassword = false;
                resetConfirmPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                reset_confirm_password_toggle.setImageResource(R.drawable.psinvisible);
                resetConfirmPassword.setSelection(resetConfirmPassword.getText().length());

            }else{
                showConfirmPassword = true;
                resetConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_NORMAL);
                reset_confirm_password_toggle.setImageResource(R.drawable.psvisible);
                resetConfirmPassword.setSelection(resetConfirmPassword.getText().length());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The back press is consumed by the toast. super is not called, so the activity stays
        // open.
        Toast.makeText(this, getString(R.string.toast_you_cant_go_back) , Toast.LENGTH_SHORT).show();
    }
}
