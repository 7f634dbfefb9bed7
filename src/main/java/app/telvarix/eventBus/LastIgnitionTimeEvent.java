/*
 * Immutable message holding one int code, set once and read through getEvent.
 */
package app.telvarix.eventBus;

public class LastIgnitionTimeEvent {

    private int event;

    public LastIgnitionTimeEvent(int event) {
        this.event = event;
    }

    public int getEvent() {
        return event;
    }
}
