package app.telvarix.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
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

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Looks the typed user name up and hands its user id to BoltResetPasswordActivity.
 */
public class BoltForgotPasswordActivity extends AppCompatActivity {

    @BindView(R.id.edt_forgotUsername)
    EditText edt_forgotUsername;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_forgot_password);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.text_forgotSubmit)
    void onClickSubmit() {
        String userName = edt_forgotUsername.getText().toString().trim();
        if (userName.isEmpty()) {
            Toast.makeText(this, getString(R.string.toast_username_cannot_be_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        if (SessionManager.getInstance(this).isInternetAvailable()) {
            findUser(userName);
        } else {
            Toast.makeText(this, getString(R.string.toast_no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    private void findUser(String userName) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progress_please_wait_));
        progressDialog.show();

        RetrofitGenerator.createWithoutAuthentication(RequestInterface.class).findUser(userName)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                        if (progressDialog.isShowing() && !isDestroyed())
                            progressDialog.dismiss();
                        if (response.code() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body().string());
                                JSONObject data = jsonObject.optJSONObject("data");
                                if (jsonObject.optString("status").equals("success") && data != null) {
                                    Intent intent = new Intent(BoltForgotPasswordActivity.this, BoltResetPasswordActivity.class);
                                    intent.putExtra("userID", data.optString("userId"));
                                    startActivity(intent);
                                    finish();
                                    return;
                                }
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(BoltForgotPasswordActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                        } else if (response.code() == 204) {
                            Toast.makeText(BoltForgotPasswordActivity.this, getString(R.string.toast_user_does_not_exist), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(BoltForgotPasswordActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                        if (progressDialog.isShowing() && !isDestroyed())
                            progressDialog.dismiss();
                        Toast.makeText(BoltForgotPasswordActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
