/*
 * Immutable pairing of an int code with a list of geofence responses; the list reference is stored
 * as given, not copied.
 */
package app.telvarix.eventBus;

import java.util.List;

import app.telvarix.boltPojos.GeofenceResponse;

public class CheckGeofenceEvent {

    private int event;
    private List<GeofenceResponse> list;

    public CheckGeofenceEvent(int event, List<GeofenceResponse> list) {
        this.event = event;
        this.list = list;
    }

    public int getEvent() {
        return event;
    }

    public List<GeofenceResponse> getList() {
        return list;
    }
}
