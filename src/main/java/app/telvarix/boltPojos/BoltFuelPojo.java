/*
 * Records one fuel fill as a Realm object. The eleven-argument constructor sets every field at
 * once and there are no setters, so a fill is written whole and only read back through getters.
 * All quantities except timestamp and deviceId are text, so any sum or ratio needs the caller to
 * parse them first.
 */
package app.telvarix.boltPojos;

import io.realm.RealmObject;

/**
 * One fuel fill of a vehicle recorded on the phone. totalDistance is the odometer in km at the fill,
 * fuelFilled the fuel in the tank after it, lastFilled the litres of this fill.
 */
public class BoltFuelPojo extends RealmObject {

    private String userId;
    private long timestamp;
    private int deviceId;
    private String totalDistance;
    /**
     * mileage is kept as given; nothing here works it out from totalDistance or lastFilled.
     */
    private String mileage;
    private String fuelFilled;
    private String price;
    private String fuelType;
    /**
     * totalPrice is also stored as passed, not computed from price and the litres filled.
     */
    private String totalPrice;
    private String lastFillDate;
    private String lastFilled;

    /**
     * Realm builds stored objects through this public no-argument constructor, which leaves all
     * fields at their defaults.
     */
    public BoltFuelPojo() {
    }

    public BoltFuelPojo(String userId, long timestamp, int deviceId, String totalDistance, String mileage, String fuelFilled, String price, String fuelType, String totalPrice, String lastFillDate, String lastFilled) {
        this.userId = userId;
        this.timestamp = timestamp;
        this.deviceId = deviceId;
        this.totalDistance = totalDistance;
        this.mileage = mileage;
        this.fuelFilled = fuelFilled;
        this.price = price;
        this.fuelType = fuelType;
        this.totalPrice = totalPrice;
        this.lastFillDate = lastFillDate;
        this.lastFilled = lastFilled;
    }

    public String getUserId() {
        return userId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public String getTotalDistance() {
        return totalDistance;
    }

    public String getMileage() {
        return mileage;
    }

    public String getFuelFilled() {
        return fuelFilled;
    }

    public String getFuelType() {
        return fuelType;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getLastFillDate() {
        return lastFillDate;
    }

    public String getLastFilled() {
        return lastFilled;
    }

}
