/*
 * Callback interface with one method, selectionUpdated, taking no arguments.
 */
package app.telvarix.interfaces;

public interface VehicleSelectedDelegate {

    void selectionUpdated();
}
