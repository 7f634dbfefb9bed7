/*
 * Immutable message bundling an int code, a flag for whether a list changed and an int response
 * code. All three are set in the constructor and only read afterwards.
 */
package app.telvarix.eventBus;

public class VehicleListUpdateEvent {

    private int event;
    private boolean listUpdated;
    private int responseCode;

    public VehicleListUpdateEvent(int event, boolean listUpdated, int responseCode) {
        this.event = event;
        this.listUpdated = listUpdated;
        this.responseCode = responseCode;
    }

    public int getEvent() {
        return event;
    }

    public boolean isListUpdated() {
        return listUpdated;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
