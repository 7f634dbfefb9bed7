/*
 * Robolectric tests of the parking-mode tab, run against a stub server that is started fresh for
 * each test. Each test writes a finished login into the session, launches the main screen, waits
 * until its vehicles have been fetched and taps the parking tab. The helpers lay out the vehicle
 * RecyclerView so that its rows can be found by vehicle name. The tests flip a row's switch and
 * then check both the server's parking set and the session's activated id list, or open that
 * vehicle's schedule screen and check the UTC times, days and on flag that reach the server and
 * what the screen shows when it is reopened.
 */
package app.telvarix;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import app.telvarix.activity.BoltMainActivity;
import app.telvarix.activity.ParkingModeAdditionalSettingsActivity;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;
import telvarix.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The parking-mode tab: parking mode per vehicle on the server, and its weekly schedule. */
@RunWith(RobolectricTestRunner.class)
public class ParkingModeTest {

    private StubServer server;
    private SessionManager session;
    /**
     * Holds the JVM default zone from before setUp, so tearDown can put it back and later tests
     * see the zone they expect.
     */
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        // Granted before any activity starts, so the main screen launched later finds the fine
        // location permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        zone = TimeZone.getDefault();
        // Kolkata is UTC+05:30 and has no daylight saving, so every expected server time below is
        // the local time minus 5:30. For example, 22:30 gives 17:00 and 00:00 gives 18:30.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
    }

    @After
    public void tearDown() throws Exception {
        // Restored first, before the shared test state is reset and the server stops.
        TimeZone.setDefault(zone);
        TestSupport.reset();
        server.shutdown();
    }

    /** What a completed login stores, then the main screen on the parking tab. */
    private BoltMainActivity parkingTab() throws Exception {
        session.saveUsername("9876543210");
        session.setPassword("demo1234");
        // The user id is read from the stub server's own record for this number, so it matches the
        // id the server uses for the fleet.
        session.setUserId(server.user("9876543210").get("id").getAsString());
        // The server's session cookie is stored in Set-Cookie form, with a root path appended,
        // exactly as a finished login would leave it.
        session.setLoginCookie(server.sessionCookie("9876543210") + "; Path=/");
        session.setIsCompleteLogin(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BoltMainActivity.class);
        intent.putExtra("FIRST_TIME", true);
        BoltMainActivity main = TestSupport.launch(BoltMainActivity.class, intent);
        // Waits until the main screen's device fetch has stored vehicles, so the parking list has
        // rows when the tab opens.
        TestSupport.waitFor(() -> session.getDeviceCount() > 0);
        TestSupport.click(main, R.id.img_parkingModeMain);
        return main;
    }

    /**
     * Robolectric gives a RecyclerView no child views until it is measured and laid out. This pass
     * at 1080 px wide and up to 5000 px tall attaches every row that fits, so the child count and
     * row lookups below work.
     */
    private static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.list_parkingModeVehicleList);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    /**
     * Returns the vehicle names in the order the rows are displayed, which lets the tests see a
     * vehicle being moved to the top.
     */
    private static List<String> names(Activity activity) {
        RecyclerView list = list(activity);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.text_parkingModeVehicleName)).getText().toString());
        return names;
    }

    /**
     * Looks up the row by its displayed name and fails the test with that name if no attached row
     * shows it.
     */
    private static View row(Activity activity, String name) {
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.text_parkingModeVehicleName)).getText().toString().equals(name))
                return list.getChildAt(i);
        throw new AssertionError("no row " + name);
    }

    /**
     * Taps the row's settings text and returns the schedule activity that this tap starts.
     */
    private ParkingModeAdditionalSettingsActivity openSchedule(BoltMainActivity main, String vehicle) {
        row(main, vehicle).findViewById(R.id.text_parkingModeSettings).performClick();
        return TestSupport.follow(main, ParkingModeAdditionalSettingsActivity.class);
    }

    /**
     * A day counts as selected only when its background was inflated from the rounded_corner
     * drawable. A null background counts as not selected.
     */
    private static boolean marked(Activity activity, int day) {
        android.graphics.drawable.Drawable background = activity.findViewById(day).getBackground();
        return background != null && shadowOf(background).getCreatedFromResId() == R.drawable.rounded_corner;
    }

    /**
     * Before anything is activated, the vehicles keep the server's order. Device 3 is MH01 EF
     * 9012, the third row.
     */
    @Test
    public void switchOnStoresOnServerAndVehicleComesFirstAfterRefresh() throws Exception {
        BoltMainActivity main = parkingTab();
        assertEquals(Arrays.asList("MH12 AB 1234", "MH14 CD 5678", "MH01 EF 9012"), names(main));

        SwitchCompat parking = row(main, "MH01 EF 9012").findViewById(R.id.switch_parkingMode);
        parking.performClick();
        // Both sides must update: the server's parking set and the session's activated list.
        TestSupport.waitFor(() -> server.parkingDevices().contains(3));
        TestSupport.waitFor(() -> session.getParkingModeActivatedDeviceIdList().contains(3));

        TestSupport.click(main, R.id.img_refreshParkingMode);
        // After a refresh the activated vehicle moves to the top, and its switch is rebuilt as
        // checked.
        TestSupport.waitFor(() -> names(main).get(0).equals("MH01 EF 9012"));
        assertTrue(((SwitchCompat) row(main, "MH01 EF 9012").findViewById(R.id.switch_parkingMode)).isChecked());
        assertFalse(((SwitchCompat) row(main, "MH12 AB 1234").findViewById(R.id.switch_parkingMode)).isChecked());

        ((SwitchCompat) row(main, "MH01 EF 9012").findViewById(R.id.switch_parkingMode)).performClick();
        // Switching it off removes device 3 on the server. The next refresh empties the session
        // list and restores the original order.
        TestSupport.waitFor(() -> !server.parkingDevices().contains(3));
        TestSupport.click(main, R.id.img_refreshParkingMode);
        TestSupport.waitFor(() -> session.getParkingModeActivatedDeviceIdList().isEmpty());
        assertEquals(Arrays.asList("MH12 AB 1234", "MH14 CD 5678", "MH01 EF 9012"), names(main));
    }

    /**
     * The second argument of setModes turns parking mode on or off for the device given by the
     * first argument.
     */
    @Test
    public void refreshDropsAVehicleWhoseParkingModeWasTurnedOffElsewhere() throws Exception {
        server.setModes(1, true, false);
        server.setModes(3, true, false);
        BoltMainActivity main = parkingTab();
        TestSupport.click(main, R.id.img_refreshParkingMode);
        // Two vehicles, devices 1 and 3, are active after the first refresh.
        TestSupport.waitFor(() -> session.getParkingModeActivatedDeviceIdList().size() == 2);

        // Device 1 is switched off on the server alone. The refresh must then leave only device 3,
        // shown first, with MH12 AB 1234 unchecked.
        server.setModes(1, false, false);
        TestSupport.click(main, R.id.img_refreshParkingMode);
        TestSupport.waitFor(() -> names(main).get(0).equals("MH01 EF 9012"));
        assertEquals(Arrays.asList(3), session.getParkingModeActivatedDeviceIdList());
        assertFalse(((SwitchCompat) row(main, "MH12 AB 1234").findViewById(R.id.switch_parkingMode)).isChecked());

        // The main screen's own fetch at start rebuilds the list the same way.
        server.setModes(3, false, false);
        server.setModes(1, true, false);
        // A second main screen is launched without any refresh tap. Its start-up fetch alone must
        // turn the session list into [1].
        parkingTab();
        TestSupport.waitFor(() -> Arrays.asList(1).equals(session.getParkingModeActivatedDeviceIdList()));
    }

    /**
     * MH12 AB 1234 is device 1. Its schedule of 22:30 to 06:15 Kolkata time must reach the server
     * as 17:00 to 00:45 UTC.
     */
    @Test
    public void scheduleIsSavedAndShowsAgainWhenReopened() throws Exception {
        BoltMainActivity main = parkingTab();
        ParkingModeAdditionalSettingsActivity settings = openSchedule(main, "MH12 AB 1234");
        assertEquals("MH12 AB 1234", ((TextView) settings.findViewById(R.id.text_deviceName)).getText().toString());

        TestSupport.click(settings, R.id.monday);
        TestSupport.click(settings, R.id.wednesday);
        TimePicker start = settings.findViewById(R.id.startTimePicker);
        start.setHour(22);
        start.setMinute(30);
        TimePicker end = settings.findViewById(R.id.endTimePicker);
        end.setHour(6);
        end.setMinute(15);
        // The switch turns the schedule on and sends it.
        TestSupport.click(settings, R.id.toggle_parkingModeAdditionalSettingsSwitch);
        TestSupport.waitForToast(settings.getString(R.string.toast_scheduler_successfully_saved));

        JsonObject stored = server.scheduler(1);
        assertEquals("17:00", stored.get("startTime").getAsString());
        assertEquals("00:45", stored.get("endTime").getAsString());
        assertEquals("1", stored.get("isSchedulerOn").getAsString());
        assertEquals("[\"Monday\",\"Wednesday\"]", stored.get("days").toString());
        // The reopened screen reads the schedule from the local store, so the test waits for that
        // copy before reopening.
        TestSupport.waitFor(() -> RealmManager.getInstance().getParkingModeSchedulerSettings(1) != null);

        ParkingModeAdditionalSettingsActivity again = openSchedule(main, "MH12 AB 1234");
        assertTrue(marked(again, R.id.monday));
        assertTrue(marked(again, R.id.wednesday));
        assertFalse(marked(again, R.id.tuesday));
        // The pickers show local time again (22:30 and 06:xx), not the UTC values that were sent.
        assertEquals(22, ((TimePicker) again.findViewById(R.id.startTimePicker)).getHour());
        assertEquals(30, ((TimePicker) again.findViewById(R.id.startTimePicker)).getMinute());
        assertEquals(6, ((TimePicker) again.findViewById(R.id.endTimePicker)).getHour());
        assertTrue(((ToggleButton) again.findViewById(R.id.toggle_parkingModeAdditionalSettingsSwitch)).isChecked());
        // With an unchanged saved schedule loaded, the submit button starts out disabled.
        assertFalse(again.findViewById(R.id.submit_Additional_settings).isEnabled());

        // A day tapped and discarded is not kept.
        TestSupport.click(again, R.id.tuesday);
        again.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitForStart(again, BoltMainActivity.class);
        again = openSchedule(main, "MH12 AB 1234");
        assertFalse(marked(again, R.id.tuesday));
        assertTrue(marked(again, R.id.monday));

        // Reset sends the schedule off.
        TestSupport.click(again, R.id.reset_additional_settings);
        TestSupport.waitFor(() -> server.scheduler(1).get("isSchedulerOn").getAsString().equals("0"));
        assertFalse(((ToggleButton) again.findViewById(R.id.toggle_parkingModeAdditionalSettingsSwitch)).isChecked());
    }

    /**
     * MH14 CD 5678 is device 2, which has no schedule yet.
     */
    @Test
    public void scheduleWithoutDayIsRefusedAndUnsavedBackAsks() throws Exception {
        BoltMainActivity main = parkingTab();
        ParkingModeAdditionalSettingsActivity settings = openSchedule(main, "MH14 CD 5678");

        TestSupport.click(settings, R.id.submit_Additional_settings);
        TestSupport.waitForToast(settings.getString(R.string.toast_please_select_atleast_one_day));
        // Two taps on Monday select it and then clear it again. The second submit therefore has no
        // day, and the server still holds nothing for device 2.
        TestSupport.click(settings, R.id.monday);
        TestSupport.click(settings, R.id.monday);
        TestSupport.click(settings, R.id.submit_Additional_settings);
        assertNull(server.scheduler(2));

        // Leaving with unsaved input asks to save or discard. Discarding returns to the main
        // screen with the fragmentFlag extra set to "spy_mode", and nothing is sent.
        settings.onBackPressed();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(settings.getString(R.string.save_or_discard), dialog.getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent back = TestSupport.waitForStart(settings, BoltMainActivity.class);
        assertEquals("spy_mode", back.getStringExtra("fragmentFlag"));
        assertNull(server.scheduler(2));
    }

    /**
     * The conversion must use the zone's current offset. 08:00 minus 8:00 gives 00:00, while the
     * older 7:30 offset would give 00:30.
     */
    @Test
    public void scheduleTimesGoToUtcWithTodaysOffset() throws Exception {
        // Singapore's clocks are UTC+08:00 since 1982, and were UTC+07:30 in 1970.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Singapore"));
        BoltMainActivity main = parkingTab();
        ParkingModeAdditionalSettingsActivity settings = openSchedule(main, "MH14 CD 5678");
        TestSupport.click(settings, R.id.monday);
        ((TimePicker) settings.findViewById(R.id.startTimePicker)).setHour(8);
        TestSupport.click(settings, R.id.submit_Additional_settings);
        TestSupport.waitFor(() -> server.scheduler(2) != null);
        assertEquals("00:00", server.scheduler(2).get("startTime").getAsString());

        TestSupport.waitFor(() -> RealmManager.getInstance().getParkingModeSchedulerSettings(2) != null);
        // Reopening turns the stored 00:00 UTC back into 8 o'clock local time.
        assertEquals(8, ((TimePicker) openSchedule(main, "MH14 CD 5678").findViewById(R.id.startTimePicker)).getHour());
    }

    /**
     * Untouched pickers stand at 00:00 local, which is 18:30 UTC in Kolkata.
     */
    @Test
    public void resetClearsTheDaysAndSendsMidnightAsSaveDoes() throws Exception {
        BoltMainActivity main = parkingTab();
        ParkingModeAdditionalSettingsActivity settings = openSchedule(main, "MH14 CD 5678");
        // With nothing stored the pickers show the 00:00 that an untouched save sends.
        assertEquals(0, ((TimePicker) settings.findViewById(R.id.startTimePicker)).getHour());
        assertEquals(0, ((TimePicker) settings.findViewById(R.id.endTimePicker)).getMinute());

        TestSupport.click(settings, R.id.tuesday);
        // Reset sends an empty day list, even though Tuesday was tapped just before, along with
        // the 18:30 start.
        TestSupport.click(settings, R.id.reset_additional_settings);
        TestSupport.waitFor(() -> server.scheduler(2) != null);
        assertEquals("[]", server.scheduler(2).get("days").toString());
        assertEquals("18:30", server.scheduler(2).get("startTime").getAsString());

        // A later save with Monday sends the untouched end picker as 18:30 as well.
        TestSupport.click(settings, R.id.monday);
        TestSupport.click(settings, R.id.submit_Additional_settings);
        TestSupport.waitFor(() -> server.scheduler(2).get("days").toString().equals("[\"Monday\"]"));
        assertEquals("18:30", server.scheduler(2).get("endTime").getAsString());
    }
}
