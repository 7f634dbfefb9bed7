/*
 * Lets the user choose one of the stored trackers and start sharing its location. Tracker data
 * comes from RealmManager; the first entry is preselected, and the search dialog reports later
 * choices back through onItemSelected. A share tap builds a code, stores it and the vehicle in
 * SessionManager, calls BoltFirebaseHandler and posts an ongoing notification. After a two-second
 * wait dialog it opens BoltLeaderActivity. Back returns to BoltMainActivity with the tools
 * fragment flag.
 */
package app.telvarix.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import app.telvarix.R;
import app.telvarix.boltPojos.TrackerData;
import app.telvarix.helper.BoltCommonMethods;
import app.telvarix.helper.BoltFirebaseHandler;
import app.telvarix.interfaces.SearchItemSelectedDelegate;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Random;

public class BoltShareVehicleActivity extends AppCompatActivity implements SearchItemSelectedDelegate {

    @BindView(R.id.text_searchedItemShareLoc)
    TextView selectedVehicle;
    /**
     * Snapshot taken in onCreate. Its size gates selection, while the dialog receives freshly
     * loaded data.
     */
    private ArrayList<TrackerData> allTrackerDetails;
    /**
     * Vehicle to share. It stays null when no trackers are stored, which blocks sharing.
     */
    private TrackerData trackerData;
    private SessionManager mSessionManager;
    private Context mContext;
    /**
     * SecureRandom picks the letter part of the generated code.
     */
    private Random random = new SecureRandom();
    /**
     * Held in a field so onStop can dismiss it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_share_location);
        ButterKnife.bind(this);

        mContext = this;
        mSessionManager = SessionManager.getInstance(mContext);
        allTrackerDetails = RealmManager.getInstance().getAllData();
        // With an empty list nothing is selected, and the label keeps its layout text.
        if (allTrackerDetails.size() > 0) {
            selectedVehicle.setText(allTrackerDetails.get(0).getName());
            trackerData = allTrackerDetails.get(0);
            // The name is saved right away, so the session holds the preselected vehicle even if
            // the user never picks one.
            mSessionManager.saveSharedVehicleName(trackerData.getName());
        }

    }

    @OnClick(R.id.text_searchedItemShareLoc)
    void onClickSelectVehicle() {
        if (allTrackerDetails.size() > 0) {
            BoltCommonMethods.showSearchVehcleDialog(this, RealmManager.getInstance().getAllData(), this);
        } else {
            Toast.makeText(this, getString(R.string.toast_please_add_some_vehicles_first), Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.img_shareVehicleLocation)
    void onClickShareLocation() {
        // The code is built before the null check, but it is only stored once a vehicle is
        // selected.
        String code = generateCode();

        if (trackerData == null) {
            Toast.makeText(mContext, getString(R.string.toast_select_atleast_one_vehicle), Toast.LENGTH_SHORT).show();
            return;
        }
        mSessionManager.saveGeneratedCode(code);
        // When offline, the code is still stored, but Firebase, the notification and navigation
        // are skipped.
        if (mSessionManager.isInternetAvailable())
        {
            // Passes the selected tracker's device id to the Firebase handler before the
            // notification is posted.
            BoltFirebaseHandler.getInstance(mContext).firebaseAuthLeader(mContext, trackerData.getDeviceid());

            createNotification();
        }else
            {
                Toast.makeText(mContext, getString(R.string.toast_please_check_internet_conn),Toast.LENGTH_LONG).show();
            }

    }

    private void createNotification() {
        // prepare intent which is triggered if the
        // notification is selected

        Intent intent = new Intent(mContext, BoltLeaderActivity.class);
        // Tapping the notification opens the leader screen with "check" false. CLEAR_TOP and
        // SINGLE_TOP reuse an existing instance instead of stacking a new one.
        intent.putExtra("check", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, intent, 0);

        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        // setOngoing(true) with auto-cancel off keeps the notification until code elsewhere
        // cancels id 2.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.notification_sharing_started))
                .setContentText(getString(R.string.sharing) + trackerData.getName() + getString(R.string._s_location))
                .setAutoCancel(false)
                .setSound(uri)
                .setOngoing(true)
                .setContentIntent(pIntent);

        NotificationManager manager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 2 means sharing again replaces the earlier notification rather than adding
        // a second one.
        manager.notify(2, builder.build());

        // The device id is stored twice: as a string under the traceable key, and as the selected
        // device id.
        mSessionManager.saveTraceable(String.valueOf(trackerData.getDeviceid()));
        mSessionManager.setSelectedDeviceId(trackerData.getDeviceid());

        // mContext is this activity, so the cast is to itself. The dialog is only created while
        // the activity is alive.
        if (!((Activity) mContext).isDestroyed()) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.progress_please_wait_));
            progressDialog.show();

            // Runs 2000 ms with 500 ms ticks. The ticks do nothing, so only onFinish matters.
            CountDownTimer mCountDownTimer = new CountDownTimer(2000, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    if (progressDialog.isShowing() && !BoltShareVehicleActivity.this.isDestroyed()) {
                        progressDialog.dismiss();
                    }

                    // After the wait the leader screen opens with "check" true, unlike the
                    // notification's false.
                    Intent leaderIntent = new Intent(mContext, BoltLeaderActivity.class);
                    leaderIntent.putExtra("check", true);
                    leaderIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(leaderIntent);
                }
            };
            mCountDownTimer.start();
        }
    }

    @Override
    public void onStop() {
        // Dismisses the dialog before stopping, so it does not outlive the visible window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onStop();
    }

    private String generateCode() {
        // Five characters come from the 36-character alphabet, then date and time fields are
        // appended with no padding or separators.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 5; i++) {
            sb.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890".charAt(getRandomNumber()));
        }

        int month_calendar;
        Calendar now = GregorianCalendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1.
        month_calendar = now.get(Calendar.MONTH) + 1;
        // Takes the two-digit year from characters 2 and 3 of the four-digit year string.
        String year = "" + now.get(Calendar.YEAR);
        // The order is day, month, year, hour (Calendar.HOUR, 0 to 11), minute, second. Nothing is
        // padded, so the length varies: hour 3 adds one digit, hour 10 adds two.
        return sb.append("").append(now.get(Calendar.DAY_OF_MONTH)).append(month_calendar).append(year.substring(2, 4)).append(now.get(Calendar.HOUR)).append(now.get(Calendar.MINUTE)).append(now.get(Calendar.SECOND)).toString();
    }

    private int getRandomNumber() {
        int randomInt;
        // nextInt(36) gives 0 to 35. The result is shifted down by one except for 0, which stays
        // 0, so the returned indexes lie in 0 to 34.
        randomInt = random.nextInt("ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890".length());
        if (randomInt - 1 == -1) {
            return randomInt;
        } else {
            return randomInt - 1;
        }
    }

    @Override
    public void onItemSelected(TrackerData selectedVehicle) {
        // Ignores the callback when the onCreate snapshot was empty.
        if (allTrackerDetails.size() > 0) {
            this.selectedVehicle.setText(selectedVehicle.getName());
            BoltShareVehicleActivity.this.trackerData = selectedVehicle;
            mSessionManager.saveSharedVehicleName(trackerData.getName());
        }
    }

    @Override
    public void onBackPressed() {

        // Finishes this screen, then starts BoltMainActivity in a new task with "fragmentFlag" set
        // to "bolt_tools".
        finish();
        Intent backIntent = new Intent(this, BoltMainActivity.class);
        backIntent.putExtra("fragmentFlag","bolt_tools");
        backIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(backIntent);

    }
}
