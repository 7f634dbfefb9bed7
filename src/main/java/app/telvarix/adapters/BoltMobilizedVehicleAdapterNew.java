package app.telvarix.adapters;

import android.app.PendingIntent;
import android.content.Context;

import app.telvarix.R;
import app.telvarix.boltPojos.TrackerData;
import app.telvarix.interfaces.AsyncDelegate;
import app.telvarix.networks.OwlModeOnOffRequest;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Vehicles that are not immobilized. Each row immobilizes its vehicle: through the server when
 * online, otherwise by the fuel cut-off SMS to the tracker. The delegate (the fragment) is told
 * when it is done.
 */
public class BoltMobilizedVehicleAdapterNew extends BoltRelayVehicleAdapter {

    public BoltMobilizedVehicleAdapterNew(Context mContext, ArrayList<TrackerData> trackerList, PendingIntent sentIntent, AsyncDelegate delegate) {
        super(mContext, trackerList, sentIntent, delegate,
                R.string.xml_immobilize_vehicle, R.string.alert_msg_immobilize_vehicle, "RELAY,1#");
    }

    @Override
    void request(int deviceId) {
        new OwlModeOnOffRequest(mContext, deviceId, "engineStop", delegate).execute();
    }

    @Override
    void smsSent(int deviceId) {
        ArrayList<Integer> immobilizedIds = mSessionManager.getSpyModeState()
                ? getIdList(mSessionManager.getImmobilizedVehicleList()) : new ArrayList<Integer>();
        if (!immobilizedIds.contains(deviceId)) {
            immobilizedIds.add(deviceId);
        }
        mSessionManager.setImmobilizedVehicleList(new Gson().toJson(immobilizedIds));
        mSessionManager.setSpyModeState(true);
    }
}
