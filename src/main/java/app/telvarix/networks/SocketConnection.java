/*
 * Keeps one OkHttp WebSocket to the tracking server, opened with the session's login cookie, and
 * turns each text message into tracker updates through TrackerUpdates on the main thread. The
 * socket field is guarded by the instance lock. A listener's callbacks act only while their socket
 * is still the current one, so messages and closes from a socket that was replaced or disconnected
 * are dropped. The first message on each connection is reported as a full update and later ones
 * per tracker. A close or failure of the current socket clears the field, so a later connectSocket
 * can open a new connection.
 */
package app.telvarix.networks;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.telvarix.eventBus.SocketToTracker;
import app.telvarix.helper.BoltCommonMethods;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;
import app.telvarix.retrofit.RetrofitGenerator;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Live connection to the tracking server: it pushes {devices, positions, events}, which are stored
 * as tracker data and announced with SocketToTracker (1 first full update, 2 one tracker changed,
 * 0 connection lost).
 */
public class SocketConnection {

    private static SocketConnection instance;

    /**
     * A zero read timeout means no read timeout, so a quiet connection is not dropped for silence,
     * while pings every 30 seconds still check that the connection is alive.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .pingInterval(30, TimeUnit.SECONDS)
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .build();
    /**
     * Lets apply and the lost event run on the main thread, where the Realm writes and EventBus
     * posts happen.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null from connectSocket until disconnectSocket or a loss of this same socket; null lets
     * a new connect start.
     */
    private WebSocket webSocket;

    private SocketConnection() {
    }

    public static synchronized SocketConnection getInstance() {
        if (instance == null) {
            instance = new SocketConnection();
        }
        return instance;
    }

    /**
     * Opens the connection with the login cookie unless one is already open or opening.
     */
    public synchronized void connectSocket(SessionManager sessionManager) {
        // A call while a socket exists or is still opening does nothing, so repeated calls don't
        // stack connections.
        if (webSocket != null)
            return;
        String cookie = sessionManager.getLoginCookie();
        Request.Builder request = new Request.Builder().url(RetrofitGenerator.resolveUrl(RetrofitGenerator.SOCKET_URL));
        if (cookie != null && !cookie.isEmpty())
            request.header("Cookie", cookie.split(";")[0]);
        webSocket = client.newWebSocket(request.build(), new Listener());
    }

    public synchronized void disconnectSocket() {
        if (webSocket != null) {
            // The field is cleared before closing, so the onClosing or onFailure that follows for
            // this socket no longer matches it and no lost event is posted for a deliberate
            // disconnect.
            WebSocket closing = webSocket;
            webSocket = null;
            closing.close(1000, null);
        }
    }

    /**
     * Lets queued messages be dropped when their socket was replaced or disconnected after they
     * were received.
     */
    private synchronized boolean isCurrent(WebSocket socket) {
        return socket == webSocket;
    }

    private synchronized void lost(WebSocket socket) {
        if (socket != webSocket)
            return;
        webSocket = null;
        // Announced on the main thread as kind 0 with an empty id list.
        mainHandler.post(() -> EventBus.getDefault().post(new SocketToTracker(0, new ArrayList<Integer>(), false)));
    }

    private class Listener extends WebSocketListener {

        /**
         * Each connectSocket creates a new Listener, so this flag marks the first message of that
         * connection only.
         */
        private boolean firstMessage = true;

        @Override
        public void onMessage(final WebSocket socket, final String text) {
            // Read and cleared on OkHttp's reader thread before the hop to the main thread, so
            // arrival order decides which message counts as full.
            final boolean full = firstMessage;
            firstMessage = false;
            mainHandler.post(() -> {
                // Checked again on the main thread because the socket may have been disconnected
                // or replaced after the message arrived.
                if (isCurrent(socket))
                    apply(text, full);
            });
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            // Answers the server's close with a normal close, then treats the socket as lost.
            socket.close(1000, null);
            lost(socket);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            lost(socket);
        }
    }

    /**
     * Applies devices first, then positions, then events; a missing array counts as empty. Text
     * that is not a JSON object is logged and ignored without any event.
     */
    private void apply(String text, boolean full) {
        JsonObject message;
        try {
            message = new JsonParser().parse(text).getAsJsonObject();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return;
        }
        ArrayList<Integer> statusChanged = TrackerUpdates.applyDevices(message.has("devices") ? message.getAsJsonArray("devices") : null);
        ArrayList<Integer> moved = TrackerUpdates.applyPositions(message.has("positions") ? message.getAsJsonArray("positions") : null);
        ArrayList<Integer> evented = new ArrayList<>();
        if (message.has("events")) {
            for (JsonElement element : message.getAsJsonArray("events")) {
                JsonObject event = element.getAsJsonObject();
                int deviceId = event.get("deviceId").getAsInt();
                // Only ignitionOn events store a time, but the device of every event is reported
                // as changed.
                if (TrackerUpdates.text(event, "type").equals("ignitionOn"))
                    RealmManager.getInstance().saveDeviceLastIgnitionTime(deviceId, BoltCommonMethods.convertDate(
                            TrackerUpdates.parseTime(TrackerUpdates.text(event, "eventTime")), "yyyy-MM-dd HH:mm:ss", true));
                evented.add(deviceId);
            }
        }

        // A full update posts one kind 1 event listing the moved ids first, then the status-only
        // ids without repeats: moved [3,5] and status [5,7] give [3,5,7]. Its flag is true when
        // any position moved. Device ids from events are not included here.
        if (full) {
            ArrayList<Integer> all = new ArrayList<>(moved);
            for (Integer id : statusChanged)
                if (!all.contains(id))
                    all.add(id);
            EventBus.getDefault().post(new SocketToTracker(1, all, !moved.isEmpty()));
            return;
        }
        // Listeners read only the first changed id, so each tracker gets its own event.
        for (Integer id : moved)
            EventBus.getDefault().post(new SocketToTracker(2, single(id), true));
        // A tracker that moved gets only its moved event here, not a second one for its status or
        // its events.
        for (Integer id : statusChanged)
            if (!moved.contains(id))
                EventBus.getDefault().post(new SocketToTracker(2, single(id), false));
        for (Integer id : evented)
            if (!moved.contains(id) && !statusChanged.contains(id))
                EventBus.getDefault().post(new SocketToTracker(2, single(id), false));
    }

    private static ArrayList<Integer> single(int id) {
        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(id);
        return ids;
    }
}
