/*
 * Checks the tracker-command screen against a StubServer that is started fresh for each test.
 * setUp stores the demo user's credentials in SessionManager. openScreen then syncs the vehicles
 * into Realm and launches BoltConfigurationActivity. Each test drives the screen's dialogs and
 * checks four things: the commands and device attributes the server recorded, what Realm stores
 * afterwards, which toast showed, and which activity was started. Commands that go by SMS appear
 * only as ACTION_SEND intents read by assertSms, never in server.commands(). sent() renders the
 * server's commands as "deviceId:data" strings, in the order the server recorded them.
 */
package app.telvarix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Switch;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import app.telvarix.activity.BoltConfigurationActivity;
import app.telvarix.activity.BoltMainActivity;
import app.telvarix.activity.BoltStartScreenActivity;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;
import app.telvarix.realmModels.DeviceNumbersRealm;
import io.realm.Realm;
import telvarix.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tracker commands from the SMS-commands screen (BoltConfigurationActivity), against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommandsTest {

    /**
     * Ten digits pass the screen's phone check, where the five-digit "98123" in the first test is
     * refused.
     */
    private static final String NUMBER = "9812345678";

    /**
     * Started in setUp and shut down in tearDown, so device attributes and commands never carry
     * over between tests.
     */
    private StubServer server;
    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // These values are stored before any screen opens, so the app's requests go out as user id
        // 1 with the demo password.
        session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        session.saveUsername("9876543210");
        session.setPassword("demo1234");
        session.setUserId("1");
        session.saveCountryCode("91");
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
        server.shutdown();
    }

    @Test
    public void alertNumberGoesAsSosAndCentreAndIsStored() throws Exception {
        BoltConfigurationActivity screen = openScreen();
        TestSupport.click(screen, R.id.layout_setAlertNumber);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The short number is refused with a toast before anything is sent.
        enter(dialog, "98123");
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.toast_enter_valid_phone_number)));
        assertTrue(server.commands().isEmpty());

        // The two commands go out together. Their answers are held (the stand-in answers under its
        // own lock) and then let through one at a time, so the two device updates that follow reach
        // the server in the order the app sends them.
        synchronized (server) {
            // The dialog is submitted while this thread holds the server's monitor, so both
            // requests wait until the block ends.
            enter(dialog, NUMBER);
        }
        // Polls without running the looper until both commands are recorded and the app has work
        // queued. Running exactly one task then lets a single answer, and the device update it
        // triggers, through on its own.
        awaitWithoutLooper(() -> server.commands().size() == 2 && !shadowOf(Looper.getMainLooper()).isIdle());
        shadowOf(Looper.getMainLooper()).runOneTask();
        // Either number reaching the server shows that the first update has landed.
        // TestSupport.waitFor then runs the looper for the rest.
        awaitWithoutLooper(() -> !attribute(1, "alertNumber").isEmpty() || !attribute(1, "centerNumber").isEmpty());
        TestSupport.waitFor(() -> NUMBER.equals(attribute(1, "alertNumber")) && NUMBER.equals(attribute(1, "centerNumber")));
        // Compared as sets, because the order between the two commands is not fixed.
        assertEquals(new HashSet<>(Arrays.asList("1:SOS,A," + NUMBER + "#", "1:CENTER,A," + NUMBER + "#")), new HashSet<>(sent()));
        TestSupport.waitForToast(screen.getString(R.string.toast_request_sent_success));
        TestSupport.waitForStart(screen, BoltMainActivity.class);
        // The second answer may still be on its way when the server holds both numbers.
        TestSupport.waitFor(() -> NUMBER.equals(RealmManager.getInstance().getParticularInfoDevice(1).getAlertNumber())
                && NUMBER.equals(RealmManager.getInstance().getParticularInfoDevice(1).getCenterNumber()));

        // The next device sync brings the numbers back from the server.
        RealmManager.getInstance().deleteAllRealm();
        // Realm was emptied just before, so the number read back can only have come from the
        // server through this sync.
        TestSupport.syncDevices();
        assertEquals(NUMBER, RealmManager.getInstance().getParticularInfoDevice(1).getAlertNumber());
    }

    @Test
    public void rebootSendsItsCommandOnlyAfterConfirmation() throws Exception {
        BoltConfigurationActivity screen = openScreen();
        TestSupport.click(screen, R.id.layout_rebootTracker);
        // Declining the confirmation sends nothing.
        answer(false);
        assertTrue(server.commands().isEmpty());

        TestSupport.click(screen, R.id.layout_rebootTracker);
        answer(true);
        TestSupport.waitForStart(screen, BoltMainActivity.class);
        assertEquals(Arrays.asList("1:RESET#"), sent());
    }

    @Test
    public void fuelCutNeedsTheTrackerNumberAndGoesBySms() throws Exception {
        // Without a phone on device 1, the screen's first vehicle has no tracker number. The
        // fuel-cut click is refused with a toast, and no confirm dialog or SMS follows.
        server.device(1).remove("phone");
        BoltConfigurationActivity screen = openScreen();
        TestSupport.click(screen, R.id.layout_fuelCutoff);
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.toast_mobile_no_not_available)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Position 1 in the picker is a vehicle that still has its phone, 9800000002, which the
        // following SMS intents are addressed to.
        pickVehicle(screen, 1);
        TestSupport.click(screen, R.id.layout_fuelCutoff);
        answer(true);
        assertSms(screen, "9800000002", "RELAY,1#");
        TestSupport.click(screen, R.id.layout_fuelCutoffRestore);
        answer(true);
        assertSms(screen, "9800000002", "RELAY,0#");
        TestSupport.click(screen, R.id.layout_checkLocation);
        answer(true);
        assertSms(screen, "9800000002", "URL#");
        // Fuel cut, restore and location all went by SMS, so the server recorded no command.
        assertTrue(server.commands().isEmpty());
    }

    @Test
    public void aVehicleWithoutSimOrNumbersTakesNoneOfThePreviousOnes() throws Exception {
        // Device 1 has an alert number on the server and device 2 has no phone. Picking device 2
        // must not inherit device 1's numbers.
        server.device(1).getAsJsonObject("attributes").addProperty("alertNumber", NUMBER);
        server.device(2).remove("phone");
        BoltConfigurationActivity screen = openScreen();
        // Clears the locally stored per-vehicle numbers, so only the server's data can fill them.
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> r.delete(DeviceNumbersRealm.class));
        }
        pickVehicle(screen, 1);
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.toast_mobile_no_not_available)));
        // Without a tracker number the fuel-cut click is a no-op: no dialog, no SMS.
        TestSupport.click(screen, R.id.layout_fuelCutoff);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(screen).getNextStartedActivity());

        TestSupport.click(screen, R.id.layout_setVibrationAlert);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Switch) dialog.findViewById(R.id.speedSwitch)).setChecked(true);
        dialog.findViewById(R.id.btnOk).performClick();
        TestSupport.waitForStart(screen, BoltMainActivity.class);
        // The vibration update for device 2 leaves its alert number empty instead of copying
        // device 1's.
        assertEquals("1", attribute(2, "vibrationAlert"));
        assertEquals("", attribute(2, "alertNumber"));
    }

    @Test
    public void overspeedOutOfRangeIsRefusedAndAValidOneIsSet() throws Exception {
        BoltConfigurationActivity screen = openScreen();
        TestSupport.click(screen, R.id.layout_overspeedCalibration);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Switch) dialog.findViewById(R.id.speedSwitch)).setChecked(true);
        // Each of these is refused: empty, zero, 199, a fraction, and a value beyond int range.
        // The toast record is reset on every pass, so each refusal is checked on its own.
        for (String speed : new String[]{"", "0", "199", "80.5", "5000000000"}) {
            ShadowToast.reset();
            enter(dialog, speed);
            assertTrue(ShadowToast.showedToast(screen.getString(R.string.toast_enter_valid_speed)));
        }
        assertTrue(server.commands().isEmpty());

        enter(dialog, "80");
        TestSupport.waitForStart(screen, BoltMainActivity.class);
        // The command carries the entered 80. The server's overspeedAlert and overspeedValue
        // attributes and Realm's overspeed value all follow from it.
        assertEquals(Arrays.asList("1:SPEED,ON,30,80,0#"), sent());
        assertEquals("1", attribute(1, "overspeedAlert"));
        assertEquals("80", attribute(1, "overspeedValue"));
        assertEquals(80, RealmManager.getInstance().getParticularInfoDevice(1).getOverspeedValue());
    }

    @Test
    public void centreNumberMustBeTheAlertNumberAndDeleteClearsTheAlertNumber() throws Exception {
        BoltConfigurationActivity screen = openScreen();
        TestSupport.click(screen, R.id.layout_setCenterNumber);
        // With no alert number set, the centre number is refused.
        enter(ShadowDialog.getLatestDialog(), NUMBER);
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.toast_please_set_alert_number_first)));

        server.device(1).getAsJsonObject("attributes").addProperty("alertNumber", NUMBER);
        // Reopened after the seed changed, so openScreen syncs the new alert number into Realm
        // first.
        screen = openScreen();
        TestSupport.click(screen, R.id.layout_setCenterNumber);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A centre number that differs from the stored alert number is refused, and nothing is
        // sent.
        enter(dialog, "9899999999");
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.toast_please_set_this_num_as_alert_num_first)));
        assertTrue(server.commands().isEmpty());
        enter(dialog, NUMBER);
        TestSupport.waitForStart(screen, BoltMainActivity.class);
        assertEquals(NUMBER, attribute(1, "centerNumber"));
        assertEquals(NUMBER, RealmManager.getInstance().getParticularInfoDevice(1).getCenterNumber());

        // Takes the already-checked main-screen start off the activity's queue of started intents,
        // so the next waitForStart needs a new one.
        shadowOf(screen).getNextStartedActivity();
        TestSupport.click(screen, R.id.layout_deleteAlertNum);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        TestSupport.waitForStart(screen, BoltMainActivity.class);
        // Deleting the alert number sends a D command after the earlier centre command. Both the
        // server and Realm then hold "0" as the alert number.
        assertEquals(Arrays.asList("1:CENTER,A," + NUMBER + "#", "1:SOS,D,1#"), sent());
        assertEquals("0", attribute(1, "alertNumber"));
        assertEquals("0", RealmManager.getInstance().getParticularInfoDevice(1).getAlertNumber());
    }

    @Test
    public void vibrationAlarmTurnsOnAndKeepsTheStoredNumbers() throws Exception {
        server.device(1).getAsJsonObject("attributes").addProperty("alertNumber", NUMBER);
        BoltConfigurationActivity screen = openScreen();
        TestSupport.click(screen, R.id.layout_setVibrationAlert);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Switch vibration = (Switch) dialog.findViewById(R.id.speedSwitch);
        assertFalse(vibration.isChecked());
        vibration.setChecked(true);
        dialog.findViewById(R.id.btnOk).performClick();
        TestSupport.waitForStart(screen, BoltMainActivity.class);
        assertEquals(Arrays.asList("1:SENALM,ON,0#"), sent());
        assertEquals("1", attribute(1, "vibrationAlert"));
        assertEquals(NUMBER, attribute(1, "alertNumber"));
        assertEquals(1, RealmManager.getInstance().getParticularInfoDevice(1).getVibrationAlert());

        // A fresh screen reads the stored vibration setting, so the dialog's switch opens already
        // checked.
        screen = TestSupport.launch(BoltConfigurationActivity.class, null);
        TestSupport.click(screen, R.id.layout_setVibrationAlert);
        assertTrue(((Switch) ShadowDialog.getLatestDialog().findViewById(R.id.speedSwitch)).isChecked());
    }

    @Test
    public void offlineTheAlertNumberGoesBySmsAndServerCommandsAreRefused() throws Exception {
        BoltConfigurationActivity screen = openScreen();
        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removes the active network and broadcasts the change, so the screen's connectivity
        // handling sees the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();

        // Server commands such as overspeed are refused offline with a toast. The alert number is
        // offered by SMS instead, to 9800000001.
        TestSupport.click(screen, R.id.layout_overspeedCalibration);
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.toast_no_internet_connection)));
        TestSupport.click(screen, R.id.layout_setAlertNumber);
        enter(ShadowDialog.getLatestDialog(), NUMBER);
        answer(true);
        assertSms(screen, "9800000001", "SOS,A," + NUMBER + "#");
        assertTrue(server.commands().isEmpty());
    }

    @Test
    public void refusedCommandIsReportedAndRejectedLoginLogsOut() throws Exception {
        BoltConfigurationActivity screen = openScreen();
        // With device 1 taken out of the user's deviceIds, the server refuses the command. The
        // screen shows the failure toast and does not navigate.
        server.user("9876543210").getAsJsonArray("deviceIds").remove(0);
        TestSupport.click(screen, R.id.layout_rebootTracker);
        answer(true);
        TestSupport.waitForToast(screen.getString(R.string.toast_request_failed_try_again));
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Changing the password on the server makes the stored credentials fail. The app logs out
        // to the start screen, clears the username and empties Realm.
        server.user("9876543210").addProperty("password", "changed");
        TestSupport.click(screen, R.id.layout_rebootTracker);
        answer(true);
        TestSupport.waitForStart(screen, BoltStartScreenActivity.class);
        assertEquals("", session.getUsername());
        assertEquals(0, RealmManager.getInstance().getDeviceCount());
    }

    /**
     * The sync runs before the launch, so the screen finds the vehicles in Realm when it starts.
     */
    private BoltConfigurationActivity openScreen() throws Exception {
        TestSupport.syncDevices();
        return TestSupport.launch(BoltConfigurationActivity.class, null);
    }

    /** Waits for the server side only: the app's answers stay queued on the main looper meanwhile. */
    private static void awaitWithoutLooper(Callable<Boolean> condition) throws Exception {
        // Gives the condition 20 seconds, polling every 10 ms. The assertion fails the test once
        // the deadline has passed.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /**
     * Opens the vehicle picker dialog, finds its ListView in the dialog's view tree, clicks the
     * row at the given position, then runs the looper so the selection takes effect.
     */
    private static void pickVehicle(BoltConfigurationActivity screen, int position) {
        TestSupport.click(screen, R.id.text_searchedItemConfiguration);
        Dialog picker = ShadowDialog.getLatestDialog();
        android.widget.ListView list = findList(picker.getWindow().getDecorView());
        shadowOf(list).performItemClick(position);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search that returns the first ListView found, or null when the tree holds none.
     */
    private static android.widget.ListView findList(android.view.View view) {
        if (view instanceof android.widget.ListView) return (android.widget.ListView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.ListView found = findList(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Every input dialog in these tests uses edtRouteName as its text field. Idling afterwards
     * lets the resulting toasts and requests run.
     */
    private static void enter(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.edtRouteName)).setText(text);
        dialog.findViewById(R.id.btnOk).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Presses the positive or negative button of the most recent alert dialog, then runs the
     * queued work.
     */
    private static void answer(boolean yes) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Consumes the next started intent and expects an ACTION_SEND carrying the number as "address"
     * and the text as "sms_body".
     */
    private static void assertSms(BoltConfigurationActivity screen, String number, String text) {
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        assertEquals(number, sms.getStringExtra("address"));
        assertEquals(text, sms.getStringExtra("sms_body"));
    }

    private String attribute(int deviceId, String key) {
        JsonObject attributes = server.device(deviceId).getAsJsonObject("attributes");
        return attributes.get(key).getAsString();
    }

    /**
     * Each entry reads as, for example, "1:RESET#": the device id, a colon, then the command's
     * data attribute.
     */
    private List<String> sent() {
        List<String> sent = new ArrayList<>();
        for (JsonObject command : server.commands())
            sent.add(command.get("deviceId").getAsInt() + ":" + command.getAsJsonObject("attributes").get("data").getAsString());
        return sent;
    }
}
