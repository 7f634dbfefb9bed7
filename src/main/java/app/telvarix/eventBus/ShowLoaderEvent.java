/*
 * Immutable message holding one int code, read back through getEvent.
 */
package app.telvarix.eventBus;

public class ShowLoaderEvent {

    private int event;

    public ShowLoaderEvent(int event) {
        this.event = event;
    }

    public int getEvent() {
        return event;
    }
}
