/*
 * Asks the app server for each device's last ignition time for one user id. On the main thread it
 * stores each non-empty time through RealmManager and then posts LastIgnitionTimeEvent. Data that
 * is null or not an array ends the task without an event.
 */
package app.telvarix.networks;

import android.os.AsyncTask;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import app.telvarix.eventBus.LastIgnitionTimeEvent;
import app.telvarix.helper.BoltCommonMethods;
import app.telvarix.interfaces.RequestInterface;
import app.telvarix.managers.RealmManager;
import app.telvarix.retrofit.RetrofitGenerator;

/**
 * Fetches when each of the user's vehicles last had its ignition turned on and stores it
 * ("yyyy-MM-dd HH:mm:ss", UTC).
 */
public class UpdateIgnitionTimeTask extends AsyncTask<Void, Void, JsonElement> {

    /**
     * Passed in directly rather than read from the session, so the caller chooses whose devices
     * are queried.
     */
    private final String userId;

    public UpdateIgnitionTimeTask(String userId) {
        this.userId = userId;
    }

    @Override
    protected JsonElement doInBackground(Void... voids) {
        return AppServerCall.data(RetrofitGenerator.createWithoutAuthentication(RequestInterface.class).getLastIgnitionTimes(userId));
    }

    @Override
    protected void onPostExecute(JsonElement data) {
        if (data == null || !data.isJsonArray())
            return;
        for (JsonElement element : data.getAsJsonArray()) {
            JsonObject item = element.getAsJsonObject();
            String time = TrackerUpdates.text(item, "lastIgnitionTime");
            // An empty or missing time skips that device. Other values are parsed with
            // Long.parseLong and formatted by convertDate.
            if (!time.isEmpty())
                RealmManager.getInstance().saveDeviceLastIgnitionTime(item.get("deviceId").getAsInt(),
                        BoltCommonMethods.convertDate(Long.parseLong(time), "yyyy-MM-dd HH:mm:ss", true));
        }
        // Posted after the loop even when no time was stored.
        EventBus.getDefault().post(new LastIgnitionTimeEvent(100040));
    }
}
