/*
 * Fetches one device's geofences with an authenticated Retrofit call on a background thread. On
 * the main thread it then posts them as a CheckGeofenceEvent and calls the delegate if one was
 * given. Any failure becomes null and posts no event.
 */
package app.telvarix.networks;

import android.content.Context;
import android.os.AsyncTask;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import app.telvarix.boltPojos.GeofenceResponse;
import app.telvarix.eventBus.CheckGeofenceEvent;
import app.telvarix.interfaces.AsyncDelegate;
import app.telvarix.interfaces.RequestInterface;
import app.telvarix.managers.SessionManager;
import app.telvarix.retrofit.RetrofitGenerator;
import retrofit2.Response;

/**
 * Fetches the geofences linked to one tracker, for the map to draw.
 */
public class TaskCheckGeoFenceTrackerActivity extends AsyncTask<Void, Void, List<GeofenceResponse>> {

    private final SessionManager mSessionManager;
    private final int deviceId;
    private final AsyncDelegate delegate;

    public TaskCheckGeoFenceTrackerActivity(Context context, int deviceId, AsyncDelegate delegate) {
        this.mSessionManager = SessionManager.getInstance(context);
        this.deviceId = deviceId;
        this.delegate = delegate;
    }

    @Override
    protected List<GeofenceResponse> doInBackground(Void... voids) {
        try {
            // Blocking execute() is allowed because doInBackground runs off the main thread; the
            // stored username and password are read here, not at construction.
            Response<List<GeofenceResponse>> response = RetrofitGenerator.createWithAuthentication(RequestInterface.class,
                    mSessionManager.getUsername(), mSessionManager.getPassword()).getDeviceGeofences(deviceId).execute();
            // Only an exact 200 returns the body; any other code, such as 201 or 401, and any
            // exception yield null.
            if (response.code() == 200)
                return response.body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<GeofenceResponse> geofences) {
        if (geofences != null)
            EventBus.getDefault().post(new CheckGeofenceEvent(100043, geofences));
        // Runs whether or not the fetch succeeded, so this call alone does not tell the delegate
        // the outcome.
        if (delegate != null)
            delegate.getResult();
    }
}
