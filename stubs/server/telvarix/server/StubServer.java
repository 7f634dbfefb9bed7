// Stand-in for the app's backend servers (tracking server, app API, scheduler, live socket): see the class comment.
package telvarix.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Backend stand-in for the app: one MockWebServer answering the tracking server ("/api/..."), the app
 * server ("/api/v1/index.php/..."), the parking scheduler ("/scheduler") and geolocation
 * ("/geolocation/v1/geolocate"), plus the live socket ("/api/socket"). State is in memory, seeded from
 * stubs/server/seed.json. Commands are recorded; nothing is sent to any device.
 */
public class StubServer {

    private static final String APP = "/api/v1/index.php/";
    private static final double STOP_SPEED = 1.0;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Gson gson = new Gson();
    private final MockWebServer server = new MockWebServer();
    private final List<JsonObject> users = new ArrayList<>();
    private final Map<Integer, JsonObject> devices = new LinkedHashMap<>();
    private final List<JsonObject> positions = new ArrayList<>();
    private final List<JsonObject> events = new ArrayList<>();
    private final Map<Integer, JsonObject> geofences = new LinkedHashMap<>();
    private final Map<Integer, Set<Integer>> geofenceLinks = new HashMap<>();
    private final List<JsonObject> commands = new ArrayList<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Set<Integer> parking = new LinkedHashSet<>();
    private final Set<Integer> immobilized = new LinkedHashSet<>();
    private final Map<Integer, JsonObject> schedulers = new LinkedHashMap<>();
    private final List<JsonObject> loadUnload = new ArrayList<>();
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();
    private JsonObject appVersion;
    private int nextId = 1000;

    private static class Socket {
        final int userId;
        final WebSocket webSocket;

        Socket(int userId, WebSocket webSocket) {
            this.userId = userId;
            this.webSocket = webSocket;
        }
    }

    private static final java.util.logging.Logger QUIET = java.util.logging.Logger.getLogger(MockWebServer.class.getName());

    public StubServer() {
        this(new File(System.getProperty("user.dir"), "stubs/server/seed.json"));
    }

    public StubServer(File seed) {
        try {
            load(new JsonParser().parse(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("seed " + seed, e);
        }
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                synchronized (StubServer.this) {
                    try {
                        return handle(request);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
                    }
                }
            }
        });
    }

    // ---------------------------------------------------------------- public test API

    /** Starts the server, points the app at it (system property telvarix.server) and returns its base URL. */
    public String start() throws IOException {
        QUIET.setLevel(java.util.logging.Level.WARNING);
        server.start();
        String url = "http://" + server.getHostName() + ":" + server.getPort() + "/";
        System.setProperty("telvarix.server", url);
        return url;
    }

    public void shutdown() throws IOException {
        for (Socket socket : sockets)
            socket.webSocket.close(1001, "shutdown");
        sockets.clear();
        System.clearProperty("telvarix.server");
        server.shutdown();
    }

    public synchronized JsonObject user(String userName) {
        for (JsonObject user : users)
            if (user.get("userName").getAsString().equals(userName))
                return user;
        return null;
    }

    public synchronized JsonObject device(int deviceId) {
        return devices.get(deviceId);
    }

    public synchronized List<JsonObject> commands() {
        return new ArrayList<>(commands);
    }

    public synchronized String otp(String userName) {
        return otps.get(userName);
    }

    public synchronized Set<Integer> parkingDevices() {
        return new LinkedHashSet<>(parking);
    }

    public synchronized Set<Integer> immobilizedDevices() {
        return new LinkedHashSet<>(immobilized);
    }

    public synchronized JsonObject scheduler(int deviceId) {
        return schedulers.get(deviceId);
    }

    public synchronized List<JsonObject> loadUnloadEntries() {
        return new ArrayList<>(loadUnload);
    }

    public synchronized Map<Integer, JsonObject> geofences() {
        return new LinkedHashMap<>(geofences);
    }

    /** A session cookie value ("JSESSIONID=...") for the user, as the login would give it. */
    public synchronized String sessionCookie(String userName) {
        String cookie = UUID.randomUUID().toString().replace("-", "");
        sessions.put(cookie, id(user(userName)));
        return "JSESSIONID=" + cookie;
    }

    public int openSockets() {
        return sockets.size();
    }

    /** Closes every live socket from the server side, as a dropped connection would. */
    public void closeSockets() {
        for (Socket socket : sockets)
            socket.webSocket.close(1001, "going away");
        sockets.clear();
    }

    /** Stores a position (now), with the ignition and geofence events it causes, and pushes them to the sockets of the device's users. */
    public synchronized JsonObject addPosition(int deviceId, double latitude, double longitude, double speedKnots, boolean ignition) {
        int eventCount = events.size();
        JsonObject position = position(deviceId, System.currentTimeMillis(), latitude, longitude, speedKnots, 0, ignition);
        JsonObject message = new JsonObject();
        message.add("devices", array(deviceJson(devices.get(deviceId))));
        message.add("positions", array(position));
        if (events.size() > eventCount)
            message.add("events", gson.toJsonTree(events.subList(eventCount, events.size())));
        push(deviceId, message);
        return position;
    }

    /** Stores an event (now, at the last position) and pushes it to the sockets of the device's users. */
    public synchronized JsonObject addEvent(int deviceId, String type) {
        JsonObject event = event(deviceId, System.currentTimeMillis(), type);
        JsonObject message = new JsonObject();
        message.add("events", array(event));
        push(deviceId, message);
        return event;
    }

    /** Sets the app versions the server reports: the oldest still allowed and the latest. */
    public synchronized void setAppVersion(int forcedUpdateVersion, int currentVersion) {
        appVersion.addProperty("forcedUpdateVersion", forcedUpdateVersion);
        appVersion.addProperty("currentVersion", currentVersion);
    }

    /** Marks a device as in parking mode and/or immobilized, as the server would after those commands. */
    public synchronized void setModes(int deviceId, boolean parkingMode, boolean immobilizedMode) {
        if (parkingMode)
            parking.add(deviceId);
        else
            parking.remove(deviceId);
        if (immobilizedMode)
            immobilized.add(deviceId);
        else
            immobilized.remove(deviceId);
    }

    public static void main(String[] args) throws Exception {
        StubServer stub = new StubServer();
        String url = stub.start();
        System.out.println("Stub server listening on " + url);
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- seed

    private void load(JsonObject seed) {
        long now = System.currentTimeMillis();
        appVersion = seed.getAsJsonObject("appVersion");
        for (JsonElement e : seed.getAsJsonArray("users"))
            users.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("devices")) {
            JsonObject d = e.getAsJsonObject();
            d.addProperty("expirationTime", iso(now + d.remove("expiryDays").getAsLong() * 86400000L));
            d.getAsJsonObject("attributes").addProperty("dateAdded",
                    format(now - d.remove("addedDaysAgo").getAsLong() * 86400000L, "yyyy-MM-dd", TimeZone.getTimeZone("UTC")));
            devices.put(d.get("id").getAsInt(), d);
        }
        for (JsonElement e : seed.getAsJsonArray("geofences")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject g = geofence(s.get("name").getAsString(), s.get("area").getAsString(), s.get("color").getAsString());
            g.addProperty("id", s.get("id").getAsInt());
            g.addProperty("userId", s.get("userId").getAsInt());
            geofences.put(s.get("id").getAsInt(), g);
            for (JsonElement id : s.getAsJsonArray("deviceIds"))
                links(id.getAsInt()).add(s.get("id").getAsInt());
        }
        for (JsonElement e : seed.getAsJsonArray("positions")) {
            JsonObject p = e.getAsJsonObject();
            position(p.get("deviceId").getAsInt(), now - p.get("minutesAgo").getAsLong() * 60000L, p.get("latitude").getAsDouble(),
                    p.get("longitude").getAsDouble(), p.get("speed").getAsDouble(), p.get("course").getAsDouble(), p.get("ignition").getAsBoolean());
        }
        for (JsonElement e : seed.getAsJsonArray("events")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject event = event(s.get("deviceId").getAsInt(), now - s.get("minutesAgo").getAsLong() * 60000L, s.get("type").getAsString());
            if (s.has("alarm"))
                event.getAsJsonObject("attributes").addProperty("alarm", s.get("alarm").getAsString());
        }
    }

    private JsonObject position(int deviceId, long time, double lat, double lon, double speed, double course, boolean ignition) {
        JsonObject last = lastPosition(deviceId, Long.MAX_VALUE);
        double total = last == null ? 0 : last.getAsJsonObject("attributes").get("totalDistance").getAsDouble();
        double step = last == null ? 0 : distance(last, lat, lon);
        JsonObject p = new JsonObject();
        p.addProperty("id", ++nextId);
        p.addProperty("deviceId", deviceId);
        // Protocol, altitude and battery level are fixed values, and addPosition always passes
        // course 0, whereas a real tracker's positions carry what the device reports.
        p.addProperty("protocol", "gt06");
        p.addProperty("fixTime", iso(time));
        p.addProperty("deviceTime", iso(time));
        p.addProperty("serverTime", iso(time));
        p.addProperty("valid", true);
        p.addProperty("latitude", lat);
        p.addProperty("longitude", lon);
        p.addProperty("altitude", 0);
        p.addProperty("speed", speed);
        p.addProperty("course", course);
        JsonObject attributes = new JsonObject();
        attributes.addProperty("ignition", ignition);
        attributes.addProperty("motion", speed > STOP_SPEED);
        attributes.addProperty("batteryLevel", 90);
        attributes.addProperty("distance", step);
        attributes.addProperty("totalDistance", total + step);
        // Copies the immobilized set as it stands when the position is made, not a state reported
        // by the device.
        attributes.addProperty("blocked", immobilized.contains(deviceId));
        p.add("attributes", attributes);
        JsonArray inside = new JsonArray();
        for (int id : links(deviceId))
            if (geofences.containsKey(id) && inside(geofences.get(id).get("area").getAsString(), lat, lon))
                inside.add(id);
        p.add("geofenceIds", inside);
        p.addProperty("time", time);
        positions.add(p);
        if (last != null && ignition(last) != ignition)
            event(deviceId, time, ignition ? "ignitionOn" : "ignitionOff");
        JsonArray before = last == null ? new JsonArray() : last.getAsJsonArray("geofenceIds");
        for (JsonElement id : inside)
            if (!before.contains(id))
                event(deviceId, time, "geofenceEnter").addProperty("geofenceId", id.getAsInt());
        for (JsonElement id : before)
            if (!inside.contains(id))
                event(deviceId, time, "geofenceExit").addProperty("geofenceId", id.getAsInt());
        JsonObject device = devices.get(deviceId);
        if (device != null) {
            device.addProperty("positionId", p.get("id").getAsInt());
            device.addProperty("lastUpdate", iso(time));
        }
        return p;
    }

    private JsonObject event(int deviceId, long time, String type) {
        JsonObject position = lastPosition(deviceId, time);
        JsonObject e = new JsonObject();
        e.addProperty("id", ++nextId);
        e.addProperty("type", type);
        e.addProperty("eventTime", iso(time));
        e.addProperty("deviceId", deviceId);
        e.addProperty("positionId", position == null ? 0 : position.get("id").getAsInt());
        e.addProperty("geofenceId", 0);
        if (position != null) {
            e.addProperty("latitude", position.get("latitude").getAsDouble());
            e.addProperty("longitude", position.get("longitude").getAsDouble());
        }
        e.add("attributes", new JsonObject());
        e.addProperty("time", time);
        events.add(e);
        return e;
    }

    private JsonObject geofence(String name, String area, String color) {
        JsonObject g = new JsonObject();
        g.addProperty("id", ++nextId);
        g.addProperty("name", name);
        g.addProperty("description", "");
        g.addProperty("area", area);
        JsonObject attributes = new JsonObject();
        attributes.addProperty("color", color);
        g.add("attributes", attributes);
        return g;
    }

    // ---------------------------------------------------------------- dispatch

    private MockResponse handle(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        String method = request.getMethod();
        String body = request.getBody().readUtf8();

        if (path.startsWith(APP))
            return app(method, path.substring(APP.length()), url, body, request);
        if (path.startsWith("/scheduler"))
            return scheduler(method, url, body);
        if (path.equals("/geolocation/v1/geolocate"))
            return geolocate();
        if (path.equals("/api/session") && method.equals("POST"))
            return session(form(body));
        if (path.equals("/api/socket"))
            return socket(request);
        if (path.startsWith("/api/")) {
            JsonObject user = basicUser(request);
            if (user == null)
                return status(401);
            return tracking(user, method, path.substring(5), url, body);
        }
        return status(404);
    }

    // Tracking server (raw JSON, Basic auth).
    private MockResponse tracking(JsonObject user, String method, String path, HttpUrl url, String body) {
        Set<Integer> owned = deviceIds(user);
        if (path.equals("geofences") && method.equals("GET")) {
            JsonArray list = new JsonArray();
            if (url.queryParameter("deviceId") != null) {
                int deviceId = Integer.parseInt(url.queryParameter("deviceId"));
                if (!owned.contains(deviceId))
                    return status(404);
                for (int id : links(deviceId))
                    list.add(geofences.get(id));
            } else {
                for (JsonObject g : geofences.values())
                    if (g.get("userId").getAsInt() == id(user))
                        list.add(g);
            }
            return json(list);
        }
        if (path.equals("geofences") && method.equals("POST")) {
            JsonObject in = parse(body).getAsJsonObject();
            String color = in.has("attributes") && in.getAsJsonObject("attributes").has("color")
                    ? in.getAsJsonObject("attributes").get("color").getAsString() : "";
            JsonObject g = geofence(str(in, "name"), str(in, "area"), color);
            if (in.has("attributes"))
                g.add("attributes", in.getAsJsonObject("attributes"));
            g.addProperty("description", str(in, "description"));
            g.addProperty("userId", id(user));
            geofences.put(g.get("id").getAsInt(), g);
            return json(g);
        }
        if (path.startsWith("geofences/") && method.equals("DELETE")) {
            int id = Integer.parseInt(path.substring("geofences/".length()));
            JsonObject g = geofences.get(id);
            if (g == null || g.get("userId").getAsInt() != id(user))
                return status(404);
            geofences.remove(id);
            for (Set<Integer> links : geofenceLinks.values())
                links.remove(id);
            return status(204);
        }
        if (path.equals("commands/send") && method.equals("POST")) {
            JsonObject command = parse(body).getAsJsonObject();
            int deviceId = command.get("deviceId").getAsInt();
            if (!owned.contains(deviceId))
                return status(400);
            String type = str(command, "type");
            // The immobilized set changes as soon as the command is stored, with no device
            // confirming it.
            if (type.equals("engineStop"))
                immobilized.add(deviceId);
            else if (type.equals("engineResume"))
                immobilized.remove(deviceId);
            command.addProperty("userId", id(user));
            commands.add(command);
            return json(command);
        }
        if (path.equals("devices") && method.equals("GET")) {
            JsonArray list = new JsonArray();
            for (int id : owned)
                list.add(deviceJson(devices.get(id)));
            return json(list);
        }
        if (path.startsWith("devices/") && method.equals("PUT")) {
            int id = Integer.parseInt(path.substring("devices/".length()));
            if (!owned.contains(id))
                return status(404);
            JsonObject in = parse(body).getAsJsonObject();
            JsonObject device = devices.get(id);
            for (String key : new String[]{"name", "phone", "category"})
                if (in.has(key) && !in.get(key).isJsonNull())
                    device.add(key, in.get(key));
            if (in.has("attributes") && in.get("attributes").isJsonObject())
                for (Map.Entry<String, JsonElement> entry : in.getAsJsonObject("attributes").entrySet())
                    device.getAsJsonObject("attributes").add(entry.getKey(), entry.getValue());
            return json(deviceJson(device));
        }
        if (path.equals("positions") && method.equals("GET")) {
            JsonArray list = new JsonArray();
            String only = url.queryParameter("deviceId");
            for (int id : owned) {
                JsonObject last = lastPosition(id, Long.MAX_VALUE);
                if (last != null && (only == null || only.equals(String.valueOf(id))))
                    list.add(last);
            }
            return json(list);
        }
        return status(404);
    }

    // App server (envelope). Calls with Basic auth are the "ForTrack" ones.
    private MockResponse app(String method, String path, HttpUrl url, String body, RecordedRequest request) {
        switch (path) {
            case "user/login": {
                JsonObject in = parse(body).getAsJsonObject();
                JsonObject user = user(str(in, "userName"));
                if (user == null || !user.get("password").getAsString().equals(str(in, "password")))
                    return status(401);
                user.addProperty("token", str(in, "token"));
                JsonObject data = new JsonObject();
                data.addProperty("id", id(user));
                data.addProperty("name", user.get("name").getAsString());
                data.addProperty("groupId", user.get("groupId").getAsString());
                JsonObject attributes = new JsonObject();
                attributes.addProperty("countryCode", user.get("countryCode").getAsString());
                data.add("attributes", attributes);
                return ok(data);
            }
            case "user/loginInfo": {
                JsonObject user = userById(url.queryParameter("userId"));
                if (user == null)
                    return status(204);
                JsonObject u = new JsonObject();
                u.addProperty("id", id(user));
                u.addProperty("name", user.get("name").getAsString());
                u.addProperty("alarm_settings", user.get("alarmSettings").getAsString());
                JsonObject data = new JsonObject();
                data.add("user", u);
                return ok(data);
            }
            case "user/immobilizeParking": {
                JsonObject user = userById(url.queryParameter("userId"));
                if (user == null)
                    return status(204);
                JsonArray parkingMode = new JsonArray();
                JsonArray owlMode = new JsonArray();
                for (int id : deviceIds(user)) {
                    if (parking.contains(id))
                        parkingMode.add(id);
                    if (immobilized.contains(id))
                        owlMode.add(id);
                }
                JsonObject data = new JsonObject();
                data.add("parkingMode", parkingMode);
                data.add("owlMode", owlMode);
                return ok(data);
            }
            case "user/resetPassword": {
                JsonObject in = parse(body).getAsJsonObject();
                JsonObject user = userById(str(in, "userId"));
                if (user == null)
                    return status(204);
                user.addProperty("password", str(in, "password"));
                return ok(new JsonPrimitive("Password updated"));
            }
            case "user/find": {
                JsonObject user = user(url.queryParameter("userName"));
                if (user == null)
                    return status(204);
                JsonObject data = new JsonObject();
                data.addProperty("userId", String.valueOf(id(user)));
                return ok(data);
            }
            case "user/checkEntry": {
                String userName = url.queryParameter("userName");
                if (user(userName) != null)
                    return ok(new JsonPrimitive(""));
                String otp = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
                otps.put(userName, otp);
                return ok(new JsonPrimitive(otp));
            }
            case "user/register": {
                JsonObject in = parse(body).getAsJsonObject();
                String userName = str(in, "userName");
                if (user(userName) != null)
                    return fail("User already exists");
                if (otps.get(userName) == null || !otps.get(userName).equals(str(in, "otp")))
                    return fail("Invalid OTP");
                otps.remove(userName);
                JsonObject user = new JsonObject();
                user.addProperty("id", ++nextId);
                user.addProperty("userName", userName);
                user.addProperty("password", str(in, "password"));
                user.addProperty("name", userName);
                user.addProperty("email", "");
                user.addProperty("countryCode", str(in, "countryCode"));
                user.addProperty("groupId", "0");
                user.addProperty("parentId", 0);
                user.addProperty("alarmSettings", "");
                JsonObject config = new JsonObject();
                config.addProperty("shouldShowLoadUnload", false);
                config.addProperty("streaming", false);
                user.add("config", config);
                user.add("deviceIds", new JsonArray());
                users.add(user);
                JsonObject data = new JsonObject();
                data.addProperty("userId", String.valueOf(id(user)));
                return ok(data);
            }
            case "user/config": {
                JsonObject user = userById(url.queryParameter("userId"));
                return user == null ? status(204) : ok(user.getAsJsonObject("config"));
            }
            case "app/version":
                return ok(appVersion);
            case "reports/stops":
            case "reports/trips":
            case "reports/summary":
            case "reports/events":
                return report(path.substring("reports/".length()), url);
            case "device/bottomSheet":
                return bottomSheet(url);
            case "device/parkingMode": {
                JsonObject in = parse(body).getAsJsonObject();
                JsonObject user = userById(str(in, "userId"));
                int deviceId = Integer.parseInt(str(in, "deviceId"));
                if (user == null || !deviceIds(user).contains(deviceId))
                    return fail("Unknown device");
                if (str(in, "state").equals("1"))
                    parking.add(deviceId);
                else
                    parking.remove(deviceId);
                return ok(new JsonPrimitive(str(in, "state")));
            }
            case "device/lastIgnition": {
                JsonObject user = userById(url.queryParameter("userId"));
                if (user == null)
                    return status(204);
                JsonArray list = new JsonArray();
                for (int id : deviceIds(user)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("deviceId", id);
                    JsonObject last = null;
                    for (JsonObject e : events)
                        if (e.get("deviceId").getAsInt() == id && e.get("type").getAsString().equals("ignitionOn"))
                            last = e;
                    if (last != null)
                        item.addProperty("lastIgnitionTime", last.get("time").getAsLong());
                    list.add(item);
                }
                return ok(list);
            }
            case "device/loadUnload": {
                JsonArray in = parse(body).getAsJsonArray();
                for (JsonElement e : in)
                    loadUnload.add(e.getAsJsonObject());
                return ok(new JsonPrimitive(String.valueOf(in.size())));
            }
            default:
                break;
        }

        // Calls made with the session's credentials.
        JsonObject user = basicUser(request);
        if (user == null)
            return status(401);
        Set<Integer> owned = deviceIds(user);
        switch (path) {
            case "user/ids": {
                JsonArray list = new JsonArray();
                List<JsonObject> listed = descendants(id(user));
                listed.add(0, user);
                for (JsonObject sub : listed) {
                    JsonObject item = new JsonObject();
                    item.addProperty("userId", String.valueOf(id(sub)));
                    item.addProperty("userName", sub.get("userName").getAsString());
                    item.addProperty("name", sub.get("name").getAsString());
                    item.addProperty("parentId", String.valueOf(sub.get("parentId").getAsInt()));
                    item.add("deviceIds", sub.getAsJsonArray("deviceIds"));
                    list.add(item);
                }
                return ok(list);
            }
            case "device/save": {
                JsonObject in = parse(body).getAsJsonObject();
                String uniqueId = str(in, "uniqueId");
                for (JsonObject d : devices.values())
                    if (d.get("uniqueId").getAsString().equals(uniqueId))
                        return fail("Tracker already registered").setResponseCode(409);
                JsonObject device = new JsonObject();
                device.addProperty("id", ++nextId);
                device.addProperty("name", str(in, "name"));
                device.addProperty("uniqueId", uniqueId);
                device.addProperty("phone", str(in, "phone"));
                device.addProperty("category", str(in, "category"));
                device.addProperty("fitterName", str(in, "fitterName"));
                device.addProperty("expirationTime", iso(System.currentTimeMillis() + 365L * 86400000L));
                device.add("attributes", in.has("attributes") && in.get("attributes").isJsonObject()
                        ? in.getAsJsonObject("attributes") : new JsonObject());
                device.getAsJsonObject("attributes").addProperty("dateAdded", format(System.currentTimeMillis(), "yyyy-MM-dd", TimeZone.getTimeZone("UTC")));
                devices.put(device.get("id").getAsInt(), device);
                user.getAsJsonArray("deviceIds").add(device.get("id").getAsInt());
                return ok(deviceJson(device));
            }
            case "device/playback": {
                int deviceId = Integer.parseInt(url.queryParameter("deviceId"));
                long from = time(url.queryParameter("from"), "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("UTC"));
                long to = time(url.queryParameter("to"), "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("UTC"));
                JsonArray list = new JsonArray();
                if (owned.contains(deviceId))
                    for (JsonObject p : positions(Collections.singleton(deviceId), from, to)) {
                        JsonObject item = pathPoint(p);
                        item.addProperty("speed", String.valueOf(p.get("speed").getAsDouble()));
                        item.addProperty("ignition", String.valueOf(ignition(p)));
                        item.addProperty("fixtime", format(p.get("time").getAsLong(), "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("UTC")));
                        list.add(item);
                    }
                return list.size() == 0 ? status(204) : ok(list);
            }
            case "device/path": {
                int deviceId = Integer.parseInt(url.queryParameter("deviceId"));
                long from = startOfDay(System.currentTimeMillis());
                if (url.queryParameter("daily") == null) {
                    // Ignition path: from the last ignition-on of the device.
                    from = Long.MAX_VALUE;
                    for (JsonObject e : events)
                        if (e.get("deviceId").getAsInt() == deviceId && e.get("type").getAsString().equals("ignitionOn"))
                            from = e.get("time").getAsLong();
                }
                JsonArray list = new JsonArray();
                if (owned.contains(deviceId))
                    for (JsonObject p : positions(Collections.singleton(deviceId), from, Long.MAX_VALUE))
                        list.add(pathPoint(p));
                return list.size() == 0 ? status(204) : ok(list);
            }
            case "device/network": {
                int deviceId = Integer.parseInt(url.queryParameter("deviceId"));
                if (!owned.contains(deviceId))
                    return status(204);
                JsonObject data = new JsonObject();
                // Fixed network values with a cell id derived from the device id (device 5 gives
                // 10005), not values a tracker reported.
                data.addProperty("homeMobileCountryCode", 404);
                data.addProperty("homeMobileNetworkCode", 45);
                data.addProperty("radioType", "gsm");
                data.addProperty("considerIp", false);
                JsonObject tower = new JsonObject();
                tower.addProperty("cellId", 10000 + deviceId);
                tower.addProperty("locationAreaCode", 1001);
                tower.addProperty("mobileCountryCode", 404);
                tower.addProperty("mobileNetworkCode", 45);
                data.add("cellTowers", array(tower));
                return ok(data);
            }
            default:
                return status(404);
        }
    }

    private MockResponse scheduler(String method, HttpUrl url, String body) {
        if (method.equals("POST")) {
            for (JsonElement e : parse(body).getAsJsonArray()) {
                JsonObject item = e.getAsJsonObject();
                schedulers.put(item.get("deviceId").getAsInt(), item);
            }
            return status(204);
        }
        JsonArray list = new JsonArray();
        String ids = url.queryParameter("deviceId");
        for (JsonObject item : schedulers.values())
            if (ids == null || ids.isEmpty() || idSet(ids).contains(item.get("deviceId").getAsInt()))
                list.add(item);
        return json(list);
    }

    /**
     * The cell towers in the request body are ignored: the answer is the last stored position of
     * any device, or 0,0 when none exists, always with accuracy 1200.
     */
    private MockResponse geolocate() {
        JsonObject location = new JsonObject();
        JsonObject last = positions.isEmpty() ? null : positions.get(positions.size() - 1);
        location.addProperty("lat", last == null ? 0 : last.get("latitude").getAsDouble());
        location.addProperty("lng", last == null ? 0 : last.get("longitude").getAsDouble());
        JsonObject out = new JsonObject();
        out.add("location", location);
        out.addProperty("accuracy", 1200);
        return json(out);
    }

    private MockResponse session(Map<String, String> form) {
        JsonObject user = user(form.get("email"));
        if (user == null || !user.get("password").getAsString().equals(form.get("password")))
            return status(401);
        String cookie = UUID.randomUUID().toString().replace("-", "");
        sessions.put(cookie, id(user));
        JsonObject out = new JsonObject();
        out.addProperty("id", id(user));
        out.addProperty("name", user.get("name").getAsString());
        out.addProperty("email", user.get("userName").getAsString());
        out.addProperty("phone", user.get("userName").getAsString());
        JsonObject attributes = new JsonObject();
        attributes.addProperty("email", user.get("email").getAsString());
        out.add("attributes", attributes);
        return json(out).addHeader("Set-Cookie", "JSESSIONID=" + cookie + "; Path=/");
    }

    private MockResponse socket(RecordedRequest request) {
        Integer userId = null;
        String cookie = request.getHeader("Cookie");
        if (cookie != null)
            for (String part : cookie.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("JSESSIONID"))
                    userId = sessions.get(kv[1]);
            }
        if (userId == null)
            return status(401);
        final int id = userId;
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                synchronized (StubServer.this) {
                    sockets.add(new Socket(id, webSocket));
                    JsonArray deviceList = new JsonArray();
                    JsonArray positionList = new JsonArray();
                    for (int deviceId : deviceIds(userById(String.valueOf(id)))) {
                        deviceList.add(deviceJson(devices.get(deviceId)));
                        JsonObject last = lastPosition(deviceId, Long.MAX_VALUE);
                        if (last != null)
                            positionList.add(last);
                    }
                    JsonObject message = new JsonObject();
                    message.add("devices", deviceList);
                    message.add("positions", positionList);
                    webSocket.send(gson.toJson(message));
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                remove(webSocket);
                webSocket.close(1000, null);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                remove(webSocket);
            }
        });
    }

    private void remove(WebSocket webSocket) {
        for (Socket socket : sockets)
            if (socket.webSocket == webSocket)
                sockets.remove(socket);
    }

    private void push(int deviceId, JsonObject message) {
        for (Socket socket : sockets) {
            JsonObject user = userById(String.valueOf(socket.userId));
            if (user != null && deviceIds(user).contains(deviceId))
                socket.webSocket.send(gson.toJson(message));
        }
    }

    // ---------------------------------------------------------------- reports

    private MockResponse report(String type, HttpUrl url) {
        Set<Integer> ids = idSet(url.queryParameter("deviceId"));
        long from = time(url.queryParameter("from"), "yyyy-MM-dd", TimeZone.getDefault());
        long to = time(url.queryParameter("to"), "yyyy-MM-dd", TimeZone.getDefault()) + 86400000L - 1;
        JsonArray list = new JsonArray();
        if (type.equals("events")) {
            String types = url.queryParameter("type");
            Set<String> wanted = new LinkedHashSet<>();
            if (types != null)
                Collections.addAll(wanted, types.split(","));
            for (JsonObject e : events) {
                long time = e.get("time").getAsLong();
                if (ids.contains(e.get("deviceId").getAsInt()) && time >= from && time <= to
                        && (wanted.isEmpty() || wanted.contains(e.get("type").getAsString()))) {
                    JsonObject item = e.deepCopy();
                    JsonObject device = devices.get(e.get("deviceId").getAsInt());
                    item.addProperty("deviceName", device == null ? "" : device.get("name").getAsString());
                    item.addProperty("alarm", str(e.getAsJsonObject("attributes"), "alarm"));
                    JsonObject geofence = geofences.get(e.get("geofenceId").getAsInt());
                    if (geofence != null)
                        item.addProperty("geofenceName", geofence.get("name").getAsString());
                    list.add(item);
                }
            }
        } else {
            for (int deviceId : ids) {
                List<JsonObject> track = positions(Collections.singleton(deviceId), from, to);
                if (track.isEmpty() || devices.get(deviceId) == null)
                    continue;
                String name = devices.get(deviceId).get("name").getAsString();
                if (type.equals("summary")) {
                    JsonObject s = stats(track);
                    s.addProperty("deviceId", deviceId);
                    s.addProperty("deviceName", name);
                    s.addProperty("engineHours", engineMillis(track));
                    s.addProperty("startTime", iso(track.get(0).get("time").getAsLong()));
                    s.addProperty("endTime", iso(track.get(track.size() - 1).get("time").getAsLong()));
                    list.add(s);
                    continue;
                }
                for (List<JsonObject> run : runs(track, type.equals("trips"))) {
                    JsonObject first = run.get(0);
                    JsonObject last = run.get(run.size() - 1);
                    long duration = last.get("time").getAsLong() - first.get("time").getAsLong();
                    JsonObject item = new JsonObject();
                    item.addProperty("deviceId", deviceId);
                    item.addProperty("deviceName", name);
                    item.addProperty("duration", duration);
                    item.addProperty("startTime", iso(first.get("time").getAsLong()));
                    item.addProperty("endTime", iso(last.get("time").getAsLong()));
                    if (type.equals("trips")) {
                        JsonObject s = stats(run);
                        for (Map.Entry<String, JsonElement> entry : s.entrySet())
                            item.add(entry.getKey(), entry.getValue());
                        item.addProperty("startPositionId", first.get("id").getAsInt());
                        item.addProperty("endPositionId", last.get("id").getAsInt());
                        item.addProperty("startLat", first.get("latitude").getAsDouble());
                        item.addProperty("startLon", first.get("longitude").getAsDouble());
                        item.addProperty("endLat", last.get("latitude").getAsDouble());
                        item.addProperty("endLon", last.get("longitude").getAsDouble());
                    } else {
                        item.addProperty("positionId", first.get("id").getAsInt());
                        item.addProperty("latitude", first.get("latitude").getAsDouble());
                        item.addProperty("longitude", first.get("longitude").getAsDouble());
                        item.addProperty("engineHours", engineMillis(run));
                    }
                    list.add(item);
                }
            }
        }
        return list.size() == 0 ? status(204) : ok(list);
    }

    /** Maximal runs of moving (trips) or standing (stops) positions; a trip ends at the first standing position. */
    private List<List<JsonObject>> runs(List<JsonObject> track, boolean moving) {
        List<List<JsonObject>> runs = new ArrayList<>();
        List<JsonObject> current = null;
        for (int i = 0; i < track.size(); i++) {
            JsonObject p = track.get(i);
            if ((p.get("speed").getAsDouble() > STOP_SPEED) == moving) {
                if (current == null) {
                    current = new ArrayList<>();
                    if (moving && i > 0)
                        current.add(track.get(i - 1));
                }
                current.add(p);
            } else if (current != null) {
                if (moving)
                    current.add(p);
                if (current.size() > 1)
                    runs.add(current);
                current = null;
            }
        }
        if (current != null && current.size() > 1)
            runs.add(current);
        return runs;
    }

    private JsonObject stats(List<JsonObject> track) {
        double max = 0, sum = 0, distance = 0;
        for (int i = 0; i < track.size(); i++) {
            double speed = track.get(i).get("speed").getAsDouble();
            max = Math.max(max, speed);
            sum += speed;
            if (i > 0)
                distance += distance(track.get(i - 1), track.get(i).get("latitude").getAsDouble(), track.get(i).get("longitude").getAsDouble());
        }
        JsonObject s = new JsonObject();
        s.addProperty("maxSpeed", max);
        s.addProperty("averageSpeed", track.isEmpty() ? 0 : sum / track.size());
        s.addProperty("distance", distance);
        return s;
    }

    private long engineMillis(List<JsonObject> track) {
        long total = 0;
        for (int i = 1; i < track.size(); i++)
            if (ignition(track.get(i - 1)))
                total += track.get(i).get("time").getAsLong() - track.get(i - 1).get("time").getAsLong();
        return total;
    }

    private MockResponse bottomSheet(HttpUrl url) {
        int deviceId = Integer.parseInt(url.queryParameter("deviceId"));
        long from = time(url.queryParameter("date"), "yyyy-MM-dd", TimeZone.getDefault());
        List<JsonObject> track = positions(Collections.singleton(deviceId), from, from + 86400000L - 1);
        if (track.isEmpty())
            return status(204);
        JsonObject s = stats(track);
        JsonObject data = new JsonObject();
        data.addProperty("averageSpeed", s.get("averageSpeed").getAsDouble());
        data.addProperty("maxSpeed", String.valueOf(s.get("maxSpeed").getAsDouble()));
        data.addProperty("tripDistance", s.get("distance").getAsDouble());
        return ok(data);
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject deviceJson(JsonObject device) {
        JsonObject d = device.deepCopy();
        JsonObject last = lastPosition(device.get("id").getAsInt(), Long.MAX_VALUE);
        // Status comes only from the age of the newest position (under 600000 ms, ten minutes, is
        // online), not from a live device connection.
        boolean online = last != null && System.currentTimeMillis() - last.get("time").getAsLong() < 600000L;
        d.addProperty("status", online ? "online" : (last == null ? "unknown" : "offline"));
        // Always false: no device is ever reported as disabled.
        d.addProperty("disabled", false);
        d.addProperty("parkingMode", parking.contains(device.get("id").getAsInt()));
        d.addProperty("immobilized", immobilized.contains(device.get("id").getAsInt()));
        return d;
    }

    private JsonObject pathPoint(JsonObject p) {
        JsonObject item = new JsonObject();
        item.addProperty("latitude", String.valueOf(p.get("latitude").getAsDouble()));
        item.addProperty("longitude", String.valueOf(p.get("longitude").getAsDouble()));
        return item;
    }

    private List<JsonObject> positions(Set<Integer> ids, long from, long to) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : positions) {
            long time = p.get("time").getAsLong();
            if (ids.contains(p.get("deviceId").getAsInt()) && time >= from && time <= to)
                out.add(p);
        }
        out.sort(Comparator.comparingLong(p -> p.get("time").getAsLong()));
        return out;
    }

    private JsonObject lastPosition(int deviceId, long before) {
        JsonObject last = null;
        for (JsonObject p : positions)
            if (p.get("deviceId").getAsInt() == deviceId && p.get("time").getAsLong() <= before
                    && (last == null || p.get("time").getAsLong() >= last.get("time").getAsLong()))
                last = p;
        return last;
    }

    /** Whether the point lies in a WKT area: "CIRCLE (lat lon, radius)" or "POLYGON ((lat lon, ...))". */
    private static boolean inside(String area, double lat, double lon) {
        String[] numbers = area.replaceAll("[^0-9.,\\s-]", " ").trim().split("[\\s,]+");
        try {
            if (area.trim().startsWith("CIRCLE")) {
                JsonObject center = new JsonObject();
                center.addProperty("latitude", Double.parseDouble(numbers[0]));
                center.addProperty("longitude", Double.parseDouble(numbers[1]));
                return distance(center, lat, lon) <= Double.parseDouble(numbers[2]);
            }
            boolean in = false;
            for (int i = 0, j = numbers.length - 2; i + 1 < numbers.length; j = i, i += 2) {
                double yi = Double.parseDouble(numbers[i]), xi = Double.parseDouble(numbers[i + 1]);
                double yj = Double.parseDouble(numbers[j]), xj = Double.parseDouble(numbers[j + 1]);
                if ((yi > lat) != (yj > lat) && lon < (xj - xi) * (lat - yi) / (yj - yi) + xi)
                    in = !in;
            }
            return in;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private Set<Integer> links(int deviceId) {
        return geofenceLinks.computeIfAbsent(deviceId, k -> new LinkedHashSet<>());
    }

    private static boolean ignition(JsonObject p) {
        return p.getAsJsonObject("attributes").get("ignition").getAsBoolean();
    }

    /** The user's own devices and those of every user below it. */
    private Set<Integer> deviceIds(JsonObject user) {
        Set<Integer> ids = new LinkedHashSet<>();
        if (user == null)
            return ids;
        for (JsonElement e : user.getAsJsonArray("deviceIds"))
            ids.add(e.getAsInt());
        for (JsonObject sub : descendants(id(user)))
            for (JsonElement e : sub.getAsJsonArray("deviceIds"))
                ids.add(e.getAsInt());
        return ids;
    }

    private List<JsonObject> descendants(int userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : users)
            if (u.get("parentId").getAsInt() == userId) {
                out.add(u);
                out.addAll(descendants(id(u)));
            }
        return out;
    }

    private JsonObject basicUser(RecordedRequest request) {
        String header = request.getHeader("Authorization");
        if (header == null || !header.startsWith("Basic "))
            return null;
        String[] credentials = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        JsonObject user = credentials.length == 2 ? user(credentials[0]) : null;
        return user != null && user.get("password").getAsString().equals(credentials[1]) ? user : null;
    }

    private JsonObject userById(String id) {
        if (id != null)
            for (JsonObject u : users)
                if (String.valueOf(id(u)).equals(id.trim()))
                    return u;
        return null;
    }

    private static int id(JsonObject o) {
        return o.get("id").getAsInt();
    }

    private static Set<Integer> idSet(String ids) {
        Set<Integer> out = new LinkedHashSet<>();
        if (ids != null)
            for (String id : ids.split(","))
                if (!id.trim().isEmpty())
                    out.add(Integer.parseInt(id.trim()));
        return out;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonElement parse(String body) {
        return new JsonParser().parse(body);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> out = new HashMap<>();
        try {
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2)
                    out.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    private static JsonArray array(JsonElement... items) {
        JsonArray array = new JsonArray();
        for (JsonElement item : items)
            array.add(item);
        return array;
    }

    private static double distance(JsonObject from, double lat, double lon) {
        double lat1 = Math.toRadians(from.get("latitude").getAsDouble()), lat2 = Math.toRadians(lat);
        double dLat = lat2 - lat1, dLon = Math.toRadians(lon - from.get("longitude").getAsDouble());
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String iso(long time) {
        return format(time, "yyyy-MM-dd'T'HH:mm:ss.SSSZ", TimeZone.getTimeZone("UTC"));
    }

    private static String format(long time, String pattern, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(zone);
        return format.format(new Date(time));
    }

    private static long time(String text, String pattern, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(zone);
        try {
            return format.parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            throw new IllegalArgumentException("bad time " + text);
        }
    }

    private static long startOfDay(long time) {
        return time(format(time, "yyyy-MM-dd", TimeZone.getDefault()), "yyyy-MM-dd", TimeZone.getDefault());
    }

    private MockResponse json(JsonElement body) {
        return new MockResponse().setResponseCode(200).setHeader("Content-Type", "application/json").setBody(gson.toJson(body));
    }

    private MockResponse ok(JsonElement data) {
        JsonObject out = new JsonObject();
        out.addProperty("status", "success");
        out.addProperty("message", "");
        out.add("data", data);
        return json(out);
    }

    private MockResponse fail(String message) {
        JsonObject out = new JsonObject();
        out.addProperty("status", "failure");
        out.addProperty("message", message);
        out.addProperty("data", "");
        return json(out);
    }

    private static MockResponse status(int code) {
        return new MockResponse().setResponseCode(code);
    }
}
