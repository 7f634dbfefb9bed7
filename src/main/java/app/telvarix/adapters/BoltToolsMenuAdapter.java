/*
 * Each row is a menu label, and a tap resolves the row's current adapter position and routes it to
 * an activity or to the logout dialog. Routing is by position for the first four rows and the
 * last, and by label text for any rows in between, so menuList must be built in that order. Every
 * screen is started with FLAG_ACTIVITY_NEW_TASK, which lets the start work when mContext is not an
 * activity. Logout is confirmed in a dialog before the session and stored data are cleared.
 */
package app.telvarix.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.telvarix.R;
import app.telvarix.activity.BoltAppSettingsActivity;
import app.telvarix.activity.BoltConfigurationActivity;
import app.telvarix.activity.BoltGeofenceActivity;
import app.telvarix.activity.BoltLoadUnloadVehicleListActivity;
import app.telvarix.activity.BoltStartScreenActivity;
import app.telvarix.activity.BoltVehicleListActivity;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;
import app.telvarix.streaming.VideoActivity;

import java.util.ArrayList;

/**
 * Menu of the tools tab. The first four entries are fixed (vehicles, geofences, SMS commands,
 * app settings), load/unload and live streaming are optional and found by their label, and the
 * last entry is always logout.
 */
public class BoltToolsMenuAdapter extends RecyclerView.Adapter<BoltToolsMenuAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<String> menuList;

    public BoltToolsMenuAdapter(Context mContext, ArrayList<String> menuList) {
        this.mContext = mContext;
        this.menuList = menuList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_tools_menu, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.menuItem.setText(menuList.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind, so it stays
                // correct after items move.
                onClickMenuItem(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return menuList.size();
    }

    private void onClickMenuItem(int position) {
        // A click on a row that is being removed or is not yet laid out gives NO_POSITION and is
        // ignored.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Checked before the switch so the last row is always logout, even in a short list: with
        // four items, index 3 is logout, not app settings.
        if (position == menuList.size() - 1) {
            askToLogout();
            return;
        }
        String item = menuList.get(position);
        // Positions 0 to 3 open fixed screens; any other row except the last is matched by its
        // label against string resources.
        switch (position) {
            case 0:
                // Back from the vehicle list returns to the tools tab.
                SessionManager.getInstance(mContext).setFromFragment(true);
                startActivity(BoltVehicleListActivity.class);
                break;
            case 1:
                startActivity(BoltGeofenceActivity.class);
                break;
            case 2:
                startActivity(BoltConfigurationActivity.class);
                break;
            case 3:
                startActivity(BoltAppSettingsActivity.class);
                break;
            default:
                // A label that matches neither resource does nothing on tap.
                if (item.equals(mContext.getString(R.string.text_load_unload))) {
                    startActivity(BoltLoadUnloadVehicleListActivity.class);
                } else if (item.equals(mContext.getString(R.string.text_live_streaming))) {
                    startActivity(VideoActivity.class);
                }
                break;
        }
    }

    private void startActivity(Class<?> activityClass) {
        Intent intent = new Intent(mContext, activityClass);
        // Without this flag, startActivity from a non-activity context throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private void askToLogout() {
        new AlertDialog.Builder(mContext)
                .setCancelable(true)
                .setTitle(mContext.getString(R.string.xml_logout))
                .setMessage(mContext.getString(R.string.alert_are_you_sure))
                .setPositiveButton(mContext.getString(R.string.alert_btn_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        logout();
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

    /**
     * Same clean-up as a forced logout: session and stored data go, and the start screen opens
     * as the only screen of a new task.
     */
    private void logout() {
        // Session preferences are cleared first, then Realm data, and the new task starts last.
        // CLEAR_TASK together with NEW_TASK removes every activity in the task, so back cannot
        // return to a logged-in screen.
        SessionManager.getInstance(mContext).clearSharedPref();
        RealmManager.getInstance().deleteAllRealm();
        Intent intent = new Intent(mContext, BoltStartScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView menuItem;

        ViewHolder(View itemView) {
            super(itemView);
            menuItem = itemView.findViewById(R.id.text_toolsMenuItem);
        }
    }
}
