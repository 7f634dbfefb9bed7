/*
 * Callback interface with one method, checkAppVersion, taking no arguments.
 */
package app.telvarix.interfaces;

public interface CheckAppVesionDelegate {

    void checkAppVersion();
}
