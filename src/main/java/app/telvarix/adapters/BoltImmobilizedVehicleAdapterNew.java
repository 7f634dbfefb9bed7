package app.telvarix.adapters;

import android.app.PendingIntent;
import android.content.Context;

import app.telvarix.R;
import app.telvarix.boltPojos.TrackerData;
import app.telvarix.interfaces.AsyncDelegate;
import app.telvarix.networks.OwlModeOff;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Immobilized vehicles. Each row mobilizes its vehicle again: through the server when online,
 * otherwise by the fuel restore SMS to the tracker. The vehicle leaves the immobilized list
 * unless the request failed, and the delegate (the fragment) is told.
 */
public class BoltImmobilizedVehicleAdapterNew extends BoltRelayVehicleAdapter {

    public BoltImmobilizedVehicleAdapterNew(Context mContext, ArrayList<TrackerData> trackerList, PendingIntent sentIntent, AsyncDelegate delegate) {
        super(mContext, trackerList, sentIntent, delegate,
                R.string.xml_mobilize_vehicle, R.string.alert_msg_mobilize_vehicle, "RELAY,0#");
    }

    @Override
    void request(final int deviceId) {
        new OwlModeOff(mContext, deviceId, "engineResume", new AsyncDelegate() {
            @Override
            public void getResult() {
                // Ids the request could not mobilize are in the failure list and stay
                // immobilized.
                if (!getIdList(mSessionManager.getImmobilizedFailureList()).contains(deviceId)) {
                    removeFromImmobilizedList(deviceId);
                }
                mSessionManager.setImmobilizedFailureList("");
                delegate.getResult();
            }
        }).execute();
    }

    @Override
    void smsSent(int deviceId) {
        removeFromImmobilizedList(deviceId);
    }

    private void removeFromImmobilizedList(int deviceId) {
        ArrayList<Integer> immobilizedIds = getIdList(mSessionManager.getImmobilizedVehicleList());
        immobilizedIds.remove(Integer.valueOf(deviceId));
        mSessionManager.setImmobilizedVehicleList(new Gson().toJson(immobilizedIds));
        if (immobilizedIds.size() == 0) {
            mSessionManager.setSpyModeState(false);
        }
    }
}
