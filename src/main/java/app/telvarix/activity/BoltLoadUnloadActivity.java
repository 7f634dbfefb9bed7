/*
 * Times a single load or unload for one vehicle with a start/stop stopwatch. Start needs a loading
 * or unloading choice and locks it, and a handler reposts a runnable each second to refresh the
 * running time. Stop freezes the result and hands control to OK, which stores the entry, may start
 * the upload task, resets the screen and refreshes the previous-entry panel. The click handlers
 * share running, startMillis, startElapsed and stopMillis, which resetTimer clears, and onDestroy
 * removes the runnable so it stops reposting itself.
 */
package app.telvarix.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.telvarix.R;
import app.telvarix.boltPojos.TrackerData;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;
import app.telvarix.networks.SendLoadUnloadTask;
import app.telvarix.realmModels.LoadUnloadRealm;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Times one loading or unloading of a vehicle (extra "deviceId"): Start, Stop, then OK stores the
 * timing and sends the unsent timings to the server.
 */
public class BoltLoadUnloadActivity extends AppCompatActivity {

    /**
     * Stored as the entry's type; showPreviousEntry shows any type other than TYPE_LOADING as
     * unloading.
     */
    private static final String TYPE_LOADING = "loading";
    private static final String TYPE_UNLOADING = "unloading";

    @BindView(R.id.text_loadingWatchTime)
    TextView watchTime;
    @BindView(R.id.text_loadingStartTime)
    TextView startTime;
    @BindView(R.id.text_loadingStopTime)
    TextView stopTime;
    @BindView(R.id.text_loadingTotalTime)
    TextView totalTime;
    @BindView(R.id.text_loadUnloadHeader)
    TextView loadUnloadHeader;
    @BindView(R.id.btn_loadingStartStop)
    Button btnStartStop;
    @BindView(R.id.btn_loadingOk)
    Button btnOk;
    @BindView(R.id.radiogroup_loadUnload)
    RadioGroup loadUnloadGroup;
    @BindView(R.id.radiobutton_loading)
    RadioButton loading;
    @BindView(R.id.radiobutton_unloading)
    RadioButton unloading;
    @BindView(R.id.text_loadingPreviousType)
    TextView previousLoadingType;
    @BindView(R.id.text_loadingPreviousStartTime)
    TextView previousLoadingStartTime;
    @BindView(R.id.text_loadingPreviousStopTime)
    TextView previousLoadingStopTime;
    @BindView(R.id.text_loadingPreviousTotalTime)
    TextView previousLoadingTotalTime;
    @BindView(R.id.layout_loadingPreviousDetails)
    LinearLayout previousDetailsLayout;

    /**
     * Locale.ENGLISH keeps month names and AM/PM in English whatever the device language; this
     * shorter format is for the current timing, while dateTimeFormat adds the day for the stored
     * previous entry.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss a", Locale.ENGLISH);
    private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd MMM, hh:mm:ss a", Locale.ENGLISH);
    private final Handler handler = new Handler();
    /**
     * Zero when the intent carries no deviceId extra.
     */
    private int deviceId;
    private boolean running;
    /**
     * Wall-clock start, used for the shown times and stored in the entry; startElapsed is the
     * monotonic start from which the duration is measured.
     */
    private long startMillis;
    private long startElapsed;
    /**
     * Zero means no finished timing yet, which onClickOk rejects.
     */
    private long stopMillis;

    private final Runnable watchRunnable = new Runnable() {
        @Override
        public void run() {
            watchTime.setText(formatDuration(SystemClock.elapsedRealtime() - startElapsed));
            // Reposts itself, so the tick chain keeps running until removeCallbacks is called.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_load_unload);
        ButterKnife.bind(this);

        deviceId = getIntent().getIntExtra("deviceId", 0);
        // With no matching tracker the header keeps its layout text.
        TrackerData trackerData = RealmManager.getInstance().getTrackerByDeviceId(deviceId);
        if (trackerData != null) {
            loadUnloadHeader.setText(trackerData.getName());
        }
        // Puts the buttons and radios in their initial state before the previous entry is loaded.
        resetTimer();
        showPreviousEntry();
    }

    @OnClick(R.id.btn_loadingStartStop)
    void onClickStartStop() {
        if (!running) {
            // A timing cannot start without a type, since the stored entry needs one.
            if (getSelectedType() == null) {
                Toast.makeText(this, getString(R.string.toast_select_loading_or_unloading), Toast.LENGTH_SHORT).show();
                return;
            }
            running = true;
            startMillis = System.currentTimeMillis();
            startElapsed = SystemClock.elapsedRealtime();
            stopMillis = 0;
            startTime.setText(timeFormat.format(new Date(startMillis)));
            stopTime.setText("");
            totalTime.setText("");
            // The type stays locked from Start until resetTimer, so the value read at OK is the
            // one chosen at Start.
            setTypeEnabled(false);
            btnStartStop.setText(getString(R.string.text_load_unload_stop));
            // post runs the first tick at once; later ticks come from the runnable's own
            // postDelayed.
            handler.post(watchRunnable);
        } else {
            running = false;
            handler.removeCallbacks(watchRunnable);
            // The duration comes from the monotonic clock, so a change of the phone's time does not
            // alter it.
            stopMillis = startMillis + SystemClock.elapsedRealtime() - startElapsed;
            // Example: startElapsed 5000 and elapsed 95700 at Stop give 90700 ms, shown as
            // 00:01:30 on both the watch and the total.
            watchTime.setText(formatDuration(stopMillis - startMillis));
            stopTime.setText(timeFormat.format(new Date(stopMillis)));
            totalTime.setText(formatDuration(stopMillis - startMillis));
            btnStartStop.setText(getString(R.string.text_load_unload_start));
            // Start stays disabled after Stop, so a finished timing must be saved with OK before
            // another can begin.
            btnStartStop.setEnabled(false);
            btnOk.setEnabled(true);
        }
    }

    @OnClick(R.id.btn_loadingOk)
    void onClickOk() {
        // Blocks saving while the timer runs or before any Stop.
        if (running || stopMillis == 0) {
            Toast.makeText(this, getString(R.string.toast_stop_timer_first), Toast.LENGTH_SHORT).show();
            return;
        }
        // Must come before resetTimer, which clears the radio selection that getSelectedType
        // reads.
        RealmManager.getInstance().addLoadUnloadEntry(new LoadUnloadRealm(deviceId, getSelectedType(), startMillis, stopMillis));
        // The upload starts only when SessionManager's internet flag is set; otherwise this save
        // only reaches RealmManager.
        if (SessionManager.getInstance(this).isInternetAvailable()) {
            new SendLoadUnloadTask(this, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        Toast.makeText(this, getString(R.string.toast_load_unload_saved), Toast.LENGTH_SHORT).show();
        // Resets first, then refreshes the previous-entry panel so it reflects the store after
        // this save.
        resetTimer();
        showPreviousEntry();
    }

    @OnClick(R.id.img_goBackLoadUnload)
    void onClickGoBack() {
        onBackPressed();
    }

    /**
     * Null when neither radio is checked, which onClickStartStop uses to refuse a start.
     */
    private String getSelectedType() {
        if (loading.isChecked()) {
            return TYPE_LOADING;
        } else if (unloading.isChecked()) {
            return TYPE_UNLOADING;
        }
        return null;
    }

    private void setTypeEnabled(boolean enabled) {
        loading.setEnabled(enabled);
        unloading.setEnabled(enabled);
    }

    /**
     * Returns every field and control to the pre-start state and stops the tick chain; used at
     * creation and after each save.
     */
    private void resetTimer() {
        running = false;
        startMillis = 0;
        stopMillis = 0;
        handler.removeCallbacks(watchRunnable);
        watchTime.setText(formatDuration(0));
        startTime.setText("");
        stopTime.setText("");
        totalTime.setText("");
        // Clearing the check forces a fresh type choice for the next timing.
        loadUnloadGroup.clearCheck();
        setTypeEnabled(true);
        btnStartStop.setText(getString(R.string.text_load_unload_start));
        btnStartStop.setEnabled(true);
        btnOk.setEnabled(false);
    }

    private void showPreviousEntry() {
        LoadUnloadRealm entry = RealmManager.getInstance().getLastLoadUnloadEntry(deviceId);
        // With no stored entry for this device the whole panel is hidden.
        if (entry == null) {
            previousDetailsLayout.setVisibility(View.GONE);
            return;
        }
        previousDetailsLayout.setVisibility(View.VISIBLE);
        previousLoadingType.setText(getString(TYPE_LOADING.equals(entry.getType())
                ? R.string.text_loading : R.string.text_unloading));
        previousLoadingStartTime.setText(dateTimeFormat.format(new Date(entry.getStartTime())));
        previousLoadingStopTime.setText(dateTimeFormat.format(new Date(entry.getStopTime())));
        previousLoadingTotalTime.setText(formatDuration(entry.getStopTime() - entry.getStartTime()));
    }

    private static String formatDuration(long millis) {
        // Partial seconds are dropped and hours are not wrapped: 3725999 ms gives 3725 s, shown as
        // 01:02:05, and 90000000 ms shows as 25:00:00.
        long seconds = millis / 1000;
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-reposting tick so it does not keep running after the activity is gone.
        handler.removeCallbacks(watchRunnable);
    }
}
