package app.telvarix.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import app.telvarix.R;
import app.telvarix.fragments.BoltMapFragmentForFollowers;
import app.telvarix.helper.BoltFirebaseHandler;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Opened by the share link (text_share_url + code): shows the leader's vehicle for that code on the
 * follower map.
 */
public class BoltFollowerMapActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_follower_map);
        BoltMapFragmentForFollowers mapFragment = (BoltMapFragmentForFollowers) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_followerMap);
        BoltFirebaseHandler.getInstance(this).followRoom(getIntent().getData().getQueryParameter("code"), mapFragment);
    }

    @Override
    protected void onDestroy() {
        BoltFirebaseHandler.getInstance(this).stopFollowing();
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
