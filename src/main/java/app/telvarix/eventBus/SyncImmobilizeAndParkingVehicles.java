/*
 * Immutable message carrying one int code, set in the constructor and read through getEvent.
 */
package app.telvarix.eventBus;

public class SyncImmobilizeAndParkingVehicles {

    private int event;

    public SyncImmobilizeAndParkingVehicles(int event) {
        this.event = event;
    }

    public int getEvent() {
        return event;
    }
}
