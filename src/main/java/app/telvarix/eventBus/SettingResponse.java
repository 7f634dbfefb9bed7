package app.telvarix.eventBus;

/**
 * A device's settings were answered: requestFor is "fullRow" or the request type ("SOS", "CENTER",
 * "SPEED", "VIBRATION").
 */
public class SettingResponse {

    private int deviceId;
    private String requestFor;

    public SettingResponse(int deviceId, String requestFor) {
        this.deviceId = deviceId;
        this.requestFor = requestFor;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public String getRequestFor() {
        return requestFor;
    }
}
