/*
 * Immutable message that holds a single int code exposed by getEvent.
 */
package app.telvarix.eventBus;

public class FollowerExitEvent {

    private int event;

    public FollowerExitEvent(int event) {
        this.event = event;
    }

    public int getEvent() {
        return event;
    }
}
