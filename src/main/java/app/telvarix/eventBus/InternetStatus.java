/*
 * Immutable message pairing a boolean status with a String message; both are fixed at construction
 * and only read afterwards.
 */
package app.telvarix.eventBus;

public class InternetStatus {

    private boolean status;
    private String msg;

    public InternetStatus(boolean status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    public boolean getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
