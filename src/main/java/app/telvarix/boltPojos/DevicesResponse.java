/*
 * Models a tracker device whose attributes are a Gson JsonObject. The two-argument constructor
 * copies each field of a stored DevicesRealm, parses its attribute text into an object and then
 * writes the six DevicesNumberResponse settings over the matching keys, so the getters expose the
 * merged result. The no-argument constructor leaves every field at its default.
 */
package app.telvarix.boltPojos;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.telvarix.realmModels.DevicesRealm;

/**
 * A tracker as the tracking server lists and updates it. expirationTime is the end of its subscription
 * (ISO 8601, or null for none); attributes hold the tracker settings (see DevicesNumberResponse) and flags
 * such as "streaming".
 */
public class DevicesResponse {

    private int id;
    private String name;
    private String uniqueId;
    private String status;
    private boolean disabled;
    private String lastUpdate;
    private int positionId;
    private int groupId;
    private String phone;
    private String model;
    private String contact;
    private String category;
    private String expirationTime;
    /**
     * Kept as a JsonObject, so keys this class does not name, such as "streaming", survive the
     * merge.
     */
    private JsonObject attributes;

    public DevicesResponse() {
    }

    /**
     * The stored device with the given settings put into its attributes; other attributes are kept.
     */
    public DevicesResponse(DevicesRealm device, DevicesNumberResponse numbers) {
        // Plain field copies with no validation; expirationTime keeps the stored text, with null
        // meaning no end.
        id = device.getId();
        name = device.getName();
        uniqueId = device.getUniqueId();
        status = device.getStatus();
        disabled = device.isDisabled();
        lastUpdate = device.getLastUpdate();
        positionId = device.getPositionId();
        groupId = device.getGroupId();
        phone = device.getPhone();
        model = device.getModel();
        contact = device.getContact();
        category = device.getCategory();
        expirationTime = device.getExpirationTime();
        // A null attribute string gives an empty object, so the settings below still have
        // somewhere to go; malformed text makes parse throw, and valid JSON that is not an object
        // makes getAsJsonObject throw IllegalStateException.
        attributes = device.getAttributes() != null
                ? new JsonParser().parse(device.getAttributes()).getAsJsonObject() : new JsonObject();
        // With numbers null the parsed attributes are left as they are. Otherwise each addProperty
        // replaces a key of the same name, e.g. stored {"countryCode":"1","streaming":true} with
        // countryCode "91" becomes {"countryCode":"91","streaming":true,...}; a null setting is
        // written as a JSON null.
        if (numbers != null) {
            attributes.addProperty("countryCode", numbers.getCountryCode());
            attributes.addProperty("centerNumber", numbers.getCenterNumber());
            attributes.addProperty("alertNumber", numbers.getAlertNumber());
            attributes.addProperty("overspeedValue", numbers.getOverspeedValue());
            attributes.addProperty("overspeedAlert", numbers.getOverspeedAlert());
            attributes.addProperty("vibrationAlert", numbers.getVibrationAlert());
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getStatus() {
        return status;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public int getPositionId() {
        return positionId;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getPhone() {
        return phone;
    }

    public String getModel() {
        return model;
    }

    public String getContact() {
        return contact;
    }

    public String getCategory() {
        return category;
    }

    public String getExpirationTime() {
        return expirationTime;
    }

    /**
     * Returns the object this instance holds, so changes made through it change this device's
     * attributes.
     */
    public JsonObject getAttributes() {
        return attributes;
    }
}
