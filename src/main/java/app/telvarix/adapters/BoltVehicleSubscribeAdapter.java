/*
 * Binds each device's name and a subscription line built from its expiration time. A missing or
 * unreadable time gives the no-expiry text; otherwise the instant is compared with now to choose
 * the expired or expires text, and the date is shown as "dd MMM yyyy". A row tap opens the vehicle
 * info screen with the device id as the "deviceId" extra.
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
import app.telvarix.activity.BoltVehicleInfoActivity;
import app.telvarix.boltPojos.DevicesResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Vehicles with the end of their subscription; a row opens the vehicle's details.
 */
public class BoltVehicleSubscribeAdapter extends RecyclerView.Adapter<BoltVehicleSubscribeAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<DevicesResponse> deviceList;

    public BoltVehicleSubscribeAdapter(Context mContext, ArrayList<DevicesResponse> deviceList) {
        this.mContext = mContext;
        this.deviceList = deviceList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_vehicle_subscribe, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final DevicesResponse device = deviceList.get(position);
        holder.vehicleName.setText(device.getName());

        // A null result covers both a missing time and one that neither pattern can parse.
        Date expiry = parseExpiry(device.getExpirationTime());
        if (expiry == null) {
            holder.expiry.setText(mContext.getString(R.string.text_subscription_no_expiry));
        } else {
            // The date is formatted in the device's default time zone, so the day shown can differ
            // from the UTC day in the server text.
            String date = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(expiry);
            // Compared as instants against the current time, so a subscription that ends later
            // today still shows the expires text.
            if (expiry.getTime() < System.currentTimeMillis()) {
                holder.expiry.setText(mContext.getString(R.string.text_subscription_expired_on, date));
            } else {
                holder.expiry.setText(mContext.getString(R.string.text_subscription_expires_on, date));
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, BoltVehicleInfoActivity.class);
                intent.putExtra("deviceId", device.getId());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * expirationTime is ISO 8601 ("2025-03-01T00:00:00.000+0000", "...Z" or "...+00:00");
     * null or unreadable means no expiry is known.
     */
    private Date parseExpiry(String expirationTime) {
        if (expirationTime == null || expirationTime.isEmpty()) {
            return null;
        }
        // Both rewrites bring the zone into the "+hhmm" form that pattern Z parses: a trailing "Z"
        // becomes "+0000", and "+05:30" becomes "+0530".
        String time = expirationTime.replaceAll("Z$", "+0000").replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        // The pattern with milliseconds is tried first: "2025-03-01T00:00:00+0000" fails it at the
        // missing dot and is then parsed by the second pattern.
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ"};
        for (String pattern : patterns) {
            try {
                // The zone in the string fixes the instant, so the result does not depend on the
                // default time zone.
                return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(time);
            } catch (ParseException ignored) {
            }
        }
        // Reached only when every pattern throws, and treated by the caller the same as no expiry.
        return null;
    }

    @Override
    public int getItemCount() {
        // The list is held by reference, and unlike the report adapters a null list is not handled
        // here.
        return deviceList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView vehicleName;
        TextView expiry;

        ViewHolder(View itemView) {
            super(itemView);
            vehicleName = itemView.findViewById(R.id.text_subscribeVehicleName);
            expiry = itemView.findViewById(R.id.text_subscribeExpiry);
        }
    }
}
