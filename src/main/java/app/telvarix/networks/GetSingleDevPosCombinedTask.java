package app.telvarix.networks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import app.telvarix.eventBus.SocketToTracker;
import app.telvarix.eventBus.UpdateBottomSheetEvent;
import app.telvarix.interfaces.RequestInterface;
import app.telvarix.managers.SessionManager;
import app.telvarix.retrofit.RetrofitGenerator;
import okhttp3.ResponseBody;
import retrofit2.Response;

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
        try {
            Response<ResponseBody> response = RetrofitGenerator.createWithAuthentication(RequestInterface.class,
                    mSessionManager.getUsername(), mSessionManager.getPassword()).getPositions(deviceId).execute();
            if (response.code() == 200)
                return new JsonParser().parse(response.body().string()).getAsJsonArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(JsonArray positions) {
        if (positions == null)
            return;
        ArrayList<Integer> changed = TrackerUpdates.applyPositions(positions);
        if (!changed.isEmpty()) {
            EventBus.getDefault().post(new SocketToTracker(2, changed, true));
            EventBus.getDefault().post(new UpdateBottomSheetEvent(100041));
        }
    }
}
