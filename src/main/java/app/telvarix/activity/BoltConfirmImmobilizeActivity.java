/*
 * Screen with four text inputs and a back button that also tracks network connectivity while it is
 * visible. Between onStart and onStop it is registered on the default EventBus and, through a
 * NetworkReceiver, for connectivity broadcasts. Each InternetStatus event it receives is copied
 * into the SessionManager's internet-available flag.
 */
package app.telvarix.activity;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import app.telvarix.R;
import app.telvarix.eventBus.InternetStatus;
import app.telvarix.managers.SessionManager;
import app.telvarix.receivers.NetworkReceiver;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BoltConfirmImmobilizeActivity extends AppCompatActivity {

    @BindView(R.id.edt_immobilizeConfirm1)
    EditText mConfirm1;
    @BindView(R.id.edt_immobilizeConfirm2)
    EditText mConfirm2;
    @BindView(R.id.edt_immobilizeConfirm3)
    EditText mConfirm3;
    @BindView(R.id.edt_immobilizeConfirm4)
    EditText mConfirm4;

    private NetworkReceiver networkReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_confirm_immobilize);

        // Must follow setContentView so the layout's views exist; a required view missing from the
        // layout makes this call throw.
        ButterKnife.bind(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so views inflated for this activity get its font
        // handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @OnClick(R.id.img_goBackConfirmImmobilize)
    void onClickGoBack() {
        finish();
    }

    @OnClick(R.id.img_immobilizeConfirm)
    void onCLickConfirmation() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and removed in onStop so that events arrive only while the screen is
        // visible; the pairing matters because EventBus throws on a second register of the same
        // subscriber.
        EventBus.getDefault().register(this);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // A new receiver is made on each start, so the one unregistered in onStop is the one
        // registered here; unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        networkReceiver = new NetworkReceiver();
        registerReceiver(networkReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(networkReceiver);
    }

    //Listen to network connectivity events.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InternetStatus status) {
        // Writes the event's status straight into the flag: true sets it available, false clears
        // it.
        if (status.getStatus()) {
            SessionManager.getInstance(this).setInternetAvailable(true);
        } else {
            SessionManager.getInstance(this).setInternetAvailable(false);
        }
    }
}
