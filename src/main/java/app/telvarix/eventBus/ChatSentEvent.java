/*
 * Immutable message holding one int code, read back through getEvent.
 */
package app.telvarix.eventBus;

public class ChatSentEvent {

    private int event;

    public ChatSentEvent(int event) {
        this.event = event;
    }

    public int getEvent() {
        return event;
    }
}
