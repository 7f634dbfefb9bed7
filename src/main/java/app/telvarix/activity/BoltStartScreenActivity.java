package app.telvarix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import app.telvarix.R;

import butterknife.ButterKnife;
import butterknife.OnClick;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Landing screen for a user who is not logged in: log in or sign up. Login and sign-up both come
 * back here on Back, so this screen finishes when it hands over.
 */
public class BoltStartScreenActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_start_screen);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.text_startScreenLogin)
    void onClickLogin() {
        startActivity(new Intent(BoltStartScreenActivity.this, BoltLoginActivity.class));
        finish();
    }

    @OnClick(R.id.text_startScreenSignUp)
    void onClickSignUp() {
        startActivity(new Intent(BoltStartScreenActivity.this, BoltSignUpOneActivity.class));
        finish();
    }
}
