package app.telvarix.networks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import app.telvarix.eventBus.InternetStatus;
import app.telvarix.eventBus.SocketToTracker;
import app.telvarix.interfaces.RequestInterface;
import app.telvarix.managers.SessionManager;
import app.telvarix.retrofit.RetrofitGenerator;
import okhttp3.ResponseBody;
import retrofit2.Response;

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
        try {
            Response<ResponseBody> response = RetrofitGenerator.createWithAuthentication(RequestInterface.class,
                    mSessionManager.getUsername(), mSessionManager.getPassword()).getPositions(null).execute();
            if (response.code() == 200)
                return new JsonParser().parse(response.body().string()).getAsJsonArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(JsonArray positions) {
        if (positions == null) {
            EventBus.getDefault().post(new InternetStatus(mSessionManager.isInternetAvailable(),
                    "Unable to refresh tracker data"));
            return;
        }
        ArrayList<Integer> changed = TrackerUpdates.applyPositions(positions);
        EventBus.getDefault().post(new SocketToTracker(1, changed, true));
    }
}
