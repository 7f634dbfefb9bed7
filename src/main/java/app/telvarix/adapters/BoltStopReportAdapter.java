/*
 * Binds each stop to three lines: the start and end times, the stop's duration and the address,
 * all passed through ReportFormat. The duration is taken as milliseconds and floored to whole
 * minutes, so 5,400,000 ms is 90 min and shows as "1 h 30 min", while 59,999 ms shows as "0 min".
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
import app.telvarix.boltPojos.BoltStopReportPojo;

import java.util.List;

/**
 * Stops report: when the vehicle stood, for how long and where. The list is kept by reference;
 * the reports screen sorts it in place and calls notifyDataSetChanged.
 */
public class BoltStopReportAdapter extends RecyclerView.Adapter<BoltStopReportAdapter.ViewHolder> {

    private Context mContext;
    private List<BoltStopReportPojo> stopReportList;

    public BoltStopReportAdapter(Context mContext, List<BoltStopReportPojo> stopReportList) {
        this.mContext = mContext;
        this.stopReportList = stopReportList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_stop_report, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BoltStopReportPojo stop = stopReportList.get(position);
        // ReportFormat.time gives an empty string for a null or empty time and returns the server
        // text unchanged when no pattern parses it.
        holder.time.setText(mContext.getString(R.string.text_report_from_to,
                ReportFormat.time(stop.getStartTime()), ReportFormat.time(stop.getEndTime())));
        holder.duration.setText(mContext.getString(R.string.text_report_duration, ReportFormat.duration(stop.getDuration())));
        // A null address shows as an empty line rather than the text "null".
        holder.address.setText(ReportFormat.text(stop.getAddress()));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before the report arrives.
        return stopReportList == null ? 0 : stopReportList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView time;
        TextView duration;
        TextView address;

        ViewHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.text_stopReportTime);
            duration = itemView.findViewById(R.id.text_stopReportDuration);
            address = itemView.findViewById(R.id.text_stopReportAddress);
        }
    }
}
