/*
 * Immutable message carrying a single int code exposed by getEvent.
 */
package app.telvarix.eventBus;

public class ShowVehicleListEvent {

    private int event;

    public ShowVehicleListEvent(int event) {
        this.event = event;
    }

    public int getEvent() {
        return event;
    }
}
