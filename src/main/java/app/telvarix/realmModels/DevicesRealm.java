/*
 * Realm-stored record of one tracker, holding the fields the tracking server sends for it as plain
 * getter and setter pairs with no logic of their own. The id is the primary key, so one Realm
 * holds at most one record per id: a plain insert of a second record with that id is refused,
 * while copyToRealmOrUpdate overwrites the stored one. Times such as last update, expiration and
 * last ignition are kept as the server's text and are not parsed here.
 */
package app.telvarix.realmModels;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A tracker as the tracking server lists it. Its attributes are kept as JSON text so an update sends them
 * back unchanged.
 */
public class DevicesRealm extends RealmObject {

    /**
     * Primary key; give it its value before the object is stored, because Realm does not allow a
     * managed object's primary key to be changed.
     */
    @PrimaryKey
    private int id;
    private String name;
    private String uniqueId;
    /**
     * Kept as the server's text; no set of allowed values is checked here.
     */
    private String status;
    private boolean disabled;
    private String lastUpdate;
    /**
     * Ints default to 0 when the server sends no value, so 0 here can mean either "none" or an
     * actual 0.
     */
    private int positionId;
    private int groupId;
    private String phone;
    private String model;
    private String contact;
    private String category;
    private String expirationTime;
    /**
     * Stored exactly as given, with no parsing or validation, so the JSON text comes back
     * unchanged from the getter.
     */
    private String attributes;
    private String lastIgnitionTime;

    /**
     * Realm needs a public no-argument constructor to build objects when it reads them back.
     */
    public DevicesRealm() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public int getPositionId() {
        return positionId;
    }

    public void setPositionId(int positionId) {
        this.positionId = positionId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(String expirationTime) {
        this.expirationTime = expirationTime;
    }

    public String getAttributes() {
        return attributes;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    public String getLastIgnitionTime() {
        return lastIgnitionTime;
    }

    public void setLastIgnitionTime(String lastIgnitionTime) {
        this.lastIgnitionTime = lastIgnitionTime;
    }
}
