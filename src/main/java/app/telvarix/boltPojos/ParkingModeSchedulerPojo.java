/*
 * Persists one vehicle's parking mode schedule in Realm with a getter and setter for each field;
 * deviceId is the primary key, so at most one schedule is stored per device.
 */
package app.telvarix.boltPojos;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import java.util.List;

/**
 * The parking mode schedule of one vehicle: days by English name, times "HH:mm" in UTC,
 * isSchedulerOn "1" or "0".
 */
public class ParkingModeSchedulerPojo extends RealmObject {

    @PrimaryKey
    private int deviceId;
    /**
     * Times are UTC, so a start of "18:30" is 00:00 the next day at UTC+5:30.
     */
    private String startTime;
    private String endTime;
    /**
     * A string, so test it with "1".equals(...) rather than as a boolean.
     */
    private String isSchedulerOn;
    private List<String> days;

    /**
     * Public no-argument constructor that Realm needs.
     */
    public ParkingModeSchedulerPojo() {
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getIsSchedulerOn() {
        return isSchedulerOn;
    }

    public void setIsSchedulerOn(String isSchedulerOn) {
        this.isSchedulerOn = isSchedulerOn;
    }

    public List<String> getDays() {
        return days;
    }

    public void setDays(List<String> days) {
        this.days = days;
    }

}
