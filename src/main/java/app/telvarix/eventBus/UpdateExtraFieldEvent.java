/*
 * Immutable message holding one int code, set once and read through getEvent.
 */
package app.telvarix.eventBus;

public class UpdateExtraFieldEvent {

    private int event;

    public UpdateExtraFieldEvent(int event) {
        this.event = event;
    }

    public int getEvent() {
        return event;
    }
}
