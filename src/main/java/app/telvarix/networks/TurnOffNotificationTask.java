/*
 * Sends the login registration again for the session's credentials with an empty token. On the
 * main thread it records notifications as off only when the server answered 200. A failure or
 * exception leaves the stored choice unchanged.
 */
package app.telvarix.networks;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

import app.telvarix.interfaces.RequestInterface;
import app.telvarix.managers.SessionManager;
import app.telvarix.retrofit.RetrofitGenerator;

/**
 * Turns push notifications off for this login (an empty push token) and stores the choice.
 */
public class TurnOffNotificationTask extends AsyncTask<Void, Void, Boolean> {

    private final SessionManager mSessionManager;

    public TurnOffNotificationTask(Context context) {
        this.mSessionManager = SessionManager.getInstance(context);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // The password goes both in the body and in the authenticated client built below.
        Map<String, Object> params = new HashMap<>();
        params.put("userName", mSessionManager.getUsername());
        params.put("password", mSessionManager.getPassword());
        params.put("token", "");
        params.put("deviceType", "ANDROID");
        try {
            // Only the status code is checked; the response body is ignored.
            return RetrofitGenerator.createWithAuthenticationForTrack(RequestInterface.class,
                    mSessionManager.getUsername(), mSessionManager.getPassword())
                    .sendLoginResponse(params).execute().code() == 200;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean turnedOff) {
        // The result is never null here because every path in doInBackground returns true or
        // false.
        if (turnedOff)
            mSessionManager.setNotificationChoice(false);
    }
}
