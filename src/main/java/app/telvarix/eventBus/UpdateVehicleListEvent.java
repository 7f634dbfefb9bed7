/*
 * Immutable message carrying a single int code, read back through getEvent.
 */
package app.telvarix.eventBus;

public class UpdateVehicleListEvent {

    private int event;

    public UpdateVehicleListEvent(int event) {
        this.event = event;
    }

    public int getEvent() {
        return event;
    }
}
