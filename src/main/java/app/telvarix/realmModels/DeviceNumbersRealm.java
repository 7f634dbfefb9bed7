/*
 * Realm object holding one tracker's center and alert numbers together with its overspeed and
 * vibration alert settings. It is keyed by device id, which is set only through the constructor
 * because it has no setter. The other fields have getters and setters that store values as given,
 * with no checks.
 */
package app.telvarix.realmModels;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The numbers and alert settings configured on one tracker (device attributes).
 */
public class DeviceNumbersRealm extends RealmObject {

    /**
     * Primary key, so Realm holds at most one object per device id.
     */
    @PrimaryKey
    private int deviceId;
    private String centerNumber;
    private String alertNumber;
    private int overspeedAlert;
    private int vibrationAlert;
    private int overspeedValue;

    /**
     * Realm needs a public no-argument constructor to create the objects it reads.
     */
    public DeviceNumbersRealm() {
    }

    /**
     * Takes the fields in declaration order; the int values are stored without any range check.
     */
    public DeviceNumbersRealm(int deviceId, String centerNumber, String alertNumber, int overspeedAlert,
                              int vibrationAlert, int overspeedValue) {
        this.deviceId = deviceId;
        this.centerNumber = centerNumber;
        this.alertNumber = alertNumber;
        this.overspeedAlert = overspeedAlert;
        this.vibrationAlert = vibrationAlert;
        this.overspeedValue = overspeedValue;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public String getCenterNumber() {
        return centerNumber;
    }

    public void setCenterNumber(String centerNumber) {
        this.centerNumber = centerNumber;
    }

    public String getAlertNumber() {
        return alertNumber;
    }

    public void setAlertNumber(String alertNumber) {
        this.alertNumber = alertNumber;
    }

    public int getOverspeedAlert() {
        return overspeedAlert;
    }

    public void setOverspeedAlert(int overspeedAlert) {
        this.overspeedAlert = overspeedAlert;
    }

    public int getVibrationAlert() {
        return vibrationAlert;
    }

    public void setVibrationAlert(int vibrationAlert) {
        this.vibrationAlert = vibrationAlert;
    }

    public int getOverspeedValue() {
        return overspeedValue;
    }

    public void setOverspeedValue(int overspeedValue) {
        this.overspeedValue = overspeedValue;
    }
}
