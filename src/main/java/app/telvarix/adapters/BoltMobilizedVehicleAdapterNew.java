package app.telvarix.adapters;

import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.telvarix.R;
import app.telvarix.boltPojos.TrackerData;
import app.telvarix.interfaces.AsyncDelegate;
import app.telvarix.managers.SessionManager;
import app.telvarix.networks.OwlModeOnOffRequest;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Vehicles that are not immobilized. Each row immobilizes its vehicle: through the server when
 * online, otherwise by the fuel cut-off SMS to the tracker. The delegate (the fragment) is told
 * when it is done.
 */
public class BoltMobilizedVehicleAdapterNew extends RecyclerView.Adapter<BoltMobilizedVehicleAdapterNew.ViewHolder> {

    private Context mContext;
    private ArrayList<TrackerData> trackerList;
    private PendingIntent sentIntent;
    private AsyncDelegate delegate;
    private SessionManager mSessionManager;

    public BoltMobilizedVehicleAdapterNew(Context mContext, ArrayList<TrackerData> trackerList, PendingIntent sentIntent, AsyncDelegate delegate) {
        this.mContext = mContext;
        this.trackerList = trackerList;
        this.sentIntent = sentIntent;
        this.delegate = delegate;
        mSessionManager = SessionManager.getInstance(mContext);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_immobilize_vehicle, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final TrackerData trackerData = trackerList.get(position);
        holder.vehicleName.setText(trackerData.getName());
        holder.action.setText(mContext.getString(R.string.xml_immobilize_vehicle));
        holder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askToImmobilize(trackerData);
            }
        });
    }

    @Override
    public int getItemCount() {
        return trackerList.size();
    }

    private void askToImmobilize(final TrackerData trackerData) {
        new AlertDialog.Builder(mContext)
                .setCancelable(true)
                .setTitle(mContext.getString(R.string.alert_are_you_sure))
                .setMessage(mContext.getString(R.string.alert_msg_immobilize_vehicle, trackerData.getName()))
                .setPositiveButton(mContext.getString(R.string.alert_btn_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        immobilize(trackerData);
                    }
                })
                .setNegativeButton(mContext.getString(R.string.alert_btn_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    private void immobilize(TrackerData trackerData) {
        if (mSessionManager.isInternetAvailable()) {
            new OwlModeOnOffRequest(mContext, trackerData.getDeviceid(), "engineStop", delegate).execute();
            return;
        }
        String mobile = trackerData.getMobile();
        if (mobile == null || mobile.trim().isEmpty()) {
            Toast.makeText(mContext, mContext.getString(R.string.toast_mobile_no_not_available), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            SmsManager.getDefault().sendTextMessage(mobile, null, "RELAY,1#", sentIntent, null);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, mContext.getString(R.string.toast_some_error_occured), Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<Integer> immobilizedIds = getImmobilizedIdList();
        if (!immobilizedIds.contains(trackerData.getDeviceid())) {
            immobilizedIds.add(trackerData.getDeviceid());
        }
        mSessionManager.setImmobilizedVehicleList(new Gson().toJson(immobilizedIds));
        mSessionManager.setSpyModeState(true);
        Toast.makeText(mContext, mContext.getString(R.string.toast_message_sent_successfully), Toast.LENGTH_SHORT).show();
        delegate.getResult();
    }

    private ArrayList<Integer> getImmobilizedIdList() {
        ArrayList<Integer> idList = null;
        if (mSessionManager.getSpyModeState()) {
            Type type = new TypeToken<Collection<Integer>>() {}.getType();
            idList = new Gson().fromJson(mSessionManager.getImmobilizedVehicleList(), type);
        }
        if (idList == null) {
            idList = new ArrayList<>();
        }
        return idList;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView vehicleName;
        TextView action;

        ViewHolder(View itemView) {
            super(itemView);
            vehicleName = itemView.findViewById(R.id.text_immobilizeVehicleName);
            action = itemView.findViewById(R.id.text_immobilizeVehicleAction);
        }
    }
}
