/*
 * Fills in readable addresses for report rows in the background, then posts a
 * ReportAddressUpdateEvent on the EventBus carrying the same list objects, now updated in place.
 * Stop rows get one address, trip rows a start and an end address, and event rows one address.
 * Summary rows are passed through unchanged.
 */
package app.telvarix.networks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import app.telvarix.boltPojos.BoltEventReportResponsePojo;
import app.telvarix.boltPojos.BoltStopReportPojo;
import app.telvarix.boltPojos.BoltSummaryReportPojo;
import app.telvarix.boltPojos.BoltTripReportPojo;
import app.telvarix.eventBus.ReportAddressUpdateEvent;

/**
 * Looks up the addresses of one report's rows (the one list given), then hands the list to the
 * reports screen.
 */
public class GetAddressForReport extends AsyncTask<Void, Void, Void> {

    @SuppressLint("StaticFieldLeak")
    private final Context mContext;
    private final List<BoltStopReportPojo> stopReportList;
    private final List<BoltTripReportPojo> tripReportList;
    private final List<BoltSummaryReportPojo> summaryReportList;
    private final List<BoltEventReportResponsePojo> eventReportList;

    public GetAddressForReport(Context context, List<BoltStopReportPojo> stopReportList, List<BoltTripReportPojo> tripReportList,
                               List<BoltSummaryReportPojo> summaryReportList, List<BoltEventReportResponsePojo> eventReportList) {
        // The application context is kept so the task does not hold on to an activity while it
        // runs in the background.
        this.mContext = context.getApplicationContext();
        this.stopReportList = stopReportList;
        this.tripReportList = tripReportList;
        this.summaryReportList = summaryReportList;
        this.eventReportList = eventReportList;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (stopReportList != null)
            for (BoltStopReportPojo stop : stopReportList)
                stop.setAddress(TrackerUpdates.addressOf(mContext, stop.getLatitude(), stop.getLongitude()));
        if (tripReportList != null)
            for (BoltTripReportPojo trip : tripReportList) {
                // Each trip takes two lookups, so a trip list costs twice as many address calls as
                // a stop list of the same length.
                trip.setStartAddress(TrackerUpdates.addressOf(mContext, trip.getStartLat(), trip.getStartLon()));
                trip.setEndAddress(TrackerUpdates.addressOf(mContext, trip.getEndLat(), trip.getEndLon()));
            }
        if (eventReportList != null)
            for (BoltEventReportResponsePojo event : eventReportList)
                event.setAddress(TrackerUpdates.addressOf(mContext, event.getLatitude(), event.getLongitude()));
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // The first non-null list in the order stop, trip, summary picks the event code. If all
        // three are null the last code is used: a call with only eventReportList given posts
        // 100046.
        int event = stopReportList != null ? 100037 : tripReportList != null ? 100038 : summaryReportList != null ? 100039 : 100046;
        EventBus.getDefault().post(new ReportAddressUpdateEvent(event, stopReportList, tripReportList, summaryReportList, eventReportList));
    }
}
