/*
 * Carries one report list to a receiver, together with the code that says which of the four lists
 * to read. All four lists go through the constructor and are stored as the references given. A
 * list that its creator changes later therefore changes here too.
 */
package app.telvarix.eventBus;

import java.util.List;

import app.telvarix.boltPojos.BoltEventReportResponsePojo;
import app.telvarix.boltPojos.BoltStopReportPojo;
import app.telvarix.boltPojos.BoltSummaryReportPojo;
import app.telvarix.boltPojos.BoltTripReportPojo;

/**
 * Posted when the addresses of a report list are filled in. Only the list matching the event code
 * is set: 100037 stops, 100038 trips, 100039 summary, 100046 events.
 */
public class ReportAddressUpdateEvent {

    private int event;
    private List<BoltStopReportPojo> stopReportList;
    private List<BoltTripReportPojo> tripReportList;
    private List<BoltSummaryReportPojo> summaryReportList;
    private List<BoltEventReportResponsePojo> eventReportList;

    /**
     * Nothing here checks that the filled list matches the code. A receiver that reads a getter
     * other than the one its code selects gets whatever the poster passed, possibly null.
     */
    public ReportAddressUpdateEvent(int event, List<BoltStopReportPojo> stopReportList, List<BoltTripReportPojo> tripReportList,
                                    List<BoltSummaryReportPojo> summaryReportList, List<BoltEventReportResponsePojo> eventReportList) {
        this.event = event;
        this.stopReportList = stopReportList;
        this.tripReportList = tripReportList;
        this.summaryReportList = summaryReportList;
        this.eventReportList = eventReportList;
    }

    public int getEvent() {
        return event;
    }

    public List<BoltStopReportPojo> getStopReportList() {
        return stopReportList;
    }

    public List<BoltTripReportPojo> getTripReportList() {
        return tripReportList;
    }

    public List<BoltSummaryReportPojo> getSummaryReportList() {
        return summaryReportList;
    }

    public List<BoltEventReportResponsePojo> getEventReportList() {
        return eventReportList;
    }
}
