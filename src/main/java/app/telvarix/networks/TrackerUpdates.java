/*
 * Shared helpers for the network tasks and the socket. They make a blocking positions request and
 * copy tracking-server JSON into stored TrackerData through RealmManager. The two appliers skip
 * devices that have no stored tracker and return the ids they wrote, so callers can post events
 * for them. The readers text, number and bool turn missing or non-primitive fields into "", 0 and
 * false. parseTime turns ISO-8601 times with an offset into epoch milliseconds.
 */
package app.telvarix.networks;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.telvarix.boltPojos.TrackerData;
import app.telvarix.interfaces.RequestInterface;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;
import app.telvarix.retrofit.RetrofitGenerator;
import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Fetches the tracking server's positions, turns its devices and positions into the stored
 * TrackerData, and looks up addresses. Called on the main thread for the Realm writes.
 */
final class TrackerUpdates {

    private TrackerUpdates() {
    }

    /** Blocking; the latest positions of the device (all devices when null), or null on failure. */
    static JsonArray fetchPositions(SessionManager sessionManager, Integer deviceId) {
        try {
            Response<ResponseBody> response = RetrofitGenerator.createWithAuthentication(RequestInterface.class,
                    sessionManager.getUsername(), sessionManager.getPassword()).getPositions(deviceId).execute();
            if (response.code() == 200)
                return new JsonParser().parse(response.body().string()).getAsJsonArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes each position into its device's tracker; returns the ids of the trackers updated.
     */
    static ArrayList<Integer> applyPositions(JsonArray positions) {
        ArrayList<Integer> changed = new ArrayList<>();
        if (positions == null)
            return changed;
        for (JsonElement element : positions) {
            JsonObject position = element.getAsJsonObject();
            // A position without deviceId throws here; the readers below never throw for missing
            // fields.
            int deviceId = position.get("deviceId").getAsInt();
            TrackerData trackerData = RealmManager.getInstance().getTrackerByDeviceId(deviceId);
            if (trackerData == null)
                continue;
            // A missing attributes object becomes empty, so every attribute field below is reset
            // to "", 0 or false rather than kept.
            JsonObject attributes = position.has("attributes") ? position.getAsJsonObject("attributes") : new JsonObject();
            long time = parseTime(text(position, "fixTime"));
            // Older positions are skipped; an equal time is applied again. An unparsable fixTime
            // gives 0, which is skipped once any time is stored.
            if (time < trackerData.getTimeUnix())
                continue;
            double speed = number(position, "speed");
            // Computed before the setters overwrite speed and time. A new stand starts when
            // nothing was stored yet, when the vehicle was moving, or when no stand time was set.
            // For example, stored speed 12 and a new speed of 0 at time T sets the idle time to T;
            // another stop report at T+60 keeps T.
            boolean startsStand = trackerData.getTimeUnix() == 0 || trackerData.getSpeed() > 0 || trackerData.getLastIdleTime() == 0;

            trackerData.setLatitude(number(position, "latitude"));
            trackerData.setLongitude(number(position, "longitude"));
            trackerData.setCourse((float) number(position, "course"));
            trackerData.setSpeed(speed);
            trackerData.setTimeUnix(time);
            // The idle time is when the vehicle last came to a stand; 0 while it moves.
            if (speed > 0)
                trackerData.setLastIdleTime(0);
            else if (startsStand)
                trackerData.setLastIdleTime(time);
            trackerData.setIgnition(bool(attributes, "ignition"));
            trackerData.setDoorState(bool(attributes, "door"));
            trackerData.setCharging(bool(attributes, "charge"));
            trackerData.setBatteryLevel(text(attributes, "batteryLevel"));
            // temp1 wins whenever the key is present, even with an empty value; otherwise
            // deviceTemp is used.
            trackerData.setTemperature(attributes.has("temp1") ? text(attributes, "temp1") : text(attributes, "deviceTemp"));
            trackerData.setFuel(text(attributes, "fuel"));
            trackerData.setHeartRate(text(attributes, "heartRate"));
            trackerData.setSteps(text(attributes, "steps"));
            trackerData.setImage(text(attributes, "image"));
            trackerData.setAudio(text(attributes, "audio"));
            trackerData.setDistance(number(attributes, "distance"));
            // The old total is kept before it is replaced, so the change since the last applied
            // position can be worked out.
            trackerData.setPrevOdometer(trackerData.getTotalDistance());
            trackerData.setTotalDistance(number(attributes, "totalDistance"));
            ArrayList<Integer> geofenceIds = new ArrayList<>();
            // A missing geofenceIds field, or one that is not an array, clears the list.
            if (position.has("geofenceIds") && position.get("geofenceIds").isJsonArray())
                for (JsonElement id : position.getAsJsonArray("geofenceIds"))
                    geofenceIds.add(id.getAsInt());
            trackerData.setGeofenceIds(geofenceIds);
            RealmManager.getInstance().saveTrackerData(trackerData);
            // The id is added once per applied position, so several positions for one device in a
            // batch repeat it.
            changed.add(deviceId);
        }
        return changed;
    }

    /**
     * Writes the status of each device into its tracker; returns the ids of the trackers updated.
     */
    static ArrayList<Integer> applyDevices(JsonArray devices) {
        ArrayList<Integer> changed = new ArrayList<>();
        if (devices == null)
            return changed;
        for (JsonElement element : devices) {
            JsonObject device = element.getAsJsonObject();
            // Devices are matched by their id field; unknown ids are skipped.
            TrackerData trackerData = RealmManager.getInstance().getTrackerByDeviceId(device.get("id").getAsInt());
            if (trackerData == null)
                continue;
            trackerData.setStatus(text(device, "status"));
            // disabled changes only when the key is present, while a missing status becomes "".
            if (device.has("disabled"))
                trackerData.setDeactivated(bool(device, "disabled"));
            RealmManager.getInstance().saveTrackerData(trackerData);
            changed.add(trackerData.getDeviceid());
        }
        return changed;
    }

    /**
     * The address at the coordinates, or the coordinates themselves when the Geocoder finds none.
     * Blocking; call it off the main thread.
     */
    static String addressOf(Context context, double latitude, double longitude) {
        if (Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    StringBuilder text = new StringBuilder();
                    // Joins the address lines with ", ". getMaxAddressLineIndex is -1 when there
                    // are no lines, which leaves the text empty and leads to the fallback.
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        if (text.length() > 0)
                            text.append(", ");
                        text.append(address.getAddressLine(i));
                    }
                    if (text.length() > 0)
                        return text.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Uses the US locale so the decimal separator is '.'. For example, 52.52, 13.405 gives
        // "52.520000, 13.405000".
        return String.format(Locale.US, "%.6f, %.6f", latitude, longitude);
    }

    /**
     * Tries the patterns in order and returns the first that parses. The Z forms read offsets such
     * as +0000, and the XXX forms read +00:00 or Z. A pattern the platform rejects throws
     * IllegalArgumentException and is skipped like a mismatch. Null, empty or unmatched text gives
     * 0.
     */
    static long parseTime(String text) {
        if (text == null || text.isEmpty())
            return 0;
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssZ",
                "yyyy-MM-dd'T'HH:mm:ssXXX"};
        for (String pattern : patterns) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return format.parse(text).getTime();
            } catch (ParseException | IllegalArgumentException ignored) {
            }
        }
        return 0;
    }

    static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        // Objects, arrays, JSON null and missing keys give "", so callers can compare without null
        // checks; numbers and booleans come back as their text.
        return value == null || value.isJsonNull() || !value.isJsonPrimitive() ? "" : value.getAsString();
    }

    private static double number(JsonObject object, String name) {
        try {
            // Empty or non-numeric text gives 0.
            return Double.parseDouble(text(object, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean bool(JsonObject object, String name) {
        // Only text equal to "true", from a JSON true or that string, counts; anything else,
        // including a missing key, is false.
        return text(object, name).equals("true");
    }
}
