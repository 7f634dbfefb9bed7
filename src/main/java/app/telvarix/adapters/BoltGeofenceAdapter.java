/*
 * Lists the names of stored geofences and deletes one through removeItem. removeItem checks the
 * position and the connection, then sends an authenticated delete request. On 200 or 204 it
 * removes the Realm record and the id from SessionManager's activated geofence list. On 401 it
 * logs the user out, and any other result shows a toast. Every path ends in notifyDataSetChanged,
 * so a row that was swiped away is either dropped for good or drawn again.
 */
package app.telvarix.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.telvarix.R;
import app.telvarix.helper.BoltCommonMethods;
import app.telvarix.interfaces.RequestInterface;
import app.telvarix.managers.SessionManager;
import app.telvarix.realmModels.GeofenceRealm;
import app.telvarix.retrofit.RetrofitGenerator;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Stored geofences of the user. A row swiped away is deleted on the server first and only then
 * from Realm and from the activated geofence ids.
 */
public class BoltGeofenceAdapter extends RecyclerView.Adapter<BoltGeofenceAdapter.ViewHolder> {

    private Context mContext;
    private RealmResults<GeofenceRealm> geofenceList;

    public BoltGeofenceAdapter(Context mContext, RealmResults<GeofenceRealm> geofenceList) {
        this.mContext = mContext;
        this.geofenceList = geofenceList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_geofence, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.geofenceName.setText(geofenceList.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return geofenceList.size();
    }

    public void removeItem(int position) {
        final SessionManager sessionManager = SessionManager.getInstance(mContext);
        // An out-of-range position sends nothing; the refresh only redraws the list.
        if (position < 0 || position >= geofenceList.size()) {
            notifyDataSetChanged();
            return;
        }
        // When offline, no request is made and the refresh brings the swiped row back.
        if (!sessionManager.isInternetAvailable()) {
            Toast.makeText(mContext, mContext.getString(R.string.toast_no_internet_connection), Toast.LENGTH_SHORT).show();
            notifyDataSetChanged();
            return;
        }
        // The id is captured now because the callback runs later, when the position may no longer
        // point at the same geofence.
        final int geofenceId = geofenceList.get(position).getId();

        RetrofitGenerator.createWithAuthentication(RequestInterface.class,
                sessionManager.getUsername(), sessionManager.getPassword())
                .deleteGeofence(geofenceId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // 204 No Content counts as success too, so a server that returns an empty body
                // still leads to the local delete.
                if (response.code() == 200 || response.code() == 204) {
                    deleteStoredGeofence(sessionManager, geofenceId);
                } else if (response.code() == 401) {
                    BoltCommonMethods.logoutUnauthorizedUser(mContext);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                }
                // Refreshes after every response code: after a delete the row disappears,
                // otherwise it is drawn again.
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(mContext, mContext.getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                notifyDataSetChanged();
            }
        });
    }

    private void deleteStoredGeofence(SessionManager sessionManager, final int geofenceId) {
        // try-with-resources closes the Realm instance opened here. A geofence that is already
        // gone is skipped without error.
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    GeofenceRealm geofence = realm.where(GeofenceRealm.class).equalTo("id", geofenceId).findFirst();
                    if (geofence != null) {
                        geofence.deleteFromRealm();
                    }
                }
            });
        }
        // Boxing makes remove match by value. The list is saved only when the id was actually in
        // it.
        ArrayList<Integer> activatedIds = sessionManager.getActivatedGeofenceIdList();
        if (activatedIds.remove(Integer.valueOf(geofenceId))) {
            sessionManager.saveActivatedGeofenceIdList(activatedIds);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView geofenceName;

        ViewHolder(View itemView) {
            super(itemView);
            geofenceName = itemView.findViewById(R.id.text_geofenceName);
        }
    }
}
