/*
 * Bundles six tracker settings as strings, set together by the six-argument constructor and read
 * by getters; DevicesResponse copies each one into a device's attributes under the key of the same
 * name.
 */
package app.telvarix.boltPojos;

/**
 * The tracker settings kept in a device's attributes (numbers and alerts), all as text.
 */
public class DevicesNumberResponse {

    private String countryCode;
    private String centerNumber;
    private String alertNumber;
    /**
     * Being text, the speed limit is written into the attributes as a JSON string, not a number.
     */
    private String overspeedValue;
    private String overspeedAlert;
    private String vibrationAlert;

    /**
     * Leaves every setting null; DevicesResponse would then write each of the six keys as a JSON
     * null.
     */
    public DevicesNumberResponse() {
    }

    public DevicesNumberResponse(String countryCode, String centerNumber, String alertNumber, String overspeedValue, String overspeedAlert, String vibrationAlert) {
        this.countryCode = countryCode;
        this.centerNumber = centerNumber;
        this.alertNumber = alertNumber;
        this.overspeedValue = overspeedValue;
        this.overspeedAlert = overspeedAlert;
        this.vibrationAlert = vibrationAlert;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCenterNumber() {
        return centerNumber;
    }

    public String getAlertNumber() {
        return alertNumber;
    }

    public String getOverspeedValue() {
        return overspeedValue;
    }

    public String getOverspeedAlert() {
        return overspeedAlert;
    }

    public String getVibrationAlert() {
        return vibrationAlert;
    }

}
