/*
 * Runs a full device refresh. onPreExecute marks the task running and shows a loader.
 * doInBackground fetches the device list and, only if it is non-empty, all positions.
 * onPostExecute saves them, rebuilds the session's device id list, and notifies the delegate and
 * EventBus subscribers. The running flag in SessionManager is set before the request and cleared
 * first after it, whatever the outcome.
 */
package app.telvarix.networks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.telvarix.boltPojos.DevicesResponse;
import app.telvarix.eventBus.ShowLoaderEvent;
import app.telvarix.eventBus.SocketToTracker;
import app.telvarix.eventBus.SyncImmobilizeAndParkingVehicles;
import app.telvarix.eventBus.UpdateExtraFieldEvent;
import app.telvarix.eventBus.UpdateVehicleListEvent;
import app.telvarix.eventBus.VehicleListUpdateEvent;
import app.telvarix.helper.BoltCommonMethods;
import app.telvarix.interfaces.DeviceTaskDelegate;
import app.telvarix.interfaces.RequestInterface;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;
import app.telvarix.retrofit.RetrofitGenerator;
import retrofit2.Response;
import okhttp3.ResponseBody;

/**
 * Loads the user's devices with their latest positions from the tracking server and stores them.
 * Response codes: 200 done, 204 no trackers, 401 logged out, 600 no answer (weak internet).
 */
public class GetDevicesTask extends AsyncTask<Void, Void, Integer> {

    @SuppressLint("StaticFieldLeak")
    private final Context mContext;
    private final DeviceTaskDelegate delegate;
    private final SessionManager mSessionManager;
    private List<DevicesResponse> devices;
    private JsonArray positions;

    public GetDevicesTask(Context context, DeviceTaskDelegate delegate) {
        // The context is kept as passed and is used for the logout on a 401.
        this.mContext = context;
        this.delegate = delegate;
        this.mSessionManager = SessionManager.getInstance(context);
    }

    @Override
    protected void onPreExecute() {
        mSessionManager.setDeviceTaskRunning(true);
        EventBus.getDefault().post(new ShowLoaderEvent(100026));
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        RequestInterface request = RetrofitGenerator.createWithAuthentication(RequestInterface.class,
                mSessionManager.getUsername(), mSessionManager.getPassword());
        try {
            Response<ResponseBody> response = request.getDevices().execute();
            // Any non-200 device code, such as 401, is returned as the task result and nothing is
            // stored.
            if (response.code() != 200)
                return response.code();
            devices = new Gson().fromJson(response.body().string(), new TypeToken<List<DevicesResponse>>() {
            }.getType());
            if (devices == null || devices.isEmpty())
                return 204;
            // A failed position request is not an error: positions stay null and the devices are
            // still saved with code 200.
            Response<ResponseBody> positionResponse = request.getPositions(null).execute();
            if (positionResponse.code() == 200)
                positions = new JsonParser().parse(positionResponse.body().string()).getAsJsonArray();
            return 200;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return 600;
        }
    }

    @Override
    protected void onPostExecute(Integer code) {
        mSessionManager.setDeviceTaskRunning(false);
        // A 401 logs out and returns before the device id list is rebuilt or the delegate and
        // subscribers are told.
        if (code == 401) {
            BoltCommonMethods.logoutUnauthorizedUser(mContext);
            return;
        }
        if (code == 200 || code == 204) {
            // A 204 hands saveDeviceList an empty list in place of the null or empty parsed one.
            RealmManager.getInstance().saveDeviceList(code == 200 ? devices : new ArrayList<DevicesResponse>());
            TrackerUpdates.applyPositions(positions);
        }
        // The caller reads the device count when it is told the list is in.
        mSessionManager.saveDeviceIdArrayList();
        if (delegate != null)
            delegate.shouldShowLoader(code != 200);

        if (code == 200) {
            // Only a full success posts the five refresh events, starting with the socket event
            // that carries the fresh device id list. Any other code posts a single
            // VehicleListUpdateEvent with the flag false and the code.
            EventBus.getDefault().post(new SocketToTracker(1, mSessionManager.getDeviceIdArrayList(), true));
            EventBus.getDefault().post(new VehicleListUpdateEvent(100025, true, code));
            EventBus.getDefault().post(new UpdateVehicleListEvent(100020));
            EventBus.getDefault().post(new UpdateExtraFieldEvent(100044));
            EventBus.getDefault().post(new SyncImmobilizeAndParkingVehicles(100042));
        } else {
            EventBus.getDefault().post(new VehicleListUpdateEvent(100025, false, code));
        }
    }
}
