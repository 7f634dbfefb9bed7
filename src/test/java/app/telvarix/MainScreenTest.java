/*
 * Tests what BoltMainActivity does once a login is already complete, under Robolectric and against
 * a StubServer started fresh for each test. Most tests store a completed login with loggedIn and
 * open the main screen through the splash with openMain, which waits for the expected device count
 * and for the device task to end. Server state such as devices, users, modes, app versions and
 * events is changed through the StubServer, and results are read from SessionManager,
 * RealmManager, the fragments shown, dialogs and notifications. The helpers find still-showing
 * dialogs by text and views by type, so assertions do not depend on the order in which dialogs
 * appear.
 */
package app.telvarix;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.freshchat.consumer.sdk.Freshchat;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.telvarix.activity.BoltFullScreenImageActivity;
import app.telvarix.activity.BoltMainActivity;
import app.telvarix.activity.BoltStartScreenActivity;
import app.telvarix.activity.SplashActivity;
import app.telvarix.fragments.BoltMapFragment;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;
import app.telvarix.realmModels.LoadUnloadRealm;
import app.telvarix.receivers.PushMessageService;
import telvarix.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen after login: start-up sync, tabs, session check, expiry, update, alarm and promotion dialogs, notifications. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Fragment tags in the same order as the tab buttons in eachTabButtonShowsItsFragment, so
     * index i of both arrays belongs to the same tab; assertOnlyTab checks all five.
     */
    private static final String[] TABS = {"map", "add_vehicle", "bolt_tools", "notification", "parking_mode"};

    private StubServer server;
    private SessionManager session;
    /**
     * The test application, used for system services, string lookups and sending broadcasts.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        context = RuntimeEnvironment.getApplication();
        session = SessionManager.getInstance(context);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
        server.shutdown();
    }

    /** Stores what a completed login stores (BoltLoginActivity.send_request and completeLogin). */
    private void loggedIn(String userName, String password) {
        // The user id, name and session cookie are taken from the server's own seed for this user,
        // so the stored session matches what the server accepts. The cookie is stored as the
        // server's session value with "; Path=/" appended, and the login is marked complete last.
        session.saveUsername(userName);
        session.setPassword(password);
        session.setUserId(server.user(userName).get("id").getAsString());
        session.setName(server.user(userName).get("name").getAsString());
        session.setLoginCookie(server.sessionCookie(userName) + "; Path=/");
        session.setIsCompleteLogin(true);
    }

    /** Opens the main screen as the launcher does for a completed login and waits for the device sync. */
    private BoltMainActivity openMain(int devices) throws Exception {
        // Going through the splash uses the same path as a start after a completed login, which
        // hands over to the main screen.
        SplashActivity splash = TestSupport.launch(SplashActivity.class, null);
        BoltMainActivity main = TestSupport.follow(splash, BoltMainActivity.class);
        // Both the device count and the end of the device task are awaited, so the test goes on
        // only after the sync has finished.
        TestSupport.waitFor(() -> session.getDeviceCount() == devices && !session.isDeviceTaskRunning());
        return main;
    }

    private static boolean shown(BoltMainActivity main, String tag) {
        // A tag with no fragment, or a fragment that is added but hidden, counts as not shown.
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isVisible();
    }

    private static void assertOnlyTab(BoltMainActivity main, String tag) {
        // Each assertion's message is the tab's tag, so a failure names the tab; only the given
        // tag is expected to be visible.
        for (String each : TABS)
            assertEquals(each, each.equals(tag), shown(main, each));
    }

    /**
     * Formats a time as ISO-8601 in UTC with milliseconds and a numeric offset: for example, 0
     * becomes "1970-01-01T00:00:00.000+0000".
     */
    private static String iso(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(time);
    }

    private static List<Dialog> shownDialogs() {
        List<Dialog> dialogs = new ArrayList<>();
        // ShadowDialog keeps dialogs that were shown once, including dismissed ones, so only those
        // still showing are kept.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing())
                dialogs.add(dialog);
        return dialogs;
    }

    /** The showing dialog whose view with the given id holds the given text. */
    private static Dialog dialogWith(int id, String text) {
        // Returns the first showing dialog in the order they were shown. The text only has to be
        // contained, so a vehicle name matches inside a longer message; null if none matches.
        for (Dialog dialog : shownDialogs()) {
            View view = dialog.findViewById(id);
            if (view instanceof TextView && ((TextView) view).getText().toString().contains(text))
                return dialog;
        }
        return null;
    }

    /**
     * Depth-first search that returns the view itself if it has the type, otherwise the first
     * match in child order, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    private void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is replaced by a Wi-Fi network in the given state, and the
        // connectivity broadcast is then sent so receivers in the app see the change.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void splashOpensMainScreenWithDevicesSyncedAndStartUpCallsMade() throws Exception {
        loggedIn("9876543210", "demo1234");
        // An unsent timing from ten minutes to one minute ago is stored before start, so the
        // start-up upload has one entry to send.
        RealmManager.getInstance().addLoadUnloadEntry(new LoadUnloadRealm(1, "load", System.currentTimeMillis() - 600000,
                System.currentTimeMillis() - 60000));
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The music stream is set to volume 3 before start; with this volume the main screen shows
        // the low-volume alert.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);

        BoltMainActivity main = openMain(3);
        assertEquals(3, RealmManager.getInstance().getDeviceCount());
        // The stored tracker for device 1 holds the latitude from the server's seed.
        assertEquals(18.542, RealmManager.getInstance().getTrackerByDeviceId(1).getLatitude(), 1e-6);
        assertOnlyTab(main, "map");
        // low music volume: the alert shows once
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dismissVolumeAlert));
        assertTrue(session.getLowVolumeVisibility());
        // unsent load/unload timings go up, the user's settings come down, the live socket opens
        TestSupport.waitFor(() -> server.loadUnloadEntries().size() == 1 && session.getLastConfigRequestTime() > 0
                && server.openSockets() == 1);
        assertEquals(0, RealmManager.getInstance().getUnsentLoadUnloadCount());
        assertTrue(session.shouldShowLoadUnload());
        // positions the server pushes reach the stored vehicles
        server.addPosition(2, 19.07, 72.88, 10, true);
        TestSupport.waitFor(() -> RealmManager.getInstance().getTrackerByDeviceId(2).getLatitude() == 19.07);
    }

    @Test
    public void withExactlyHundredVehiclesARestartPollsThePositions() throws Exception {
        // The default server is replaced by one whose seed is extended before start.
        server.shutdown();
        server = TestSupport.startServer(seed -> {
            JsonArray devices = seed.getAsJsonArray("devices");
            // Device 0 is cloned for ids 4 to 100, so there are 3 + 97 = 100 devices; for id 4 the
            // name is "MH20 XY 1004" and the uniqueId "358899051000004". Each new id is also added
            // to the first user's deviceIds.
            for (int id = 4; id <= 100; id++) {
                JsonObject device = devices.get(0).getAsJsonObject().deepCopy();
                device.addProperty("id", id);
                device.addProperty("name", "MH20 XY " + (1000 + id));
                device.addProperty("uniqueId", "35889905" + (1000000 + id));
                devices.add(device);
                seed.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("deviceIds").add(id);
            }
        });
        loggedIn("9876543210", "demo1234");
        // An earlier run stored the hundred vehicles.
        TestSupport.syncDevices();
        assertEquals(100, session.getDeviceCount());

        openMain(100);
        server.addPosition(2, 19.07, 72.88, 10, true);
        // Two minutes of looper time let repeated position requests run; with no socket open, the
        // new latitude can only have come from such a request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        TestSupport.waitFor(() -> RealmManager.getInstance().getTrackerByDeviceId(2).getLatitude() == 19.07);
        assertEquals(0, server.openSockets());
    }

    @Test
    public void firstStartAfterLoginSyncsParkingAndImmobilizedVehicles() throws Exception {
        loggedIn("9876543210", "demo1234");
        // With these modes set on the server, the session afterwards lists device 1 as immobilized
        // and device 2 as in parking mode.
        server.setModes(1, false, true);
        server.setModes(2, true, false);
        // The FIRST_TIME extra marks the start right after a login; the main screen is launched
        // directly, without the splash.
        Intent intent = new Intent(context, BoltMainActivity.class).putExtra("FIRST_TIME", true);
        TestSupport.launch(BoltMainActivity.class, intent);
        // the lists are asked for once the device sync is in, and keep only the user's vehicles
        TestSupport.waitFor(() -> session.getImmobilizedVehicleList().equals("[1]"));
        assertEquals(3, session.getDeviceCount());
        assertTrue(session.getSpyModeState());
        assertEquals("[2]", session.getParkingModeActivatedDeviceIdList().toString());
        // on a first start the socket opens after the sync
        TestSupport.waitFor(() -> server.openSockets() == 1);
    }

    @Test
    public void eachTabButtonShowsItsFragment() throws Exception {
        loggedIn("9876543210", "demo1234");
        BoltMainActivity main = openMain(3);
        int[] buttons = {R.id.img_mapPage, R.id.img_addOrViewVehiclePage, R.id.img_boltToolsPage, R.id.img_notificationPage,
                R.id.img_parkingModeMain};
        // The buttons are clicked from last to first, so the map button, whose tab is already
        // shown at start, is clicked only after another tab is showing.
        for (int i = buttons.length - 1; i >= 0; i--) {
            TestSupport.click(main, buttons[i]);
            assertOnlyTab(main, TABS[i]);
        }
        TestSupport.click(main, R.id.img_boltToolsPage);
        main.onBackPressed();
        // Idling the main looper lets the fragment change from the back press complete before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertOnlyTab(main, "map");
        // back on the map asks before leaving
        main.onBackPressed();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // a screen can open the main screen on a given tab
        Intent intent = new Intent(context, BoltMainActivity.class).putExtra("fragmentFlag", "spy_mode");
        BoltMainActivity parking = TestSupport.launch(BoltMainActivity.class, intent);
        assertOnlyTab(parking, "parking_mode");
    }

    @Test
    public void aRecreatedMainScreenKeepsOneFragmentPerTab() throws Exception {
        loggedIn("9876543210", "demo1234");
        // The devices are stored first because the activity is built directly here, not through
        // the splash.
        TestSupport.syncDevices();
        // setup() takes the activity through create, start and resume.
        ActivityController<BoltMainActivity> controller = Robolectric.buildActivity(BoltMainActivity.class).setup();
        try {
            shadowOf(Looper.getMainLooper()).idle();
            // e.g. the phone turned: the fragments restored are the tabs, none is added again
            controller.recreate();
            shadowOf(Looper.getMainLooper()).idle();
            int maps = 0;
            for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments())
                if (fragment instanceof BoltMapFragment) maps++;
            assertEquals(1, maps);
            TestSupport.click(controller.get(), R.id.img_boltToolsPage);
            assertOnlyTab(controller.get(), "bolt_tools");
        } finally {
            // Runs even when an assertion fails, so the activity is always taken down.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void unauthorizedSessionReturnsToStartScreen() throws Exception {
        loggedIn("9876543210", "demo1234");
        // Changing the password on the server makes the stored session fail there; the main screen
        // then clears the login, the username and the stored devices and opens the start screen.
        server.user("9876543210").addProperty("password", "changed-elsewhere");
        SplashActivity splash = TestSupport.launch(SplashActivity.class, null);
        BoltMainActivity main = TestSupport.follow(splash, BoltMainActivity.class);
        TestSupport.waitForStart(main, BoltStartScreenActivity.class);
        assertFalse(session.isCompleteLogin());
        assertEquals("", session.getUsername());
        assertEquals(0, RealmManager.getInstance().getDeviceCount());
    }

    @Test
    public void expiredSubscriptionBringsUpExpiredDialog() throws Exception {
        loggedIn("9876543210", "demo1234");
        long now = System.currentTimeMillis();
        // One day is 86 400 000 ms: device 1 expired a day ago, device 2 expires in three days,
        // and device 3 keeps its seeded date.
        server.device(1).addProperty("expirationTime", iso(now - 86400000L));
        server.device(2).addProperty("expirationTime", iso(now + 3 * 86400000L));
        openMain(3);
        // Waiting for the dialog that names device 2 ensures the expiry check has run before both
        // dialogs are looked up.
        TestSupport.waitFor(() -> dialogWith(R.id.text_subscriptionAlertMsg, "MH14 CD 5678") != null);
        Dialog expired = dialogWith(R.id.text_subscriptionAlertMsg, context.getString(R.string.text_your_subscription_has_expired));
        assertNotNull(expired);
        assertTrue(((TextView) expired.findViewById(R.id.text_subscriptionAlertMsg)).getText().toString().contains("( MH12 AB 1234 )"));
        // The expired dialog can still be put away because other vehicles have not expired.
        assertTrue(shadowOf(expired).isCancelable());
        Dialog aboutToExpire = dialogWith(R.id.text_subscriptionAlertMsg, context.getString(R.string.text_expires_in_week));
        assertFalse(((TextView) aboutToExpire.findViewById(R.id.text_subscriptionAlertMsg)).getText().toString().contains("MH12"));

        // renewing asks support in the chat for that vehicle
        int sent = Freshchat.getInstance(context).getSentMessages().size();
        aboutToExpire.findViewById(R.id.layout_renewSubscription).performClick();
        assertFalse(aboutToExpire.isShowing());
        assertEquals(sent + 1, Freshchat.getInstance(context).getSentMessages().size());

        // offline, the renewal needs the internet; the check runs again on the stored dates
        setOnline(false);
        // The session flag follows the connectivity broadcast, so the test waits for it before
        // looking for the dialog again.
        TestSupport.waitFor(() -> !session.isInternetAvailable());
        Dialog again = dialogWith(R.id.text_subscriptionAlertMsg, context.getString(R.string.text_your_subscription_has_expired));
        assertNotNull(again);
        again.findViewById(R.id.layout_renewSubscription).performClick();
        TestSupport.waitForToast(context.getString(R.string.toast_no_internet_connection));
        // Offline, the renewal only shows the no-internet toast and the dialog stays open.
        assertTrue(again.isShowing());
        setOnline(true);
        TestSupport.waitFor(session::isInternetAvailable);

        // when every vehicle has expired the dialog cannot be put away
        server.device(2).addProperty("expirationTime", iso(now - 1000));
        // With devices 2 and 3 also in the past, all three vehicles have expired.
        server.device(3).addProperty("expirationTime", iso(now - 1000));
        TestSupport.launch(BoltMainActivity.class, null);
        TestSupport.waitFor(() -> dialogWith(R.id.text_subscriptionAlertMsg, "MH01 EF 9012") != null);
        assertFalse(shadowOf(dialogWith(R.id.text_subscriptionAlertMsg, "MH01 EF 9012")).isCancelable());
    }

    @Test
    public void olderAppVersionBringsUpUpdateDialogs() throws Exception {
        loggedIn("9876543210", "demo1234");
        // With this version pair the dialog is the optional update, which can be cancelled.
        server.setAppVersion(1, 56);
        BoltMainActivity main = openMain(3);
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog optional = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(context.getString(R.string.text_update_app), optional.getTitle().toString());
        assertTrue(optional.isCancelable());
        // The positive button opens the store page for this app's package.
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=app.telvarix", store.getDataString());

        // With both numbers at 56 the dialog is the forced update.
        server.setAppVersion(56, 56);
        // Cleared so that the latest alert dialog cannot be the optional one from before.
        ShadowAlertDialog.reset();
        openMain(3);
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains(context.getString(R.string.text_force_update_your_app)));
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
        // The forced dialog hides its negative button, leaving no way to skip the update.
        assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void pushedAlarmAndPromotionShowOnMainScreen() throws Exception {
        loggedIn("9876543210", "demo1234");
        // Both pushes arrive before the main screen opens, so they are handled as stored
        // notifications at the next start.
        PushMessageService push = Robolectric.setupService(PushMessageService.class);
        push.onMessageReceived(new RemoteMessage.Builder("app").addData("type", "Promotion").addData("title", "Monsoon offer")
                .addData("message", "Two months free").addData("image", "promo/monsoon.png").build());
        push.onMessageReceived(new RemoteMessage.Builder("app").addData("type", "PowerCut")
                .addData("deviceName", "MH12 AB 1234").build());

        // a pending alarm comes first, with its sound and vibration
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse("android.resource://app.telvarix/raw/spymode_sound")),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        openMain(3);
        Dialog alarm = dialogWith(R.id.text_powercutAlertMsg, "MH12 AB 1234");
        assertNotNull(alarm);
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // While the alarm is pending, the promotion is held back.
        assertNull(dialogWith(R.id.text_promotionInfoTitle, "Monsoon offer"));
        alarm.findViewById(R.id.btn_dismissPowercut).performClick();
        // Dismissing the alarm clears the stored notification type and stops the vibration.
        assertEquals("", session.getNewNotificationType());
        assertFalse(shadowOf(vibrator).isVibrating());

        // the promotion shows on the next start; its image opens full screen
        BoltMainActivity main = openMain(3);
        Dialog promotion = dialogWith(R.id.text_promotionInfoTitle, "Monsoon offer");
        assertNotNull(promotion);
        assertEquals("Two months free", ((TextView) promotion.findViewById(R.id.text_promotionInfoMessage)).getText().toString());
        promotion.findViewById(R.id.img_promotionInfoImage).performClick();
        BoltFullScreenImageActivity image = TestSupport.follow(main, BoltFullScreenImageActivity.class);
        TestSupport.click(image, R.id.img_closeFullScreenImage);
        assertTrue(image.isFinishing());
        promotion.findViewById(R.id.btn_dismissPromotionInfo).performClick();
        // Dismissing the promotion clears its flag and title, so it does not show at the next
        // start.
        assertFalse(session.isPromotionTypeNotificationReceived());
        assertEquals("", session.getPromotionInfoTitle());
    }

    @Test
    public void alarmPushedWhileRunningPostsANotificationThatOpensTheMainScreen() throws Exception {
        loggedIn("9876543210", "demo1234");
        openMain(3);
        // With the main screen already running, the push becomes a notification whose title is the
        // alarm type and whose text is the vehicle name.
        Robolectric.setupService(PushMessageService.class).onMessageReceived(new RemoteMessage.Builder("app")
                .addData("type", "SOS").addData("deviceName", "MH14 CD 5678").build());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("SOS", shadowOf(notification).getContentTitle().toString());
        assertEquals("MH14 CD 5678", shadowOf(notification).getContentText().toString());

        // Launching the Intent saved in the notification opens the main screen, which then shows
        // the SOS dialog for that vehicle.
        TestSupport.launch(BoltMainActivity.class, shadowOf(notification.contentIntent).getSavedIntent());
        TestSupport.waitFor(() -> dialogWith(R.id.text_sosAlertMsg, "MH14 CD 5678") != null);
    }

    @Test
    public void notificationsTabListsServerEventsForAVehicle() throws Exception {
        loggedIn("9876543210", "demo1234");
        BoltMainActivity main = openMain(3);
        TestSupport.click(main, R.id.img_notificationPage);
        RecyclerView list = main.findViewById(R.id.list_notification);
        // Waiting for the progress view to hide as well ensures the list is complete, not partly
        // filled.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0
                && main.findViewById(R.id.layout_notiFetchProgress).getVisibility() == View.GONE);
        assertTrue(list.getAdapter().getItemCount() > 1);
        // newest first: the ignition off of 10 minutes ago above the alarm of 25
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("Ignition off", ((TextView) list.getChildAt(0).findViewById(R.id.text_eventReportType)).getText().toString());

        // pick one vehicle: only its events
        TestSupport.click(main, R.id.txt_selectedNotificationVehicle);
        ListView vehicles = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        int position = 0;
        // Linear search for the vehicle in the selector's adapter; if the name were missing, the
        // search would run past the end and throw.
        while (!vehicles.getAdapter().getItem(position).equals("MH14 CD 5678"))
            position++;
        shadowOf(vehicles).performItemClick(position);
        assertEquals("MH14 CD 5678", ((TextView) main.findViewById(R.id.txt_selectedNotificationVehicle)).getText().toString());
        // With one vehicle picked, its single overspeed alarm event is the whole list.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1
                && main.findViewById(R.id.layout_notiFetchProgress).getVisibility() == View.GONE);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(context.getString(R.string.text_event_alarm, "overspeed"),
                ((TextView) list.getChildAt(0).findViewById(R.id.text_eventReportType)).getText().toString());

        // a new event on the server shows on a pull to refresh
        server.addEvent(2, "geofenceEnter");
        // Setting the refreshing state first shows the pull-to-refresh state that comes before
        // onRefresh.
        SwipeRefreshLayout refresh = main.findViewById(R.id.layout_swipeRefreshNoti);
        refresh.setRefreshing(true);
        // SwipeRefreshLayout has no public way to fire its listener, so the private mListener
        // field is read by reflection and called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // Two events: the earlier overspeed alarm plus the new geofenceEnter for the same vehicle.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
    }
}
