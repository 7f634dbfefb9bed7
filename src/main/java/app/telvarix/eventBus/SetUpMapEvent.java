/*
 * Immutable message that carries a single int code read through getEvent.
 */
package app.telvarix.eventBus;

public class SetUpMapEvent {

    private int event;

    public SetUpMapEvent(int event) {
        this.event = event;
    }

    public int getEvent() {
        return event;
    }
}
