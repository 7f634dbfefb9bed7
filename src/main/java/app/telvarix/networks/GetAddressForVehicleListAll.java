/*
 * Reads each listed tracker's coordinates from RealmManager in the constructor, on the calling
 * thread. It resolves one address per device in the background, then on the main thread writes
 * each address into that device's stored record and calls the delegate once.
 */
package app.telvarix.networks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.telvarix.boltPojos.TrackerData;
import app.telvarix.interfaces.VehicleListAddressDelegateAll;
import app.telvarix.managers.RealmManager;

/**
 * Looks up the addresses of several trackers' positions and stores them.
 */
public class GetAddressForVehicleListAll extends AsyncTask<Void, Void, Map<Integer, String>> {

    @SuppressLint("StaticFieldLeak")
    private final Context mContext;
    private final Map<Integer, double[]> coordinates = new HashMap<>();
    private final VehicleListAddressDelegateAll delegate;

    public GetAddressForVehicleListAll(Context context, ArrayList<Integer> deviceIds, VehicleListAddressDelegateAll delegate) {
        this.mContext = context.getApplicationContext();
        this.delegate = delegate;
        if (deviceIds != null)
            for (Integer deviceId : new ArrayList<>(deviceIds)) {
                TrackerData trackerData = RealmManager.getInstance().getTrackerByDeviceId(deviceId);
                // Trackers missing from storage or with a zero timestamp are left out, so they get
                // no lookup and their stored address is not touched.
                if (trackerData != null && trackerData.getTimeUnix() != 0)
                    coordinates.put(deviceId, new double[]{trackerData.getLatitude(), trackerData.getLongitude()});
            }
    }

    @Override
    protected Map<Integer, String> doInBackground(Void... voids) {
        Map<Integer, String> addresses = new HashMap<>();
        for (Map.Entry<Integer, double[]> entry : coordinates.entrySet())
            addresses.put(entry.getKey(), TrackerUpdates.addressOf(mContext, entry.getValue()[0], entry.getValue()[1]));
        return addresses;
    }

    @Override
    protected void onPostExecute(Map<Integer, String> addresses) {
        for (Map.Entry<Integer, String> entry : addresses.entrySet()) {
            TrackerData trackerData = RealmManager.getInstance().getTrackerByDeviceId(entry.getKey());
            if (trackerData != null) {
                trackerData.setAddress(entry.getValue());
                RealmManager.getInstance().saveTrackerData(trackerData);
            }
        }
        // The delegate is called even when no device qualified and the map is empty.
        if (delegate != null)
            delegate.getResult();
    }
}
