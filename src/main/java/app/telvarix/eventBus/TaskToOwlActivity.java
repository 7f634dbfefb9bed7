/*
 * Immutable message pairing an int code with a String value; both are set once in the constructor
 * and only read afterwards.
 */
package app.telvarix.eventBus;

public class TaskToOwlActivity {

    private int event;
    private String value;

    public TaskToOwlActivity(int event, String value) {
        this.event = event;
        this.value = value;
    }

    public int getEvent() {
        return event;
    }

    public String getValue() {
        return value;
    }
}
