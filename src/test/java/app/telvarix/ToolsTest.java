/*
 * Checks the tools tab under Robolectric, against a StubServer started for each test. It covers
 * the menu entries and header buttons, log out, immobilize and mobilize (one vehicle or all,
 * refusals, and replies that arrive after the screen is gone), profile, help and subscription
 * renewal. Most tests log in through loginToTools, click, follow the started intents, and assert
 * on the session, Realm counts, toasts, dialogs and the commands the server records. BuildStrings
 * lets a test swap chosen string resources to act as a different build. @Config enables it per
 * test, and tearDown clears its map before the shared reset.
 */
package app.telvarix;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.freshchat.consumer.sdk.Freshchat;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import app.telvarix.activity.BoltAppSettingsActivity;
import app.telvarix.activity.BoltConfigurationActivity;
import app.telvarix.activity.BoltGeofenceActivity;
import app.telvarix.activity.BoltImmobilizeActivity;
import app.telvarix.activity.BoltLoadUnloadVehicleListActivity;
import app.telvarix.activity.BoltLoginActivity;
import app.telvarix.activity.BoltMainActivity;
import app.telvarix.activity.BoltProfileActivity;
import app.telvarix.activity.BoltReportsActivity;
import app.telvarix.activity.BoltShareVehicleActivity;
import app.telvarix.activity.BoltStartScreenActivity;
import app.telvarix.activity.BoltVehicleListActivity;
import app.telvarix.activity.HelpActivity;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;
import app.telvarix.retrofit.RetrofitGenerator;
import app.telvarix.streaming.VideoActivity;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import telvarix.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/** The tools tab: its menu, log out, immobilize and mobilize, profile, help and renewal. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /**
     * Tests edit its users and devices (device, user, setModes) before or during a flow, and read
     * back the commands and immobilized devices it holds.
     */
    private StubServer server;
    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Taken before any login; tests assert on the state the app writes into this singleton.
        session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        // The override map is static, so clearing it here keeps one test's strings out of the next
        // test.
        BuildStrings.values.clear();
        TestSupport.reset();
        server.shutdown();
    }

    /**
     * Stands in for a build with other string values (brand name, Freshchat keys): the named strings
     * read as given, all others as built.
     */
    @Implements(Resources.class)
    public static class BuildStrings extends ShadowResources {
        /**
         * Keyed by resource id; any id missing from the map falls through to the built value.
         */
        static final Map<Integer, String> values = new HashMap<>();

        @RealObject
        Resources resources;

        /**
         * Resources.getString reads through getText, so an override here changes both. For
         * example, once app_name is put in the map, getString(R.string.app_name) returns the given
         * text.
         */
        @Implementation
        protected CharSequence getText(int id) {
            String value = values.get(id);
            // The @Direct reflector calls the real Resources.getText and bypasses this shadow;
            // calling resources.getText instead would come straight back here.
            return value != null ? value : reflector(ResourcesText.class, resources).getText(id);
        }

        @ForType(Resources.class)
        interface ResourcesText {
            @Direct
            CharSequence getText(int id);
        }
    }

    /** A build with no Freshchat account: the keys left as the code's placeholders. */
    private static void noFreshchatAccount() {
        // The help tests that call this expect the in-app contact list and no Freshchat
        // conversation, and these placeholder values are what lead the app down that path.
        BuildStrings.values.put(R.string.fresh_chat_app_id, "YOUR_FRESHCHAT_APP_ID");
        BuildStrings.values.put(R.string.fresh_chat_app_key, "YOUR_FRESHCHAT_APP_KEY");
    }

    /** Logs in on the login screen and opens the tools tab of the main screen it leads to. */
    private BoltMainActivity loginToTools(String user, String password) throws Exception {
        BoltLoginActivity login = TestSupport.launch(BoltLoginActivity.class, null);
        ((EditText) login.findViewById(R.id.edt_username)).setText(user);
        ((EditText) login.findViewById(R.id.edt_loginPassword)).setText(password);
        TestSupport.click(login, R.id.text_loginSubmit);
        // The login screen only records the start; the recorded intent is launched by hand so the
        // main screen receives the extras it was given.
        BoltMainActivity main = TestSupport.launch(BoltMainActivity.class, TestSupport.waitForStart(login, BoltMainActivity.class));
        TestSupport.click(main, R.id.img_boltToolsPage);
        return main;
    }

    private static List<String> menu(Activity main) {
        List<String> labels = new ArrayList<>();
        // Rows are read after a 1080-wide layout capped at 4000 pixels of height, so only rows
        // that fit within that height are seen.
        for (View row : TestSupport.rows(main, R.id.recycler_toolsMenu))
            labels.add(((TextView) row.findViewById(R.id.text_toolsMenuItem)).getText().toString());
        return labels;
    }

    private static void clickMenu(Activity main, String label) {
        // Clicks every row with this label. If none matches, nothing is clicked and the caller's
        // following waitForStart fails on its timeout.
        for (View row : TestSupport.rows(main, R.id.recycler_toolsMenu))
            if (((TextView) row.findViewById(R.id.text_toolsMenuItem)).getText().toString().equals(label))
                row.performClick();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Presses Yes on the confirmation dialog shown last. */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog may be a framework or a support AlertDialog; any other dialog type fails the
        // cast.
        if (dialog instanceof AlertDialog)
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else
            ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's handler, and whatever it posts, run before the caller
        // checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int count(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        // Zero while no adapter is attached, so waitFor can poll from the start.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void toolsTabShowsUserAndEachEntryOpensItsScreen() throws Exception {
        // Marking device 2 as streaming before login adds the live streaming entry to the menu.
        server.device(2).getAsJsonObject("attributes").addProperty("streaming", true);
        BoltMainActivity main = loginToTools("9876543210", "demo1234");
        assertEquals("Demo Fleet", ((TextView) main.findViewById(R.id.text_toolsUserName)).getText().toString());
        // load/unload comes with the user's config from the server
        TestSupport.waitFor(() -> menu(main).contains(text(R.string.text_load_unload)));
        // The order is exact: load/unload and live streaming sit between app settings and log out.
        assertEquals(Arrays.asList(text(R.string.text_manage_vehicles), text(R.string.text_manage_geofences),
                text(R.string.text_sms_commands_), text(R.string.xml_app_settings), text(R.string.text_load_unload),
                text(R.string.text_live_streaming), text(R.string.xml_logout)), menu(main));

        Object[][] entries = {
                {text(R.string.text_manage_vehicles), BoltVehicleListActivity.class},
                {text(R.string.text_manage_geofences), BoltGeofenceActivity.class},
                {text(R.string.text_sms_commands_), BoltConfigurationActivity.class},
                {text(R.string.xml_app_settings), BoltAppSettingsActivity.class},
                {text(R.string.text_load_unload), BoltLoadUnloadVehicleListActivity.class},
                {text(R.string.text_live_streaming), VideoActivity.class}};
        // Each click only records a start. waitForStart consumes intents up to the expected
        // screen's intent, so no leftover start carries into the next entry.
        for (Object[] entry : entries) {
            clickMenu(main, (String) entry[0]);
            TestSupport.waitForStart(main, (Class<?>) entry[1]);
        }
        // Header buttons and their screens are paired by index.
        int[] headers = {R.id.layout_reports, R.id.layout_immobilize, R.id.layout_profilePage, R.id.layout_shareVehicle};
        Class<?>[] screens = {BoltReportsActivity.class, BoltImmobilizeActivity.class, BoltProfileActivity.class, BoltShareVehicleActivity.class};
        for (int i = 0; i < headers.length; i++) {
            TestSupport.click(main, headers[i]);
            TestSupport.waitForStart(main, screens[i]);
        }
    }

    @Test
    public void logoutClearsSessionAndStoredDataAndReturnsToStartScreen() throws Exception {
        // a user whose config has no load/unload and who has no streaming device
        BoltMainActivity main = loginToTools("9123456780", "branch123");
        // Waiting for both the config request and the single device makes the menu final before it
        // is compared; otherwise entries could still change.
        TestSupport.waitFor(() -> session.getLastConfigRequestTime() > 0 && RealmManager.getInstance().getDeviceCount() == 1);
        assertEquals(Arrays.asList(text(R.string.text_manage_vehicles), text(R.string.text_manage_geofences),
                text(R.string.text_sms_commands_), text(R.string.xml_app_settings), text(R.string.xml_logout)), menu(main));

        clickMenu(main, text(R.string.xml_logout));
        confirm();
        Intent start = TestSupport.waitForStart(main, BoltStartScreenActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK clears the task, so back from the start screen cannot return to
        // the logged-in screens.
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(session.isCompleteLogin());
        assertEquals("", session.getUsername());
        assertEquals(0, RealmManager.getInstance().getDeviceCount());
    }

    @Test
    public void immobilizeAllStopsEachEngineAndMobilizeAllResumesThem() throws Exception {
        BoltMainActivity main = loginToTools("9876543210", "demo1234");
        // The demo user owns three vehicles, all listed as mobile at first.
        TestSupport.waitFor(() -> RealmManager.getInstance().getDeviceCount() == 3);
        TestSupport.click(main, R.id.layout_immobilize);
        BoltImmobilizeActivity immobilize = TestSupport.launch(BoltImmobilizeActivity.class,
                TestSupport.waitForStart(main, BoltImmobilizeActivity.class));
        assertEquals(3, count(immobilize, R.id.list_mobilizeVehicleList));
        // nothing immobilized yet
        TestSupport.click(immobilize, R.id.img_mobilizeAllVehicles);
        TestSupport.waitForToast(text(R.string.toast_immobilize_vehicle_first));

        // one vehicle on its own, then all the others
        TestSupport.rows(immobilize, R.id.list_mobilizeVehicleList).get(0).findViewById(R.id.text_immobilizeVehicleAction).performClick();
        // Confirming the first row's action moves that vehicle from the mobile list to the
        // immobilized list, giving counts of 1 and 2.
        confirm();
        // A final copy for the lambda, because immobilize is reassigned further down.
        BoltImmobilizeActivity first = immobilize;
        TestSupport.waitFor(() -> count(first, R.id.list_immobilizeVehicleList) == 1 && count(first, R.id.list_mobilizeVehicleList) == 2);
        TestSupport.click(immobilize, R.id.img_immobilizeAllVehicles);
        confirm();
        // Immobilize all returns to the main screen, with the tools tab named in the fragmentFlag
        // extra.
        Intent back = TestSupport.waitForStart(immobilize, BoltMainActivity.class);
        assertEquals("bolt_tools", back.getStringExtra("fragmentFlag"));
        List<String> stops = new ArrayList<>();
        // Trace: the single stop went to device 1, then immobilize all sent stops only to the two
        // still mobile. The server therefore recorded stops for 1, 2 and 3 in that order, with no
        // second stop for 1.
        for (JsonObject command : server.commands())
            stops.add(command.get("type").getAsString() + " " + command.get("deviceId").getAsInt());
        assertEquals(Arrays.asList("engineStop 1", "engineStop 2", "engineStop 3"), stops);
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 3)), server.immobilizedDevices());

        // reopened and refreshed, the tab lists the vehicles the server holds as immobilized
        immobilize = TestSupport.launch(BoltImmobilizeActivity.class, null);
        // A new screen learns the state from the server on refresh, and the refresh also sets the
        // session's immobilize-mode flag.
        TestSupport.click(immobilize, R.id.img_refreshImmobilizeMode);
        BoltImmobilizeActivity shown = immobilize;
        TestSupport.waitFor(() -> session.getSpyModeState() && count(shown, R.id.list_immobilizeVehicleList) == 3);
        assertEquals(0, count(immobilize, R.id.list_mobilizeVehicleList));
        assertEquals("3", ((TextView) immobilize.findViewById(R.id.text_immobilizedVehiclesBadge)).getText().toString());
        // With every vehicle already immobilized, immobilize all only shows a toast.
        TestSupport.click(immobilize, R.id.img_immobilizeAllVehicles);
        TestSupport.waitForToast(text(R.string.toast_all_vehicles_already_immobilized));

        // a vehicle the server refuses stays immobilized and is named in a dialog
        JsonArray branchVehicles = server.user("9123456780").getAsJsonArray("deviceIds");
        branchVehicles.remove(0);
        TestSupport.click(immobilize, R.id.img_mobilizeAllVehicles);
        confirm();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("MH01 EF 9012"));
        assertEquals(new HashSet<>(Arrays.asList(3)), server.immobilizedDevices());
        // The session keeps the refused vehicle's id and stays in immobilize mode while any
        // vehicle remains immobilized.
        assertEquals("[3]", session.getImmobilizedVehicleList());
        assertTrue(session.getSpyModeState());
        assertEquals(1, count(immobilize, R.id.list_immobilizeVehicleList));

        // Putting the id back lets the retry succeed: the server set empties, the mode turns off,
        // and the main screen is started.
        branchVehicles.add(3);
        TestSupport.click(immobilize, R.id.img_mobilizeAllVehicles);
        confirm();
        TestSupport.waitForToast(text(R.string.toast_all_vehicles_immobilized));
        TestSupport.waitForStart(immobilize, BoltMainActivity.class);
        assertTrue(server.immobilizedDevices().isEmpty());
        assertFalse(session.getSpyModeState());
        assertEquals(0, count(immobilize, R.id.list_immobilizeVehicleList));
    }

    @Test
    public void aRecreatedImmobilizeScreenRefreshesThePagesItShows() throws Exception {
        loginToTools("9876543210", "demo1234");
        TestSupport.waitFor(() -> RealmManager.getInstance().getDeviceCount() == 3);
        // Built outside TestSupport.launch, so reset() does not track it; the finally block
        // destroys it.
        ActivityController<BoltImmobilizeActivity> controller = Robolectric.buildActivity(BoltImmobilizeActivity.class).setup();
        try {
            // e.g. the phone turned, then the list is refreshed after a vehicle was immobilized elsewhere
            controller.recreate();
            // Device 1 is changed on the server only after the recreate, so only the refresh on
            // the new instance can move it into the immobilized list.
            server.setModes(1, false, true);
            TestSupport.click(controller.get(), R.id.img_refreshImmobilizeMode);
            TestSupport.waitFor(() -> count(controller.get(), R.id.list_immobilizeVehicleList) == 1);
            assertEquals(2, count(controller.get(), R.id.list_mobilizeVehicleList));
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void mobilizeAllAnsweredAfterTheScreenIsLeftStillEndsImmobilizeMode() throws Exception {
        // Set before login so device 1 is already immobilized when the screen first refreshes.
        server.setModes(1, false, true);
        loginToTools("9876543210", "demo1234");
        TestSupport.waitFor(() -> RealmManager.getInstance().getDeviceCount() == 3);
        ActivityController<BoltImmobilizeActivity> controller = Robolectric.buildActivity(BoltImmobilizeActivity.class).setup();
        // Kept after the destroy below; the late reply is handled while this instance is finished.
        BoltImmobilizeActivity immobilize = controller.get();
        TestSupport.click(immobilize, R.id.img_refreshImmobilizeMode);
        TestSupport.waitFor(() -> session.getSpyModeState() && count(immobilize, R.id.list_immobilizeVehicleList) == 1);
        TestSupport.click(immobilize, R.id.img_mobilizeAllVehicles);
        // The server answers only after the user has gone back.
        synchronized (server) {
            // Confirm, back and destroy all run while this thread holds the server's monitor, so
            // the screen is gone before the block ends.
            confirm();
            immobilize.onBackPressed();
            controller.pause().stop().destroy();
        }
        // The toast and the cleared mode still arrive, so the reply is handled with no screen
        // left.
        TestSupport.waitForToast(text(R.string.toast_all_vehicles_immobilized));
        assertTrue(server.immobilizedDevices().isEmpty());
        assertFalse(session.getSpyModeState());
    }

    @Test
    public void immobilizeAllAnsweredAfterTheScreenIsLeftStopsTheEngine() throws Exception {
        loginToTools("9876543210", "demo1234");
        TestSupport.waitFor(() -> RealmManager.getInstance().getDeviceCount() == 3);
        ActivityController<BoltImmobilizeActivity> controller = Robolectric.buildActivity(BoltImmobilizeActivity.class).setup();
        BoltImmobilizeActivity immobilize = controller.get();
        TestSupport.click(immobilize, R.id.img_immobilizeAllVehicles);
        // The server answers only after the user has gone back.
        synchronized (server) {
            confirm();
            immobilize.onBackPressed();
            controller.pause().stop().destroy();
        }
        // Waits until device 3, the last in the run, appears in the session list; by then the
        // server holds all three.
        TestSupport.waitFor(() -> session.getImmobilizedVehicleList().contains("3"));
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 3)), server.immobilizedDevices());
        assertTrue(session.getSpyModeState());
    }

    @Test
    public void immobilizeTabRefusesWithoutVehicles() throws Exception {
        // a user registered with no vehicle yet
        OkHttpClient client = new OkHttpClient();
        // The same API base the app resolves, so registration reaches the running server.
        String app = RetrofitGenerator.resolveUrl("https://api.example/api/v1/index.php/");
        // checkEntry returns the OTP in its data field, and register needs it. The user created
        // this way owns no vehicles.
        String otp = new JsonParser().parse(client.newCall(new Request.Builder()
                .url(app + "user/checkEntry?userName=9000000001").build()).execute().body().string())
                .getAsJsonObject().get("data").getAsString();
        client.newCall(new Request.Builder().url(app + "user/register").post(RequestBody.create(MediaType.get("application/json"),
                "{\"userName\":\"9000000001\",\"password\":\"empty123\",\"countryCode\":\"91\",\"otp\":\"" + otp + "\"}"))
                .build()).execute().close();

        BoltMainActivity main = loginToTools("9000000001", "empty123");
        TestSupport.click(main, R.id.layout_immobilize);
        BoltImmobilizeActivity immobilize = TestSupport.launch(BoltImmobilizeActivity.class,
                TestSupport.waitForStart(main, BoltImmobilizeActivity.class));
        TestSupport.click(immobilize, R.id.img_immobilizeAllVehicles);
        TestSupport.waitForToast(text(R.string.toast_there_are_no_vehicles_immobilize));
        TestSupport.click(immobilize, R.id.img_mobilizeAllVehicles);
        TestSupport.waitForToast(text(R.string.toast_no_vehicles_to_mobilize));
        // Neither refusal sends any command to the server.
        assertTrue(server.commands().isEmpty());
    }

    @Test
    public void profileShowsTheUserAndLeadsToTheVehicleList() throws Exception {
        BoltMainActivity main = loginToTools("9876543210", "demo1234");
        TestSupport.click(main, R.id.layout_profilePage);
        BoltProfileActivity profile = TestSupport.launch(BoltProfileActivity.class,
                TestSupport.waitForStart(main, BoltProfileActivity.class));
        // The profile fields come from the logged-in account on the server.
        assertEquals("Demo Fleet", ((TextView) profile.findViewById(R.id.text_profileName)).getText().toString());
        assertEquals("fleet@demo.example", ((TextView) profile.findViewById(R.id.text_profileEmail)).getText().toString());
        assertEquals("9876543210", ((TextView) profile.findViewById(R.id.text_profilePhone)).getText().toString());

        TestSupport.click(profile, R.id.layout_profileVehicles);
        BoltVehicleListActivity vehicles = TestSupport.launch(BoltVehicleListActivity.class,
                TestSupport.waitForStart(profile, BoltVehicleListActivity.class));
        // Back from the vehicle list starts the profile screen again, instead of only finishing.
        vehicles.onBackPressed();
        TestSupport.waitForStart(vehicles, BoltProfileActivity.class);
    }

    @Test
    @Config(shadows = BuildStrings.class)
    public void helpWithoutFreshchatAccountShowsTheBrandContacts() throws Exception {
        // The placeholders plus a changed app name act as a build for another brand, and the
        // contacts expected below belong to that brand.
        noFreshchatAccount();
        BuildStrings.values.put(R.string.app_name, "MAXMON");
        BoltMainActivity main = loginToTools("9876543210", "demo1234");
        TestSupport.click(main, R.id.layout_help);
        HelpActivity help = TestSupport.launch(HelpActivity.class, TestSupport.waitForStart(main, HelpActivity.class));
        List<View> list = TestSupport.rows(help, R.id.list_help);
        List<String> contacts = new ArrayList<>();
        for (View row : list)
            contacts.add(((TextView) row.findViewById(R.id.text_contactDetails)).getText().toString());
        // In row order: the email first, then two phone numbers.
        assertEquals(Arrays.asList("hello@vendor-c.example", "+91-5550100005", "+91-5550100006"), contacts);

        // an email contact opens the mail apps with the user in the subject
        list.get(0).performClick();
        Intent chooser = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("hello@vendor-c.example", mail.getData().getSchemeSpecificPart());
        // The subject carries the logged-in user's name, so a mail can be matched to the account.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("User:-9876543210"));

        // a number calls only with the call permission
        list.get(1).performClick();
        // Without CALL_PHONE the click only shows this toast and places no call.
        TestSupport.waitForToast("Please allow call permission to use this feature.");
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        list.get(1).performClick();
        Intent call = shadowOf(help).getNextStartedActivity();
        // Other starts, such as a permission request, may be queued ahead, so intents are skipped
        // until an ACTION_CALL appears.
        while (call != null && !Intent.ACTION_CALL.equals(call.getAction()))
            call = shadowOf(help).getNextStartedActivity();
        assertNotNull(call);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialled number drops the country prefix and dash: "+91-5550100005" becomes
        // "tel:5550100005".
        assertEquals("tel:5550100005", call.getDataString());
    }

    @Test
    public void helpWithFreshchatAccountOpensTheConversationsAsTheUser() throws Exception {
        BoltMainActivity main = loginToTools("9876543210", "demo1234");
        Freshchat freshchat = Freshchat.getInstance(main);
        // Counted before the click, so the check holds whatever the shared Freshchat instance
        // counted earlier.
        int shown = freshchat.getConversationsShown();
        TestSupport.click(main, R.id.layout_help);
        assertEquals(shown + 1, freshchat.getConversationsShown());
        // The Freshchat user is filled from the account before the conversations open.
        assertEquals("Demo Fleet", freshchat.getUser().getFirstName());
        assertEquals("9876543210", freshchat.getUser().getPhone());
        // Drains every recorded start; none may be the in-app help screen.
        for (Intent next = shadowOf(main).getNextStartedActivity(); next != null; next = shadowOf(main).getNextStartedActivity())
            assertTrue(next.getComponent() == null || !next.getComponent().getClassName().equals(HelpActivity.class.getName()));
    }

    @Test
    @Config(shadows = BuildStrings.class)
    public void renewingWithoutFreshchatAccountOpensHelp() throws Exception {
        noFreshchatAccount();
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Device 2 expires three days ahead (3 × 86400000 = 259200000 ms), written as an ISO time
        // in UTC; after login this brings up the renewal dialog.
        server.device(2).addProperty("expirationTime", iso.format(System.currentTimeMillis() + 3 * 86400000L));
        BoltMainActivity main = loginToTools("9876543210", "demo1234");
        final Dialog[] renew = new Dialog[1];
        // The renewal dialog is found among all shown dialogs by its renew layout, since other
        // dialogs may have appeared after it.
        TestSupport.waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs())
                if (dialog.isShowing() && dialog.findViewById(R.id.layout_renewSubscription) != null)
                    renew[0] = dialog;
            return renew[0] != null;
        });
        // Counted before the click so the final comparison shows that no message was added.
        int sent = Freshchat.getInstance(main).getSentMessages().size();
        renew[0].findViewById(R.id.layout_renewSubscription).performClick();
        TestSupport.waitForStart(main, HelpActivity.class);
        // With no Freshchat account, renewing opens help and sends no Freshchat message.
        assertEquals(sent, Freshchat.getInstance(main).getSentMessages().size());
    }
}
