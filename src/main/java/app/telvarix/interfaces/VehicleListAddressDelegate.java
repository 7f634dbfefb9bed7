/*
 * Callback interface whose one method, getResult, receives an int position.
 */
package app.telvarix.interfaces;

public interface VehicleListAddressDelegate {

    void getResult(int position);
}
