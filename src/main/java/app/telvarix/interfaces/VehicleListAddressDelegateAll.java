/*
 * Callback interface with one method, getResult, taking no arguments.
 */
package app.telvarix.interfaces;

public interface VehicleListAddressDelegateAll {

    void getResult();
}
