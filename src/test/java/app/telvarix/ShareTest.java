/*
 * Drives the live vehicle share end to end under Robolectric, against a StubServer and the app's
 * Firebase database. Each test starts a server in setUp. Most tests then go through share(), which
 * logs in, picks a vehicle and reaches the leader screen. Assertions read session fields,
 * notifications, started intents and database nodes under the room path built from the session's
 * generated code. valueAt and count read state that the app fills asynchronously, so most checks
 * sit inside TestSupport.waitFor. tearDown resets the process-wide singletons and Realm before
 * shutting the server, so no room, session or follower carries over to the next test.
 */
package app.telvarix;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.telvarix.activity.BoltFollowerMapActivity;
import app.telvarix.activity.BoltLeaderActivity;
import app.telvarix.activity.BoltLoginActivity;
import app.telvarix.activity.BoltMainActivity;
import app.telvarix.activity.BoltShareVehicleActivity;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;
import telvarix.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing a vehicle's live location: the leader screen, its chat and followers, and stopping the share. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * A new server for each test; tests push new positions into it with addPosition to make the
     * shared vehicle move.
     */
    private StubServer server;
    /**
     * Set only by share(). room() and several assertions read the generated code, traceable id and
     * vehicle name from it, so they must run after share().
     */
    private SessionManager session;
    /**
     * Kept so tests can click the tools tab again, or build share links from its string resources,
     * after share() returns.
     */
    private BoltMainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        // Destroys the activities started through TestSupport and clears EventBus, the Firebase
        // singletons and Realm, so the next test's login starts from an empty store.
        TestSupport.reset();
        server.shutdown();
    }

    /** Logs in, opens the tools tab, picks the vehicle, shares it and opens the leader screen; returns it. */
    private BoltLeaderActivity share(String vehicle) throws Exception {
        // The login screen only records the main screen's start; the recorded intent is then
        // launched by hand, because Robolectric starts nothing on its own.
        BoltLoginActivity login = TestSupport.launch(BoltLoginActivity.class, null);
        ((EditText) login.findViewById(R.id.edt_username)).setText("9876543210");
        ((EditText) login.findViewById(R.id.edt_loginPassword)).setText("demo1234");
        TestSupport.click(login, R.id.text_loginSubmit);
        main = TestSupport.launch(BoltMainActivity.class, TestSupport.waitForStart(login, BoltMainActivity.class));
        // Waits for the vehicle sync so the share screen has vehicles to offer; without it the
        // picker shows the no-vehicles toast, as in shareScreenNeedsAVehicle.
        TestSupport.waitFor(() -> RealmManager.getInstance().getDeviceCount() > 0);
        session = SessionManager.getInstance(main);

        TestSupport.click(main, R.id.img_boltToolsPage);
        TestSupport.click(main, R.id.layout_shareVehicle);
        BoltShareVehicleActivity shareScreen = TestSupport.launch(BoltShareVehicleActivity.class,
                TestSupport.waitForStart(main, BoltShareVehicleActivity.class));
        TextView selected = shareScreen.findViewById(R.id.text_searchedItemShareLoc);
        // The screen preselects this vehicle, so with vehicle null it is the one that gets shared.
        assertEquals("MH12 AB 1234", selected.getText().toString());
        if (vehicle != null) {
            TestSupport.click(shareScreen, R.id.text_searchedItemShareLoc);
            // The picker is a dialog, and its ListView is found by walking the dialog's view tree.
            // Every adapter item equal to the name is clicked, so a name not in the list leaves
            // the default selected and the next assertion fails.
            ListView list = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                if (vehicle.equals(list.getAdapter().getItem(i)))
                    list.performItemClick(null, i, i);
            assertEquals(vehicle, selected.getText().toString());
        }
        TestSupport.click(shareScreen, R.id.img_shareVehicleLocation);
        // Runs main-looper tasks posted with up to three seconds of delay, so the leader screen's
        // start is recorded before waitForStart looks for it.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent leader = TestSupport.waitForStart(shareScreen, BoltLeaderActivity.class);
        // On this route the leader screen is started with "check" true. The tools-tab route in
        // stoppingClearsRoomSessionAndLists carries false, and that screen starts no chooser.
        assertTrue(leader.getBooleanExtra("check", false));
        return TestSupport.launch(BoltLeaderActivity.class, leader);
    }

    /**
     * Depth-first search that returns the first ListView in child order, the view itself included,
     * or null when the tree holds none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Room path for the current share; it is only meaningful once share() has generated a code.
     */
    private String room() {
        return "shareRooms/" + session.getGeneratedCode();
    }

    /** What the in-memory database holds at the path, read as a listener would. */
    private static Object valueAt(String path) {
        // One-element array so the anonymous listener can pass its value back out.
        final Object[] value = new Object[1];
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference(path);
        reference.addValueEventListener(listener);
        // The listener fires on the main looper, so idling it delivers the current value before
        // removal. A path with no data leaves null, which tests use to assert that a node is gone.
        shadowOf(Looper.getMainLooper()).idle();
        // Removing the listener stops later writes from touching this array, and stops listeners
        // piling up across repeated polls in waitFor.
        reference.removeEventListener(listener);
        return value[0];
    }

    private static int count(android.app.Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        // Zero while no adapter is attached, so polling can begin before the list is filled.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void sharingOpensRoomUnderCodeAndPublishesPosition() throws Exception {
        // Sharing "MH14 CD 5678" makes device 2 the traceable one. That is why the notification
        // id, the leader's deviceId and the addPosition call below all use 2.
        BoltLeaderActivity leader = share("MH14 CD 5678");
        String code = session.getGeneratedCode();
        assertTrue(code.length() > 5);
        assertEquals("2", session.getTraceable());
        assertEquals("MH14 CD 5678", session.getSharedVehicleName());
        NotificationManager notifications = (NotificationManager) leader.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(2));

        // The first activity the leader screen starts is the share chooser. Its wrapped intent
        // carries text with the vehicle name and a link made of the share URL string followed by
        // the code.
        Intent chooser = shadowOf(leader).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("MH14 CD 5678") && text.contains(leader.getString(R.string.text_share_url) + code));

        // Location and leader nodes are written into the room when sharing starts; 19.06 is device
        // 2's latitude as the server first reports it.
        Map<?, ?> location = (Map<?, ?>) valueAt(room() + "/location");
        assertEquals(19.06, ((Number) location.get("latitude")).doubleValue(), 1e-6);
        assertEquals("truck", location.get("vehicleType"));
        assertEquals(2L, ((Map<?, ?>) valueAt(room() + "/leader")).get("deviceId"));

        // The vehicle moves: the room's location follows it and its path grows.
        server.addPosition(2, 19.05, 72.88, 20, true);
        // Polls until the listener-driven update lands. The path then holds two points: the
        // starting position and this new one.
        TestSupport.waitFor(() -> ((Number) ((Map<?, ?>) valueAt(room() + "/location")).get("latitude")).doubleValue() == 19.05);
        assertEquals(2, ((Map<?, ?>) valueAt(room() + "/path")).size());
    }

    @Test
    public void shareScreenNeedsAVehicle() throws Exception {
        // Launched without a login, so the store holds no vehicles.
        BoltShareVehicleActivity shareScreen = TestSupport.launch(BoltShareVehicleActivity.class, null);
        TestSupport.click(shareScreen, R.id.text_searchedItemShareLoc);
        TestSupport.waitForToast(shareScreen.getString(R.string.toast_please_add_some_vehicles_first));
        TestSupport.click(shareScreen, R.id.img_shareVehicleLocation);
        TestSupport.waitForToast(shareScreen.getString(R.string.toast_select_atleast_one_vehicle));
        // No code is generated and nothing exists under shareRooms, so both refusals happen before
        // any room is created.
        assertEquals("", SessionManager.getInstance(shareScreen).getGeneratedCode());
        assertNull(valueAt("shareRooms"));
    }

    @Test
    public void chatFromLeaderAndFollowerShowsInList() throws Exception {
        BoltLeaderActivity leader = share(null);
        EditText field = leader.findViewById(R.id.editText_chat);
        // The typing flag is kept per user, under the room's typing node, at the signed-in
        // Firebase uid.
        String typingPath = room() + "/typing/" + FirebaseAuth.getInstance().getCurrentUser().getUid();
        field.setText("On my way");
        // Setting the text alone raises the flag, before anything is sent.
        assertEquals(true, valueAt(typingPath));
        TestSupport.click(leader, R.id.img_sendChat);
        // The list fills from the database listener, so the count is polled rather than read once.
        TestSupport.waitFor(() -> count(leader, R.id.list_boltChat) == 1);
        // After a send the field is emptied and the typing flag falls back to false.
        assertEquals("", field.getText().toString());
        assertEquals(false, valueAt(typingPath));

        // A message written straight into the database under a follower's key must reach the
        // leader's list just as the leader's own does.
        followerSays("Waiting at the gate");
        TestSupport.waitFor(() -> count(leader, R.id.list_boltChat) == 2);
        RecyclerView list = leader.findViewById(R.id.list_boltChat);
        // Measuring and laying out make the RecyclerView bind its rows so getChildAt returns them.
        // Row 0 is the leader's message under the logged-in user's name, row 1 is the follower's.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals("Demo Fleet", ((TextView) list.getChildAt(0).findViewById(R.id.text_chatSender)).getText().toString());
        assertEquals("Waiting at the gate", ((TextView) list.getChildAt(1).findViewById(R.id.text_chatMessage)).getText().toString());
        assertEquals(2, ((Map<?, ?>) valueAt(room() + "/chats")).size());

        View typing = leader.findViewById(R.id.text_userTypingStatus);
        // Another user's typing flag shows the status view, and clearing it hides the view again.
        FirebaseDatabase.getInstance().getReference(room() + "/typing/f1").setValue(true);
        TestSupport.waitFor(() -> typing.getVisibility() == View.VISIBLE);
        FirebaseDatabase.getInstance().getReference(room() + "/typing/f1").setValue(false);
        TestSupport.waitFor(() -> typing.getVisibility() == View.GONE);
    }

    /** Follower f1 (Asha) writes a chat message into the room. */
    private void followerSays(String message) {
        // Written at a fixed key under chats, so calling this twice in one test overwrites the
        // first message instead of adding a second.
        Map<String, Object> chat = new HashMap<>();
        chat.put("senderId", "f1");
        chat.put("name", "Asha");
        chat.put("message", message);
        chat.put("timestamp", System.currentTimeMillis());
        FirebaseDatabase.getInstance().getReference(room() + "/chats/-f1").setValue(chat);
    }

    @Test
    public void aRecreatedLeaderScreenSharesNoLinkAgainAndShowsNewChat() throws Exception {
        // Reuses the intent from the share route, so the second screen starts as the first one
        // did.
        Intent intent = share(null).getIntent();
        // Built directly rather than through TestSupport.launch, so reset() does not track it; the
        // finally block destroys it.
        ActivityController<BoltLeaderActivity> controller = Robolectric.buildActivity(BoltLeaderActivity.class, intent).setup();
        try {
            while (shadowOf(controller.get()).getNextStartedActivity() != null) ;
            // e.g. the phone turned: no second chooser, and the chat page shown gets the messages
            controller.recreate();
            // The queue was drained just before recreate, so any intent here would have been
            // started by the recreated screen.
            assertNull(shadowOf(controller.get()).getNextStartedActivity());
            followerSays("Waiting at the gate");
            // Read through controller.get(), because recreate replaces the activity object the
            // controller holds.
            TestSupport.waitFor(() -> count(controller.get(), R.id.list_boltChat) == 1);
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void emptyChatMessageIsNotSent() throws Exception {
        BoltLeaderActivity leader = share(null);
        EditText field = leader.findViewById(R.id.editText_chat);
        // Both the empty text and the whitespace-only text are refused, so no chats node exists
        // and the list reports no rows.
        field.setText("");
        TestSupport.click(leader, R.id.img_sendChat);
        field.setText(" ");
        TestSupport.click(leader, R.id.img_sendChat);
        assertNull(valueAt(room() + "/chats"));
        assertEquals(0, count(leader, R.id.list_boltChat));
    }

    @Test
    public void followerJoiningAndLeavingShowsInList() throws Exception {
        BoltLeaderActivity leader = share(null);
        // Switches the leader screen to its followers page, whose list is list_userChat.
        TestSupport.click(leader, R.id.text_followers);
        // Someone opens the shared link in the app, then leaves the follower screen.
        ActivityController<BoltFollowerMapActivity> follower = Robolectric.buildActivity(BoltFollowerMapActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(main.getString(R.string.text_share_url) + session.getGeneratedCode()))).setup();
        // The follower runs in the same process under the same login, which is why its row shows
        // the leader's own user name.
        TestSupport.waitFor(() -> count(leader, R.id.list_userChat) == 1);
        RecyclerView list = leader.findViewById(R.id.list_userChat);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals("Demo Fleet", ((TextView) list.getChildAt(0).findViewById(R.id.text_followerName)).getText().toString());

        // Destroying the follower screen removes it from the room, and both the leader's list and
        // the followers kept in Realm drop to zero.
        follower.pause().stop().destroy();
        TestSupport.waitFor(() -> count(leader, R.id.list_userChat) == 0);
        assertEquals(0, RealmManager.getInstance().getFollowersList().size());

        // Discards the chooser queued when sharing began, so the next read returns the one started
        // by the add-follower button.
        shadowOf(leader).getNextStartedActivity();
        TestSupport.click(leader, R.id.btn_addFollower);
        Intent chooser = shadowOf(leader).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(leader.getString(R.string.text_share_url) + session.getGeneratedCode()));
    }

    @Test
    public void leaderScreenOpenedAgainListsTheStoredFollowersAtOnce() throws Exception {
        share(null);
        Map<String, Object> follower = new HashMap<>();
        follower.put("name", "Asha");
        // The follower is written directly into the room; the leader screen's listener copies it
        // into Realm, which the wait below observes.
        FirebaseDatabase.getInstance().getReference(room() + "/followers/f1").setValue(follower);
        TestSupport.waitFor(() -> RealmManager.getInstance().getFollowersList().size() == 1);

        // A new instance with no intent; it lists the follower from Realm right after launch,
        // without a further wait.
        BoltLeaderActivity again = TestSupport.launch(BoltLeaderActivity.class, null);
        assertEquals(1, count(again, R.id.list_userChat));
    }

    @Test
    public void stoppingClearsRoomSessionAndLists() throws Exception {
        BoltLeaderActivity leader = share(null);
        String room = room();
        Map<String, Object> follower = new HashMap<>();
        follower.put("name", "Asha");
        FirebaseDatabase.getInstance().getReference(room + "/followers/f1").setValue(follower);
        TestSupport.waitFor(() -> RealmManager.getInstance().getFollowersList().size() == 1);

        // While the share runs, the tools tab leads back to the leader screen, which shares no link again.
        TestSupport.click(main, R.id.layout_shareVehicle);
        // While a share runs, the share entry leads straight to the leader screen rather than to
        // the vehicle picker.
        Intent back = TestSupport.waitForStart(main, BoltLeaderActivity.class);
        assertEquals(false, back.getBooleanExtra("check", true));
        BoltLeaderActivity reopened = TestSupport.launch(BoltLeaderActivity.class, back);
        assertNull(shadowOf(reopened).getNextStartedActivity());

        // With the internet flag false, the confirmed stop leaves the room in the database.
        session.setInternetAvailable(false);
        TestSupport.click(leader, R.id.layout_closeShareActivity);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(valueAt(room));

        session.setInternetAvailable(true);
        // Once online, the same stop removes the room and clears the session, the follower and
        // chat stores and notification 2, then starts the main screen.
        TestSupport.click(leader, R.id.layout_closeShareActivity);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(valueAt(room));
        assertEquals("", session.getTraceable());
        assertEquals("", session.getGeneratedCode());
        assertEquals("", session.getSharedVehicleName());
        assertEquals(0, RealmManager.getInstance().getFollowersList().size());
        assertEquals(0, RealmManager.getChatMessages().size());
        NotificationManager notifications = (NotificationManager) leader.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(notifications).getNotification(2));
        TestSupport.waitForStart(leader, BoltMainActivity.class);
    }

    @Test
    public void followerScreenForCodeDrawsLeadersPositions() throws Exception {
        share(null);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(main.getString(R.string.text_share_url) + session.getGeneratedCode()));
        // The BROWSABLE category matches what a browser sends, so resolving the link shows the
        // manifest routes the share URL to the follower map.
        link.addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(BoltFollowerMapActivity.class.getName(),
                main.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        BoltFollowerMapActivity follower = TestSupport.launch(BoltFollowerMapActivity.class, link);
        // The map is nested: a SupportMapFragment inside the fragment that hosts the follower
        // view.
        SupportMapFragment map = (SupportMapFragment) follower.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_followerMap).getChildFragmentManager().findFragmentById(R.id.map_follower);
        // Visibility is checked as well as the count, so the wait ends only once the marker is
        // shown.
        TestSupport.waitFor(() -> map.getMap().getMarkers().size() == 1 && map.getMap().getMarkers().get(0).isVisible());
        Marker vehicle = map.getMap().getMarkers().get(0);
        assertEquals(18.542, vehicle.getPosition().latitude, 1e-6);
        // Only the snippet's ending, which carries the vehicle name, is checked.
        assertTrue(vehicle.getSnippet(), vehicle.getSnippet().endsWith("#MH12 AB 1234$0"));
        // Its info window opens the details dialog.
        map.getMap().performMarkerClick(vehicle);
        map.getMap().performInfoWindowClick(vehicle);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.text1) != null);

        // The leader's vehicle moves: the follower's marker follows and the path is drawn again.
        server.addPosition(1, 18.55, 73.88, 20, true);
        // The same marker object moves, since the marker count stays one while the polylines grow
        // to two.
        TestSupport.waitFor(() -> vehicle.getPosition().latitude == 18.55);
        assertEquals(1, map.getMap().getMarkers().size());
        assertEquals(2, map.getMap().getPolylines().size());
    }

    @Test
    public void followerMapsMyLocationButtonCentresOnTheLastFix() throws Exception {
        share(null);
        // Permission, an enabled GPS provider and a passive last fix are all set before launch, so
        // the screen has a location to offer when asked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.PASSIVE_PROVIDER);
        fix.setLatitude(18.60);
        fix.setLongitude(73.80);
        shadowOf(locations).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, fix);
        BoltFollowerMapActivity follower = TestSupport.launch(BoltFollowerMapActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(main.getString(R.string.text_share_url) + session.getGeneratedCode())));
        SupportMapFragment map = (SupportMapFragment) follower.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_followerMap).getChildFragmentManager().findFragmentById(R.id.map_follower);
        TestSupport.waitFor(() -> map.getMap().getMarkers().size() == 1 && map.getMap().getMarkers().get(0).isVisible());

        // True means the click was handled; the camera then centres on the 18.60 fix at zoom 16.
        assertTrue(map.getMap().performMyLocationButtonClick());
        assertEquals(18.60, map.getMap().getCameraPosition().target.latitude, 1e-6);
        assertEquals(16f, map.getMap().getCameraPosition().zoom, 0.01);
    }
}
