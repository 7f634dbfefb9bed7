/*
 * Callback interface whose one method, onItemTouch, receives an int position.
 */
package app.telvarix.interfaces;

public interface RecyclerViewItemTouchDelegate {

    void onItemTouch(int position);
}
