/*
 * Lists the name of each TrackerData. A tap opens BoltLoadUnloadActivity with that vehicle's
 * device id in the "deviceId" extra.
 */
package app.telvarix.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.telvarix.R;
import app.telvarix.activity.BoltLoadUnloadActivity;
import app.telvarix.boltPojos.TrackerData;

import java.util.ArrayList;

/**
 * Vehicles for load/unload timing; a row opens the timing screen of that vehicle.
 */
public class BoltLoadUnloadVehicleListAdapter extends RecyclerView.Adapter<BoltLoadUnloadVehicleListAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<TrackerData> trackerList;

    public BoltLoadUnloadVehicleListAdapter(Context mContext, ArrayList<TrackerData> trackerList) {
        this.mContext = mContext;
        this.trackerList = trackerList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_load_unload_vehicle, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final TrackerData trackerData = trackerList.get(position);
        holder.vehicleName.setText(trackerData.getName());
        // The listener is set again on every bind and captures this row's tracker, so a recycled
        // row opens the vehicle it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, BoltLoadUnloadActivity.class);
                // Passes the tracker's device id, not the list position, so the screen does not
                // depend on the order of this list.
                intent.putExtra("deviceId", trackerData.getDeviceid());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts trackerList directly; this adapter has no null check on the list.
        return trackerList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView vehicleName;

        ViewHolder(View itemView) {
            super(itemView);
            vehicleName = itemView.findViewById(R.id.text_loadUnloadVehicleName);
        }
    }
}
