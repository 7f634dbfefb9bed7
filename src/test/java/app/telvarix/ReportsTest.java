package app.telvarix;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import app.telvarix.activity.BoltLoginActivity;
import app.telvarix.activity.BoltMainActivity;
import app.telvarix.activity.BoltReportsActivity;
import app.telvarix.managers.RealmManager;
import telvarix.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Reports: stops, trips, summary and events of a vehicle for a date range, computed by the server from its positions. */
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

    /** Logs in as the demo fleet user and opens the reports from the tools tab. */
    private BoltReportsActivity openReports() throws Exception {
        BoltLoginActivity login = TestSupport.launch(BoltLoginActivity.class, null);
        ((EditText) login.findViewById(R.id.edt_username)).setText("9876543210");
        ((EditText) login.findViewById(R.id.edt_loginPassword)).setText("demo1234");
        TestSupport.click(login, R.id.text_loginSubmit);
        BoltMainActivity main = TestSupport.launch(BoltMainActivity.class, TestSupport.waitForStart(login, BoltMainActivity.class));
        TestSupport.waitFor(() -> RealmManager.getInstance().getDeviceCount() == 2);
        TestSupport.click(main, R.id.img_boltToolsPage);
        TestSupport.click(main, R.id.layout_reports);
        return TestSupport.follow(main, BoltReportsActivity.class);
    }

    private static void pickVehicle(BoltReportsActivity reports, int position) {
        TestSupport.click(reports, R.id.text_searchedItemReports);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = findList(dialog.getWindow().getDecorView());
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the date dialog, chooses yesterday to today as a range and confirms. */
    private static void pickRange(BoltReportsActivity reports) {
        TestSupport.click(reports, R.id.text_pickDate);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.radioButton_dateRange).performClick();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        ((MaterialCalendarView) dialog.findViewById(R.id.calendarView)).selectRange(CalendarDay.from(yesterday), CalendarDay.today());
        dialog.findViewById(R.id.text_confirmDate).performClick();
    }

    private static String rowText(RecyclerView list, int row, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void explore() throws Exception {
        BoltReportsActivity reports = openReports();
        pickVehicle(reports, 0);
        System.out.println("VEHICLE " + ((TextView) reports.findViewById(R.id.text_searchedItemReports)).getText());
        pickRange(reports);
        System.out.println("DATE " + ((TextView) reports.findViewById(R.id.text_pickDate)).getText());
        RecyclerView summary = reports.findViewById(R.id.list_summaryReportList);
        TestSupport.waitFor(() -> summary.getAdapter().getItemCount() > 0);
        System.out.println("SUMMARY " + rowText(summary, 0, R.id.text_summaryReportDistance));
    }
}
