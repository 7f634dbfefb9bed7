package app.telvarix.realmModels;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A follower watching the shared live location, keyed by its id in the sharing session.
 */
public class BoltFollowerRealm extends RealmObject {

    @PrimaryKey
    private String id;
    private String name;

    public BoltFollowerRealm() {
    }

    public BoltFollowerRealm(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
