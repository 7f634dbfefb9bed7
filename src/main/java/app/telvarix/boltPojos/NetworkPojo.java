package app.telvarix.boltPojos;

import java.util.List;

/**
 * The cell towers a tracker sees, in the form of a Google geolocation request.
 */
public class NetworkPojo {

    private int homeMobileCountryCode;
    private int homeMobileNetworkCode;
    private String radioType;
    private String carrier;
    private boolean considerIp;
    private List<CellTower> cellTowers;

    public static class CellTower {

        private int cellId;
        private int locationAreaCode;
        private int mobileCountryCode;
        private int mobileNetworkCode;
    }
}
