/*
 * Persists one tracker's latest state in Realm, keyed by deviceid so each device has at most one
 * stored row. Every field has a plain getter and setter with no checks, so values are only as
 * consistent as the code that sets them. Most fields match InfoWindowPojo's display copy; mobile,
 * vehicleType, course and deactivated are kept only here.
 */
package app.telvarix.boltPojos;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import java.util.ArrayList;

/**
 * A tracker with its latest position, as the map and the lists show it. vehicleType: 0 car, 1 truck, 2 bike,
 * 3 personal, 4 bus, 5 train, 6 e-rickshaw, 7 ambulance, 8 tanker. speed in knots, course in degrees,
 * timeUnix (time of the fix) and lastIdleTime (start of the current idle spell, 0 if none) in epoch ms,
 * distance and totalDistance in metres, status as the server reports it ("online", "offline", "unknown").
 */
public class TrackerData extends RealmObject {

    /**
     * Primary key: set it before the object is first stored, since it is what tells one stored
     * tracker from another.
     */
    @PrimaryKey
    private int deviceid;
    private String name;
    private String mobile;
    /**
     * setVehicleType accepts any int; values outside 0 to 8 are stored as they are.
     */
    private int vehicleType;
    private double latitude;
    private double longitude;
    /**
     * Degrees of heading, e.g. 0 north, 90 east, 180 south.
     */
    private float course;
    /**
     * One knot is 1.852 km/h, so a speed of 20 is 37.04 km/h.
     */
    private double speed;
    private long timeUnix;
    /**
     * When lastIdleTime is not 0, the idle time so far is now minus it; an idle spell begun 600000
     * ms ago has lasted ten minutes.
     */
    private long lastIdleTime;
    /**
     * address is a separate string, so setting a new latitude or longitude does not change it.
     */
    private String address;
    private String batteryLevel;
    private String temperature;
    private String fuel;
    private boolean ignition;
    private boolean doorState;
    /**
     * Metres: a distance of 1500 is 1.5 km.
     */
    private double distance;
    private double totalDistance;
    /**
     * Status is free text compared by value, e.g. "online"; setStatus does not check it.
     */
    private String status;
    private boolean charging;
    private double prevOdometer;
    private ArrayList<Integer> geofenceIds;
    private String heartRate;
    private String steps;
    private String image;
    private String audio;
    /**
     * deactivated defaults to false, so a tracker counts as active until setDeactivated(true) is
     * called.
     */
    private boolean deactivated;

    /**
     * Public no-argument constructor that Realm needs to create the objects it reads back.
     */
    public TrackerData() {
    }

    public int getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(int deviceid) {
        this.deviceid = deviceid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(int vehicleType) {
        this.vehicleType = vehicleType;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Latitude and longitude have separate setters, so a move takes both calls; between them the
     * pair mixes old and new values.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getCourse() {
        return course;
    }

    public void setCourse(float course) {
        this.course = course;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public long getTimeUnix() {
        return timeUnix;
    }

    public void setTimeUnix(long timeUnix) {
        this.timeUnix = timeUnix;
    }

    public long getLastIdleTime() {
        return lastIdleTime;
    }

    /**
     * Set 0 when the vehicle is not idle, as the class comment defines; any other value is taken
     * as the idle start time.
     */
    public void setLastIdleTime(long lastIdleTime) {
        this.lastIdleTime = lastIdleTime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(String batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getFuel() {
        return fuel;
    }

    public void setFuel(String fuel) {
        this.fuel = fuel;
    }

    public boolean isIgnition() {
        return ignition;
    }

    public void setIgnition(boolean ignition) {
        this.ignition = ignition;
    }

    public boolean isDoorState() {
        return doorState;
    }

    public void setDoorState(boolean doorState) {
        this.doorState = doorState;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isCharging() {
        return charging;
    }

    public void setCharging(boolean charging) {
        this.charging = charging;
    }

    public double getPrevOdometer() {
        return prevOdometer;
    }

    public void setPrevOdometer(double prevOdometer) {
        this.prevOdometer = prevOdometer;
    }

    public ArrayList<Integer> getGeofenceIds() {
        return geofenceIds;
    }

    public void setGeofenceIds(ArrayList<Integer> geofenceIds) {
        this.geofenceIds = geofenceIds;
    }

    public String getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(String heartRate) {
        this.heartRate = heartRate;
    }

    public String getSteps() {
        return steps;
    }

    public void setSteps(String steps) {
        this.steps = steps;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public boolean isDeactivated() {
        return deactivated;
    }

    public void setDeactivated(boolean deactivated) {
        this.deactivated = deactivated;
    }

}
