/*
 * Generic holder that Gson fills from the app server's reply; it has only getters, so its values
 * come only from deserialization, and data is null when the reply has none.
 */
package app.telvarix.retrofit;

/** Envelope of the app server: {"status":"success","message":"...","data":...}. */
public class ResponseModel<T> {

    private String status;
    private String message;
    private T data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
