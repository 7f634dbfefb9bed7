/*
 * Fills the profile screen from the SessionManager singleton and loads the user's photo with
 * Glide, cropped to a circle. The memory cache is skipped, so a photo replaced at the same path is
 * fetched again, and the path repeats the user id: id 42 ends in user_42/PROFILE_42.jpg. Both ways
 * out start another activity and then finish this one: the vehicle row opens the vehicle list, and
 * back reopens BoltMainActivity on the tools fragment.
 */
package app.telvarix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.widget.TextView;

import app.telvarix.R;
import app.telvarix.managers.SessionManager;
import app.telvarix.retrofit.RetrofitGenerator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The logged-in user's photo, name, email and phone, and the way to the vehicle subscription list.
 */
public class BoltProfileActivity extends AppCompatActivity {

    @BindView(R.id.text_profileName)
    TextView text_profileName;
    @BindView(R.id.text_profileEmail)
    TextView text_profileEmail;
    @BindView(R.id.text_profilePhone)
    TextView text_profilePhone;
    @BindView(R.id.img_profilePhoto)
    AppCompatImageView img_profilePhoto;

    /**
     * Kept so the vehicle click handler can set the from-fragment flag.
     */
    private SessionManager mSessionManager;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_profile);
        ButterKnife.bind(this);
        mSessionManager = SessionManager.getInstance(this);

        text_profileName.setText(mSessionManager.getName());
        text_profileEmail.setText(mSessionManager.getEmail());
        // The user name is the phone number the account was registered with.
        text_profilePhone.setText(mSessionManager.getUsername());
        // The same picture as the tools tab.
        Glide.with(this).setDefaultRequestOptions(new RequestOptions().skipMemoryCache(true).fitCenter().circleCrop())
                .load(RetrofitGenerator.resolveUrl("https://app.example//user_docs/user_") + mSessionManager.getUserId() + "/PROFILE_" + mSessionManager.getUserId() + ".jpg")
                .into(img_profilePhoto);
    }

    @OnClick(R.id.layout_profileVehicles)
    void onClickVehicles() {
        // Back from the vehicle list returns here, not to the tools tab.
        mSessionManager.setFromFragment(false);
        Intent intent = new Intent(BoltProfileActivity.this, BoltVehicleListActivity.class);
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.img_goBackProfile)
    void onClickGoBack() {
        // Goes through the overridden onBackPressed, so the arrow behaves the same as system back.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back always starts BoltMainActivity with fragmentFlag bolt_tools rather than simply
        // popping this screen.
        Intent intent = new Intent(BoltProfileActivity.this, BoltMainActivity.class);
        intent.putExtra("fragmentFlag", "bolt_tools");
        // Only FLAG_ACTIVITY_NEW_TASK is set here; no clearing flag is added.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // The profile screen is finished only after the main screen has been started.
        finish();
    }
}
