package app.telvarix.boltPojos;

/**
 * Today's trip figures of one vehicle (data of getBottomSheetItems); speeds in knots, distance in metres.
 */
public class BoltBottomSheetPojo {

    private Double averageSpeed;
    private String maxSpeed;
    private double tripDistance;

    public BoltBottomSheetPojo() {
    }

    public Double getAverageSpeed() {
        return averageSpeed;
    }

    public String getMaxSpeed() {
        return maxSpeed;
    }

    public double getTripDistance() {
        return tripDistance;
    }

}
