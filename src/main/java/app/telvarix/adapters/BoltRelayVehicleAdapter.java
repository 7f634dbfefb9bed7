/*
 * Base for the relay list screens: each row shows a vehicle name and an action label, and a tap
 * opens a yes/no dialog whose yes runs act. Subclasses supply the labels, the SMS text and the two
 * hooks, request for the online path and smsSent for the offline path after a send. getIdList
 * turns a JSON array of ids into a list they can edit. Connectivity is read from the session
 * manager when yes is pressed, not when the row is bound, so the path is chosen at that moment.
 */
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Rows of vehicles with one relay action each (immobilize or mobilize). The action asks first, then
 * goes through the server when online, otherwise by the relay SMS to the tracker.
 */
abstract class BoltRelayVehicleAdapter extends RecyclerView.Adapter<BoltRelayVehicleAdapter.ViewHolder> {

    Context mContext;
    private ArrayList<TrackerData> trackerList;
    private PendingIntent sentIntent;
    AsyncDelegate delegate;
    SessionManager mSessionManager;
    /**
     * String resource ids: actionText is the row's button label, and confirmMessage is a format
     * that takes one argument, the vehicle name.
     */
    private int actionText;
    private int confirmMessage;
    /**
     * Literal SMS body sent to the tracker's number on the offline path.
     */
    private String smsCommand;

    /**
     * The list is held by reference, so changes made to it elsewhere show only after a notify call
     * on this adapter.
     */
    BoltRelayVehicleAdapter(Context mContext, ArrayList<TrackerData> trackerList, PendingIntent sentIntent, AsyncDelegate delegate,
                            int actionText, int confirmMessage, String smsCommand) {
        this.mContext = mContext;
        this.trackerList = trackerList;
        this.sentIntent = sentIntent;
        this.delegate = delegate;
        this.actionText = actionText;
        this.confirmMessage = confirmMessage;
        this.smsCommand = smsCommand;
        mSessionManager = SessionManager.getInstance(mContext);
    }

    /** Sends the action for the device to the server. */
    abstract void request(int deviceId);

    /** Updates the stored immobilized list once the SMS for the device is sent. */
    abstract void smsSent(int deviceId);

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_immobilize_vehicle, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // trackerData is final so the click listener captures this row's item; a rebind of a
        // recycled row sets a new listener over the old one.
        final TrackerData trackerData = trackerList.get(position);
        holder.vehicleName.setText(trackerData.getName());
        holder.action.setText(mContext.getString(actionText));
        holder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ask(trackerData);
            }
        });
    }

    @Override
    public int getItemCount() {
        return trackerList.size();
    }

    private void ask(final TrackerData trackerData) {
        new AlertDialog.Builder(mContext)
                .setCancelable(true)
                .setTitle(mContext.getString(R.string.alert_are_you_sure))
                .setMessage(mContext.getString(confirmMessage, trackerData.getName()))
                .setPositiveButton(mContext.getString(R.string.alert_btn_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        act(trackerData);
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

    private void act(TrackerData trackerData) {
        // Online wins: with internet only request runs, and the toast and delegate.getResult below
        // are not reached, so any follow-up is left to the subclass's request.
        if (mSessionManager.isInternetAvailable()) {
            request(trackerData.getDeviceid());
            return;
        }
        String mobile = trackerData.getMobile();
        // A null, empty or blank number stops here with a toast, before any SMS is attempted.
        if (mobile == null || mobile.trim().isEmpty()) {
            Toast.makeText(mContext, mContext.getString(R.string.toast_mobile_no_not_available), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // No delivery intent is given, so only the sent status reaches sentIntent. Any
            // exception from the send returns early, so smsSent and getResult run only when
            // sendTextMessage returns without throwing.
            SmsManager.getDefault().sendTextMessage(mobile, null, smsCommand, sentIntent, null);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, mContext.getString(R.string.toast_some_error_occured), Toast.LENGTH_SHORT).show();
            return;
        }
        // smsSent runs before delegate.getResult, so the subclass's update has happened by the
        // time the callback fires.
        smsSent(trackerData.getDeviceid());
        Toast.makeText(mContext, mContext.getString(R.string.toast_message_sent_successfully), Toast.LENGTH_SHORT).show();
        delegate.getResult();
    }

    /**
     * Never returns null: null or empty JSON, and JSON that Gson reads as null such as the text
     * "null", give a new empty list; "[3,7]" gives [3, 7]. Malformed JSON throws from fromJson and
     * is not caught here.
     */
    ArrayList<Integer> getIdList(String json) {
        ArrayList<Integer> idList = null;
        if (json != null && !json.isEmpty()) {
            Type type = new TypeToken<Collection<Integer>>() {}.getType();
            idList = new Gson().fromJson(json, type);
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
