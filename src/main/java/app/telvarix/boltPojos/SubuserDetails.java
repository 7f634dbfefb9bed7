package app.telvarix.boltPojos;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import java.util.List;

/**
 * A user under the logged-in user (data of getUserIds): its parent user and the ids of its devices.
 */
public class SubuserDetails extends RealmObject {

    @PrimaryKey
    private String userId;
    private String userName;
    private String parentId;
    private List<Integer> deviceIds;

    public SubuserDetails() {
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getParentId() {
        return parentId;
    }

    public List<Integer> getDeviceIds() {
        return deviceIds;
    }

}
