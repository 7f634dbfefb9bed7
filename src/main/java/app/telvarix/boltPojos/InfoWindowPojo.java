/*
 * Carries the values one vehicle marker's info window shows; the 25-argument constructor sets them
 * all and there are no setters, so an instance is fixed once built. All fields but dateTime and
 * vehicleState also appear in TrackerData, which holds the stored copy of the same vehicle.
 */
package app.telvarix.boltPojos;

import java.util.ArrayList;

/**
 * What a vehicle marker's info window shows; kept as Gson text in the marker snippet.
 */
public class InfoWindowPojo {

    /**
     * Text fields such as name, address, battery level, temperature, fuel and status are kept as
     * passed, with no formatting or null handling.
     */
    private String name;
    private String dateTime;
    private double speed;
    private String address;
    private String batteryLevel;
    private String temperature;
    private int deviceId;
    private String fuel;
    private boolean ignition;
    private boolean doorState;
    private long timeUnix;
    private double distance;
    /**
     * distance, totalDistance and prevOdometer are kept side by side with no arithmetic here, so
     * any difference between them is left to the code that reads the window.
     */
    private double totalDistance;
    private String status;
    private long lastIdleTime;
    private boolean charging;
    private double prevOdometer;
    /**
     * Latitude and longitude travel with the rest, so the serialized snippet alone carries the
     * position.
     */
    private double latitude;
    private double longitude;
    private String vehicleState;
    /**
     * The constructor stores the list it is given, not a copy, so edits to that list before
     * serializing show up here.
     */
    private ArrayList<Integer> geofenceIds;
    /**
     * heartRate, steps, image and audio are text kept as passed, with no parsing.
     */
    private String heartRate;
    private String steps;
    private String image;
    private String audio;

    public InfoWindowPojo() {
    }

    /**
     * Many neighbouring parameters share a type (name and dateTime, latitude and longitude, the
     * four trailing strings), so swapped arguments compile and only show up as wrong values in the
     * window.
     */
    public InfoWindowPojo(String name, String dateTime, double speed, String address, String batteryLevel,
                          String temperature, int deviceId, String fuel, boolean ignition, boolean doorState,
                          long timeUnix, double distance, double totalDistance, String status, long lastIdleTime,
                          boolean charging, double prevOdometer, double latitude, double longitude,
                          String vehicleState, ArrayList<Integer> geofenceIds, String heartRate, String steps,
                          String image, String audio) {
        this.name = name;
        this.dateTime = dateTime;
        this.speed = speed;
        this.address = address;
        this.batteryLevel = batteryLevel;
        this.temperature = temperature;
        this.deviceId = deviceId;
        this.fuel = fuel;
        this.ignition = ignition;
        this.doorState = doorState;
        this.timeUnix = timeUnix;
        this.distance = distance;
        this.totalDistance = totalDistance;
        this.status = status;
        this.lastIdleTime = lastIdleTime;
        this.charging = charging;
        this.prevOdometer = prevOdometer;
        this.latitude = latitude;
        this.longitude = longitude;
        this.vehicleState = vehicleState;
        this.geofenceIds = geofenceIds;
        this.heartRate = heartRate;
        this.steps = steps;
        this.image = image;
        this.audio = audio;
    }

    public String getName() {
        return name;
    }

    public double getSpeed() {
        return speed;
    }

    public String getAddress() {
        return address;
    }

    public String getBatteryLevel() {
        return batteryLevel;
    }

    public String getTemperature() {
        return temperature;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public String getFuel() {
        return fuel;
    }

    public boolean isIgnition() {
        return ignition;
    }

    public boolean isDoorState() {
        return doorState;
    }

    public long getTimeUnix() {
        return timeUnix;
    }

    public double getDistance() {
        return distance;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public String getStatus() {
        return status;
    }

    public long getLastIdleTime() {
        return lastIdleTime;
    }

    public boolean isCharging() {
        return charging;
    }

    public double getPrevOdometer() {
        return prevOdometer;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getVehicleState() {
        return vehicleState;
    }

    /**
     * Returns the stored list itself; it is null when the constructor was given null.
     */
    public ArrayList<Integer> getGeofenceIds() {
        return geofenceIds;
    }

    public String getHeartRate() {
        return heartRate;
    }

    public String getSteps() {
        return steps;
    }

    public String getImage() {
        return image;
    }

    public String getAudio() {
        return audio;
    }

}
