/*
 * Immutable message carrying a single int code, read back through getEvent.
 */
package app.telvarix.eventBus;

public class UpdateBottomSheetEvent {

    private int event;

    public UpdateBottomSheetEvent(int event) {
        this.event = event;
    }

    public int getEvent() {
        return event;
    }
}
