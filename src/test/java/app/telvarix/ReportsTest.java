/*
 * Robolectric tests of the reports screen, run against a stub server that is started fresh for
 * each test. openReports writes a finished login, syncs the three vehicles into the local store
 * and launches the screen. The helpers then pick a vehicle through the search dialog and a date
 * range through the calendar dialog. assertRows lays out the report list on every poll until no
 * progress dialog is showing and the chosen text of each row matches. A showing ProgressDialog is
 * taken as a request in flight, and the refusal tests use its absence to show that nothing was
 * asked of the server.
 */
package app.telvarix;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.telvarix.activity.BoltReportsActivity;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;
import telvarix.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reports (opened from the tools tab, see ToolsTest): stops, trips, summary and events of a vehicle for a
 * date range, as the server computes them from the positions and events it stores (the seed's positions of
 * the last 50 minutes: MH12 AB 1234 stands, drives 30 minutes with the ignition on, then stands again).
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
        server.shutdown();
    }

    /** What a completed login stores for the demo fleet user, its vehicles fetched as the main screen does, then the reports. */
    private BoltReportsActivity openReports() throws Exception {
        SessionManager session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        session.saveUsername("9876543210");
        session.setPassword("demo1234");
        // The user id is set directly as "1", the demo fleet user's id on the stub server.
        session.setUserId("1");
        session.setIsCompleteLogin(true);
        session.setInternetAvailable(true);
        // The vehicles must already be in the local store, since the vehicle search dialog lists
        // them from there. The count check stops the test early if the sync failed.
        TestSupport.syncDevices();
        assertEquals(3, RealmManager.getInstance().getDeviceCount());
        return TestSupport.launch(BoltReportsActivity.class, null);
    }

    /** Taps the vehicle field and the vehicle's row in the search dialog. */
    private static void pickVehicle(BoltReportsActivity reports, String name) {
        TestSupport.click(reports, R.id.text_searchedItemReports);
        // Takes the first ListView in the search dialog's view tree, found depth-first.
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // Items are compared by equals with the name string, and every matching row is clicked.
        for (int i = 0; i < list.getCount(); i++)
            if (name.equals(list.getItemAtPosition(i)))
                list.performItemClick(null, i, i);
        // Runs the click handling that was posted to the main looper, so the vehicle field is
        // updated before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(name, text(reports, R.id.text_searchedItemReports));
    }

    /** Opens the date dialog, marks the days from daysAgo to untilDaysAgo as a range (none: today alone) and confirms. */
    private static void pickDates(BoltReportsActivity reports, int daysAgo, int untilDaysAgo) {
        TestSupport.click(reports, R.id.text_pickDate);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A negative daysAgo leaves the dialog's default of today alone, and untilDaysAgo is then
        // ignored.
        if (daysAgo >= 0) {
            dialog.findViewById(R.id.radioButton_dateRange).performClick();
            ((MaterialCalendarView) dialog.findViewById(R.id.calendarView)).selectRange(day(daysAgo), day(untilDaysAgo));
        }
        dialog.findViewById(R.id.text_confirmDate).performClick();
        // Lets any report request triggered by the confirm tap start before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The day counts back from today's date, so day(0) is today and day(1) is yesterday.
     */
    private static CalendarDay day(int daysAgo) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return CalendarDay.from(calendar);
    }

    /**
     * Only the most recent dialog is checked, so a progress dialog that has been covered by a
     * later dialog is not seen.
     */
    private static boolean requesting() {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest instanceof ProgressDialog && latest.isShowing();
    }

    private static String text(BoltReportsActivity reports, int id) {
        return ((TextView) reports.findViewById(id)).getText().toString();
    }

    /** Waits until the list shows these texts, in this order, in the given view of its rows. */
    private static void assertRows(BoltReportsActivity reports, int listId, int textId, String... expected) throws Exception {
        RecyclerView list = reports.findViewById(listId);
        List<String> texts = new ArrayList<>();
        try {
            // The list is laid out again on every poll, because rows only appear as children after
            // a layout pass.
            TestSupport.waitFor(() -> {
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
                list.layout(0, 0, 1080, 4000);
                texts.clear();
                for (int i = 0; i < list.getChildCount(); i++)
                    texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
                return !requesting() && texts.equals(Arrays.asList(expected));
            });
        } catch (AssertionError e) {
            assertEquals(Arrays.asList(expected), texts);
        }
        assertEquals(View.VISIBLE, list.getVisibility());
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

    @Test
    public void eachReportTypeShowsWhatTheVehiclesPositionsGive() throws Exception {
        BoltReportsActivity reports = openReports();
        pickVehicle(reports, "MH12 AB 1234");
        // The range from yesterday to today covers the seed's positions from the last 50 minutes.
        pickDates(reports, 1, 0);

        // the summary tab is open first: one line with the distance driven and the engine hours
        assertRows(reports, R.id.list_summaryReportList, R.id.text_summaryReportDistance, "Distance: 3.11 km");
        assertRows(reports, R.id.list_summaryReportList, R.id.text_summaryReportEngineHours, "Engine hours: 30 min");

        TestSupport.click(reports, R.id.text_reportTrips);
        assertRows(reports, R.id.list_tripReportList, R.id.text_tripReportDuration, "Duration: 30 min");
        assertRows(reports, R.id.list_tripReportList, R.id.text_tripReportDistance, "Distance: 3.03 km");

        // two stops, the latest first; where the geocoder finds nothing the coordinates stand
        TestSupport.click(reports, R.id.text_reportStops);
        // The list holds two stops, with the later one first. Addresses the geocoder cannot
        // resolve show as latitude and longitude with six decimals.
        assertRows(reports, R.id.list_stopReportList, R.id.text_stopReportDuration, "Duration: 8 min", "Duration: 10 min");
        assertRows(reports, R.id.list_stopReportList, R.id.text_stopReportAddress, "18.542000, 73.875000", "18.520400, 73.856700");

        TestSupport.click(reports, R.id.text_reportEvents);
        assertRows(reports, R.id.list_eventReportList, R.id.text_eventReportType,
                "Ignition off", "Left geofence Pune Office", "Ignition on", "Entered geofence Pune Office");
    }

    @Test
    public void aRangeWithNothingGivesTheNoReportToast() throws Exception {
        BoltReportsActivity reports = openReports();
        pickVehicle(reports, "MH12 AB 1234");
        // The range from five to four days ago holds none of the seed's recent positions, so the
        // toast appears and the summary adapter stays empty.
        pickDates(reports, 5, 4);
        TestSupport.waitForToast(reports.getString(R.string.toast_no_report_for_selected_date));
        assertEquals(0, ((RecyclerView) reports.findViewById(R.id.list_summaryReportList)).getAdapter().getItemCount());

        // the same for another report type
        int toasts = ShadowToast.shownToastCount();
        TestSupport.click(reports, R.id.text_reportStops);
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(reports.getString(R.string.toast_no_report_for_selected_date), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eventsOfARangeWithNothingReplaceTheEventsShownBefore() throws Exception {
        BoltReportsActivity reports = openReports();
        pickVehicle(reports, "MH12 AB 1234");
        pickDates(reports, 1, 0);
        TestSupport.click(reports, R.id.text_reportEvents);
        assertRows(reports, R.id.list_eventReportList, R.id.text_eventReportType,
                "Ignition off", "Left geofence Pune Office", "Ignition on", "Entered geofence Pune Office");

        pickDates(reports, 5, 4);
        TestSupport.waitForToast(reports.getString(R.string.toast_no_report_for_selected_date));
        // The empty range clears the event rows that were shown before instead of keeping them.
        assertEquals(0, ((RecyclerView) reports.findViewById(R.id.list_eventReportList)).getChildCount());
    }

    @Test
    public void noVehicleOrNoDateIsRefused() throws Exception {
        BoltReportsActivity reports = openReports();
        // a date but no vehicle: nothing is asked of the server
        pickDates(reports, -1, -1);
        assertFalse(requesting());
        TestSupport.click(reports, R.id.text_reportSummary);
        TestSupport.click(reports, R.id.cb_selectAllVehicles);
        assertFalse(requesting());
        TestSupport.waitForToast(reports.getString(R.string.toast_please_select_vehicle));

        // a vehicle but no date: neither the vehicle nor a tab asks the server
        reports = TestSupport.launch(BoltReportsActivity.class, null);
        pickVehicle(reports, "MH12 AB 1234");
        TestSupport.click(reports, R.id.text_reportTrips);
        assertFalse(requesting());
        assertEquals(reports.getString(R.string.text_select_date), text(reports, R.id.text_pickDate));
    }

    @Test
    public void allVehiclesFromTodayIsRefusedButAnEarlierStartListsEachVehicle() throws Exception {
        BoltReportsActivity reports = openReports();
        pickVehicle(reports, "MH12 AB 1234");
        pickDates(reports, -1, -1);
        TestSupport.waitFor(() -> !requesting());
        TestSupport.click(reports, R.id.text_reportSummary);
        TestSupport.waitFor(() -> !requesting());
        TestSupport.click(reports, R.id.cb_selectAllVehicles);
        // With a today-only range, the all-vehicles box opens an alert instead of a request.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertFalse(requesting());
        assertEquals("Reports for All devices not available for live reports.",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Once the alert is accepted and an earlier start date is picked, the box stays checked
        // and the summary lists a row for each of the three vehicles.
        pickDates(reports, 1, 0);
        assertTrue(((CheckBox) reports.findViewById(R.id.cb_selectAllVehicles)).isChecked());
        assertRows(reports, R.id.list_summaryReportList, R.id.text_summaryReportVehicle, "MH12 AB 1234", "MH14 CD 5678", "MH01 EF 9012");
    }

    @Test
    public void allVehiclesOnTheSummaryStaysOffTheOtherTabs() throws Exception {
        BoltReportsActivity reports = openReports();
        pickVehicle(reports, "MH12 AB 1234");
        pickDates(reports, 1, 0);
        TestSupport.waitFor(() -> !requesting());
        TestSupport.click(reports, R.id.cb_selectAllVehicles);
        assertRows(reports, R.id.list_summaryReportList, R.id.text_summaryReportVehicle, "MH12 AB 1234", "MH14 CD 5678", "MH01 EF 9012");

        // The events tab then shows only the picked vehicle's events, the same four as in the
        // single-vehicle test.
        TestSupport.click(reports, R.id.text_reportEvents);
        assertRows(reports, R.id.list_eventReportList, R.id.text_eventReportType,
                "Ignition off", "Left geofence Pune Office", "Ignition on", "Entered geofence Pune Office");
    }
}
