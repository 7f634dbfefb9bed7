/*
 * Turns a Realm device list into vehicle rows followed by one footer row, and reads each vehicle's
 * tracker state, address, last ignition time and selection from RealmManager and SessionManager
 * every time a row is bound. Selection state lives in SessionManager as a JSON list of device ids
 * plus a multiple-selection flag. Taps and long presses rewrite that list and set
 * BoltMainActivity.shouldClearMap. Inside selection mode they also rebind all rows and call the
 * delegate. A plain tap outside selection mode replaces the list with a single id and posts a
 * SetUpMapEvent, without rebinding rows or calling the delegate.
 */
package app.telvarix.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import app.telvarix.R;
import app.telvarix.activity.BoltMainActivity;
import app.telvarix.activity.BoltTrackerInfoActivity;
import app.telvarix.boltPojos.TrackerData;
import app.telvarix.eventBus.SetUpMapEvent;
import app.telvarix.helper.BoltCommonMethods;
import app.telvarix.interfaces.VehicleSelectedDelegate;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;
import app.telvarix.realmModels.DevicesRealm;

import com.google.gson.Gson;

import io.realm.RealmList;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Vehicle list of the vehicles tab. A tap shows that vehicle alone on the map; a long press starts
 * multiple selection, where taps add or remove vehicles and the delegate updates the
 * "N selected" label. The last entry of the list is the blank device the fragment appends: it
 * is shown as the "add vehicle" footer.
 */
public class BoltAddEditVehiclesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_VEHICLE = 0;
    private static final int TYPE_FOOTER = 1;

    private Context mContext;
    private RealmList<DevicesRealm> deviceList;
    private VehicleSelectedDelegate delegate;
    private SessionManager mSessionManager;

    public BoltAddEditVehiclesAdapter(Context mContext, RealmList<DevicesRealm> deviceList, VehicleSelectedDelegate delegate) {
        this.mContext = mContext;
        this.deviceList = deviceList;
        this.delegate = delegate;
        mSessionManager = SessionManager.getInstance(mContext);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer. For example, with three entries, positions 0 and 1
        // are vehicles and 2 is the footer. An empty list gives -1 here, but getItemCount is 0, so
        // no row is ever asked for.
        return position == deviceList.size() - 1 ? TYPE_FOOTER : TYPE_VEHICLE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new FooterHolder(LayoutInflater.from(mContext).inflate(R.layout.item_add_vehicle_footer, parent, false));
        }
        return new VehicleHolder(LayoutInflater.from(mContext).inflate(R.layout.item_add_edit_vehicle, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The footer never reads the device at its position. Its only job is to open
        // BoltTrackerInfoActivity.
        if (holder instanceof FooterHolder) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, BoltTrackerInfoActivity.class));
                }
            });
            return;
        }
        final VehicleHolder vehicleHolder = (VehicleHolder) holder;
        final DevicesRealm device = deviceList.get(position);
        vehicleHolder.name.setText(device.getName());

        // Without tracker data, both texts are blanked so that a recycled holder does not keep the
        // state and address of the vehicle it showed before.
        TrackerData trackerData = RealmManager.getInstance().getTrackerByDeviceId(device.getId());
        if (trackerData != null) {
            vehicleHolder.state.setText(BoltCommonMethods.getVehicleState(trackerData, mContext));
            vehicleHolder.address.setText(trackerData.getAddress() == null ? "" : trackerData.getAddress());
        } else {
            vehicleHolder.state.setText("");
            vehicleHolder.address.setText("");
        }
        String lastIgnitionTime = RealmManager.getInstance().getDeviceLastIgnitionTime(device.getId());
        // The literal "N/A" counts the same as no time, so the ignition line is hidden and
        // getTimeDifference is never called with it.
        if (lastIgnitionTime != null && !lastIgnitionTime.equals("N/A")) {
            vehicleHolder.ignition.setVisibility(View.VISIBLE);
            vehicleHolder.ignition.setText(mContext.getString(R.string.text_vehicle_last_ignition,
                    BoltCommonMethods.getTimeDifference(lastIgnitionTime)));
        } else {
            vehicleHolder.ignition.setVisibility(View.GONE);
        }

        // The checkbox only shows in multiple-selection mode. It is checked when this device id is
        // in the saved selection list.
        if (mSessionManager.isMultipleSelectionAllowed()) {
            vehicleHolder.selected.setVisibility(View.VISIBLE);
            vehicleHolder.selected.setChecked(mSessionManager.getSelectedDeviceIdList().contains(device.getId()));
        } else {
            vehicleHolder.selected.setVisibility(View.GONE);
        }

        // Outside selection mode, a tap shows this vehicle alone on the map. Inside it, the tap
        // toggles this vehicle in the selection.
        vehicleHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSessionManager.isMultipleSelectionAllowed()) {
                    toggleSelection(device.getId());
                } else {
                    showOnMap(device.getId());
                }
            }
        });
        vehicleHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mSessionManager.isMultipleSelectionAllowed()) {
                    toggleSelection(device.getId());
                } else {
                    // A long press outside selection mode turns the mode on and makes this vehicle
                    // the only selected one.
                    ArrayList<Integer> selectedIds = new ArrayList<>();
                    selectedIds.add(device.getId());
                    mSessionManager.setIsMultipleSelectionAllowed(true);
                    saveSelection(selectedIds);
                }
                // Returning true marks the long press as handled, so the tap handler above does
                // not also run for the same touch.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return deviceList.size();
    }

    /**
     * Writes a one-element id list, marks the map for clearing and posts event code 100011. Rows
     * are not rebound and the delegate is not called on this path.
     */
    private void showOnMap(int deviceId) {
        ArrayList<Integer> selectedIds = new ArrayList<>();
        selectedIds.add(deviceId);
        mSessionManager.saveSelectedDeviceIdList(new Gson().toJson(selectedIds));
        BoltMainActivity.shouldClearMap = true;
        EventBus.getDefault().post(new SetUpMapEvent(100011));
    }

    /**
     * Adds the id if it is absent and removes it if present. For example, [3, 7] toggled with 7
     * gives [3]; toggling 3 next gives [], which also turns selection mode off, so the checkboxes
     * hide on the rebind.
     */
    private void toggleSelection(int deviceId) {
        ArrayList<Integer> selectedIds = mSessionManager.getSelectedDeviceIdList();
        if (selectedIds.contains(deviceId)) {
            // Boxing to Integer makes ArrayList.remove match by value. remove(int) would treat
            // deviceId as an index.
            selectedIds.remove(Integer.valueOf(deviceId));
        } else {
            selectedIds.add(deviceId);
        }
        if (selectedIds.size() == 0) {
            mSessionManager.setIsMultipleSelectionAllowed(false);
        }
        saveSelection(selectedIds);
    }

    /**
     * The map is rebuilt from the new selection the next time it is shown.
     */
    private void saveSelection(ArrayList<Integer> selectedIds) {
        // The list is saved before notifyDataSetChanged and before the delegate call, so the
        // rebound rows and the "N selected" label both read the new selection.
        mSessionManager.saveSelectedDeviceIdList(new Gson().toJson(selectedIds));
        BoltMainActivity.shouldClearMap = true;
        notifyDataSetChanged();
        delegate.selectionUpdated();
    }

    /**
     * Looks up the views of one vehicle row once, when the row is inflated, so binding only sets
     * their values.
     */
    class VehicleHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView state;
        TextView address;
        TextView ignition;
        CheckBox selected;

        VehicleHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.text_vehicleItemName);
            state = itemView.findViewById(R.id.text_vehicleItemState);
            address = itemView.findViewById(R.id.text_vehicleItemAddress);
            ignition = itemView.findViewById(R.id.text_vehicleItemIgnition);
            selected = itemView.findViewById(R.id.check_vehicleItemSelected);
        }
    }

    /**
     * Has no views of its own; the footer's click handler is attached in onBindViewHolder.
     */
    class FooterHolder extends RecyclerView.ViewHolder {

        FooterHolder(View itemView) {
            super(itemView);
        }
    }
}
