/*
 * Immutable message carrying one String user name, set once and read through getUserName.
 */
package app.telvarix.eventBus;

public class UpdateDeviceListEvent {

    private String userName;

    public UpdateDeviceListEvent(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
