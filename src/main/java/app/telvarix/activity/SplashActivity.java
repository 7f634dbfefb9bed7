/*
 * Shows the splash layout full screen, prepares saved session state, then sends the user on to the
 * next screen. onCreate applies the stored language, resets the path size, and stores a Firebase
 * token when none is saved and Play services are available. It then opens BoltMainActivity when
 * login is complete and BoltStartScreenActivity otherwise. The start screen opens at once when the
 * app_name string is NEWMIT and after a 2.5 second timer for any other name, and on every route
 * the splash activity finishes itself.
 */
package app.telvarix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;

import app.telvarix.R;
import app.telvarix.managers.SessionManager;

import butterknife.ButterKnife;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SplashActivity extends AppCompatActivity {


    private final static String TAG = "SplashActivity";

    /**
     * Request code passed to the Play services resolution dialog in checkPlayServices.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;


    /**
     * Wrapping the base context lets Calligraphy apply its font settings to views inflated by this
     * activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splashscreen);
        ButterKnife.bind(this);

        Context context = getApplicationContext();
        SessionManager sessionManager = SessionManager.getInstance(getApplicationContext());

        // Apply the saved language preference.

        if (!sessionManager.getLanguagePreference().equals("en")) {

            // Only a preference other than "en" changes the locale, so with "en" the app keeps the
            // device locale; the new Locale also becomes the JVM default, and the configuration is
            // applied to the application context's resources.
            Locale locale = new Locale(sessionManager.getLanguagePreference());
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            context.getResources().updateConfiguration(config, getApplicationContext().getResources().getDisplayMetrics());
        }
        // When no traceable value is saved, the stored position is set to -1 on launch; otherwise
        // the saved position is left as it is.
        if (sessionManager.getTraceable().equals("")) {
            sessionManager.savePosition(-1);
        }

        // Path size is reset to 0 on every launch, whatever value was stored before.
        sessionManager.savePathSize(0);

        // The token is fetched only while none is stored; if Play services are unavailable nothing
        // is saved, so the check runs again on the next launch.
        if (sessionManager.getGCMToken().equals("")) {
            if (checkPlayServices()) {
                String gcmToken = FirebaseInstanceId.getInstance().getToken();
                sessionManager.saveGCMToken(gcmToken);
            }
        }

        // CLEAR_TOP with NEW_TASK opens the main screen, and finish removes the splash so Back
        // does not return to it.
        if (sessionManager.isCompleteLogin()) {

            Intent in = new Intent(this, BoltMainActivity.class);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(in);
            finish();

        }

        else {
            // Compares the app_name resource with NEWMIT; only that name skips the splash delay.
            if (this.getString(R.string.app_name).equals("NEWMIT")) {
                Intent in = new Intent(this, BoltStartScreenActivity.class);
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
                finish();
            } else {
                // 2500 ms total with 500 ms ticks; onTick does nothing, so the only effect is
                // onFinish about 2.5 seconds later, which opens the start screen and finishes the
                // splash.
                new CountDownTimer(2500, 500) {

                    @Override
                    public void onTick(long leftTimeInMilliseconds) {

                    }

                    @Override
                    public void onFinish() {

                        Intent in = new Intent(SplashActivity.this, BoltStartScreenActivity.class);
                        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(in);
                        finish();
                    }
                }.start();
            }
        }
    }

    /**
     * Returns true only when Play services report SUCCESS. For an error the user can fix it shows
     * the library's resolution dialog, and otherwise it logs that the device is not supported;
     * either way it returns false, so no token is fetched on this launch.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();

            } else {
                Log.i(TAG, "This device is not supported.");

            }
            return false;
        }
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
