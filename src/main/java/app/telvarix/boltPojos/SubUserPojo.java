package app.telvarix.boltPojos;

/**
 * A user under the logged-in user (branch), as listed in the user tree.
 */
public class SubUserPojo {

    private String subUserId;
    private String userName;

    public SubUserPojo() {
    }

    public SubUserPojo(String subUserId, String userName) {
        this.subUserId = subUserId;
        this.userName = userName;
    }

    public String getSubUserId() {
        return subUserId;
    }

    public String getUserName() {
        return userName;
    }

}
