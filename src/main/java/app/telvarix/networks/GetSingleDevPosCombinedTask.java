/*
 * Fetches one device's latest positions in the background through TrackerUpdates.fetchPositions.
 * On the main thread it writes them into the stored tracker data with applyPositions. When at
 * least one tracker was updated, it posts a kind 2 SocketToTracker event for the changed ids, the
 * kind the live socket uses for a tracker change, and then a bottom sheet refresh event.
 */
package app.telvarix.networks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonArray;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import app.telvarix.eventBus.SocketToTracker;
import app.telvarix.eventBus.UpdateBottomSheetEvent;
import app.telvarix.managers.SessionManager;

/**
 * Polls the latest position of the one selected tracker and stores it.
 */
public class GetSingleDevPosCombinedTask extends AsyncTask<Void, Void, JsonArray> {

    private final SessionManager mSessionManager;
    private final int deviceId;

    public GetSingleDevPosCombinedTask(Context context, int deviceId) {
        this.mSessionManager = SessionManager.getInstance(context);
        this.deviceId = deviceId;
    }

    @Override
    protected JsonArray doInBackground(Void... voids) {
        return TrackerUpdates.fetchPositions(mSessionManager, deviceId);
    }

    @Override
    protected void onPostExecute(JsonArray positions) {
        // A failed fetch returns null, so nothing is written or posted.
        if (positions == null)
            return;
        ArrayList<Integer> changed = TrackerUpdates.applyPositions(positions);
        // The list is empty when no stored tracker matches or when every position is older than
        // the stored one, and then listeners hear nothing.
        if (!changed.isEmpty()) {
            EventBus.getDefault().post(new SocketToTracker(2, changed, true));
            EventBus.getDefault().post(new UpdateBottomSheetEvent(100041));
        }
    }
}
