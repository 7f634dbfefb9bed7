/*
 * Binds each vehicle's summary to an optional name line and three value lines: distance in km from
 * metres, average and maximum speed in km/h from knots, and engine hours formatted as a duration.
 * The name line depends on the isSelectAll flag given to the constructor, which stays the same for
 * every row. The list is read by reference, and a null list counts as empty.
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
import app.telvarix.boltPojos.BoltSummaryReportPojo;

import java.util.List;

/**
 * Summary report, one line per vehicle. The vehicle name is shown only when the report covers
 * all vehicles (isSelectAll); for one vehicle the screen already names it.
 */
public class BoltSummaryReportAdapter extends RecyclerView.Adapter<BoltSummaryReportAdapter.ViewHolder> {

    private Context mContext;
    private List<BoltSummaryReportPojo> summaryReportList;
    private boolean isSelectAll;

    public BoltSummaryReportAdapter(Context mContext, List<BoltSummaryReportPojo> summaryReportList, boolean isSelectAll) {
        this.mContext = mContext;
        this.summaryReportList = summaryReportList;
        this.isSelectAll = isSelectAll;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_summary_report, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BoltSummaryReportPojo summary = summaryReportList.get(position);
        // GONE takes the name line out of the layout, so the other lines move up instead of
        // leaving a blank gap.
        if (isSelectAll) {
            holder.vehicle.setVisibility(View.VISIBLE);
            holder.vehicle.setText(ReportFormat.text(summary.getDeviceName()));
        } else {
            holder.vehicle.setVisibility(View.GONE);
        }
        // Metres are divided by 1000 and printed with two decimals: 12340 m shows as "12.34 km".
        holder.distance.setText(mContext.getString(R.string.text_report_distance, ReportFormat.distance(summary.getDistance())));
        // Both speeds are converted from knots and printed with no decimals.
        holder.speed.setText(mContext.getString(R.string.text_report_speeds,
                ReportFormat.speed(summary.getAverageSpeed()), ReportFormat.speed(summary.getMaxSpeed())));
        // Engine hours go through duration, so the value is taken as milliseconds: 7,200,000 gives
        // "2 h 0 min".
        holder.engineHours.setText(mContext.getString(R.string.text_report_engine_hours, ReportFormat.duration(summary.getEngineHours())));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before the report arrives.
        return summaryReportList == null ? 0 : summaryReportList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView vehicle;
        TextView distance;
        TextView speed;
        TextView engineHours;

        ViewHolder(View itemView) {
            super(itemView);
            vehicle = itemView.findViewById(R.id.text_summaryReportVehicle);
            distance = itemView.findViewById(R.id.text_summaryReportDistance);
            speed = itemView.findViewById(R.id.text_summaryReportSpeed);
            engineHours = itemView.findViewById(R.id.text_summaryReportEngineHours);
        }
    }
}
