/*
 * Immutable message holding one int number, read back through getNumber.
 */
package app.telvarix.eventBus;

public class TaskToSettingsFragment {

    private int number;

    public TaskToSettingsFragment(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
}
