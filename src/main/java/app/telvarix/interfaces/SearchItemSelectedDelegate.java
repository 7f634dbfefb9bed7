/*
 * Callback interface whose one method, onItemSelected, receives a TrackerData.
 */
package app.telvarix.interfaces;

import app.telvarix.boltPojos.TrackerData;

public interface SearchItemSelectedDelegate {

    void onItemSelected(TrackerData trackerData);
}
