/*
 * Fetches positions for all devices in the background. On the main thread it either reports a
 * refresh failure through an InternetStatus event, or applies the positions to the stored trackers
 * and broadcasts the changed device ids in a SocketToTracker event.
 */
package app.telvarix.networks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonArray;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import app.telvarix.eventBus.InternetStatus;
import app.telvarix.eventBus.SocketToTracker;
import app.telvarix.managers.SessionManager;

/**
 * Polls the latest positions of all the user's trackers (used instead of the live socket for large
 * fleets) and stores them.
 */
public class GetDevicePositionCombinedTask extends AsyncTask<Void, Void, JsonArray> {

    private final SessionManager mSessionManager;

    public GetDevicePositionCombinedTask(Context context) {
        this.mSessionManager = SessionManager.getInstance(context);
    }

    @Override
    protected JsonArray doInBackground(Void... voids) {
        return TrackerUpdates.fetchPositions(mSessionManager, null);
    }

    @Override
    protected void onPostExecute(JsonArray positions) {
        // A null fetch result counts as failure. The message goes out with SessionManager's
        // current internet flag, and no stored data changes.
        if (positions == null) {
            EventBus.getDefault().post(new InternetStatus(mSessionManager.isInternetAvailable(),
                    "Unable to refresh tracker data"));
            return;
        }
        ArrayList<Integer> changed = TrackerUpdates.applyPositions(positions);
        EventBus.getDefault().post(new SocketToTracker(1, changed, true));
    }
}
