/*
 * Immutable message holding one int code, read back through getEvent.
 */
package app.telvarix.eventBus;

public class SwitchFragmentEvent {

    private int event;

    public SwitchFragmentEvent(int event) {
        this.event = event;
    }

    public int getEvent() {
        return event;
    }
}
