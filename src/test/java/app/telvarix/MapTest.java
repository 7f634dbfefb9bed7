/*
 * Robolectric tests drive the map tab of the main screen against a local stub server that is
 * started before each test and shut down after it. Most tests store the session a finished login
 * would leave through SessionManager. They then launch BoltMainActivity and wait until the map
 * exists, the expected vehicle markers are drawn and exactly one socket is open. After that they
 * push positions or tap buttons and poll the map, bottom sheet, dialogs and toasts. Static helpers
 * find the map fragment, the GoogleMap, vehicle markers by title and floating buttons by title,
 * and waitMoving advances the main looper clock while polling so marker slides and playback timers
 * run. The two fuel tests read back what BoltFuelActivity saved through RealmManager.
 */
package app.telvarix;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.JsonObject;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.telvarix.activity.BoltFuelActivity;
import app.telvarix.activity.BoltMainActivity;
import app.telvarix.boltPojos.BoltFuelPojo;
import app.telvarix.fragments.BoltMapFragment;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;
import telvarix.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map tab: vehicles live on the map, the vehicle sheet, paths, trail, playback and the fuel log. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /**
     * One test replaces this with a server built from edited seed data, so tearDown shuts down
     * whichever instance is current.
     */
    private StubServer server;
    private SessionManager session;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server instance, started before the session or any activity is
        // touched.
        server = TestSupport.startServer();
        context = RuntimeEnvironment.getApplication();
        // The session singleton is written before any activity launches, so the main screen reads
        // these values when it starts.
        session = SessionManager.getInstance(context);
    }

    @After
    public void tearDown() throws Exception {
        // TestSupport state is reset first, then the current server is shut down.
        TestSupport.reset();
        server.shutdown();
    }

    /** What a completed login stores, then the main screen as the login opens it; waits for the map to draw. */
    private BoltMainActivity loginToMain(String userName, String password, int vehicles) throws Exception {
        session.saveUsername(userName);
        session.setPassword(password);
        // The user id is taken from the server's own record for this user name, so it matches what
        // the server sends back.
        session.setUserId(server.user(userName).get("id").getAsString());
        // The cookie gets "; Path=/" appended, in the form of a Set-Cookie value.
        session.setLoginCookie(server.sessionCookie(userName) + "; Path=/");
        // The complete-login flag is set only after the name, password, id and cookie are in
        // place.
        session.setIsCompleteLogin(true);
        Intent intent = new Intent(context, BoltMainActivity.class);
        intent.putExtra("FIRST_TIME", true);
        BoltMainActivity main = TestSupport.launch(BoltMainActivity.class, intent);
        // Order matters here: the null check on the map comes first, and && short-circuits, so
        // vehicleMarkers never calls getMarkers on a null map. A negative count skips the marker
        // check. Requiring exactly one open socket means later pushes reach the app. For example,
        // loginToMain(..., 3) returns only after three markers with "deviceId" snippets exist.
        TestSupport.waitFor(() -> map(main) != null && (vehicles < 0 || vehicleMarkers(main).size() == vehicles) && server.openSockets() == 1);
        return main;
    }

    private static BoltMapFragment fragment(BoltMainActivity main) {
        // The cast expects the fragment registered under the tag "map" to be a BoltMapFragment.
        return (BoltMapFragment) main.getSupportFragmentManager().findFragmentByTag("map");
    }

    private static GoogleMap map(BoltMainActivity main) {
        SupportMapFragment mapFragment = (SupportMapFragment) fragment(main).getChildFragmentManager().findFragmentById(R.id.map1);
        // This is null until the child SupportMapFragment is attached, and loginToMain's wait
        // polls on that.
        return mapFragment == null ? null : mapFragment.getMap();
    }

    private static List<Marker> vehicleMarkers(BoltMainActivity main) {
        List<Marker> markers = new ArrayList<>();
        // Only markers whose snippet contains "deviceId" count as vehicles. A marker with a null
        // snippet or any other snippet is left out.
        for (Marker marker : map(main).getMarkers())
            if (marker.getSnippet() != null && marker.getSnippet().contains("deviceId"))
                markers.add(marker);
        return markers;
    }

    private static Marker marker(BoltMainActivity main, String name) {
        // Returns the first vehicle marker with that exact title, or null when none has it.
        for (Marker marker : vehicleMarkers(main))
            if (name.equals(marker.getTitle()))
                return marker;
        return null;
    }

    /** Opens a floating menu and taps its button with the given title. */
    private static void fab(BoltMainActivity main, int menuId, int titleId) {
        FloatingActionsMenu menu = main.findViewById(menuId);
        // The menu must already be visible. Tests pass either the multiple-vehicle or the
        // single-vehicle menu, so this checks the screen shows the expected one.
        assertEquals(View.VISIBLE, menu.getVisibility());
        // The menu is expanded before the loop, and each button's visibility is asserted only once
        // it is found.
        menu.expand();
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            // Buttons are matched by their title string from resources, not by view id.
            if (child instanceof FloatingActionButton && main.getString(titleId).equals(((FloatingActionButton) child).getTitle())) {
                assertEquals(View.VISIBLE, child.getVisibility());
                child.performClick();
                // Idling runs the work the click posted, so the caller's next assertion sees its
                // effect.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Reached when no child button carries that title.
        throw new AssertionError("no button " + main.getString(titleId));
    }

    /** The vehicles tab: a tap on the vehicle's row shows it alone on the map. */
    private void showAlone(BoltMainActivity main, String name) throws Exception {
        TestSupport.click(main, R.id.img_addOrViewVehiclePage);
        RecyclerView list = main.findViewById(R.id.list_vehicles);
        // An explicit measure and layout inside a 1080 by 1920 box makes the RecyclerView create
        // its rows before they are searched. A row outside that box would not be found.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.text_vehicleItemName);
            if (label != null && name.equals(label.getText().toString())) {
                list.getChildAt(i).performClick();
                // The row tap switches back to the map fragment. The wait needs both the fragment
                // to be visible and exactly one vehicle marker.
                TestSupport.waitFor(() -> fragment(main).isVisible() && vehicleMarkers(main).size() == 1);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static String text(BoltMainActivity main, int id) {
        // Assumes the view with that id is a TextView.
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Runs the main looper with the clock moving, so animations and timers run. */
    private static void waitMoving(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Each poll first advances the main looper by 100 ms of clock, then checks the condition.
        // A one-second marker slide would therefore take about ten polls.
        TestSupport.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }

    private static int centre(Marker marker) {
        // The icon's state colour is read from its centre pixel as an ARGB int. For a 48 by 48
        // icon that is pixel (24, 24).
        Bitmap icon = marker.getIcon().getBitmap();
        return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
    }

    private static boolean near(LatLng a, double lat, double lon) {
        // Both coordinates must lie within 1e-6 degrees, roughly 0.1 m of latitude, so a marker
        // still mid-slide does not count as arrived.
        return Math.abs(a.latitude - lat) < 1e-6 && Math.abs(a.longitude - lon) < 1e-6;
    }

    @Test
    public void vehiclesShowWhereServerSaysAndFollowLivePositions() throws Exception {
        // This account sees three vehicles, and each marker must sit at the position the server
        // holds for it.
        BoltMainActivity main = loginToMain("9876543210", "demo1234", 3);
        assertTrue(near(marker(main, "MH12 AB 1234").getPosition(), 18.5420, 73.8750));
        assertTrue(near(marker(main, "MH14 CD 5678").getPosition(), 19.0600, 72.8790));
        assertTrue(near(marker(main, "MH01 EF 9012").getPosition(), 18.9750, 72.8258));
        // With several vehicles shown, the multiple-vehicle menu is the visible one.
        assertEquals(View.VISIBLE, main.findViewById(R.id.multiple_actionsMainMapMultipleVehicle).getVisibility());
        // The state shows in the icon's colour: device 2 drives (on, green), 1 and 3 stand with ignition off (red).
        assertEquals(0xFF0FAF84, centre(marker(main, "MH14 CD 5678")));
        assertEquals(0xFFF93537, centre(marker(main, "MH12 AB 1234")));
        assertEquals(0xFFF93537, centre(marker(main, "MH01 EF 9012")));

        // A tracker reports: the socket pushes it and the marker slides there.
        server.addPosition(2, 19.0500, 72.8800, 20, true);
        // The Marker is fetched once, before the wait. The test therefore passes only if this same
        // object moves, not if a new marker replaces it.
        Marker moved = marker(main, "MH14 CD 5678");
        waitMoving(() -> near(moved.getPosition(), 19.0500, 72.8800));
        // The push was for device 2 only, so another vehicle's marker must stay where it was.
        assertTrue(near(marker(main, "MH12 AB 1234").getPosition(), 18.5420, 73.8750));
    }

    @Test
    public void clusteredMapShowsVehiclesAsItemsThatOpenTheSheetAndFollowPositions() throws Exception {
        // Clustering is switched on in the session before the activity launches.
        session.setShowMarkerCluster(true);
        BoltMainActivity main = loginToMain("9876543210", "demo1234", 3);
        assertTrue(near(marker(main, "MH14 CD 5678").getPosition(), 19.0600, 72.8790));

        map(main).performMarkerClick(marker(main, "MH14 CD 5678"));
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(main.findViewById(R.id.bottom_sheet));
        // The wait needs both the expanded sheet and a filled average-speed text, not just the
        // state change.
        waitMoving(() -> sheet.getState() == BottomSheetBehavior.STATE_EXPANDED && !text(main, R.id.bottom_sheet_avg_speed).isEmpty());
        assertEquals("35", text(main, R.id.txt_speed_value));

        server.addPosition(2, 19.0500, 72.8800, 20, true);
        // Unlike the first test, the marker is looked up again on every poll.
        waitMoving(() -> near(marker(main, "MH14 CD 5678").getPosition(), 19.0500, 72.8800));
    }

    @Test
    public void oneVehicleShowsItsGeofencesAndNamesATappedOne() throws Exception {
        server.shutdown();
        // The seed JSON is edited before the server starts. The first geofence is deep-copied
        // twice, so the copies keep its other fields while edits leave the original untouched.
        server = TestSupport.startServer(seed -> {
            JsonObject depot = seed.getAsJsonArray("geofences").get(0).getAsJsonObject().deepCopy();
            depot.addProperty("id", 2);
            depot.addProperty("name", "Depot");
            // WKT polygon, closed by repeating its first point. The road below is a two-point
            // LINESTRING.
            depot.addProperty("area", "POLYGON((18.53 73.86, 18.54 73.86, 18.54 73.87, 18.53 73.86))");
            JsonObject road = depot.deepCopy();
            road.addProperty("id", 3);
            road.addProperty("name", "Ring Road");
            road.addProperty("area", "LINESTRING (18.52 73.86, 18.54 73.88)");
            seed.getAsJsonArray("geofences").add(depot);
            seed.getAsJsonArray("geofences").add(road);
        });
        BoltMainActivity main = loginToMain("9876543210", "demo1234", 3);
        // With all vehicles shown, no geofence circle is drawn.
        assertTrue(map(main).getCircles().isEmpty());

        showAlone(main, "MH12 AB 1234");
        assertEquals(View.VISIBLE, main.findViewById(R.id.multiple_actionsMainMapSingleVehicle).getVisibility());
        // Shown alone, the vehicle gets its geofences: the seeded one is a circle of 300 m radius,
        // checked within 0.1 m, around 18.5204, 73.8567.
        TestSupport.waitFor(() -> map(main).getCircles().size() == 1);
        assertEquals(300, map(main).getCircles().get(0).getRadius(), 0.1);
        assertTrue(near(map(main).getCircles().get(0).getCenter(), 18.5204, 73.8567));
        // The camera moves onto the vehicle's position, the same point its marker had at login.
        waitMoving(() -> near(map(main).getCameraPosition().target, 18.5420, 73.8750));

        // Tapping each geofence shape toasts the resource prefix followed by that geofence's name.
        map(main).performCircleClick(map(main).getCircles().get(0));
        TestSupport.waitForToast(main.getString(R.string.toast_geofence_name_) + " Pune Office");
        map(main).performPolygonClick(map(main).getPolygons().get(0));
        TestSupport.waitForToast(main.getString(R.string.toast_geofence_name_) + " Depot");
        // The most recently added polyline is tapped, and it must be the Ring Road line for the
        // toast to match.
        map(main).performPolylineClick(map(main).getPolylines().get(map(main).getPolylines().size() - 1));
        TestSupport.waitForToast(main.getString(R.string.toast_geofence_name_) + " Ring Road");
    }

    @Test
    public void trafficAndSatelliteButtonsChangeTheMap() throws Exception {
        BoltMainActivity main = loginToMain("9876543210", "demo1234", 3);
        GoogleMap map = map(main);
        // Traffic starts off. The same button toggles it, so the tap at the end turns it off
        // again.
        assertFalse(map.isTrafficEnabled());
        fab(main, R.id.multiple_actionsMainMapMultipleVehicle, R.string.text_traffic);
        assertTrue(map.isTrafficEnabled());
        // The satellite button sets MAP_TYPE_HYBRID, not MAP_TYPE_SATELLITE.
        fab(main, R.id.multiple_actionsMainMapMultipleVehicle, R.string.text_satellite_map);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        fab(main, R.id.multiple_actionsMainMapMultipleVehicle, R.string.text_normal_map);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        fab(main, R.id.multiple_actionsMainMapMultipleVehicle, R.string.text_traffic);
        assertFalse(map.isTrafficEnabled());
    }

    @Test
    public void droppedSocketShowsDisconnectedAndTapReconnects() throws Exception {
        BoltMainActivity main = loginToMain("9876543210", "demo1234", 3);
        View disconnected = main.findViewById(R.id.text_socketDisconnection);
        // The disconnection banner stays hidden while the socket is connected.
        assertEquals(View.GONE, disconnected.getVisibility());

        server.closeSockets();
        TestSupport.waitFor(() -> disconnected.getVisibility() == View.VISIBLE);

        // Tapping the banner reconnects. Once exactly one socket is open again, the banner must be
        // gone.
        disconnected.performClick();
        TestSupport.waitFor(() -> server.openSockets() == 1);
        assertEquals(View.GONE, disconnected.getVisibility());
        // A push after reconnecting shows the new socket delivers positions to the map.
        server.addPosition(1, 18.5430, 73.8760, 10, true);
        waitMoving(() -> near(marker(main, "MH12 AB 1234").getPosition(), 18.5430, 73.8760));
    }

    @Test
    public void myLocationButtonCentresOnTheLastFix() throws Exception {
        // The fine-location permission and an enabled GPS provider are set before launch, with no
        // last known fix yet.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BoltMainActivity main = loginToMain("9876543210", "demo1234", 3);

        // true means the click was consumed rather than left to the map's default handling. With
        // no fix stored, the app only toasts.
        assertTrue(map(main).performMyLocationButtonClick());
        TestSupport.waitForToast("Location not available.");

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(18.60);
        fix.setLongitude(73.80);
        // Once a last fix exists, the next click centres the camera on it at zoom 16.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        map(main).performMyLocationButtonClick();
        waitMoving(() -> near(map(main).getCameraPosition().target, 18.60, 73.80));
        assertEquals(16f, map(main).getCameraPosition().zoom, 0.01);
    }

    @Test
    public void tappingAVehicleFillsTheSheetFromServerFigures() throws Exception {
        BoltMainActivity main = loginToMain("9876543210", "demo1234", 3);
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(main.findViewById(R.id.bottom_sheet));
        // The sheet stays hidden until a vehicle is tapped.
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.getState());

        // Device 3 stood (0 knots) and now moves at 20, then 30 knots.
        server.addPosition(3, 18.9760, 72.8260, 20, true);
        // The wait below is for the second push, so the sheet figures include both positions.
        server.addPosition(3, 18.9780, 72.8270, 30, true);
        waitMoving(() -> near(marker(main, "MH01 EF 9012").getPosition(), 18.9780, 72.8270));

        map(main).performMarkerClick(marker(main, "MH01 EF 9012"));
        waitMoving(() -> sheet.getState() == BottomSheetBehavior.STATE_EXPANDED && !text(main, R.id.bottom_sheet_avg_speed).isEmpty());
        // Speeds 0, 20 and 30 knots average 16.67 knots, and 16.67 × 1.852 = 30.87, shown as "30.9
        // kmph". The maximum, 30 × 1.852 = 55.56, shows as "55.6 kmph" here and with two decimals
        // in the speed field.
        assertEquals("30.9 kmph", text(main, R.id.bottom_sheet_avg_speed));
        assertEquals("55.6 kmph", text(main, R.id.bottom_sheet_max_speed));
        assertEquals("55.56", text(main, R.id.txt_speed_value));
        // No fuel fill is stored for this vehicle, so the litres read "N/A".
        assertEquals("N/A", text(main, R.id.txt_fuel_litres));

        // Tapping the label swaps the figure: maximum shown, average hidden.
        main.findViewById(R.id.bottom_sheet_max_avg_speed_label).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_sheet_max_speed).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.bottom_sheet_avg_speed).getVisibility());

        // A map tap away from the markers hides the sheet again.
        map(main).performMapClick(new LatLng(18.0, 73.0));
        waitMoving(() -> sheet.getState() == BottomSheetBehavior.STATE_HIDDEN);
    }

    @Test
    public void ignitionAndDailyPathsDrawStoredPositionsOrSayNotAvailable() throws Exception {
        // This account sees one vehicle, so the single-vehicle menu is the one shown.
        BoltMainActivity main = loginToMain("9123456780", "branch123", 1);
        int menu = R.id.multiple_actionsMainMapSingleVehicle;

        // Device 3 has stood with ignition off since it was seen: no ignition path.
        fab(main, menu, R.string.text_ignition_path);
        // Because the ignition is off, the toast appears and no polyline is drawn.
        TestSupport.waitForToast(main.getString(R.string.toast_path_not_available));
        assertTrue(map(main).getPolylines().isEmpty());

        fab(main, menu, R.string.text_daily_path);
        // The daily path draws one polyline, holding the single stored position.
        TestSupport.waitFor(() -> map(main).getPolylines().size() == 1);
        assertEquals(1, map(main).getPolylines().get(0).getPoints().size());

        // The engine starts and the vehicle moves: the ignition path holds the positions since then.
        server.addPosition(3, 18.9760, 72.8260, 15, true);
        // Both pushes report the ignition on.
        server.addPosition(3, 18.9780, 72.8270, 18, true);
        fab(main, menu, R.string.text_ignition_path);
        // The ignition path replaces the daily line: one polyline of the two pushed points, the
        // newer one last.
        TestSupport.waitFor(() -> map(main).getPolylines().size() == 1 && map(main).getPolylines().get(0).getPoints().size() == 2);
        Polyline path = map(main).getPolylines().get(0);
        assertTrue(near(path.getPoints().get(1), 18.9780, 72.8270));
        // While shown, the path grows with each pushed position.
        server.addPosition(3, 18.9800, 72.8280, 20, true);
        // The third push is appended while the path is shown, giving three points.
        waitMoving(() -> map(main).getPolylines().size() == 1 && map(main).getPolylines().get(0).getPoints().size() == 3);

        // With a path shown the live trail is refused.
        fab(main, menu, R.string.text_show_trail);
        // The trail button then only toasts the refusal.
        TestSupport.waitForToast(main.getString(R.string.toast_trailing_enabled_in_ignition_path));
    }

    @Test
    public void liveTrailFollowsPushedPositions() throws Exception {
        BoltMainActivity main = loginToMain("9123456780", "branch123", 1);
        // The trail is switched on first, and the positions are pushed after it.
        fab(main, R.id.multiple_actionsMainMapSingleVehicle, R.string.text_show_trail);
        server.addPosition(3, 18.9760, 72.8260, 15, true);
        server.addPosition(3, 18.9780, 72.8270, 18, true);
        // Checks the last point of the most recent polyline against the latest push. Other
        // polylines may exist alongside it.
        waitMoving(() -> !map(main).getPolylines().isEmpty()
                && near(last(map(main).getPolylines().get(map(main).getPolylines().size() - 1).getPoints()), 18.9780, 72.8270));

        fab(main, R.id.multiple_actionsMainMapSingleVehicle, R.string.text_hide_trail);
        // Hiding the trail leaves no polyline on the map.
        assertTrue(map(main).getPolylines().isEmpty());
    }

    private static Marker titled(BoltMainActivity main, int titleId) {
        // Searches every marker, not only vehicles, and fails the test when no title matches.
        for (Marker marker : map(main).getMarkers())
            if (main.getString(titleId).equals(marker.getTitle()))
                return marker;
        throw new AssertionError("no marker " + main.getString(titleId));
    }

    private static LatLng last(List<LatLng> points) {
        // Throws on an empty list.
        return points.get(points.size() - 1);
    }

    @Test
    public void playbackOfARangeDrawsStartEndAndStops() throws Exception {
        BoltMainActivity main = loginToMain("9876543210", "demo1234", 3);
        // Playback sits on the single-vehicle menu, so the vehicle is shown alone first.
        showAlone(main, "MH12 AB 1234");

        fab(main, R.id.multiple_actionsMainMapSingleVehicle, R.string.text_playback);
        // The playback picker is taken as the most recently shown dialog.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // Confirming with no date selected toasts and leaves the dialog open.
        dialog.findViewById(R.id.text_confirmDate).performClick();
        TestSupport.waitForToast("Please select date.");
        assertTrue(dialog.isShowing());

        // A day with nothing stored: the server answers 204.
        Calendar day = Calendar.getInstance();
        // A one-day range ten days back, a day the server has nothing stored for.
        day.add(Calendar.DAY_OF_MONTH, -10);
        ((MaterialCalendarView) dialog.findViewById(R.id.calendarView)).selectRange(CalendarDay.from(day), CalendarDay.from(day));
        dialog.findViewById(R.id.text_confirmDate).performClick();
        TestSupport.waitForToast(main.getString(R.string.toast_path_not_available));
        // isPlaybackVisible is a static field on BoltMainActivity, so its value is shared beyond
        // this activity instance.
        assertFalse(BoltMainActivity.isPlaybackVisible);

        fab(main, R.id.multiple_actionsMainMapSingleVehicle, R.string.text_playback);
        // The menu opens a new dialog, so the reference is fetched again.
        dialog = ShadowDialog.getLatestDialog();
        day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        ((MaterialCalendarView) dialog.findViewById(R.id.calendarView)).selectRange(CalendarDay.from(day), CalendarDay.today());
        // This time the range runs from yesterday to today.
        dialog.findViewById(R.id.text_confirmDate).performClick();
        TestSupport.waitFor(() -> main.findViewById(R.id.layout_playbackMain).getVisibility() == View.VISIBLE);
        assertTrue(BoltMainActivity.isPlaybackVisible);
        // The bottom tab bar is hidden while playback is shown.
        assertEquals(View.GONE, main.findViewById(R.id.layout_mainTapBar).getVisibility());
        // The stored track of device 1: it stood 20 minutes, drove, and stands again (still, so not counted).
        assertTrue(near(titled(main, R.string.marker_start_location).getPosition(), 18.5204, 73.8567));
        assertTrue(near(titled(main, R.string.marker_end_location).getPosition(), 18.5420, 73.8750));
        assertEquals("No. of stops : 1", text(main, R.id.text_playbackStopCount));
        assertEquals("3.11 Km", text(main, R.id.text_playbackTotalDistance));
        // The stored track is drawn as one polyline of six points.
        assertEquals(1, map(main).getPolylines().size());
        assertEquals(6, map(main).getPolylines().get(0).getPoints().size());

        // Play at 2x: the vehicle runs along the path to its end, then the controls reset.
        TestSupport.click(main, R.id.img_reportPauseReplay);
        // Play is started first, then one forward tap sets the speed to 2x.
        TestSupport.click(main, R.id.layout_reportForwardReplay);
        assertEquals("2x", text(main, R.id.text_reportForwardSpeed));
        SeekBar seek = main.findViewById(R.id.seekbar_report);
        // Progress past 1 shows the run has started, and the vehicle's marker is on the map during
        // it.
        waitMoving(() -> seek.getProgress() > 1);
        assertTrue(map(main).getMarkers().stream().anyMatch(m -> "MH12 AB 1234".equals(m.getTitle())));
        // At the end the speed returns to "1x", the seek bar to 0 and the current distance to "0
        // Km".
        waitMoving(() -> "1x".equals(text(main, R.id.text_reportForwardSpeed)) && seek.getProgress() == 0);
        assertEquals("0 Km", text(main, R.id.text_playbackCurentDistance));

        // Back leaves playback, clears the static flag and hides the playback layout.
        main.onBackPressed();
        TestSupport.waitFor(() -> !BoltMainActivity.isPlaybackVisible);
        assertEquals(View.GONE, main.findViewById(R.id.layout_playbackMain).getVisibility());
    }

    @Test
    public void fuelFillStoresTheUntouchedMileageAsShownAlsoWithNoDistanceSinceTheLastFillInACommaLocale() throws Exception {
        // The default locale is saved here and restored in finally, so the German default does not
        // reach other tests.
        Locale locale = Locale.getDefault();
        // Germany writes decimals with a comma, and the assertions check that stored figures still
        // use a point.
        Locale.setDefault(Locale.GERMANY);
        try {
            // Only the user id is set. No login or main screen is involved.
            session.setUserId("1");
            // The last fill: at 100 km, with 2 litres in the tank after it.
            RealmManager.getInstance().addFuel(new BoltFuelPojo("1", 1000L, 1, "100", "12.5", "2", "100", "Diesel", "200.0", "2024-01-01", "2"));
            Intent intent = new Intent(context, BoltFuelActivity.class);
            intent.putExtra("deviceId", 1);
            // 125400.0 is stored as "125.4" below, that is metres divided by 1000, and lies 25.4
            // km past the fill at 100 km.
            intent.putExtra("totalDistance", 125400.0);
            BoltFuelActivity fuel = TestSupport.launch(BoltFuelActivity.class, intent);
            EditText filled = fuel.findViewById(R.id.edt_fuelFilled);

            // A lone decimal point is no amount: no total, and the save asks for the fields.
            ((EditText) fuel.findViewById(R.id.edt_pricePerLitre)).setText("100");
            // With the amount a lone ".", the total reads "0", the save is refused and the
            // activity stays open.
            filled.setText(".");
            assertEquals("0", ((TextView) fuel.findViewById(R.id.txt_totalPrice)).getText().toString());
            TestSupport.click(fuel, R.id.img_addFuelSubmit);
            TestSupport.waitForToast(fuel.getString(R.string.toast_enter_all_required_fields));
            assertFalse(fuel.isFinishing());

            // 25.4 km since the last fill; the mileage field is left as it shows.
            filled.setText("20");
            // Submitting with 20 litres and the untouched mileage field goes through and finishes
            // the activity.
            TestSupport.click(fuel, R.id.img_addFuelSubmit);
            assertTrue(fuel.isFinishing());
            BoltFuelPojo stored = RealmManager.getInstance().getLastFuelEntry(1, "1");
            // The mileage is stored exactly as the field showed it, taken from the last fill.
            assertEquals("12.5", stored.getMileage());
            assertEquals("125.4", stored.getTotalDistance());

            // Again at once, 0 km since the entry at 125.4 km: the save goes through with the same mileage.
            fuel = TestSupport.launch(BoltFuelActivity.class, intent);
            assertEquals("12.5", ((EditText) fuel.findViewById(R.id.edt_vehicleMileage)).getText().toString());
            ((EditText) fuel.findViewById(R.id.edt_pricePerLitre)).setText("100");
            ((EditText) fuel.findViewById(R.id.edt_fuelFilled)).setText("5");
            TestSupport.click(fuel, R.id.img_addFuelSubmit);
            assertTrue(fuel.isFinishing());
            stored = RealmManager.getInstance().getLastFuelEntry(1, "1");
            assertEquals("12.5", stored.getMileage());
            // Fuel filled reads 25.0, the sum of the 20 and 5 litres of the two saves.
            assertEquals("25.0", stored.getFuelFilled());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void fuelFillIsRefusedWhenIncompleteAndStoredAndShownWhenFull() throws Exception {
        BoltMainActivity main = loginToMain("9876543210", "demo1234", 3);
        // Tapping the marker opens the sheet. Its fuel figure then starts BoltFuelActivity, which
        // follow picks up.
        map(main).performMarkerClick(marker(main, "MH12 AB 1234"));
        TestSupport.click(main, R.id.txt_fuel_litres);
        BoltFuelActivity fuel = TestSupport.follow(main, BoltFuelActivity.class);

        ((EditText) fuel.findViewById(R.id.edt_fuelFilled)).setText("40");
        // With only the amount entered the save is refused: nothing is stored for device 1 under
        // the session's user, and the activity stays open.
        TestSupport.click(fuel, R.id.img_addFuelSubmit);
        TestSupport.waitForToast(fuel.getString(R.string.toast_enter_all_required_fields));
        assertNull(RealmManager.getInstance().getLastFuelEntry(1, session.getUserId()));
        assertFalse(fuel.isFinishing());

        ((EditText) fuel.findViewById(R.id.edt_pricePerLitre)).setText("100");
        ((EditText) fuel.findViewById(R.id.edt_vehicleMileage)).setText("15");
        // With price and mileage also filled in, the save goes through and the activity finishes.
        TestSupport.click(fuel, R.id.img_addFuelSubmit);
        assertTrue(fuel.isFinishing());
        BoltFuelPojo stored = RealmManager.getInstance().getLastFuelEntry(1, session.getUserId());
        // "40" is stored as "40.0" and the total as 40 × 100 = "4000.0". The fuel type is "Diesel"
        // even though the test never picks one.
        assertEquals("40.0", stored.getFuelFilled());
        assertEquals("15", stored.getMileage());
        assertEquals("4000.0", stored.getTotalPrice());
        assertEquals("Diesel", stored.getFuelType());

        // Back on the map, the sheet estimates the fuel from the fill.
        map(main).performMarkerClick(marker(main, "MH12 AB 1234"));
        // The sheet's estimate shows the 40 litres just filled.
        assertEquals("40", text(main, R.id.txt_fuel_litres));

        // Another vehicle reports while the sheet is open: the estimate and the next fill keep to vehicle 1's distance.
        server.addPosition(2, 19.5000, 73.3000, 20, true);
        // The wait ensures device 2's push has landed before the sheet is refreshed.
        waitMoving(() -> near(marker(main, "MH14 CD 5678").getPosition(), 19.5000, 73.3000));
        // The sheet refresh is posted straight to EventBus's default bus, with the number passed
        // as it stands.
        org.greenrobot.eventbus.EventBus.getDefault().post(new app.telvarix.eventBus.UpdateBottomSheetEvent(100041));
        assertEquals("40", text(main, R.id.txt_fuel_litres));
        TestSupport.click(main, R.id.txt_fuel_litres);
        // The extra sent to the fuel screen must equal vehicle 1's stored total distance. -1 is
        // the fallback when the extra is missing, and the comparison allows 0.001.
        assertEquals(RealmManager.getInstance().getTrackerByDeviceId(1).getTotalDistance(),
                shadowOf(main).getNextStartedActivity().getDoubleExtra("totalDistance", -1), 0.001);
    }

}
