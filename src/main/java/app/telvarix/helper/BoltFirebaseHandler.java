/*
 * Runs one shared live-location room in the Firebase Realtime Database, for both the leader and
 * the follower, from a single process-wide instance. The leader signs in anonymously through
 * firebaseAuthLeader or firebaseVariableInitialise. openRoom then points roomReference at the code
 * and registers for SocketToTracker events, publishPosition writes the stored tracker fix, and
 * attachListeners copies chats, typing flags and followers into Realm and EventBus posts. Each
 * later tracker update calls publishPosition again, which skips a fix it has already written.
 * Follower state lives in separate fields, so followRoom and stopFollowing leave the leader's room
 * alone.
 */
package app.telvarix.helper;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import app.telvarix.boltPojos.BoltFollowersPojo;
import app.telvarix.boltPojos.ChatPojo;
import app.telvarix.boltPojos.TrackerData;
import app.telvarix.eventBus.ChatSentEvent;
import app.telvarix.eventBus.FollowerExitEvent;
import app.telvarix.eventBus.MessageEvent;
import app.telvarix.eventBus.SocketToTracker;
import app.telvarix.eventBus.UserTypingStatus;
import app.telvarix.fragments.BoltMapFragmentForFollowers;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Leader side of a live share, and followRoom for a follower. The room lives at shareRooms/{generated code}:
 * leader {userId, name, deviceId, vehicleName, startedAt}; location {latitude, longitude, bearing,
 * snippet, status, timeStamp, vehicleType} (what the follower map draws); path/{push id} {latitude,
 * longitude}; chats/{push id} {senderId, name, message, timestamp}; typing/{user id} boolean;
 * followers/{follower id} {name}. What followers write comes back as Realm rows and events.
 */
public class BoltFirebaseHandler {

    private static final String TAG = "BoltFirebaseHandler";
    private static final String ROOMS = "shareRooms";
    /**
     * Indexed by tracker.getVehicleType(); an index outside 0..8 falls back to entry 0, so type 4
     * gives "bus" and type 12 gives "car".
     */
    private static final String[] VEHICLE_TYPES = {"car", "truck", "bike", "personal", "bus", "subway", "erickshaw", "ambulance", "tanker"};

    /**
     * Built lazily by getInstance from the application context, so no Activity is kept alive by
     * it.
     */
    private static BoltFirebaseHandler instance;

    private final SessionManager mSessionManager;
    /**
     * Leader's room; null until openRoom and again after deleteChatRoom, and sendChat,
     * updateTypingStatus, publishPosition and attachListeners do nothing while it is null.
     */
    private DatabaseReference roomReference;
    /**
     * Also tells whether the leader listeners are attached: attachListeners returns early while it
     * is non-null, and removeListeners clears it.
     */
    private ChildEventListener chatListener;
    private ChildEventListener followerListener;
    private ValueEventListener typingListener;
    /**
     * Follower-side room, set by followRoom and cleared by stopFollowing, kept apart from
     * roomReference.
     */
    private DatabaseReference followedRoom;
    private ValueEventListener roomFollower;
    private String followerId;
    /**
     * Leader's anonymous uid, used as chat senderId, as the leader's own typing key, and to leave
     * that key out when checking whether someone is typing.
     */
    private String userId;
    /**
     * Device whose position is published; onEvent compares changed ids against it.
     */
    private int deviceId;
    /**
     * Time of the last fix written to the room; -1 means none yet, so the first fix of a room or
     * device is always written.
     */
    private long lastPublishedTime = -1;

    private BoltFirebaseHandler(Context context) {
        mSessionManager = SessionManager.getInstance(context);
    }

    public static synchronized BoltFirebaseHandler getInstance(Context context) {
        // Synchronized so two threads cannot each build their own instance.
        if (instance == null)
            instance = new BoltFirebaseHandler(context.getApplicationContext());
        return instance;
    }

    /**
     * Signs in and opens the room for the code just saved in SessionManager, with the vehicle's
     * current position.
     */
    public void firebaseAuthLeader(Context context, final int deviceId) {
        // Read before sign-in, so the room opened is the one for the code current at call time.
        final String code = mSessionManager.getGeneratedCode();
        FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (!task.isSuccessful()) {
                    Log.e(TAG, "sign in failed", task.getException());
                    return;
                }
                userId = task.getResult().getUser().getUid();
                // openRoom must come first because it sets roomReference, which the leader write
                // below uses.
                openRoom(code, deviceId);

                Map<String, Object> leader = new HashMap<>();
                leader.put("userId", userId);
                leader.put("name", mSessionManager.getName());
                leader.put("deviceId", deviceId);
                leader.put("vehicleName", mSessionManager.getSharedVehicleName());
                leader.put("startedAt", System.currentTimeMillis());
                roomReference.child("leader").setValue(leader);
                // Publishes the current fix right away instead of waiting for the next tracker
                // event.
                publishPosition();
                attachListeners();
            }
        });
    }

    /**
     * Points at the running share's room (code and vehicle from SessionManager) and listens to its
     * chat, typing state and followers. Signs in again when the process has no user yet.
     */
    public void firebaseVariableInitialise() {
        final String code = mSessionManager.getGeneratedCode();
        // No code or no shared device means no running share, so nothing is opened. getTraceable
        // holds the device id as text, and parseInt throws on non-numeric text.
        if (code.equals("") || mSessionManager.getTraceable().equals(""))
            return;
        final int sharedDeviceId = Integer.parseInt(mSessionManager.getTraceable());
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Reusing the signed-in user keeps the same userId, so senderId and the typing key match
        // earlier writes.
        if (user != null) {
            userId = user.getUid();
            openRoom(code, sharedDeviceId);
            publishPosition();
            attachListeners();
        } else {
            FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    // If the share ended or changed while sign-in was pending, the saved code
                    // differs and the callback does nothing.
                    if (task.isSuccessful() && code.equals(mSessionManager.getGeneratedCode())) {
                        userId = task.getResult().getUser().getUid();
                        openRoom(code, sharedDeviceId);
                        publishPosition();
                        attachListeners();
                    }
                }
            });
        }
    }

    public void sendChat(String name, String text) {
        // With no room the message is dropped and no ChatSentEvent is posted.
        if (roomReference == null)
            return;
        Map<String, Object> chat = new HashMap<>();
        chat.put("senderId", userId);
        chat.put("name", name);
        chat.put("message", text);
        chat.put("timestamp", System.currentTimeMillis());
        // push() makes a time-ordered unique key, so chats keep their send order. ChatSentEvent is
        // posted only after the server accepts the write, and the message also comes back through
        // chatListener.
        roomReference.child("chats").push().setValue(chat).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful())
                    EventBus.getDefault().post(new ChatSentEvent(100017));
            }
        });
    }

    public void updateTypingStatus(boolean isTyping) {
        if (roomReference == null || userId == null)
            return;
        // One flag per user, so several typists do not overwrite each other; typingListener skips
        // this user's own key.
        roomReference.child("typing").child(userId).setValue(isTyping);
    }

    /**
     * Removes each listener from the same child path it was added on. The fields are nulled even
     * with no room, so attachListeners can attach again. Unregistering from EventBus stops onEvent
     * from publishing.
     */
    public void removeListeners() {
        if (roomReference != null) {
            if (chatListener != null)
                roomReference.child("chats").removeEventListener(chatListener);
            if (typingListener != null)
                roomReference.child("typing").removeEventListener(typingListener);
            if (followerListener != null)
                roomReference.child("followers").removeEventListener(followerListener);
        }
        chatListener = null;
        typingListener = null;
        followerListener = null;
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * Deletes the whole room node, including chats, path and followers. Resetting
     * lastPublishedTime makes the next room start with a fresh first point.
     */
    public void deleteChatRoom() {
        if (roomReference != null)
            roomReference.removeValue();
        roomReference = null;
        lastPublishedTime = -1;
    }

    /**
     * Follower side: joins the room's followers under its anonymous id, and each new location the
     * leader publishes in the room for the code is drawn on the map with the path so far.
     */
    public void followRoom(String code, final BoltMapFragmentForFollowers mapFragment) {
        // Leaves any earlier room first, so only one room is followed at a time.
        stopFollowing();
        followedRoom = FirebaseDatabase.getInstance().getReference(ROOMS).child(code);
        // Captured so the sign-in callback can compare references; if followRoom or stopFollowing
        // ran in the meantime, followedRoom is a different object and no follower entry is
        // written.
        final DatabaseReference room = followedRoom;
        FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful() && room == followedRoom) {
                    followerId = task.getResult().getUser().getUid();
                    Map<String, Object> follower = new HashMap<>();
                    follower.put("name", mSessionManager.getName());
                    room.child("followers").child(followerId).setValue(follower);
                }
            }
        });
        // A value listener on the whole room gets the full snapshot on every change, including
        // chat and typing writes.
        roomFollower = followedRoom.addValueEventListener(new ValueEventListener() {
            // Per-listener memory of the last drawn location. Map equality compares entries, so a
            // snapshot whose location equals the previous one is skipped.
            private Object lastLocation;

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Map<?, ?> location = null;
                ArrayList<LatLng> path = new ArrayList<>();
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    // Path children come in key order, and push keys sort by creation time, so the
                    // polyline follows publish order.
                    if (child.getKey().equals("location"))
                        location = (Map<?, ?>) child.getValue();
                    else if (child.getKey().equals("path"))
                        for (DataSnapshot point : child.getChildren())
                            path.add(toLatLng((Map<?, ?>) point.getValue()));
                }
                // Chat, typing and followers change the room too; only a new location moves the vehicle.
                if (location == null || location.equals(lastLocation))
                    return;
                lastLocation = location;
                // The database returns whole numbers as Long, so status goes through Number.
                // String.valueOf turns an absent field into "null".
                mapFragment.drawPolyline(path, toLatLng(location), String.valueOf(location.get("bearing")),
                        String.valueOf(location.get("snippet")), ((Number) location.get("status")).intValue(),
                        String.valueOf(location.get("timeStamp")), String.valueOf(location.get("vehicleType")));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, databaseError.getMessage());
            }
        });
    }

    /**
     * Removing its own follower entry makes the leader's followerListener fire onChildRemoved.
     * Calling this when nothing is followed only resets fields, since roomFollower is set only
     * together with followedRoom.
     */
    public void stopFollowing() {
        if (roomFollower != null)
            followedRoom.removeEventListener(roomFollower);
        if (followedRoom != null && followerId != null)
            followedRoom.child("followers").child(followerId).removeValue();
        followerId = null;
        followedRoom = null;
        roomFollower = null;
    }

    private static LatLng toLatLng(Map<?, ?> point) {
        // Values read back can be Long or Double (a latitude of exactly 12 returns as Long), so
        // both go through Number.
        return new LatLng(((Number) point.get("latitude")).doubleValue(), ((Number) point.get("longitude")).doubleValue());
    }

    /**
     * Delivered on the main thread. Update type 1 publishes for any device; otherwise the change
     * list must contain deviceId. Either way, publishPosition drops a fix it has already written.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketToTracker event) {
        if (event.getUpdateType() == 1 || (event.getChangedIds() != null && event.getChangedIds().contains(deviceId)))
            publishPosition();
    }

    private void openRoom(String code, int sharedDeviceId) {
        // Switching to another code first detaches listeners from the old room, so its chats and
        // followers stop reaching Realm; reopening the same code keeps them.
        if (roomReference != null && !code.equals(roomReference.getKey()))
            removeListeners();
        roomReference = FirebaseDatabase.getInstance().getReference(ROOMS).child(code);
        // A new device resets the duplicate check, so its first fix is written even if its time
        // matches the old device's last one.
        if (sharedDeviceId != deviceId)
            lastPublishedTime = -1;
        deviceId = sharedDeviceId;
        // Guarded because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /** Writes the vehicle's latest stored position as the room's location and adds it to the path. */
    private void publishPosition() {
        // Nothing is written without a room, without a stored tracker row for the device, or when
        // this fix's time equals the last one published.
        TrackerData tracker = RealmManager.getInstance().getTrackerByDeviceId(deviceId);
        if (roomReference == null || tracker == null || tracker.getTimeUnix() == lastPublishedTime)
            return;
        // Recorded before the write, so a failed write is not retried for the same fix.
        lastPublishedTime = tracker.getTimeUnix();

        Map<String, Object> location = new HashMap<>();
        location.put("latitude", tracker.getLatitude());
        location.put("longitude", tracker.getLongitude());
        location.put("bearing", String.valueOf(tracker.getCourse()));
        // The follower map reads the time in UTC and the snippet as timestamp@speed#text$status.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
        // Example: a fix at Unix time 0 formats as "01-01-1970 00:00:00" on any device time zone.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String timeStamp = format.format(new Date(tracker.getTimeUnix()));
        int status = tracker.isIgnition() ? 1 : 0;
        location.put("snippet", timeStamp + "@" + new DecimalFormat("##.#").format(BoltCommonMethods.convertKnotsToKmph(tracker.getSpeed()))
                + " km/h#" + tracker.getName() + "$" + status);
        location.put("status", status);
        location.put("timeStamp", timeStamp);
        int type = tracker.getVehicleType();
        location.put("vehicleType", type >= 0 && type < VEHICLE_TYPES.length ? VEHICLE_TYPES[type] : VEHICLE_TYPES[0]);

        Map<String, Object> point = new HashMap<>();
        point.put("latitude", tracker.getLatitude());
        point.put("longitude", tracker.getLongitude());

        Map<String, Object> update = new HashMap<>();
        update.put("location", location);
        // push().getKey() only creates the key locally. Putting location and the new path point in
        // one updateChildren writes both together in a single multi-path update.
        update.put("path/" + roomReference.child("path").push().getKey(), point);
        roomReference.updateChildren(update);
    }

    private void attachListeners() {
        // Stops a second set of listeners from doubling every chat and follower row.
        if (roomReference == null || chatListener != null)
            return;
        // The room holds the whole chat and follower list and replays it to new listeners.
        RealmManager.getInstance().clearMessagesList();
        RealmManager.getInstance().clearFollowersList();
        chatListener = roomReference.child("chats").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                Map<?, ?> chat = (Map<?, ?>) dataSnapshot.getValue();
                RealmManager.getInstance().saveChatMessage(new ChatPojo(String.valueOf(chat.get("name")),
                        String.valueOf(chat.get("message")), ((Number) chat.get("timestamp")).longValue()));
                // Posted for each saved message, including history replayed when the listener
                // attaches.
                EventBus.getDefault().post(new MessageEvent(100021));
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, databaseError.getMessage());
            }
        });
        typingListener = roomReference.child("typing").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // True only when a user other than this one has a true flag; the result is posted
                // on every typing change, including this user's own.
                boolean someoneTyping = false;
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    if (!child.getKey().equals(userId) && Boolean.TRUE.equals(child.getValue()))
                        someoneTyping = true;
                }
                EventBus.getDefault().post(new UserTypingStatus(someoneTyping));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, databaseError.getMessage());
            }
        });
        // Both added and changed go to saveFollower, so a renamed follower updates its Realm row;
        // a removal deletes it by key.
        followerListener = roomReference.child("followers").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                saveFollower(dataSnapshot);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                saveFollower(dataSnapshot);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                RealmManager.getInstance().removeFollower(dataSnapshot.getKey());
                EventBus.getDefault().post(new FollowerExitEvent(100019));
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, databaseError.getMessage());
            }
        });
    }

    /**
     * The snapshot key is the follower's uid; the same pojo saved to Realm is also posted on
     * EventBus.
     */
    private void saveFollower(DataSnapshot dataSnapshot) {
        Map<?, ?> follower = (Map<?, ?>) dataSnapshot.getValue();
        BoltFollowersPojo boltFollowersPojo = new BoltFollowersPojo(dataSnapshot.getKey(), String.valueOf(follower.get("name")));
        RealmManager.getInstance().saveFollower(boltFollowersPojo);
        EventBus.getDefault().post(boltFollowersPojo);
    }
}
