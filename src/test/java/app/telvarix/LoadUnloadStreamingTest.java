/*
 * Exercises the load/unload timer and the live-video screen against a StubServer that each test
 * starts fresh and shuts down afterwards. Both paths go through loginAndPick, which logs in
 * through the login form, waits until the three seeded vehicles are stored and clicks a tools-menu
 * row by its label. openTiming builds on it to reach the timing screen of the first listed
 * vehicle. Time is made to pass by advancing the paused main looper, and results are read from the
 * screen, from RealmManager's stored entries and from what the server received.
 */
package app.telvarix;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.telvarix.activity.BoltLoadUnloadActivity;
import app.telvarix.activity.BoltLoadUnloadVehicleListActivity;
import app.telvarix.activity.BoltLoginActivity;
import app.telvarix.activity.BoltMainActivity;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;
import app.telvarix.streaming.VideoActivity;
import telvarix.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Load/unload timing and live video, both reached from the tools menu. */
@RunWith(RobolectricTestRunner.class)
public class LoadUnloadStreamingTest {

    /**
     * A new server per test, so entries received in one test never appear in another.
     */
    private StubServer server;
    /**
     * Used to read the stored user id and to switch the app's internet flag during a test.
     */
    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
        server.shutdown();
    }

    /**
     * Resolves a string resource, so assertions follow the app's own texts rather than fixed
     * words.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * The view with the given id must be a TextView; any other view type fails with a
     * ClassCastException.
     */
    private static String shown(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Logs in, opens the tools tab and picks the menu entry with the given label once it is there. */
    private BoltMainActivity loginAndPick(String label) throws Exception {
        // The phone number and password must match a user seeded in the StubServer, or the login
        // does not lead to the main screen.
        BoltLoginActivity login = TestSupport.launch(BoltLoginActivity.class, null);
        ((EditText) login.findViewById(R.id.edt_username)).setText("9876543210");
        ((EditText) login.findViewById(R.id.edt_loginPassword)).setText("demo1234");
        TestSupport.click(login, R.id.text_loginSubmit);
        // The main screen is launched with the Intent the login screen started, so any extras it
        // carries reach the activity.
        BoltMainActivity main = TestSupport.launch(BoltMainActivity.class, TestSupport.waitForStart(login, BoltMainActivity.class));
        // The device sync must have stored all three seeded vehicles before the tools tab opens,
        // so the screens reached later can list them.
        TestSupport.waitFor(() -> RealmManager.getInstance().getDeviceCount() == 3);
        TestSupport.click(main, R.id.img_boltToolsPage);
        // A one-element array because the lambda below can only capture effectively final locals;
        // it carries the matching row out of the loop.
        final View[] entry = new View[1];
        // The menu rows may appear only after the tab switch, so the search repeats until a row
        // with exactly this label exists; if two rows matched, the last one would be kept.
        TestSupport.waitFor(() -> {
            for (View row : TestSupport.rows(main, R.id.recycler_toolsMenu))
                if (((TextView) row.findViewById(R.id.text_toolsMenuItem)).getText().toString().equals(label))
                    entry[0] = row;
            return entry[0] != null;
        });
        // Clicking the row starts the chosen screen; callers pick up its Intent with waitForStart.
        entry[0].performClick();
        return main;
    }

    /** From the tools menu to the timing screen of the first vehicle. */
    private BoltLoadUnloadActivity openTiming() throws Exception {
        BoltMainActivity main = loginAndPick(text(R.string.text_load_unload));
        BoltLoadUnloadVehicleListActivity list = TestSupport.launch(BoltLoadUnloadVehicleListActivity.class,
                TestSupport.waitForStart(main, BoltLoadUnloadVehicleListActivity.class));
        List<View> vehicles = TestSupport.rows(list, R.id.list_vehicleLoadUnloadList);
        // One row per seeded vehicle; the first is "MH12 AB 1234", whose id is 1, as the timing
        // test checks.
        assertEquals(3, vehicles.size());
        vehicles.get(0).performClick();
        return TestSupport.launch(BoltLoadUnloadActivity.class, TestSupport.waitForStart(list, BoltLoadUnloadActivity.class));
    }

    @Test
    public void loadingTimedFromStartToStopIsStoredUploadedAndShownNextTime() throws Exception {
        BoltLoadUnloadActivity timing = openTiming();
        assertEquals("MH12 AB 1234", shown(timing, R.id.text_loadUnloadHeader));
        // No entry has been timed for this vehicle yet, so the previous-details panel stays
        // hidden.
        assertEquals(View.GONE, timing.findViewById(R.id.layout_loadingPreviousDetails).getVisibility());

        ((RadioButton) timing.findViewById(R.id.radiobutton_loading)).setChecked(true);
        // The first click starts the timer; a type must already be chosen.
        TestSupport.click(timing, R.id.btn_loadingStartStop);
        // Advancing 65 s of looper time lets the timer's updates run; 65 s shows as hours, minutes
        // and seconds, 00:01:05.
        ShadowLooper.idleMainLooper(65, TimeUnit.SECONDS);
        assertEquals("00:01:05", shown(timing, R.id.text_loadingWatchTime));
        // The second click on the same button stops the timer, and the total equals the last watch
        // value.
        TestSupport.click(timing, R.id.btn_loadingStartStop);
        assertEquals("00:01:05", shown(timing, R.id.text_loadingTotalTime));
        TestSupport.click(timing, R.id.btn_loadingOk);
        TestSupport.waitForToast(text(R.string.toast_load_unload_saved));

        // Both conditions are needed: the server has the entry and the local copy is no longer
        // counted as unsent.
        TestSupport.waitFor(() -> server.loadUnloadEntries().size() == 1 && RealmManager.getInstance().getUnsentLoadUnloadCount() == 0);
        JsonObject entry = server.loadUnloadEntries().get(0);
        assertEquals(1, entry.get("deviceId").getAsInt());
        assertEquals("loading", entry.get("type").getAsString());
        // The stop and start times differ by exactly the 65 000 ms advanced above.
        assertEquals(65000, entry.get("stopTime").getAsLong() - entry.get("startTime").getAsLong());
        assertEquals(session.getUserId(), entry.get("userId").getAsString());

        // the next time the screen opens, the entry shows as the previous one
        timing = TestSupport.launch(BoltLoadUnloadActivity.class, timing.getIntent());
        assertEquals(View.VISIBLE, timing.findViewById(R.id.layout_loadingPreviousDetails).getVisibility());
        assertEquals(text(R.string.text_loading), shown(timing, R.id.text_loadingPreviousType));
        assertEquals("00:01:05", shown(timing, R.id.text_loadingPreviousTotalTime));
    }

    @Test
    public void timingNeedsATypeAndAStopAndOfflineEntriesGoUpAtTheNextStart() throws Exception {
        BoltLoadUnloadActivity timing = openTiming();
        // Starting without a type chosen only shows a toast, and no start time is written.
        TestSupport.click(timing, R.id.btn_loadingStartStop);
        TestSupport.waitForToast(text(R.string.toast_select_loading_or_unloading));
        assertEquals("", shown(timing, R.id.text_loadingStartTime));

        ((RadioButton) timing.findViewById(R.id.radiobutton_unloading)).setChecked(true);
        TestSupport.click(timing, R.id.btn_loadingStartStop);
        // While the timer runs, OK is disabled; the click below is forced anyway and only brings
        // up the stop-first toast.
        assertFalse(timing.findViewById(R.id.btn_loadingOk).isEnabled());
        TestSupport.click(timing, R.id.btn_loadingOk);
        TestSupport.waitForToast(text(R.string.toast_stop_timer_first));
        // Nothing is stored for vehicle 1 until the timer has been stopped and confirmed.
        assertTrue(RealmManager.getInstance().getLastLoadUnloadEntry(1) == null);

        // stored while offline, sent when the main screen next starts online
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        TestSupport.click(timing, R.id.btn_loadingStartStop);
        // The internet flag is switched off before OK, so the entry is only stored locally: the
        // unsent count is 1 and the server has nothing.
        session.setInternetAvailable(false);
        TestSupport.click(timing, R.id.btn_loadingOk);
        assertEquals(1, RealmManager.getInstance().getUnsentLoadUnloadCount());
        assertTrue(server.loadUnloadEntries().isEmpty());
        session.setInternetAvailable(true);
        // With the flag back on, starting the main screen is what sends the stored entry.
        TestSupport.launch(BoltMainActivity.class, null);
        TestSupport.waitFor(() -> server.loadUnloadEntries().size() == 1 && RealmManager.getInstance().getUnsentLoadUnloadCount() == 0);
        assertEquals("unloading", server.loadUnloadEntries().get(0).get("type").getAsString());
    }

    @Test
    public void streamingScreenSwitchesCameraAndTogglesRecording() throws Exception {
        // Device 2 is marked as able to stream before the login syncs the vehicles; the video
        // screen then names that vehicle, "MH14 CD 5678".
        server.device(2).getAsJsonObject("attributes").addProperty("streaming", true);
        BoltMainActivity main = loginAndPick(text(R.string.text_live_streaming));
        VideoActivity video = TestSupport.launch(VideoActivity.class, TestSupport.waitForStart(main, VideoActivity.class));
        assertEquals("MH14 CD 5678", shown(video, R.id.text_streamVehicleName));
        assertEquals(text(R.string.text_camera_front), shown(video, R.id.text_streamStatus));

        // Each switch flips between the front and back camera names in the status line.
        TestSupport.click(video, R.id.img_cameraSwitch);
        assertEquals(text(R.string.text_camera_back), shown(video, R.id.text_streamStatus));
        TestSupport.click(video, R.id.img_recordStream);
        TestSupport.waitForToast(text(R.string.toast_recording_started));
        // While recording, the status line is the recording format filled with the current
        // camera's name, and a switch during recording updates the name inside it.
        assertEquals(video.getString(R.string.text_stream_recording, text(R.string.text_camera_back)), shown(video, R.id.text_streamStatus));
        TestSupport.click(video, R.id.img_cameraSwitch);
        assertEquals(video.getString(R.string.text_stream_recording, text(R.string.text_camera_front)), shown(video, R.id.text_streamStatus));
        TestSupport.click(video, R.id.img_recordStream);
        // Stopping the recording puts back the plain camera name.
        TestSupport.waitForToast(text(R.string.toast_recording_stopped));
        assertEquals(text(R.string.text_camera_front), shown(video, R.id.text_streamStatus));

        // The back image finishes the video screen.
        TestSupport.click(video, R.id.img_goBackStreaming);
        assertTrue(video.isFinishing());
    }
}
