/*
 * Shows the vehicles that the session records as immobilized, filtered by a search box, and lets
 * the user restore all of them with one confirmed tap. A refresh parses the device id list that
 * SessionManager stores as JSON, loads the matching TrackerData from RealmManager, filters it by
 * name and rebuilds the RecyclerView adapter. Mobilize-all copies those ids into a queue, asks for
 * confirmation, then sends one OwlModeOff request at a time. When the queue drains, session state
 * is updated, and if no ids remain, spy mode is turned off and an event is posted on the default
 * EventBus.
 */
package app.telvarix.fragments;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.telvarix.R;
import app.telvarix.adapters.BoltImmobilizedVehicleAdapterNew;
import app.telvarix.boltPojos.TrackerData;
import app.telvarix.eventBus.SwitchFragmentEvent;
import app.telvarix.interfaces.AsyncDelegate;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;
import app.telvarix.networks.OwlModeOff;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements AsyncDelegate so the fragment can be passed to the adapter; getResult at the bottom
 * is that callback.
 */
public class BoltImmobilizedVehicleFragment extends Fragment implements AsyncDelegate {

    private Context mContext;
    private SessionManager mSessionManager;
    /**
     * The list on screen, replaced on every refresh and already filtered by searchText, so it can
     * be empty while stored ids still exist.
     */
    private ArrayList<TrackerData> mImmobilizedTrackerList;
    /**
     * Queue of device ids still to resume; index 0 is the request in flight, and it is removed
     * only when its answer arrives.
     */
    private ArrayList<Integer> listForActivation;
    /**
     * Empty means no name filter; set on every keystroke in the search box.
     */
    private String searchText = "";

    @BindView(R.id.list_immobilizeVehicleList)
    RecyclerView mImmobilizedVehicleRecyclerView;

    @BindView(R.id.img_mobilizeAllVehicles)
    ImageView mMobilizeAllVehicles;

    @BindView(R.id.text_mobilizeAllLabel)
    TextView mobilizeAllLabel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.new_fragment_immobilized_vehicles, container, false);
        // Binding must come before updateVehicleListAdapter, which writes to the bound icon and
        // RecyclerView; mContext and mSessionManager are already set because onAttach runs before
        // onCreateView.
        ButterKnife.bind(this, root);
        // The label turns white only when the app's name string equals this one value.
        if (getString(R.string.app_name).equals("Acme Tracker")){
            mobilizeAllLabel.setTextColor(getResources().getColor(R.color.white));
        }
        mImmobilizedTrackerList = new ArrayList<TrackerData>();
        mImmobilizedVehicleRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        listForActivation = new ArrayList<Integer>();
        updateVehicleListAdapter();

        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mSessionManager = SessionManager.getInstance(mContext);
    }

    @OnClick(R.id.img_mobilizeAllVehicles)
    void onClickMobilizeAllVehicles() {
        // Three outcomes: no tracker data in Realm gives one toast; data present but spy mode off
        // or nothing shown gives another; otherwise the queue is filled and the dialog opens. The
        // shown list is search-filtered, so a search that matches nothing also leads to the second
        // toast.
        if (RealmManager.getInstance().getAllData().size() > 0) {
            if (mSessionManager.getSpyModeState() && mImmobilizedTrackerList.size() > 0) {
                // Queues the full stored id list, not only the rows the search left visible.
                updateListForActivation(getImmobilizedTrackerIdList());
                setVehicleMobilizeDialog();
            } else {
                Toast.makeText(mContext, getString(R.string.toast_immobilize_vehicle_first), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(mContext, getString(R.string.toast_no_vehicles_to_mobilize), Toast.LENGTH_SHORT).show();
        }
    }

    @OnTextChanged(value = R.id.edt_searchImmobilizedVehicle, callback = OnTextChanged.Callback.TEXT_CHANGED)
    public void onTextChanged(CharSequence s) {
        searchText = s.toString();
        updateVehicleListAdapter();
    }

    /**
     * Adds the device id of each tracker Realm returns for the given ids and skips ids already
     * queued, so a second tap while requests run does not queue a device twice. Example: queue [5]
     * with trackers 5 and 9 becomes [5, 9].
     */
    private void updateListForActivation(ArrayList<Integer> list) {
        ArrayList<TrackerData> immobilizeVehicleList = RealmManager.getInstance().getImmobilizedTrackerList(list);
        for (TrackerData data : immobilizeVehicleList) {
            if (!listForActivation.contains(data.getDeviceid())) {
                listForActivation.add(data.getDeviceid());
            }
        }
    }

    /**
     * Cancelable confirmation; only Yes, with a connection available, starts disableSpyMode.
     */
    private void setVehicleMobilizeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(true)
                .setTitle(mContext.getString(R.string.alert_are_you_sure))
                .setMessage(getString(R.string.alert_msg_diable_immobilize_mode_on_all_vehicles))
                .setCancelable(true)
                .setPositiveButton(mContext.getString(R.string.alert_btn_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if (mSessionManager.isInternetAvailable()) {
                            disableSpyMode();
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.toast_no_internet_connection), Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setNegativeButton(mContext.getString(R.string.alert_btn_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    // Resumes the engines one device at a time, moving on to the next device after each response.
    private void disableSpyMode() {
        // With an empty queue nothing is sent and no callback follows. Trace with queue [5, 9]:
        // the request for 5 goes out; its answer removes 5, refreshes the list and sends 9; the
        // answer for 9 empties the queue and takes the else branch.
        if (listForActivation.size() > 0) {
            new OwlModeOff(mContext, listForActivation.get(0), "engineResume", new AsyncDelegate() {
                @Override
                public void getResult() {
                    listForActivation.remove(0);
                    if (listForActivation.size() > 0) {
                        updateVehicleListAdapter();
                        disableSpyMode();
                    } else {
                        // Whatever the failure list holds becomes the new immobilized list, then
                        // the failure list is reset to an empty string before the final refresh.
                        mSessionManager.setImmobilizedVehicleList(mSessionManager.getImmobilizedFailureList());
                        mSessionManager.setImmobilizedFailureList("");
                        spyModeFuctionOff();
                    }
                }
            }).execute();

        }
    }

    private void spyModeFuctionOff() {
        // A fresh queue, so the next mobilize-all starts empty.
        listForActivation = new ArrayList<Integer>();
        updateVehicleListAdapter();
        // Spy mode is turned off only when the stored id list, just replaced from the failure
        // list, has no entries; otherwise the remaining vehicles stay listed.
        if (getImmobilizedTrackerIdList().size() == 0) {
            mMobilizeAllVehicles.setImageResource(R.drawable.ic_immobilize_map_gray);
            mSessionManager.setSpyModeState(false);
            // mContext, as the last answer can come after the user left the screen.
            Toast.makeText(mContext, mContext.getString(R.string.toast_all_vehicles_immobilized), Toast.LENGTH_SHORT).show();
            // Posts a bare Integer, whereas getResult wraps its value in SwitchFragmentEvent, so
            // subscribers receive these two as different types.
            EventBus.getDefault().post(100031);
        }
    }

    /**
     * Rebuilds the list from scratch. It is empty when spy mode is off; otherwise it holds the
     * stored ids looked up in Realm, kept whole for an empty search or filtered by a
     * case-insensitive substring match on the name. Example: "car" keeps "Red Car" and drops "Van
     * 2". The icon is active for a non-empty list, gray otherwise, and a new adapter replaces the
     * old one.
     */
    public void updateVehicleListAdapter() {
        mImmobilizedTrackerList = new ArrayList<TrackerData>();
        if (mSessionManager.getSpyModeState()) {
            if (searchText.equals("")) {
                mImmobilizedTrackerList = RealmManager.getInstance().getImmobilizedTrackerList(getImmobilizedTrackerIdList());
            } else {
                ArrayList<TrackerData> immobilizedTrackerList = RealmManager.getInstance().getImmobilizedTrackerList(getImmobilizedTrackerIdList());
                for (TrackerData data : immobilizedTrackerList) {
                    if (data.getName().toLowerCase().contains(searchText.toLowerCase())) {
                        mImmobilizedTrackerList.add(data);
                    }
                }
            }
        }
        if (mImmobilizedTrackerList.size() > 0) {
            mMobilizeAllVehicles.setImageResource(R.drawable.ic_immobilize_active_map);
        } else {
            mMobilizeAllVehicles.setImageResource(R.drawable.ic_immobilize_map_gray);
        }
        PendingIntent sentPI = PendingIntent.getBroadcast(mContext,
                0, new Intent("SMS_SENT"), 0);
        BoltImmobilizedVehicleAdapterNew adapter = new BoltImmobilizedVehicleAdapterNew(mContext, mImmobilizedTrackerList,sentPI,BoltImmobilizedVehicleFragment.this);
        mImmobilizedVehicleRecyclerView.setAdapter(adapter);
    }

    /**
     * Returns an empty list, never null, when spy mode is off or the stored JSON parses to null,
     * so callers can call size and iterate directly.
     */
    private ArrayList<Integer> getImmobilizedTrackerIdList() {
        ArrayList<Integer> deviceIdList = null;
        if (mSessionManager.getSpyModeState()) {
            Gson gson = new Gson();
            Type arrayListType = new TypeToken<Collection<Integer>>() {
            }.getType();
            deviceIdList = gson.fromJson(mSessionManager.getImmobilizedVehicleList(), arrayListType);
        }
        if (deviceIdList == null)
            deviceIdList = new ArrayList<>();
        return deviceIdList;
    }

    @Override
    public void getResult() {
        updateVehicleListAdapter();
        if(mImmobilizedTrackerList.size() == 0){
            EventBus.getDefault().post(new SwitchFragmentEvent(100032));
        }
    }
}
