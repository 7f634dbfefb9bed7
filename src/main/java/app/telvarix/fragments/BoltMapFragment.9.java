package app.telvarix.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import app.telvarix.boltPojos.TrackerData;
import app.telvarix.helper.BoltCommonMethods;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import java.util.ArrayList;

/**
 * Map screen fragment that also receives map-ready, my-location-button, marker-click, map-click
 * and calendar range-selection callbacks, and picks tracker marker icons from preloaded bitmaps.
 */
public class BoltMapFragment extends Fragment implements
        OnMapReadyCallback, GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, OnRangeSelectedListener {
    private Context mContext;
    /**
     * One icon per vehicle type and state. All of these must be loaded before any marker icon is
     * chosen, since the pickers return or pass on whichever field they select, null included.
     */
    private Bitmap carOnBitmap, carOffBitmap, carInactiveBitmap, carIdleBitmap, carDeactivatedBitmap, carExpiredBitmap;
    private Bitmap bikeOnBitmap, bikeOffBitmap, bikeInactiveBitmap, bikeIdleBitmap, bikeDeactivatedBitmap, bikeExpiredBitmap;
    private Bitmap truckOnBitmap, truckOffBitmap, truckInactiveBitmap, truckIdleBitmap, truckDeactivatedBitmap, truckExpiredBitmap;
    private Bitmap personalActiveBitmap, personalOffBitmap, personalInactiveBitmap, personalIdleBitmap, personalDeactivatedBitmap, personalExpiredBitmap;
    /**
     * Bus, train, e-rickshaw, tanker and ambulance have no expired icon of their own, so for those
     * types an expired device is shown with carExpiredBitmap.
     */
    private Bitmap busOnBitmap, busOffBitmap, busInactiveBitmap, busIdleBitmap, busDeactivatedBitmap;
    private Bitmap trainOnBitmap, trainOffBitmap, trainInactiveBitmap, trainIdleBitmap, trainDeactivatedBitmap;
    private Bitmap eRickshawOnBitmap, eRickshawOffBitmap, eRickshawInactiveBitmap, eRickshawIdleBitmap, eRickshawDeactivatedBitmap;
    private Bitmap tankerOnBitmap, tankerOffBitmap, tankerInactiveBitmap, tankerIdleBitmap, tankerDeactivatedBitmap;
    private Bitmap ambulanceOnBitmap, ambulanceOffBitmap, ambulanceInactiveBitmap, ambulanceIdleBitmap, ambulanceDeactivatedBitmap;
    /**
     * Device ids whose trackers are drawn with the expired icon. This must be non-null before
     * either picker runs, because both call contains() on it for every tracker. Each lookup scans
     * the whole list.
     */
    private ArrayList<Integer> expiredIdsList;

    /**
     * Picks the marker icon for a tracker by vehicle type and state (expired, not tracked
     * for a day, deactivated, idle, ignition on or off) and draws the tracker's label on it.
     */
    private Bitmap getMarkerIconWithLabel(TrackerData trackerData) {
        Bitmap mBitmap;
        long currentTime = System.currentTimeMillis();
        long lastTrackedTime = trackerData.getTimeUnix();
        // timeUnix is read as epoch milliseconds, because it is subtracted from
        // currentTimeMillis() and divided by 1000. Integer division truncates, so 86,399,999 ms
        // gives 86,399 s and is still under the one-day limit. A timestamp ahead of the device
        // clock gives a negative difference and never counts as inactive.
        long timeDiffInSeconds = (currentTime - lastTrackedTime) / 1000;
        int vehicleType = trackerData.getVehicleType();

        // Vehicle type codes 0 to 8 each have a branch. Every branch applies the same checks in
        // the same order, and any other code falls to default.
        switch (vehicleType) {
            case 0: // car
                // The order of the checks sets precedence. Expired beats everything. A device
                // silent for a day (86,400 s) shows inactive even if it is also deactivated or has
                // ignition on. Only then are deactivated, idle, on and off considered. Reordering
                // these changes which icon wins when several states hold at once.
                if (expiredIdsList.contains(trackerData.getDeviceid())) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, carExpiredBitmap, trackerData);
                } else if (timeDiffInSeconds >= (24 * 60 * 60)) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, carInactiveBitmap, trackerData);
                } else if (trackerData.isDeactivated()) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, carDeactivatedBitmap, trackerData);
                } else if (trackerData.isIgnition()) {
                    // Idle is only possible while ignition is on. With ignition off the marker is
                    // always the off icon, whatever the speed.
                    long lastIdleTime = trackerData.getLastIdleTime();
                    // A lastIdleTime of 0 means no idle start is recorded, so the tracker is shown
                    // as on rather than idle.
                    if (lastIdleTime != 0) {
                        double speed = trackerData.getSpeed();
                        // Idle needs a speed of exactly 0 and more than 60 whole seconds between
                        // the idle start and the last fix, not the current time. For example, idle
                        // from 1,000,000 ms with the last fix at 1,061,000 ms gives 61 s and shows
                        // idle. A last fix at 1,060,999 ms gives 60 s and still shows on, because
                        // the test is strictly greater.
                        if (speed == 0 && ((lastTrackedTime - lastIdleTime) / 1000) > 60) {
                            mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, carIdleBitmap, trackerData);
                        } else {
                            mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, carOnBitmap, trackerData);
                        }
                    } else {
                        mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, carOnBitmap, trackerData);
                    }
                } else {
                    // Reached only when the device is not expired, was tracked within the last
                    // day, is not deactivated and has ignition off.
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, carOffBitmap, trackerData);
                }
                break;

            case 1: // truck
                if (expiredIdsList.contains(trackerData.getDeviceid())) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, truckExpiredBitmap, trackerData);
                } else if (timeDiffInSeconds >= (24 * 60 * 60)) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, truckInactiveBitmap, trackerData);
                } else if (trackerData.isDeactivated()) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, truckDeactivatedBitmap, trackerData);
                } else if (trackerData.isIgnition()) {
                    long lastIdleTime = trackerData.getLastIdleTime();
                    if (lastIdleTime != 0) {
                        double speed = trackerData.getSpeed();
                        if (speed == 0 && ((lastTrackedTime - lastIdleTime) / 1000) > 60) {
                            mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, truckIdleBitmap, trackerData);
                        } else {
                            mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, truckOnBitmap, trackerData);
                        }
                    } else {
                        mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, truckOnBitmap, trackerData);
                    }
                } else {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, truckOffBitmap, trackerData);
                }
                break;

            case 2: // bike
                if (expiredIdsList.contains(trackerData.getDeviceid())) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, bikeExpiredBitmap, trackerData);
                } else if (timeDiffInSeconds >= (24 * 60 * 60)) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, bikeInactiveBitmap, trackerData);
                } else if (trackerData.isDeactivated()) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, bikeDeactivatedBitmap, trackerData);
                } else if (trackerData.isIgnition()) {
                    long lastIdleTime = trackerData.getLastIdleTime();
                    if (lastIdleTime != 0) {
                        double speed = trackerData.getSpeed();
                        if (speed == 0 && ((lastTrackedTime - lastIdleTime) / 1000) > 60) {
                            mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, bikeIdleBitmap, trackerData);
                        } else {
                            mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, bikeOnBitmap, trackerData);
                        }
                    } else {
                        mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, bikeOnBitmap, trackerData);
                    }
                } else {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, bikeOffBitmap, trackerData);
                }
                break;

            // Personal trackers use personalActiveBitmap for the on state. The state checks are
            // the same as for the other types.
            case 3: // personal
                if (expiredIdsList.contains(trackerData.getDeviceid())) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, personalExpiredBitmap, trackerData);
                } else if (timeDiffInSeconds >= (24 * 60 * 60)) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, personalInactiveBitmap, trackerData);
                } else if (trackerData.isDeactivated()) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, personalDeactivatedBitmap, trackerData);
                } else if (trackerData.isIgnition()) {
                    long lastIdleTime = trackerData.getLastIdleTime();
                    if (lastIdleTime != 0) {
                        double speed = trackerData.getSpeed();
                        if (speed == 0 && ((lastTrackedTime - lastIdleTime) / 1000) > 60) {
                            mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, personalIdleBitmap, trackerData);
                        } else {
                            mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, personalActiveBitmap, trackerData);
                        }
                    } else {
                        mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, personalActiveBitmap, trackerData);
                    }
                } else {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, personalOffBitmap, trackerData);
                }
                break;

            case 4: // bus
                if (expiredIdsList.contains(trackerData.getDeviceid())) {
                    // Expired buses use the car expired icon, as do types 5 to 8 below.
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, carExpiredBitmap, trackerData);
                } else if (timeDiffInSeconds >= (24 * 60 * 60)) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, busInactiveBitmap, trackerData);
                } else if (trackerData.isDeactivated()) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, busDeactivatedBitmap, trackerData);
                } else if (trackerData.isIgnition()) {
                    long lastIdleTime = trackerData.getLastIdleTime();
                    if (lastIdleTime != 0) {
                        double speed = trackerData.getSpeed();
                        if (speed == 0 && ((lastTrackedTime - lastIdleTime) / 1000) > 60) {
                            mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, busIdleBitmap, trackerData);
                        } else {
                            mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, busOnBitmap, trackerData);
                        }
                    } else {
                        mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, busOnBitmap, trackerData);
                    }
                } else {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, busOffBitmap, trackerData);
                }
                break;

            case 5: // train
                if (expiredIdsList.contains(trackerData.getDeviceid())) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, carExpiredBitmap, trackerData);
                } else if (timeDiffInSeconds >= (24 * 60 * 60)) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, trainInactiveBitmap, trackerData);
                } else if (trackerData.isDeactivated()) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, trainDeactivatedBitmap, trackerData);
                } else if (trackerData.isIgnition()) {
                    long lastIdleTime = trackerData.getLastIdleTime();
                    if (lastIdleTime != 0) {
                        double speed = trackerData.getSpeed();
                        if (speed == 0 && ((lastTrackedTime - lastIdleTime) / 1000) > 60) {
                            mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, trainIdleBitmap, trackerData);
                        } else {
                            mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, trainOnBitmap, trackerData);
                        }
                    } else {
                        mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, trainOnBitmap, trackerData);
                    }
                } else {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, trainOffBitmap, trackerData);
                }
                break;

            case 6: // e-rickshaw
                if (expiredIdsList.contains(trackerData.getDeviceid())) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, carExpiredBitmap, trackerData);
                } else if (timeDiffInSeconds >= (24 * 60 * 60)) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, eRickshawInactiveBitmap, trackerData);
                } else if (trackerData.isDeactivated()) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, eRickshawDeactivatedBitmap, trackerData);
                } else if (trackerData.isIgnition()) {
                    long lastIdleTime = trackerData.getLastIdleTime();
                    if (lastIdleTime != 0) {
                        double speed = trackerData.getSpeed();
                        if (speed == 0 && ((lastTrackedTime - lastIdleTime) / 1000) > 60) {
                            mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, eRickshawIdleBitmap, trackerData);
                        } else {
                            mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, eRickshawOnBitmap, trackerData);
                        }
                    } else {
                        mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, eRickshawOnBitmap, trackerData);
                    }
                } else {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, eRickshawOffBitmap, trackerData);
                }
                break;

            case 7: // ambulance
                if (expiredIdsList.contains(trackerData.getDeviceid())) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, carExpiredBitmap, trackerData);
                } else if (timeDiffInSeconds >= (24 * 60 * 60)) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, ambulanceInactiveBitmap, trackerData);
                } else if (trackerData.isDeactivated()) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, ambulanceDeactivatedBitmap, trackerData);
                } else if (trackerData.isIgnition()) {
                    long lastIdleTime = trackerData.getLastIdleTime();
                    if (lastIdleTime != 0) {
                        double speed = trackerData.getSpeed();
                        if (speed == 0 && ((lastTrackedTime - lastIdleTime) / 1000) > 60) {
                            mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, ambulanceIdleBitmap, trackerData);
                        } else {
                            mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, ambulanceOnBitmap, trackerData);
                        }
                    } else {
                        mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, ambulanceOnBitmap, trackerData);
                    }
                } else {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, ambulanceOffBitmap, trackerData);
                }
                break;

            case 8: // tanker
                if (expiredIdsList.contains(trackerData.getDeviceid())) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, carExpiredBitmap, trackerData);
                } else if (timeDiffInSeconds >= (24 * 60 * 60)) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, tankerInactiveBitmap, trackerData);
                } else if (trackerData.isDeactivated()) {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, tankerDeactivatedBitmap, trackerData);
                } else if (trackerData.isIgnition()) {
                    long lastIdleTime = trackerData.getLastIdleTime();
                    if (lastIdleTime != 0) {
                        double speed = trackerData.getSpeed();
                        if (speed == 0 && ((lastTrackedTime - lastIdleTime) / 1000) > 60) {
                            mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, tankerIdleBitmap, trackerData);
                        } else {
                            mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, tankerOnBitmap, trackerData);
                        }
                    } else {
                        mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, tankerOnBitmap, trackerData);
                    }
                } else {
                    mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, tankerOffBitmap, trackerData);
                }
                break;

            default:
                // An unknown vehicle type always gets the car inactive icon, whatever the
                // tracker's expiry, timing, ignition or speed.
                mBitmap = BoltCommonMethods.getMarkerIconWithLabel(mContext, carInactiveBitmap, trackerData);
                break;
        }
        return mBitmap;
    }

    /**
     * Same choice of marker icon as {@link #getMarkerIconWithLabel(TrackerData)}, without a label.
     */
    private Bitmap getMarkerIconWithoutLabel(TrackerData trackerData) {
        // This decision tree must stay in step with getMarkerIconWithLabel. A change to the order,
        // the one-day limit or the 60-second idle rule in one picker and not the other makes
        // labelled and unlabelled markers disagree for the same tracker.
        Bitmap mBitmap;
        long currentTime = System.currentTimeMillis();
        long lastTrackedTime = trackerData.getTimeUnix();
        // Same milliseconds-to-seconds conversion as in the labelled picker. 90,000,000 ms since
        // the last fix is 90,000 s, which is at least 86,400, so the tracker is shown as inactive.
        long timeDiffInSeconds = (currentTime - lastTrackedTime) / 1000;
        int vehicleType = trackerData.getVehicleType();


        switch (vehicleType) {
            case 0: // car
                if (expiredIdsList.contains(trackerData.getDeviceid())) {
                    // The returned bitmap is the shared field itself, so every tracker in the same
                    // state gets the same instance. A caller that recycles or draws on it changes
                    // the icon for all of them and for later calls.
                    mBitmap = carExpiredBitmap;
                } else if (timeDiffInSeconds >= (24 * 60 * 60)) {
                    mBitmap = carInactiveBitmap;
                } else if (trackerData.isDeactivated()) {
                    mBitmap = carDeactivatedBitmap;
                } else if (trackerData.isIgnition()) {
                    long lastIdleTime = trackerData.getLastIdleTime();
                    if (lastIdleTime != 0) {
                        double speed = trackerData.getSpeed();
                        // The idle test here uses the same strict 60-second gap and exact zero
                        // speed as the labelled picker. It is measured from lastIdleTime to the
                        // last fix, so a tracker that stopped reporting while idle keeps its idle
                        // icon until it is a day old.
                        if (speed == 0 && ((lastTrackedTime - lastIdleTime) / 1000) > 60) {
                            mBitmap = carIdleBitmap;
                        } else {
                            mBitmap = carOnBitmap;
                        }
                    } else {
                        mBitmap = carOnBitmap;
                    }
                } else {
                    mBitmap = carOffBitmap;
                }
                break;

            case 1: // truck
                if (expiredIdsList.contains(trackerData.getDeviceid())) {
                    mBitmap = truckExpiredBitmap;
                } else if (timeDiffInSeconds >= (24 * 60 * 60)) {
                    mBitmap = truckInactiveBitmap;
                } else if (trackerData.isDeactivated()) {
                    mBitmap = truckDeactivatedBitmap;
                } else if (trackerData.isIgnition()) {
                    long lastIdleTime = trackerData.getLastIdleTime();
                    if (lastIdleTime != 0) {
                        double speed = trackerData.getSpeed();
                        if (speed == 0 && ((lastTrackedTime - lastIdleTime) / 1000) > 60) {
                            mBitmap = truckIdleBitmap;
                        } else {
                            mBitmap = truckOnBitmap;
                        }
                    } else {
                        mBitmap = truckOnBitmap;
                    }
                } else {
                    mBitmap = truckOffBitmap;
                }
                break;

            case 2: // bike
                if (expiredIdsList.contains(trackerData.getDeviceid())) {
                    mBitmap = bikeExpiredBitmap;
                } else if (timeDiffInSeconds >= (24 * 60 * 60)) {
                    mBitmap = bikeInactiveBitmap;
                } else if (trackerData.isDeactivated()) {
                    mBitmap = bikeDeactivatedBitmap;
                } else if (trackerData.isIgnition()) {
                    long lastIdleTime = trackerData.getLastIdleTime();
                    if (lastIdleTime != 0) {
                        double speed = trackerData.getSpeed();
                        if (speed == 0 && ((lastTrackedTime - lastIdleTime) / 1000) > 60) {
                            mBitmap = bikeIdleBitmap;
                        } else {
                            mBitmap = bikeOnBitmap;
                        }
                    } else {
                        mBitmap = bikeOnBitmap;
                    }
                } else {
                    mBitmap = bikeOffBitmap;
                }
                break;

            case 3: // personal
                if (expiredIdsList.contains(trackerData.getDeviceid())) {
                    mBitmap = personalExpiredBitmap;
                } else if (timeDiffInSeconds >= (24 * 60 * 60)) {
                    mBitmap = personalInactiveBitmap;
                } else if (trackerData.isDeactivated()) {
                    mBitmap = personalDeactivatedBitmap;
                } else if (trackerData.isIgnition()) {
                    long lastIdleTime = trackerData.getLastIdleTime();
                    if (lastIdleTime != 0) {
                        double speed = trackerData.getSpeed();
                        if (speed == 0 && ((lastTrackedTime - lastIdleTime) / 1000) > 60) {
                            mBitmap = personalIdleBitmap;
                        } else {
                            mBitmap = personalActiveBitmap;
                        }
                    } else {
                        mBitmap = personalActiveBitmap;
                    }
                } else {
                    mBitmap = personalOffBitmap;
                }
                break;

            case 4: // bus
                if (expiredIdsList.contains(trackerData.getDeviceid())) {
                    // Types 4 to 8 return carExpiredBitmap when expired, matching the labelled
                    // picker.
                    mBitmap = carExpiredBitmap;
                } else if (timeDiffInSeconds >= (24 * 60 * 60)) {
                    mBitmap = busInactiveBitmap;
                } else if (trackerData.isDeactivated()) {
                    mBitmap = busDeactivatedBitmap;
                } else if (trackerData.isIgnition()) {
                    long lastIdleTime = trackerData.getLastIdleTime();
                    if (lastIdleTime != 0) {
                        double speed = trackerData.getSpeed();
                        if (speed == 0 && ((lastTrackedTime - lastIdleTime) / 1000) > 60) {
                            mBitmap = busIdleBitmap;
                        } else {
                            mBitmap = busOnBitmap;
                        }
                    } else {
                        mBitmap = busOnBitmap;
                    }
                } else {
                    mBitmap = busOffBitmap;
                }
                break;

            case 5: // train
                if (expiredIdsList.contains(trackerData.getDeviceid())) {
                    mBitmap = carExpiredBitmap;
                } else if (timeDiffInSeconds >= (24 * 60 * 60)) {
                    mBitmap = trainInactiveBitmap;
                } else if (trackerData.isDeactivated()) {
                    mBitmap = trainDeactivatedBitmap;
                } else if (trackerData.isIgnition()) {
                    long lastIdleTime = trackerData.getLastIdleTime();
                    if (lastIdleTime != 0) {
                        double speed = trackerData.getSpeed();
                        if (speed == 0 && ((lastTrackedTime - lastIdleTime) / 1000) > 60) {
                            mBitmap = trainIdleBitmap;
                        } else {
                            mBitmap = trainOnBitmap;
                        }
                    } else {
                        mBitmap = trainOnBitmap;
                    }
                } else {
                    mBitmap = trainOffBitmap;
                }
                break;

            case 6: // e-rickshaw
                if (expiredIdsList.contains(trackerData.getDeviceid())) {
                    mBitmap = carExpiredBitmap;
                } else if (timeDiffInSeconds >= (24 * 60 * 60)) {
                    mBitmap = eRickshawInactiveBitmap;
                } else if (trackerData.isDeactivated()) {
                    mBitmap = eRickshawDeactivatedBitmap;
                } else if (trackerData.isIgnition()) {
                    long lastIdleTime = trackerData.getLastIdleTime();
                    if (lastIdleTime != 0) {
                        double speed = trackerData.getSpeed();
                        if (speed == 0 && ((lastTrackedTime - lastIdleTime) / 1000) > 60) {
                            mBitmap = eRickshawIdleBitmap;
                        } else {
                            mBitmap = eRickshawOnBitmap;
                        }
                    } else {
                        mBitmap = eRickshawOnBitmap;
                    }
                } else {
                    mBitmap = eRickshawOffBitmap;
                }
                break;

            case 7: // ambulance
                if (expiredIdsList.contains(trackerData.getDeviceid())) {
                    mBitmap = carExpiredBitmap;
                } else if (timeDiffInSeconds >= (24 * 60 * 60)) {
                    mBitmap = ambulanceInactiveBitmap;
                } else if (trackerData.isDeactivated()) {
                    mBitmap = ambulanceDeactivatedBitmap;
                } else if (trackerData.isIgnition()) {
                    long lastIdleTime = trackerData.getLastIdleTime();
                    if (lastIdleTime != 0) {
                        double speed = trackerData.getSpeed();
                        if (speed == 0 && ((lastTrackedTime - lastIdleTime) / 1000) > 60) {
                            mBitmap = ambulanceIdleBitmap;
                        } else {
                            mBitmap = ambulanceOnBitmap;
                        }
                    } else {
                        mBitmap = ambulanceOnBitmap;
                    }
                } else {
                    mBitmap = ambulanceOffBitmap;
                }
                break;

            case 8: // tanker
                if (expiredIdsList.contains(trackerData.getDeviceid())) {
                    mBitmap = carExpiredBitmap;
                } else if (timeDiffInSeconds >= (24 * 60 * 60)) {
                    mBitmap = tankerInactiveBitmap;
                } else if (trackerData.isDeactivated()) {
                    mBitmap = tankerDeactivatedBitmap;
                } else if (trackerData.isIgnition()) {
                    long lastIdleTime = trackerData.getLastIdleTime();
                    if (lastIdleTime != 0) {
                        double speed = trackerData.getSpeed();
                        if (speed == 0 && ((lastTrackedTime - lastIdleTime) / 1000) > 60) {
                            mBitmap = tankerIdleBitmap;
                        } else {
                            mBitmap = tankerOnBitmap;
                        }
                    } else {
                        mBitmap = tankerOnBitmap;
                    }
                } else {
                    mBitmap = tankerOffBitmap;
                }
                break;

            default:
                // Any type outside 0 to 8 returns carInactiveBitmap unconditionally, as the
                // labelled picker does.
                mBitmap = carInactiveBitmap;
                break;
        }
        return mBitmap;
    }
}
