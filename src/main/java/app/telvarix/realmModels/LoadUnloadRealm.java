/*
 * Realm-stored record of one loading or unloading interval for a device, with start and stop times
 * in the same long units the caller passes, plus a flag that is set once the record has been sent.
 */
package app.telvarix.realmModels;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One timed loading or unloading of a vehicle, kept until it has been sent to the server.
 */
public class LoadUnloadRealm extends RealmObject {

    @PrimaryKey
    private long id;
    private int deviceId;
    private String type;
    private long startTime;
    private long stopTime;
    private boolean sent;

    public LoadUnloadRealm() {
    }

    public LoadUnloadRealm(int deviceId, String type, long startTime, long stopTime) {
        // The start time doubles as the primary key, so two records that start in the same time
        // unit share a key and cannot both be inserted.
        this.id = startTime;
        this.deviceId = deviceId;
        this.type = type;
        this.startTime = startTime;
        this.stopTime = stopTime;
    }

    public long getId() {
        return id;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public String getType() {
        return type;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getStopTime() {
        return stopTime;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }
}
