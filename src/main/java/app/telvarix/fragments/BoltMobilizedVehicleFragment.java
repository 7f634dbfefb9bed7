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
import android.widget.TextView;
import android.widget.Toast;

import app.telvarix.R;
import app.telvarix.activity.BoltMainActivity;
import app.telvarix.adapters.BoltMobilizedVehicleAdapterNew;
import app.telvarix.boltPojos.TrackerData;
import app.telvarix.eventBus.SwitchFragmentEvent;
import app.telvarix.interfaces.AsyncDelegate;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;
import app.telvarix.networks.OwlModeOnOffRequest;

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
 * Fragment listing the mobilized vehicles, which can be immobilized one by one or all at once.
 * */

public class BoltMobilizedVehicleFragment extends Fragment implements AsyncDelegate{

    @BindView(R.id.list_mobilizeVehicleList)
    RecyclerView mMobilizedVehicleRecyclerView;

    @BindView(R.id.text_immobilizeAllLabel)
    TextView immobilizeAllLabel;

    /**
     * Rebuilt on every adapter update from the current search text. The immobilize-all click
     * checks its size, so a search that matches nothing also gives the "already immobilized"
     * toast.
     */
    private ArrayList<TrackerData> mMobilizedTrackerList;
    private SessionManager mSessionManager;
    private Context mContext;
    private String searchText  = "";
    //Listing all vehicles of immobilize all call.
    ArrayList<Integer> listForActivation;

    /**
     * mContext is set here before onCreateView runs. The null check there depends on this.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mSessionManager = SessionManager.getInstance(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_fragment_mobilized_vehicles, container, false);
        ButterKnife.bind(this, view);

        mMobilizedVehicleRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Only the build whose app name is this string gets white label text.
        if(getString(R.string.app_name).equals("Koob GPS"))
            immobilizeAllLabel.setTextColor(getResources().getColor(R.color.white));

        // Queue of device ids for immobilize-all. It is recreated with each view and drained from
        // the head by callTaskToImmobilize.
        listForActivation = new ArrayList<>();

//        checking for null to handle exception in case of screen rotation, context is null in those cases so avoiding
//        null pointer exception by only updating adapter if context is not null
        if (mContext != null)
            updateVehicleListAdapter();   //Setting the latest data to Adapter using latest settings

        return view;
    }

    @OnClick(R.id.img_immobilizeAllVehicles)
    void onClickImmobilizeAllVehicles() {

        // Checks all stored trackers first, so with none stored the user gets the "no vehicles"
        // toast, not the "already immobilized" one.
        if(RealmManager.getInstance().getAllData().size() > 0) {
            if (mMobilizedTrackerList.size() > 0) {
                //Update Objects for Activation
                updateListForActivation(getImmobilizedTrackerIdList());
                setVehicleImmobilizeDialog();
            } else {
                Toast.makeText(mContext, getString(R.string.toast_all_vehicles_already_immobilized), Toast.LENGTH_LONG).show();
            }
        }
        else
            Toast.makeText(mContext, getString(R.string.toast_there_are_no_vehicles_immobilize), Toast.LENGTH_SHORT).show();
    }

    /**
     * TEXT_CHANGED fires on every keystroke, and each one rebuilds the adapter.
     */
    @OnTextChanged(value = R.id.edt_searchMobilizedVehicle, callback = OnTextChanged.Callback.TEXT_CHANGED)
    public void onTextChanged(CharSequence text) {
        searchText = text.toString();
        updateVehicleListAdapter();
    }

    //To get the alert dialog box to make sure user is sure to immobilize all vehicles.
    private void setVehicleImmobilizeDialog () {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
        alertBuilder.setCancelable(true)
                .setTitle(mContext.getString(R.string.alert_are_you_sure))
                .setMessage(getString(R.string.alert_msg_immobilize_all_vehicles))
                .setCancelable(true)
                .setPositiveButton(mContext.getString(R.string.alert_btn_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                            if (mSessionManager.isInternetAvailable())
                            {
                                /**
                                 * trigger owl mode for all vehicles of the activation list, one after another
                                 * */

                                callTaskToImmobilize();
                            }
                            else {
                                Toast.makeText(mContext, mContext.getString(R.string.toast_no_internet_connection), Toast.LENGTH_SHORT).show();
                            }
                    }
                })
                .setNegativeButton(mContext.getString(R.string.alert_btn_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        AlertDialog mAlertDialog = alertBuilder.create();
        mAlertDialog.show();
    }

    private void callTaskToImmobilize()
    {
        // Sends one request at a time. The next id goes out only from the previous request's
        // result callback, so at most one engineStop request is pending. An empty queue sends
        // nothing.
        if ( listForActivation.size()>0 )
        {
            //Trigger signal to selected device
            new OwlModeOnOffRequest(mContext,
                    listForActivation.get(0),
                    "engineStop", new AsyncDelegate() {
                @Override
                public void getResult()
                {
                    // The head is removed only after its result arrives, because it is the id that
                    // was just sent. Removing it earlier would skip a device.
                    listForActivation.remove(0);
                    if ( listForActivation.size()>0 )
                    {
                        updateVehicleListAdapter();
                        callTaskToImmobilize();
                    }
                    else
                    {
                        // After the last device, BoltMainActivity is started with the bolt_tools
                        // flag. NEW_TASK is set because mContext may not be an Activity context.
                        // A user who already left the screen is not taken there again.
                        Intent intent = new Intent(mContext, BoltMainActivity.class);
                        intent.putExtra("fragmentFlag", "bolt_tools");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (isAdded())
                            startActivity(intent);
                    }

                }
            }).execute();
        }
    }

    private void updateListForActivation(ArrayList<Integer> immobilizedIds) {
        for (TrackerData data :RealmManager.getInstance().getMobilizedTrackerList(immobilizedIds))
        {
            if (listForActivation.contains(data.getDeviceid())==false)
            {
                listForActivation.add(data.getDeviceid());
            }
        }
    }

    //Sorting the real list with Activated values
    public void updateVehicleListAdapter () {
        mMobilizedTrackerList = new ArrayList<>();
        //Getting trackerList from Realm where the condition of activation is applied.
        ArrayList<Integer> immobilizedIds = getImmobilizedTrackerIdList();

        // An empty search shows the whole list. Otherwise the match is a case-insensitive
        // substring of the name, so "dl" matches "VE DL 2914".
        if (searchText.equals("")) {
            mMobilizedTrackerList = RealmManager.getInstance().getMobilizedTrackerList(immobilizedIds);
        } else {
            ArrayList<TrackerData> mobilizedVehicles = RealmManager.getInstance().getMobilizedTrackerList(immobilizedIds);
            //Getting the filtered values from above real list
            for (TrackerData mTrackerData : mobilizedVehicles) {
                String name = mTrackerData.getName().toLowerCase();
                String index = searchText.toLowerCase();
                if (name.contains(index)) {
                    mMobilizedTrackerList.add(mTrackerData);
                }
            }
        }
        /****Using Intent For Mobilize SMS********/
        Intent intent = new Intent("SMS_SENT");
        // Request code 0 and flags 0 make every rebuild ask for the same broadcast PendingIntent
        // for "SMS_SENT".
        PendingIntent devIntent = PendingIntent.getBroadcast(mContext, 0,
                intent, 0);

        BoltMobilizedVehicleAdapterNew mobilizedVehicleAdapterNew = new BoltMobilizedVehicleAdapterNew(mContext, mMobilizedTrackerList, devIntent, this);
        mMobilizedVehicleRecyclerView.setAdapter(mobilizedVehicleAdapterNew);
    }

    //Immobilized device ids are only read from the session while spy mode is on
    private ArrayList<Integer> getImmobilizedTrackerIdList() {
        ArrayList<Integer> deviceIdList = null;
        if(mSessionManager.getSpyModeState()) {
            // With a Collection type Gson builds an ArrayList of Integer, so the assignment holds
            // and the ids are not read as doubles.
            Type type = new TypeToken<Collection<Integer>>() {}.getType();
            Gson gson = new Gson();
            deviceIdList = gson.fromJson(mSessionManager.getImmobilizedVehicleList(), type);
        }
        // Spy mode off, or a stored value that is null or empty, gives an empty list, so callers
        // can use size() and contains() without a null check.
        if (deviceIdList == null) {
            deviceIdList = new ArrayList<>();
        }
        return deviceIdList;
    }

    @Override
    public void getResult() {
        updateVehicleListAdapter();
        EventBus.getDefault().post(new SwitchFragmentEvent(100033));
    }

}
