/*
 * Each row binds a geofence name and a checkbox whose state is read from the session's activated
 * id list. A tap on the box or anywhere on the row passes the new state to
 * updateActivatedGeofence, which edits that id list, saves it, raises the main activity's static
 * clear-map flag and then calls the delegate. The session's id list is the only place the checked
 * state is kept; the adapter holds no copy.
 */
package app.telvarix.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import app.telvarix.R;
import app.telvarix.activity.BoltMainActivity;
import app.telvarix.boltPojos.GeofenceResponse;
import app.telvarix.interfaces.BoltGeofenceDelegate;
import app.telvarix.managers.SessionManager;

import java.util.ArrayList;

/**
 * One check row per geofence; checked rows are the geofences drawn on the map
 * (SessionManager's activated geofence ids).
 */
public class BoltShowHideGeofenceAdapter extends RecyclerView.Adapter<BoltShowHideGeofenceAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<GeofenceResponse> geofenceList;
    private BoltGeofenceDelegate delegate;
    private SessionManager mSessionManager;

    public BoltShowHideGeofenceAdapter(Context mContext, ArrayList<GeofenceResponse> geofenceList, BoltGeofenceDelegate delegate) {
        this.mContext = mContext;
        this.geofenceList = geofenceList;
        this.delegate = delegate;
        mSessionManager = SessionManager.getInstance(mContext);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_show_hide_geofence, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final GeofenceResponse geofence = geofenceList.get(position);
        holder.geofenceName.setText(geofence.getName());
        // Checked state is recomputed on every bind, since a recycled row would otherwise keep the
        // box state of the geofence it showed before.
        holder.geofenceCheck.setChecked(mSessionManager.getActivatedGeofenceIdList().contains(geofence.getId()));
        holder.geofenceCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a direct tap the CheckBox has already toggled itself, so isChecked is the new
                // state.
                updateActivatedGeofence(geofence.getId(), holder.geofenceCheck.isChecked());
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap elsewhere on the row toggles the box by hand first, so the same new state
                // is passed as for a direct tap.
                holder.geofenceCheck.setChecked(!holder.geofenceCheck.isChecked());
                updateActivatedGeofence(geofence.getId(), holder.geofenceCheck.isChecked());
            }
        });
    }

    private void updateActivatedGeofence(int geofenceId, boolean isChecked) {
        // Read, change, save: a check adds the id only if absent, so there are no duplicates, and
        // an uncheck removes it.
        ArrayList<Integer> activatedIds = mSessionManager.getActivatedGeofenceIdList();
        if (isChecked) {
            if (!activatedIds.contains(geofenceId)) {
                activatedIds.add(geofenceId);
            }
        } else {
            // Integer.valueOf selects remove(Object), which removes the id itself; remove(int)
            // would treat the id as an index.
            activatedIds.remove(Integer.valueOf(geofenceId));
        }
        mSessionManager.saveActivatedGeofenceIdList(activatedIds);
        // The map redraws its geofences from the new list the next time it is set up.
        BoltMainActivity.shouldClearMap = true;
        // Called last, after the save and the flag.
        delegate.updateGeofenceList();
    }

    @Override
    public int getItemCount() {
        return geofenceList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView geofenceName;
        CheckBox geofenceCheck;

        ViewHolder(View itemView) {
            super(itemView);
            geofenceName = itemView.findViewById(R.id.text_showHideGeofenceName);
            geofenceCheck = itemView.findViewById(R.id.check_showHideGeofence);
        }
    }
}
