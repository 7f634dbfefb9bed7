/*
 * Fetches the parking mode scheduler entries for every device id in the session with one request
 * to the scheduler server, then hands a successful list to RealmManager on the main thread. The id
 * list is joined in the constructor, so a task that is already built keeps the ids it started
 * with. A non-200 code or an exception gives null, and then nothing is saved.
 */
package app.telvarix.networks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.List;

import app.telvarix.boltPojos.ParkingModeSchedulerPojo;
import app.telvarix.interfaces.RequestInterface;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;
import app.telvarix.retrofit.RetrofitGenerator;
import retrofit2.Response;

/**
 * Reloads the parking mode schedules of the user's vehicles from the scheduler server.
 */
public class GetParkingModeAdditionalSettingsTask extends AsyncTask<Void, Void, List<ParkingModeSchedulerPojo>> {

    /**
     * Comma-joined ids: [12, 15] becomes "12,15". An empty id list gives an empty string, which is
     * still sent.
     */
    private final String deviceIds;

    public GetParkingModeAdditionalSettingsTask(Context context) {
        this.deviceIds = TextUtils.join(",", SessionManager.getInstance(context).getDeviceIdArrayList());
    }

    @Override
    protected List<ParkingModeSchedulerPojo> doInBackground(Void... voids) {
        try {
            Response<List<ParkingModeSchedulerPojo>> response = RetrofitGenerator.createForScheduler(RequestInterface.class)
                    .getParkingModeSchedulerDetails(deviceIds).execute();
            // Only 200 counts as success; any other code falls through to the null below.
            if (response.code() == 200)
                return response.body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<ParkingModeSchedulerPojo> settings) {
        // A failed fetch leaves the stored settings untouched instead of clearing them.
        if (settings != null)
            RealmManager.getInstance().saveParkingModeSchedulerSettings(settings);
    }
}
