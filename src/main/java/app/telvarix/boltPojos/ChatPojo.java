/*
 * Stores one chat message as a Realm object; the three-argument constructor sets all fields and
 * there are no setters.
 */
package app.telvarix.boltPojos;

import io.realm.RealmObject;

/**
 * One chat message of the live location sharing session.
 */
public class ChatPojo extends RealmObject {

    private String name;
    private String message;
    private long timestamp;

    /**
     * Public no-argument constructor that Realm uses when reading messages back.
     */
    public ChatPojo() {
    }

    public ChatPojo(String name, String message, long timestamp) {
        this.name = name;
        this.message = message;
        this.timestamp = timestamp;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public long getTimestamp() {
        return timestamp;
    }

}
