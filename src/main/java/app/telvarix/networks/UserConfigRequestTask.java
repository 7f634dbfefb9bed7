/*
 * Requests the config for the session's user id from the app server. On the main thread it saves
 * whether load/unload is shown, records the current time as the last config request, and posts
 * UserConfigUpdateEvent. Null data or data that is not an object returns early, so neither the
 * flag nor the time changes and no event is sent.
 */
package app.telvarix.networks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonElement;

import org.greenrobot.eventbus.EventBus;

import app.telvarix.eventBus.UserConfigUpdateEvent;
import app.telvarix.interfaces.RequestInterface;
import app.telvarix.managers.SessionManager;
import app.telvarix.retrofit.RetrofitGenerator;

/**
 * Fetches the user's feature settings (load/unload timing) and stores them with the time of the
 * request.
 */
public class UserConfigRequestTask extends AsyncTask<Void, Void, JsonElement> {

    private final SessionManager mSessionManager;

    public UserConfigRequestTask(Context context) {
        this.mSessionManager = SessionManager.getInstance(context);
    }

    @Override
    protected JsonElement doInBackground(Void... voids) {
        return AppServerCall.data(RetrofitGenerator.createWithoutAuthentication(RequestInterface.class)
                .getUserConfig(mSessionManager.getUserId()));
    }

    @Override
    protected void onPostExecute(JsonElement data) {
        if (data == null || !data.isJsonObject())
            return;
        // Only a value whose text is "true" turns the feature on; a missing or different value
        // turns it off.
        mSessionManager.setShowLoadUnload(TrackerUpdates.text(data.getAsJsonObject(), "shouldShowLoadUnload").equals("true"));
        // Recorded only after a usable answer, so a failed request leaves the previous time in
        // place.
        mSessionManager.saveLastConfigRequestTime(System.currentTimeMillis());
        EventBus.getDefault().post(new UserConfigUpdateEvent(100045));
    }
}
