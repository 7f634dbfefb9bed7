/*
 * Binds each event report entry into a row with the event text, time and address, passing the raw
 * fields through ReportFormat first. getEventText turns the known type strings into localized
 * sentences and adds the geofence name or alarm value where the type needs one.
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
import app.telvarix.boltPojos.BoltEventReportResponsePojo;

import java.util.List;

/**
 * Events report: ignition on/off, geofence enter/exit and alarms with time and place.
 */
public class BoltEventReportAdapter extends RecyclerView.Adapter<BoltEventReportAdapter.ViewHolder> {

    private Context mContext;
    private List<BoltEventReportResponsePojo> eventReportList;

    public BoltEventReportAdapter(Context mContext, List<BoltEventReportResponsePojo> eventReportList) {
        this.mContext = mContext;
        this.eventReportList = eventReportList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_event_report, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BoltEventReportResponsePojo event = eventReportList.get(position);
        holder.type.setText(getEventText(event));
        // The time and address are shown as ReportFormat returns them; this adapter does no
        // formatting of its own.
        holder.time.setText(ReportFormat.time(event.getEventTime()));
        holder.address.setText(ReportFormat.text(event.getAddress()));
    }

    private String getEventText(BoltEventReportResponsePojo event) {
        String type = ReportFormat.text(event.getType());
        // The match is exact and case-sensitive, so a type differing only in letter case falls to
        // the default branch.
        switch (type) {
            case "ignitionOn":
                return mContext.getString(R.string.text_event_ignition_on);
            case "ignitionOff":
                return mContext.getString(R.string.text_event_ignition_off);
            case "geofenceEnter":
                // Only the two geofence types read getGeofenceName, and only the alarm type reads
                // getAlarm. Other types ignore those fields.
                return mContext.getString(R.string.text_event_geofence_enter, ReportFormat.text(event.getGeofenceName()));
            case "geofenceExit":
                return mContext.getString(R.string.text_event_geofence_exit, ReportFormat.text(event.getGeofenceName()));
            case "alarm":
                return mContext.getString(R.string.text_event_alarm, ReportFormat.text(event.getAlarm()));
            default:
                // An unknown type is shown as the string it came in with after ReportFormat.text,
                // not translated.
                return type;
        }
    }

    @Override
    public int getItemCount() {
        // A null report list shows no rows.
        return eventReportList == null ? 0 : eventReportList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView type;
        TextView time;
        TextView address;

        ViewHolder(View itemView) {
            super(itemView);
            type = itemView.findViewById(R.id.text_eventReportType);
            time = itemView.findViewById(R.id.text_eventReportTime);
            address = itemView.findViewById(R.id.text_eventReportAddress);
        }
    }
}
