package app.telvarix.boltPojos;

/**
 * A follower joining the shared live location (also posted on the EventBus).
 */
public class BoltFollowersPojo {

    private String id;
    private String name;

    public BoltFollowersPojo() {
    }

    public BoltFollowersPojo(String id, String name) {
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
