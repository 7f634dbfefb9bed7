/*
 * Shows each vehicle with a parking mode switch and a settings link. The switch is on when the
 * device id is in SessionManager's activated list. Toggling it sends userId, deviceId and state to
 * the server and disables the switch until the reply arrives. The new state is kept only when the
 * reply is HTTP 200 with JSON status "success"; then the stored list and the active flag are
 * updated and UpdateParkingModeEvent code 100027 is posted. Any other outcome, including being
 * offline, sets the switch back.
 */
package app.telvarix.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.telvarix.R;
import app.telvarix.activity.ParkingModeAdditionalSettingsActivity;
import app.telvarix.boltPojos.TrackerData;
import app.telvarix.eventBus.UpdateParkingModeEvent;
import app.telvarix.interfaces.RequestInterface;
import app.telvarix.managers.SessionManager;
import app.telvarix.retrofit.RetrofitGenerator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One row per vehicle (the fragment puts the activated ones first) with a parking mode switch
 * and a link to the parking mode scheduler of that vehicle.
 */
public class BoltParkingModeVehicleAdapter extends RecyclerView.Adapter<BoltParkingModeVehicleAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<TrackerData> trackerList;
    private SessionManager mSessionManager;

    public BoltParkingModeVehicleAdapter(Context mContext, ArrayList<TrackerData> trackerList) {
        this.mContext = mContext;
        this.trackerList = trackerList;
        mSessionManager = SessionManager.getInstance(mContext);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_parking_mode_vehicle, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final TrackerData trackerData = trackerList.get(position);
        holder.vehicleName.setText(trackerData.getName());
        // The switch uses a click listener, not a checked-change listener, so setChecked here and
        // in the rollbacks below never sends a request.
        holder.parkingModeSwitch.setChecked(mSessionManager.getParkingModeActivatedDeviceIdList().contains(trackerData.getDeviceid()));

        holder.parkingModeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the click runs, the switch has already toggled, so isChecked gives the
                // requested state. For example, tapping an off switch passes true.
                setParkingMode(holder.parkingModeSwitch, trackerData.getDeviceid(), holder.parkingModeSwitch.isChecked());
            }
        });

        holder.settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ParkingModeAdditionalSettingsActivity.class);
                intent.putExtra("deviceId", trackerData.getDeviceid());
                // This flag lets the activity start even when mContext is not an Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return trackerList.size();
    }

    private void setParkingMode(final SwitchCompat parkingModeSwitch, final int deviceId, final boolean turnOn) {
        if (!mSessionManager.isInternetAvailable()) {
            // Rolls the toggle back right away, since no request is made while offline.
            parkingModeSwitch.setChecked(!turnOn);
            Toast.makeText(mContext, mContext.getString(R.string.toast_no_internet_connection), Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled until the callback runs, so a second tap cannot send an overlapping request for
        // the same row.
        parkingModeSwitch.setEnabled(false);

        Map<String, Object> body = new HashMap<>();
        body.put("userId", mSessionManager.getUserId());
        body.put("deviceId", deviceId);
        // The state goes as the string "1" or "0", not as a boolean or a number.
        body.put("state", turnOn ? "1" : "0");

        RetrofitGenerator.createWithoutAuthentication(RequestInterface.class).setParkingMode(body)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Re-enabled before the result is checked, so the switch becomes usable
                        // again whatever the outcome.
                        parkingModeSwitch.setEnabled(true);
                        // Both checks must pass. A 200 reply whose status is anything but
                        // "success" is rolled back like a failure.
                        if (response.code() == 200 && isSuccess(response.body())) {
                            updateParkingModeList(deviceId, turnOn);
                            EventBus.getDefault().post(new UpdateParkingModeEvent(100027));
                        } else {
                            parkingModeSwitch.setChecked(!turnOn);
                            Toast.makeText(mContext, mContext.getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        parkingModeSwitch.setEnabled(true);
                        parkingModeSwitch.setChecked(!turnOn);
                        Toast.makeText(mContext, mContext.getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Reads the body as text and checks the "status" field. For example, {"status":"success"}
     * gives true, while {"status":"failed"} or a missing field gives "" from optString, so false.
     * A null body, unreadable text or invalid JSON also gives false. Reading with string() uses up
     * the body, so it can only be checked once.
     */
    private boolean isSuccess(ResponseBody body) {
        if (body == null) {
            return false;
        }
        try {
            return new JSONObject(body.string()).optString("status").equals("success");
        } catch (JSONException | IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void updateParkingModeList(int deviceId, boolean turnOn) {
        ArrayList<Integer> activatedIds = mSessionManager.getParkingModeActivatedDeviceIdList();
        // When turning on, the id is appended only if absent, so repeated success replies do not
        // add duplicates.
        if (turnOn) {
            if (!activatedIds.contains(deviceId)) {
                mSessionManager.addDeviceIdForParkingMode(deviceId);
            }
        } else if (activatedIds.remove(Integer.valueOf(deviceId))) {
            mSessionManager.emptyParkingModeList();
            for (Integer id : activatedIds) {
                mSessionManager.addDeviceIdForParkingMode(id);
            }
        }
        // The list is read again after the writes, so the active flag is true exactly when at
        // least one device remains.
        mSessionManager.setParkingModeActive(mSessionManager.getParkingModeActivatedDeviceIdList().size() > 0);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView vehicleName;
        TextView settings;
        /**
         * Both listeners refer to this holder's switch, so a rollback always acts on the row that
         * was tapped.
         */
        SwitchCompat parkingModeSwitch;

        ViewHolder(View itemView) {
            super(itemView);
            vehicleName = itemView.findViewById(R.id.text_parkingModeVehicleName);
            settings = itemView.findViewById(R.id.text_parkingModeSettings);
            parkingModeSwitch = itemView.findViewById(R.id.switch_parkingMode);
        }
    }
}
