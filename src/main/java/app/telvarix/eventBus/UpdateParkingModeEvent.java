/*
 * Immutable message carrying a single int code, read back through getEvent.
 */
package app.telvarix.eventBus;

public class UpdateParkingModeEvent {

    private int event;

    public UpdateParkingModeEvent(int event) {
        this.event = event;
    }

    public int getEvent() {
        return event;
    }
}
