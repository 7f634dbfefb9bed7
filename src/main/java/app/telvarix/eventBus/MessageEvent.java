/*
 * Immutable message holding one int code, exposed through getEvent.
 */
package app.telvarix.eventBus;

public class MessageEvent {

    private int event;

    public MessageEvent(int event) {
        this.event = event;
    }

    public int getEvent() {
        return event;
    }
}
