/*
 * Binds each trip to six lines: time range, start address, end address, distance, average and
 * maximum speed, and duration, each built from a resource format string and a ReportFormat value.
 * Null addresses show as empty text, and times that no pattern parses are shown as the server sent
 * them. The list is read by reference, and a null list counts as empty.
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
import app.telvarix.boltPojos.BoltTripReportPojo;

import java.util.List;

/**
 * Trips report: start and end of each trip with addresses, distance, speeds and duration. The
 * list is kept by reference; the reports screen sorts it in place.
 */
public class BoltTripReportAdapter extends RecyclerView.Adapter<BoltTripReportAdapter.ViewHolder> {

    private Context mContext;
    private List<BoltTripReportPojo> tripReportList;

    public BoltTripReportAdapter(Context mContext, List<BoltTripReportPojo> tripReportList) {
        this.mContext = mContext;
        this.tripReportList = tripReportList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_trip_report, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BoltTripReportPojo trip = tripReportList.get(position);
        // Start and end share one format string; an empty or unparsed time still fills its slot.
        holder.time.setText(mContext.getString(R.string.text_report_from_to,
                ReportFormat.time(trip.getStartTime()), ReportFormat.time(trip.getEndTime())));
        // ReportFormat.text turns a null address into an empty string, so the label shows with
        // nothing after it.
        holder.startAddress.setText(mContext.getString(R.string.text_report_start_address, ReportFormat.text(trip.getStartAddress())));
        holder.endAddress.setText(mContext.getString(R.string.text_report_end_address, ReportFormat.text(trip.getEndAddress())));
        // Metres are divided by 1000 and printed with two decimals: 8500 m shows as "8.50 km".
        holder.distance.setText(mContext.getString(R.string.text_report_distance, ReportFormat.distance(trip.getDistance())));
        // Both speeds are converted from knots and rounded to whole km/h.
        holder.speed.setText(mContext.getString(R.string.text_report_speeds,
                ReportFormat.speed(trip.getAverageSpeed()), ReportFormat.speed(trip.getMaxSpeed())));
        // The duration is taken as milliseconds and floored to minutes: 3,000,000 ms is 50 min and
        // shows as "50 min".
        holder.duration.setText(mContext.getString(R.string.text_report_duration, ReportFormat.duration(trip.getDuration())));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before the report arrives.
        return tripReportList == null ? 0 : tripReportList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView time;
        TextView startAddress;
        TextView endAddress;
        TextView distance;
        TextView speed;
        TextView duration;

        ViewHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.text_tripReportTime);
            startAddress = itemView.findViewById(R.id.text_tripReportStartAddress);
            endAddress = itemView.findViewById(R.id.text_tripReportEndAddress);
            distance = itemView.findViewById(R.id.text_tripReportDistance);
            speed = itemView.findViewById(R.id.text_tripReportSpeed);
            duration = itemView.findViewById(R.id.text_tripReportDuration);
        }
    }
}
