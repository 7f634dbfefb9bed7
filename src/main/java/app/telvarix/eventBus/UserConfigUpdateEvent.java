/*
 * Immutable message holding one int code, set once and read through getEvent.
 */
package app.telvarix.eventBus;

public class UserConfigUpdateEvent {

    private int event;

    public UserConfigUpdateEvent(int event) {
        this.event = event;
    }

    public int getEvent() {
        return event;
    }
}
