/*
 * Captures one tracker's id and coordinates in the constructor and resolves an address for them
 * off the main thread. It then writes the address into the stored tracker record and tells the
 * delegate the row index the task was started for.
 */
package app.telvarix.networks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import app.telvarix.boltPojos.TrackerData;
import app.telvarix.interfaces.VehicleListAddressDelegate;
import app.telvarix.managers.RealmManager;

/**
 * Looks up the address of one tracker's position and stores it; the delegate gets the row back.
 */
public class GetAddressForVehicleList extends AsyncTask<Void, Void, String> {

    @SuppressLint("StaticFieldLeak")
    private final Context mContext;
    private final int deviceId;
    private final double latitude;
    private final double longitude;
    private final boolean hasPosition;
    private final int position;
    private final VehicleListAddressDelegate delegate;

    public GetAddressForVehicleList(Context context, TrackerData trackerData, int position, VehicleListAddressDelegate delegate) {
        this.mContext = context.getApplicationContext();
        // A null tracker yields id 0 and no lookup, and the delegate is still called.
        this.deviceId = trackerData != null ? trackerData.getDeviceid() : 0;
        this.latitude = trackerData != null ? trackerData.getLatitude() : 0;
        this.longitude = trackerData != null ? trackerData.getLongitude() : 0;
        // With a zero timestamp doInBackground returns null and nothing is stored.
        this.hasPosition = trackerData != null && trackerData.getTimeUnix() != 0;
        this.position = position;
        this.delegate = delegate;
    }

    @Override
    protected String doInBackground(Void... voids) {
        return hasPosition ? TrackerUpdates.addressOf(mContext, latitude, longitude) : null;
    }

    @Override
    protected void onPostExecute(String address) {
        if (address != null) {
            // The record is read again by device id rather than kept from the constructor, so the
            // address lands on the current stored copy.
            TrackerData trackerData = RealmManager.getInstance().getTrackerByDeviceId(deviceId);
            if (trackerData != null) {
                trackerData.setAddress(address);
                RealmManager.getInstance().saveTrackerData(trackerData);
            }
        }
        if (delegate != null)
            delegate.getResult(position);
    }
}
