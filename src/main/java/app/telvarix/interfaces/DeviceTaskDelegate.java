/*
 * Callback interface whose one method, shouldShowLoader, receives a single boolean.
 */
package app.telvarix.interfaces;

public interface DeviceTaskDelegate {

    void shouldShowLoader(boolean showLoader);
}
