/*
 * Lists every stored geofence and labels each one linked or not linked. The label depends on
 * whether the geofence id is in a set of ids copied from deviceGeofences when the adapter is
 * built. Because the ids are copied only once, a later change to the vehicle's geofences appears
 * only when a new adapter is created.
 */
package app.telvarix.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.telvarix.R;
import app.telvarix.boltPojos.GeofenceResponse;
import app.telvarix.realmModels.GeofenceRealm;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

/**
 * All stored geofences, each marked as linked when the selected vehicle's geofences (from the
 * server) contain it.
 */
public class BoltAvailableGeofenceAdapter extends RecyclerView.Adapter<BoltAvailableGeofenceAdapter.ViewHolder> {

    private Context mContext;
    private RealmResults<GeofenceRealm> geofenceList;
    /**
     * Starts out as an empty list. When deviceGeofences is null it stays empty, and every geofence
     * shows as not linked.
     */
    private ArrayList<Integer> deviceGeofenceIds = new ArrayList<>();

    public BoltAvailableGeofenceAdapter(Context mContext, RealmResults<GeofenceRealm> geofenceList, List<GeofenceResponse> deviceGeofences) {
        this.mContext = mContext;
        this.geofenceList = geofenceList;
        if (deviceGeofences != null) {
            for (GeofenceResponse geofence : deviceGeofences) {
                // Only the ids are kept; names and other fields of the server objects are not used
                // for the label.
                deviceGeofenceIds.add(geofence.getId());
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_available_geofence, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GeofenceRealm geofence = geofenceList.get(position);
        holder.geofenceName.setText(geofence.getName());
        // The int id is boxed and compared by value in a linear scan of the copied ids.
        if (deviceGeofenceIds.contains(geofence.getId())) {
            holder.geofenceStatus.setText(mContext.getString(R.string.text_geofence_linked));
        } else {
            holder.geofenceStatus.setText(mContext.getString(R.string.text_geofence_not_linked));
        }
    }

    @Override
    public int getItemCount() {
        return geofenceList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView geofenceName;
        TextView geofenceStatus;

        ViewHolder(View itemView) {
            super(itemView);
            geofenceName = itemView.findViewById(R.id.text_availableGeofenceName);
            geofenceStatus = itemView.findViewById(R.id.text_availableGeofenceStatus);
        }
    }
}
