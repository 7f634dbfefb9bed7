/*
 * Immutable message holding one int code exposed by getEvent.
 */
package app.telvarix.eventBus;

public class UpdatePlaybackEvent {

    private int event;

    public UpdatePlaybackEvent(int event) {
        this.event = event;
    }

    public int getEvent() {
        return event;
    }
}
