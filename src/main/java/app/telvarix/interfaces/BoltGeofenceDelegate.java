/*
 * Callback interface with one method, updateGeofenceList, taking no arguments.
 */
package app.telvarix.interfaces;

public interface BoltGeofenceDelegate {

    void updateGeofenceList();
}
