/*
 * Robolectric tests that drive the vehicles screens against a stub server. Each test stores a
 * completed login in the session, launches activities through TestSupport, taps views, and then
 * checks three things: view text, values the app keeps in the session, and records the stub server
 * holds. The server and session fields are set in setUp and shared by every helper. A test that
 * needs other seed data stops the default server and starts its own, so tearDown always stops
 * whichever instance is current. The private helpers walk view trees or lay out lists so their
 * rows can be read.
 */
package app.telvarix;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.telvarix.activity.BoltActivateTrackerActivity;
import app.telvarix.activity.BoltMainActivity;
import app.telvarix.activity.BoltTrackerInfoActivity;
import app.telvarix.activity.BoltVehicleInfoActivity;
import app.telvarix.activity.BoltVehicleListActivity;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;
import telvarix.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The vehicles tab: counts and state filters, branch filter, adding a tracker, the subscriptions list and details. */
@RunWith(RobolectricTestRunner.class)
public class VehiclesTest {

    /**
     * Reassigned by branchChosenInTreeNarrowsList, so tearDown has to read this field rather than
     * keep the first instance.
     */
    private StubServer server;
    /**
     * Tests write login values into this manager and read back the app's device counts, state
     * filter and selection.
     */
    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server with the default seed unless it restarts one with its own
        // changes.
        server = TestSupport.startServer();
        session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        // Location granted, so the map asks for nothing while these screens are used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
        server.shutdown();
    }

    /** What a completed login stores, then the main screen as the login opens it (first time: users and devices load). */
    private BoltMainActivity loginToMain(String userName, String password) throws Exception {
        // The session is filled before the launch, so the main screen finds the user id and cookie
        // already stored when it starts.
        loggedIn(userName, password);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BoltMainActivity.class);
        intent.putExtra("FIRST_TIME", true);
        BoltMainActivity main = TestSupport.launch(BoltMainActivity.class, intent);
        // Returns only once at least one device has synced, so callers can read counts and rows
        // straight away.
        TestSupport.waitFor(() -> session.getDeviceCount() > 0);
        return main;
    }

    private void loggedIn(String userName, String password) {
        session.saveUsername(userName);
        session.setPassword(password);
        // The user id comes from the stub server's own record for this user name, so later
        // requests match that server user.
        session.setUserId(server.user(userName).get("id").getAsString());
        // The server's session value gets a Path attribute in cookie-header form before it is
        // stored.
        session.setLoginCookie(server.sessionCookie(userName) + "; Path=/");
        session.setIsCompleteLogin(true);
    }

    private static boolean shown(BoltMainActivity main, String tag) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment that has been added but is hidden counts as not shown, just like one that is
        // absent.
        return fragment != null && fragment.isVisible();
    }

    private static String text(android.app.Activity activity, int id) {
        // A view that is missing or is not a TextView makes this throw rather than return an empty
        // string.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Names shown in the vehicle rows of a list (the footer row has none). */
    private static List<String> rows(android.app.Activity activity, int listId, int nameId) {
        RecyclerView list = activity.findViewById(listId);
        // A RecyclerView under Robolectric has no child views until it is measured and laid out. A
        // 1080-wide, up-to-5000-tall pass binds only the rows that fit in that height. Callers
        // also use this helper just for that side effect, before calling getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 5000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(nameId);
            // Rows without the name view are skipped, so the footer does not add to the count.
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    private static void assertNotStarted(android.app.Activity from, Class<?> cls) {
        Intent next = shadowOf(from).peekNextStartedActivity();
        // Passes when nothing was started, when the next intent has no component, or when it
        // targets another class. The peek leaves the intent queued.
        assertTrue(next == null || next.getComponent() == null || !next.getComponent().getClassName().equals(cls.getName()));
    }

    private static <T extends View> T first(View root, Class<T> type) {
        // Depth-first and pre-order: the root is checked before its children, and the first match
        // wins. Returns null when nothing matches.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void tabListsSyncedVehiclesWithCountsAndStateFilterSwitchesToMap() throws Exception {
        BoltMainActivity main = loginToMain("9876543210", "demo1234");
        TestSupport.click(main, R.id.img_addOrViewVehiclePage);
        assertTrue(shown(main, "add_vehicle"));

        // Device 2 moves with ignition on; 1 and 3 stand with ignition off; none is a day silent.
        assertEquals("3", text(main, R.id.text_allVehicleCount));
        assertEquals("1", text(main, R.id.text_numActiveVehicle));
        assertEquals("2", text(main, R.id.text_numInactiveVehicle));
        assertEquals("0", text(main, R.id.text_numOfflineVehicle));
        // Three rows, one per counted vehicle; the footer row is not counted.
        assertEquals(3, rows(main, R.id.list_vehicles, R.id.text_vehicleItemName).size());

        ((EditText) main.findViewById(R.id.edt_searchVehicle)).setText("cd 56");
        assertEquals(java.util.Collections.singletonList("MH14 CD 5678"), rows(main, R.id.list_vehicles, R.id.text_vehicleItemName));
        ((EditText) main.findViewById(R.id.edt_searchVehicle)).setText("");

        // A long press starts multiple selection; taps then add vehicles to it.
        RecyclerView vehicles = main.findViewById(R.id.list_vehicles);
        // Laid out again after the search was cleared, so child 0 is a bound vehicle row.
        rows(main, R.id.list_vehicles, R.id.text_vehicleItemName);
        vehicles.getChildAt(0).performLongClick();
        assertEquals("1 selected", text(main, R.id.text_labelSelectedVehicles));
        // Laid out again after the long press so the second row exists to be tapped.
        rows(main, R.id.list_vehicles, R.id.text_vehicleItemName);
        vehicles.getChildAt(1).performClick();
        assertEquals("2 selected", text(main, R.id.text_labelSelectedVehicles));
        assertEquals(2, session.getSelectedDeviceIdList().size());

        // The inactive filter does three things checked below: it stores state 3, clears the
        // multiple selection and switches to the map.
        TestSupport.click(main, R.id.layout_inactiveVehicle);
        assertEquals(3, session.getVehicleStateSelected());
        assertTrue(session.getSelectedDeviceIdList().isEmpty());
        assertTrue(shown(main, "map"));

        TestSupport.click(main, R.id.img_addOrViewVehiclePage);
        // Back on the list the inactive filter still applies: two rows, matching the inactive
        // count of 2.
        assertEquals(2, rows(main, R.id.list_vehicles, R.id.text_vehicleItemName).size());
        TestSupport.click(main, R.id.layout_viewAllVehicles);
        // View all puts the stored state back to 1.
        assertEquals(1, session.getVehicleStateSelected());
    }

    @Test
    public void branchChosenInTreeNarrowsList() throws Exception {
        // A second branch under the demo fleet, holding its truck.
        server.shutdown();
        // The seeded second user is deep-copied so edits to the copy leave the original untouched.
        // The copy becomes user 3, and its first device id is set to 2. The first user then drops
        // the entry at index 1 of its device ids.
        server = TestSupport.startServer(seed -> {
            com.google.gson.JsonArray users = seed.getAsJsonArray("users");
            com.google.gson.JsonObject south = users.get(1).getAsJsonObject().deepCopy();
            south.addProperty("id", 3);
            south.addProperty("userName", "9000000003");
            south.addProperty("name", "Branch South");
            south.getAsJsonArray("deviceIds").set(0, new com.google.gson.JsonPrimitive(2));
            users.add(south);
            users.get(0).getAsJsonObject().getAsJsonArray("deviceIds").remove(1);
        });
        BoltMainActivity main = loginToMain("9876543210", "demo1234");
        // Waits until the session holds two ids, matching the two branches the tree opens below.
        TestSupport.waitFor(() -> session.getIdsAgainstSuperUsers().size() == 2);
        TestSupport.click(main, R.id.img_addOrViewVehiclePage);

        // The tree's root is the logged-in user; a tap on it opens both branches.
        TestSupport.click(main, R.id.text_userListMain);
        View users = main.findViewById(R.id.viewpager_userMain);
        assertEquals(View.VISIBLE, users.getVisibility());
        View root = named(users, "9876543210");
        while (!root.hasOnClickListeners()) root = (View) root.getParent();
        root.performClick();
        assertNotNull(named(users, "9123456780"));
        // The branch's checkbox is searched for inside the label's parent, which is the same row.
        first((View) named(users, "9000000003").getParent(), CheckBox.class).performClick();
        TestSupport.waitFor(() -> true);

        assertEquals("9000000003", text(main, R.id.text_userListMain));
        // Only the truck left in branch 9000000003 remains, and the total count drops to 1.
        assertEquals(java.util.Collections.singletonList("MH14 CD 5678"), rows(main, R.id.list_vehicles, R.id.text_vehicleItemName));
        assertEquals("1", text(main, R.id.text_allVehicleCount));
    }

    /** The text view showing the given text. */
    private static TextView named(View root, String text) {
        // Matches the whole text exactly, depth-first, and returns the first match or null.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = named(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void addTrackerSavesOnServerAndNextSyncListsIt() throws Exception {
        BoltMainActivity main = loginToMain("9876543210", "demo1234");
        TestSupport.click(main, R.id.img_addOrViewVehiclePage);
        TestSupport.click(main, R.id.img_addVehicle);
        BoltTrackerInfoActivity info = TestSupport.follow(main, BoltTrackerInfoActivity.class);

        // With every field empty, Next shows the required-fields toast and the activation screen
        // does not open.
        TestSupport.click(info, R.id.text_trackerInfoNext);
        TestSupport.waitForToast(info.getString(R.string.toast_enter_all_required_fields));
        assertNotStarted(info, BoltActivateTrackerActivity.class);

        ((EditText) info.findViewById(R.id.edt_trackerName)).setText("KA05 GH 3456");
        ((EditText) info.findViewById(R.id.edt_trackerImei)).setText("358899051234999");
        ((EditText) info.findViewById(R.id.edt_trackerPhone)).setText("9800000009");
        ((EditText) info.findViewById(R.id.edt_fitterName)).setText("Ravi");
        TestSupport.click(info, R.id.text_trackerInfoNext);
        BoltActivateTrackerActivity activate = TestSupport.follow(info, BoltActivateTrackerActivity.class);

        ((ToggleButton) activate.findViewById(R.id.checkbox1)).setChecked(true);
        ((ToggleButton) activate.findViewById(R.id.checkbox2)).setChecked(true);
        // Two of the three toggles are not enough: the check-all toast appears and the main screen
        // is not started.
        TestSupport.click(activate, R.id.text_activateTracker);
        TestSupport.waitForToast(activate.getString(R.string.toast_check_all_fields));
        assertNotStarted(activate, BoltMainActivity.class);

        ((ToggleButton) activate.findViewById(R.id.checkbox3)).setChecked(true);
        TestSupport.click(activate, R.id.text_activateTracker);
        // Once all three toggles are set, activation starts the main screen. The returned intent
        // is reused below to open it.
        Intent next = TestSupport.waitForStart(activate, BoltMainActivity.class);
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast(activate.getString(R.string.toast_tracker_successfully_added)));
        assertEquals("add_vehicle", next.getStringExtra("fragmentFlag"));
        com.google.gson.JsonArray owned = server.user("9876543210").getAsJsonArray("deviceIds");
        // The new device is taken as the last id in the owner's device list on the server.
        com.google.gson.JsonObject added = server.device(owned.get(owned.size() - 1).getAsInt());
        assertEquals("358899051234999", added.get("uniqueId").getAsString());
        assertEquals("KA05 GH 3456", added.get("name").getAsString());
        assertEquals("Ravi", added.get("fitterName").getAsString());

        BoltMainActivity again = TestSupport.launch(BoltMainActivity.class, next);
        // Four devices after the sync: the three seeded ones plus the one just added.
        TestSupport.waitFor(() -> session.getDeviceCount() == 4);
        assertTrue(shown(again, "add_vehicle"));
        // Polled, because rows appear only once the adapter has the synced device.
        TestSupport.waitFor(() -> rows(again, R.id.list_vehicles, R.id.text_vehicleItemName).contains("KA05 GH 3456"));
        assertEquals("4", text(again, R.id.text_allVehicleCount));
    }

    @Test
    public void trackerRefusedByServerShowsFailureDialog() throws Exception {
        // Only the login is stored; the activation screen is opened directly with the tracker
        // details as extras, without the info screen before it.
        loggedIn("9876543210", "demo1234");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BoltActivateTrackerActivity.class);
        intent.putExtra("name", "Copy");
        intent.putExtra("imei", "358899051234561");
        intent.putExtra("phone", "9800000010");
        intent.putExtra("category", "car");
        intent.putExtra("fitterName", "Ravi");
        BoltActivateTrackerActivity activate = TestSupport.launch(BoltActivateTrackerActivity.class, intent);
        for (int toggle : new int[]{R.id.checkbox1, R.id.checkbox2, R.id.checkbox3})
            ((ToggleButton) activate.findViewById(toggle)).setChecked(true);

        // The IMEI is already registered: the server answers 409.
        TestSupport.click(activate, R.id.text_activateTracker);
        TestSupport.waitForToast(activate.getString(R.string.toast_request_failed_try_again));
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activate.getString(R.string.alert_activation_failed_call_customer), shadowOf(dialog).getMessage().toString());
        // The activate button stays unclickable while the failure dialog is up. Pressing the
        // positive button makes it clickable again.
        assertFalse(activate.findViewById(R.id.text_activateTracker).isClickable());
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> activate.findViewById(R.id.text_activateTracker).isClickable());
        assertNotStarted(activate, BoltMainActivity.class);
        // The owner still has its two seeded device ids, so nothing was added.
        assertEquals(2, server.user("9876543210").getAsJsonArray("deviceIds").size());
    }

    @Test
    public void subscriptionsListShowsEachExpiryAndOpensDetails() throws Exception {
        BoltMainActivity main = loginToMain("9876543210", "demo1234");
        TestSupport.click(main, R.id.img_boltToolsPage);
        RecyclerView menu = main.findViewById(R.id.recycler_toolsMenu);
        // Lays out the tools menu so its first entry, the vehicle list, can be tapped.
        rows(main, R.id.recycler_toolsMenu, android.R.id.text1);
        menu.getChildAt(0).performClick();
        BoltVehicleListActivity list = TestSupport.follow(main, BoltVehicleListActivity.class);

        List<String> names = rows(list, R.id.list_vehicleExpiryList, R.id.text_subscribeVehicleName);
        assertEquals(3, names.size());
        List<String> expiries = rows(list, R.id.list_vehicleExpiryList, R.id.text_subscribeExpiry);
        for (String expiry : expiries)
            assertTrue(expiry, expiry.startsWith("Subscription expires on "));

        ((EditText) list.findViewById(R.id.edt_searchVehicleList)).setText("ef 90");
        assertEquals(java.util.Collections.singletonList("MH01 EF 9012"), rows(list, R.id.list_vehicleExpiryList, R.id.text_subscribeVehicleName));

        RecyclerView recycler = list.findViewById(R.id.list_vehicleExpiryList);
        recycler.getChildAt(0).performClick();
        BoltVehicleInfoActivity details = TestSupport.follow(list, BoltVehicleInfoActivity.class);
        assertEquals("MH01 EF 9012", text(details, R.id.text_vehicleNameSubscriptionHeader));
        // Only the first ten characters of the server's expirationTime are shown on the details
        // screen.
        assertEquals(server.device(3).get("expirationTime").getAsString().substring(0, 10),
                text(details, R.id.text_subscriptionExpiryDate));
        assertFalse(details.isFinishing());
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH);
        day.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        // Expects the date 30 days before now in UTC. The long literal keeps 30 × 86400000 =
        // 2,592,000,000 ms from overflowing an int, whose maximum is 2,147,483,647.
        assertEquals(day.format(System.currentTimeMillis() - 30 * 86400000L), text(details, R.id.text_dateAdded));

        TestSupport.click(details, R.id.text_vehicleNumber);
        // The vehicle-number editor is a support AlertDialog. Its first EditText is the input
        // field.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        first(dialog.getWindow().getDecorView(), EditText.class).setText("MH01EF9012");
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitForToast(details.getString(R.string.toast_vehicle_details_updated));
        // The edit is saved on device 3 under attributes.vehicleNumber, and the screen shows the
        // new value too.
        assertEquals("MH01EF9012", server.device(3).getAsJsonObject("attributes").get("vehicleNumber").getAsString());
        assertEquals("MH01EF9012", text(details, R.id.text_vehicleNumber));
    }
}
