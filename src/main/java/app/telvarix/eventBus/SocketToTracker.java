package app.telvarix.eventBus;

import java.util.ArrayList;

/**
 * Tracker data changed. updateType 2: the trackers in changedIds changed (positionUpdate when their
 * position moved); 1: the whole list was refreshed; 0: the live connection was lost.
 */
public class SocketToTracker {

    private int updateType;
    private ArrayList<Integer> changedIds;
    private boolean positionUpdate;

    public SocketToTracker(int updateType, ArrayList<Integer> changedIds, boolean positionUpdate) {
        this.updateType = updateType;
        this.changedIds = changedIds;
        this.positionUpdate = positionUpdate;
    }

    public int getUpdateType() {
        return updateType;
    }

    public ArrayList<Integer> getChangedIds() {
        return changedIds;
    }

    public boolean isPositionUpdate() {
        return positionUpdate;
    }
}
