/*
 * Checks the geofence screens under Robolectric against a StubServer started fresh for each test.
 * loggedIn stores a completed login, with a server session cookie, and syncs the three seed
 * vehicles into Realm. Tests then open the geofence list, the drawing map or the show/hide screen.
 * They act through clicks, finger swipes, map taps and vehicle pickers, and check the server's
 * geofences, the activated-geofence list in SessionManager, and the circles and polygons on the
 * maps. rows waits until a RecyclerView has items and no progress dialog is showing, then lays it
 * out at a fixed size so its row views exist to be read. Main screens built by backToMain are kept
 * in mains so tearDown can stop them.
 */
package app.telvarix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.telvarix.activity.BoltAppSettingsActivity;
import app.telvarix.activity.BoltGeofenceActivity;
import app.telvarix.activity.BoltGeofenceMapActivity;
import app.telvarix.activity.BoltMainActivity;
import app.telvarix.activity.BoltShowHIdeGeofenceActivity;
import app.telvarix.activity.BoltStartScreenActivity;
import app.telvarix.fragments.BoltMapFragment;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;
import telvarix.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Geofences (opened from the tools menu and the app settings, see ToolsTest): the user's list and deleting
 * by a swipe, drawing a new one on the map, the geofences linked to each vehicle, and which of them the map
 * tab draws. The seed holds one geofence, "Pune Office", linked to MH12 AB 1234.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {

    private StubServer server;
    private SessionManager session;
    /**
     * Filled only by backToMain. tearDown pauses, stops and destroys each one, ignoring a
     * controller that is already past those states.
     */
    private final List<ActivityController<BoltMainActivity>> mains = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<BoltMainActivity> main : mains) {
            try {
                main.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already stopped
            }
        }
        TestSupport.reset();
        server.shutdown();
    }

    /** What a completed login stores for the demo fleet user, with its vehicles fetched as the main screen does. */
    private void loggedIn(String password) throws Exception {
        session.saveUsername("9876543210");
        session.setPassword(password);
        session.setUserId("1");
        // The server's session cookie for the user, with a Path attribute appended, so requests
        // can go in without a new login.
        session.setLoginCookie(server.sessionCookie("9876543210") + "; Path=/");
        session.setIsCompleteLogin(true);
        session.setInternetAvailable(true);
        TestSupport.syncDevices();
        // The seed fleet holds three vehicles. The same count of vehicle markers is what
        // backToMain waits for on the map.
        assertEquals(3, RealmManager.getInstance().getDeviceCount());
    }

    /** Waits for the list's rows and returns the texts of the given view in each, laid out as on screen. */
    private static List<String> rows(View root, int listId, int textId) throws Exception {
        RecyclerView list = root.findViewById(listId);
        // The adapter must exist and have items, and no progress dialog may be showing, before the
        // rows are read.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && !loading());
        // Without a measure and layout pass the RecyclerView creates no row views, and
        // getChildCount would return 0.
        layout(list);
        List<String> texts = new ArrayList<>();
        // Only laid-out children are read, so any rows beyond the 1500 px height would be missing.
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        return texts;
    }

    private static void layout(View view) {
        // Forces an exact 1080 by 1500 pixel size, whatever the view asks for.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1500);
    }

    private static boolean loading() {
        // Loading means the most recent dialog is a showing ProgressDialog. Any other dialog, or
        // none, counts as not loading.
        android.app.Dialog latest = ShadowDialog.getLatestDialog();
        return latest instanceof android.app.ProgressDialog && latest.isShowing();
    }

    /** Swipes the first row of the list to the right with the finger, as the user does. */
    private static void swipeFirstRowRight(RecyclerView list) {
        layout(list);
        View row = list.getChildAt(0);
        // The swipe runs along the vertical middle of the first row.
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Moves from x 60 to 960 in 50 px steps, advancing the looper 10 ms before each move so
        // the events are spaced in time. The finger then lifts at 1000, and a one-second idle lets
        // the swipe finish.
        for (int x = 60; x <= 1000; x += 50) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1000, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static AlertDialog confirmDialog() throws Exception {
        // Waits for the confirmation to be showing, not just created.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void listShowsTheUsersGeofencesAndASwipeConfirmedDeletesOne() throws Exception {
        loggedIn("demo1234");
        BoltGeofenceActivity geofences = TestSupport.launch(BoltGeofenceActivity.class, null);
        View page = geofences.findViewById(R.id.list_geofenceType).getRootView();
        assertEquals(Collections.singletonList("Pune Office"), rows(page, R.id.list_geofenceType, R.id.text_geofenceName));

        // "no" keeps it
        RecyclerView list = geofences.findViewById(R.id.list_geofenceType);
        swipeFirstRowRight(list);
        AlertDialog dialog = confirmDialog();
        // Declining leaves geofence 1 on the server and in the list.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.geofences().containsKey(1));
        assertEquals(Collections.singletonList("Pune Office"), rows(page, R.id.list_geofenceType, R.id.text_geofenceName));

        // "yes" deletes it on the server and from the list
        session.saveActivatedGeofenceIdList(new ArrayList<>(Collections.singletonList(1)));
        swipeFirstRowRight(list);
        confirmDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitForToast(geofences.getString(R.string.toast_item_removed));
        TestSupport.waitFor(() -> server.geofences().isEmpty());
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertTrue(session.getActivatedGeofenceIdList().isEmpty());
    }

    @Test
    public void aCircleDrawnOnTheMapAndSubmittedIsSavedAndListed() throws Exception {
        loggedIn("demo1234");
        BoltGeofenceActivity geofences = TestSupport.launch(BoltGeofenceActivity.class, null);
        rows(geofences.getWindow().getDecorView(), R.id.list_geofenceType, R.id.text_geofenceName);
        TestSupport.click(geofences, R.id.img_addGeofence);
        BoltGeofenceMapActivity draw = TestSupport.launch(BoltGeofenceMapActivity.class, TestSupport.waitForStart(geofences, BoltGeofenceMapActivity.class));
        GoogleMap map = ((SupportMapFragment) draw.getSupportFragmentManager().findFragmentById(R.id.map_geofence)).getMap();

        // a name and a shape are needed
        TestSupport.click(draw, R.id.img_submitGeo);
        TestSupport.waitForToast(draw.getString(R.string.toast_enter_geofence_name));
        ((EditText) draw.findViewById(R.id.edt_geofenceName)).setText("Depot");
        TestSupport.click(draw, R.id.img_submitGeo);
        TestSupport.waitForToast(draw.getString(R.string.toast_draw_geofence_on_map));

        // the shape menu: a polygon takes a point per tap
        draw.findViewById(R.id.fab_geofencePolygon).performClick();
        // In polygon mode each tap adds a point, and the three taps form one polygon. The radius
        // seek bar stays hidden.
        for (double[] point : new double[][]{{18.60, 73.90}, {18.61, 73.90}, {18.61, 73.91}})
            map.performMapClick(new LatLng(point[0], point[1]));
        assertEquals(1, map.getPolygons().size());
        assertEquals(View.GONE, draw.findViewById(R.id.seekBar_geofenceMap).getVisibility());

        // back to a circle: a tap sets the centre, the seek bar the radius
        draw.findViewById(R.id.fab_geofenceCircle).performClick();
        // Switching back to a circle clears the polygon. A single tap then places one circle.
        assertTrue(map.getPolygons().isEmpty());
        map.performMapClick(new LatLng(18.60, 73.90));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, map.getCircles().size());
        ((SeekBar) draw.findViewById(R.id.seekBar_geofenceMap)).setProgress(15);
        assertEquals(200, map.getCircles().get(0).getRadius(), 0.1);
        assertEquals("Radius: 200 m", ((TextView) draw.findViewById(R.id.text_geofenceRadius)).getText().toString());

        TestSupport.click(draw, R.id.img_submitGeo);
        TestSupport.waitForToast(draw.getString(R.string.toast_geofence_added));
        JsonObject saved = null;
        for (JsonObject g : server.geofences().values())
            if (g.get("name").getAsString().equals("Depot")) saved = g;
        // The server keeps the circle as its centre, to six decimals, followed by the radius in
        // metres, under user id 1.
        assertEquals("CIRCLE (18.600000 73.900000, 200)", saved.get("area").getAsString());
        assertEquals(1, saved.get("userId").getAsInt());

        // back on the list, read again from the server
        Intent list = TestSupport.waitForStart(draw, BoltGeofenceActivity.class);
        assertTrue(draw.isFinishing());
        // The list is read again from the server, so the new geofence follows the seeded one.
        geofences = TestSupport.launch(BoltGeofenceActivity.class, list);
        assertEquals(Arrays.asList("Pune Office", "Depot"),
                rows(geofences.getWindow().getDecorView(), R.id.list_geofenceType, R.id.text_geofenceName));
    }

    @Test
    public void aVehiclesTabShowsTheGeofencesLinkedToIt() throws Exception {
        loggedIn("demo1234");
        BoltGeofenceActivity geofences = TestSupport.launch(BoltGeofenceActivity.class, null);
        rows(geofences.getWindow().getDecorView(), R.id.list_geofenceType, R.id.text_geofenceName);
        TestSupport.click(geofences, R.id.text_vehicles);
        // Picking MH12 AB 1234 shows its geofence as linked and makes device 1 the selected
        // device.
        pickVehicle(geofences, R.id.text_searchedItemGeofence, "MH12 AB 1234");
        assertEquals(Collections.singletonList(geofences.getString(R.string.text_geofence_linked)),
                rows(geofences.getWindow().getDecorView(), R.id.list_geofenceList, R.id.text_availableGeofenceStatus));
        assertEquals(1, session.getSelectedDeviceId());

        // MH14 CD 5678 has no link, so the same geofence row reads as not linked.
        pickVehicle(geofences, R.id.text_searchedItemGeofence, "MH14 CD 5678");
        assertEquals(Collections.singletonList(geofences.getString(R.string.text_geofence_not_linked)),
                rows(geofences.getWindow().getDecorView(), R.id.list_geofenceList, R.id.text_availableGeofenceStatus));
    }

    @Test
    public void aRecreatedScreenFillsThePagesItShows() throws Exception {
        loggedIn("demo1234");
        // Built through a controller, so the activity can be recreated and destroyed within the
        // test.
        ActivityController<BoltGeofenceActivity> controller = Robolectric.buildActivity(BoltGeofenceActivity.class).setup();
        try {
            rows(controller.get().getWindow().getDecorView(), R.id.list_geofenceType, R.id.text_geofenceName);
            // e.g. the phone turned: the pager shows the pages it restored, and the new list reaches them
            controller.recreate();
            assertEquals(Collections.singletonList("Pune Office"),
                    rows(controller.get().getWindow().getDecorView(), R.id.list_geofenceType, R.id.text_geofenceName));
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aVehiclesAnswerAfterTheScreenIsGoneLeavesNoDialogAndNoCrash() throws Exception {
        loggedIn("demo1234");
        ActivityController<BoltGeofenceActivity> controller = Robolectric.buildActivity(BoltGeofenceActivity.class).setup();
        BoltGeofenceActivity geofences = controller.get();
        rows(geofences.getWindow().getDecorView(), R.id.list_geofenceType, R.id.text_geofenceName);
        TestSupport.click(geofences, R.id.text_vehicles);
        // The vehicles tab's own loading must finish first, or loading() below could see that
        // dialog instead.
        TestSupport.waitFor(() -> !loading());
        // The server answers only after the screen is gone, and by then refuses the vehicle.
        synchronized (server) {
            // While the monitor is held, the request for MH14 CD 5678 stays unanswered and its
            // progress dialog shows. Destroying the screen must dismiss that dialog.
            pickVehicle(geofences, R.id.text_searchedItemGeofence, "MH14 CD 5678");
            android.app.Dialog pending = ShadowDialog.getLatestDialog();
            assertTrue(loading());
            // Taking device 2 away from the user makes the delayed answer a refusal.
            server.user("9876543210").getAsJsonArray("deviceIds").remove(new com.google.gson.JsonPrimitive(2));
            controller.pause().stop().destroy();
            assertFalse(pending.isShowing());
        }
        // The refusal still shows its toast after the screen is gone.
        TestSupport.waitForToast(geofences.getString(R.string.toast_request_failed_try_again));
    }

    @Test
    public void rejectedCredentialsLogTheUserOut() throws Exception {
        loggedIn("demo1234");
        // The stored password no longer matches the server's, so opening the list logs the user
        // out: the start screen opens, the login is no longer complete and Realm is empty.
        session.setPassword("changed");
        BoltGeofenceActivity geofences = TestSupport.launch(BoltGeofenceActivity.class, null);
        TestSupport.waitForStart(geofences, BoltStartScreenActivity.class);
        assertFalse(session.isCompleteLogin());
        assertEquals(0, RealmManager.getInstance().getDeviceCount());
    }

    @Test
    public void geofencesSwitchedOnInSettingsAreDrawnOnTheMapAndOffAreNot() throws Exception {
        loggedIn("demo1234");
        BoltAppSettingsActivity settings = TestSupport.launch(BoltAppSettingsActivity.class, null);
        TestSupport.click(settings, R.id.layout_showHideGeofences);
        BoltShowHIdeGeofenceActivity showHide = TestSupport.launch(BoltShowHIdeGeofenceActivity.class,
                TestSupport.waitForStart(settings, BoltShowHIdeGeofenceActivity.class));
        View root = showHide.getWindow().getDecorView();
        assertEquals(Collections.singletonList("Pune Office"), rows(root, R.id.list_showHideGeofences, R.id.text_showHideGeofenceName));

        // a tap on the row switches it on; with every geofence on, the toggle says so
        RecyclerView list = showHide.findViewById(R.id.list_showHideGeofences);
        // A single geofence switched on means all of them are on, so the select-all toggle offers
        // to deselect.
        list.getChildAt(0).performClick();
        assertEquals(Collections.singletonList(1), session.getActivatedGeofenceIdList());
        assertTrue(session.isAllGeofencesSelected());
        assertEquals(showHide.getString(R.string.text_deselect_all), ((TextView) showHide.findViewById(R.id.text_selectAllGeofence)).getText().toString());

        // back to the main screen: the map tab draws it
        ActivityController<BoltMainActivity> main = backToMain(showHide);
        // The seed geofence is drawn as one circle of 300 m.
        assertEquals(1, map(main.get()).getCircles().size());
        assertEquals(300, map(main.get()).getCircles().get(0).getRadius(), 0.1);
        // Paused and stopped, so the next backToMain builds the main screen that is read. tearDown
        // still destroys this one.
        main.pause().stop();

        // all switched off: the map draws none
        showHide = TestSupport.launch(BoltShowHIdeGeofenceActivity.class, null);
        // The switch turns off every geofence, emptying the activated list.
        TestSupport.click(showHide, R.id.switch_selectDeselectAllGeofence);
        assertTrue(session.getActivatedGeofenceIdList().isEmpty());
        assertFalse(session.isAllGeofencesSelected());
        assertTrue(map(backToMain(showHide).get()).getCircles().isEmpty());
    }

    /** Back from the geofence choice to the settings, back from there to the main screen, then its map tab. */
    private ActivityController<BoltMainActivity> backToMain(BoltShowHIdeGeofenceActivity showHide) throws Exception {
        showHide.onBackPressed();
        BoltAppSettingsActivity settings = TestSupport.launch(BoltAppSettingsActivity.class,
                TestSupport.waitForStart(showHide, BoltAppSettingsActivity.class));
        settings.onBackPressed();
        ActivityController<BoltMainActivity> controller = Robolectric.buildActivity(BoltMainActivity.class,
                TestSupport.waitForStart(settings, BoltMainActivity.class));
        // Recorded so tearDown can stop this screen even if the test fails.
        mains.add(controller);
        BoltMainActivity main = controller.setup().get();
        TestSupport.click(main, R.id.img_mapPage);
        // Waits until the map exists and shows all three vehicle markers, so the geofence circles
        // are checked on a loaded map.
        TestSupport.waitFor(() -> map(main) != null && vehicleMarkers(map(main)) == 3);
        return controller;
    }

    private static GoogleMap map(BoltMainActivity main) {
        // Goes from the fragment tagged "map" to its child map fragment. The result is null while
        // either is missing.
        BoltMapFragment fragment = (BoltMapFragment) main.getSupportFragmentManager().findFragmentByTag("map");
        SupportMapFragment mapFragment = fragment == null ? null
                : (SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map1);
        return mapFragment == null ? null : mapFragment.getMap();
    }

    private static int vehicleMarkers(GoogleMap map) {
        // Counts only markers whose snippet contains "deviceId". Markers without a snippet, or
        // with any other snippet, are left out.
        int count = 0;
        for (com.google.android.gms.maps.model.Marker marker : map.getMarkers())
            if (marker.getSnippet() != null && marker.getSnippet().contains("deviceId"))
                count++;
        return count;
    }

    /** Taps the vehicle field and the vehicle's row in the search dialog. */
    private static void pickVehicle(BoltGeofenceActivity activity, int fieldId, String name) throws Exception {
        // Waits until the field exists and nothing is loading, so the click opens the picker.
        TestSupport.waitFor(() -> activity.findViewById(fieldId) != null && !loading());
        TestSupport.click(activity, fieldId);
        // The first ListView in the picker dialog's view tree.
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // Clicks every row whose item equals the name, passing no row view.
        for (int i = 0; i < list.getCount(); i++)
            if (name.equals(list.getItemAtPosition(i)))
                list.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
        // The field shows the chosen name once the selection has run.
        assertEquals(name, ((TextView) activity.findViewById(fieldId)).getText().toString());
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) return (T) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) return found;
            }
        return null;
    }
}
