package app.telvarix.networks;


import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.telvarix.boltPojos.TrackerData;
import app.telvarix.interfaces.RequestInterface;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;
import app.telvarix.retrofit.RetrofitGenerator;

/**
 * Sends an engine command ("engineStop", "engineResume") to a device through the tracking server,
 * and keeps the JSON id lists of the session.
 */
final class EngineCommand {

    private EngineCommand() {
    }

    /** Blocking; true when the server accepted the command. */
    static boolean send(SessionManager sessionManager, int deviceId, String command) {
        Map<String, Object> body = new HashMap<>();
        body.put("deviceId", deviceId);
        body.put("type", command);
        body.put("textChannel", false);
        body.put("attributes", new HashMap<String, Object>());
        try {
            int code = RetrofitGenerator.createWithAuthentication(RequestInterface.class,
                    sessionManager.getUsername(), sessionManager.getPassword()).sendCommand(body).execute().code();
            return code == 200 || code == 202 || code == 204;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The list with the id added once, as JSON, e.g. "[12,40]". */
    static String addId(String idsJson, int deviceId) {
        ArrayList<Integer> ids = null;
        try {
            ids = new Gson().fromJson(idsJson, new TypeToken<ArrayList<Integer>>() {
            }.getType());
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (ids == null)
            ids = new ArrayList<>();
        if (!ids.contains(deviceId))
            ids.add(deviceId);
        return new Gson().toJson(ids);
    }

    /** The vehicle's name, else its number, else its id. */
    static String nameOf(int deviceId) {
        TrackerData trackerData = RealmManager.getInstance().getTrackerByDeviceId(deviceId);
        if (trackerData != null && trackerData.getName() != null && !trackerData.getName().isEmpty())
            return trackerData.getName();
        if (trackerData != null && trackerData.getMobile() != null && !trackerData.getMobile().isEmpty())
            return trackerData.getMobile();
        return String.valueOf(deviceId);
    }
}
