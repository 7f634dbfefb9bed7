/*
 * Shows the account's vehicles in a list filtered by a vehicle state held in SessionManager (1 for
 * all, 2 active, 3 inactive, 4 offline), with per-state counters, a search box, and a second pane
 * holding a branch tree of sub-users. getDeviceList feeds every list and count: it reads the
 * selected state, branches and device ids from SessionManager and queries RealmManager. Click
 * handlers write the new state into the session first, then rebuild the adapter and indicator
 * alphas from it and post SetUpMapEvent. EventBus and socket events re-run the same count,
 * indicator and list refresh, keeping any active search filter. Events are received from
 * onViewCreated or onStart until onStop, so anything sent while stopped is missed and onStart
 * rebuilds the whole list instead.
 */
package app.telvarix.fragments;

import android.content.Context;
import android.content.Intent;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.telvarix.MyHolder;
import app.telvarix.R;
import app.telvarix.SelectableHeaderHolder;
import app.telvarix.activity.BoltMainActivity;
import app.telvarix.activity.BoltTrackerInfoActivity;
import app.telvarix.adapters.BoltAddEditVehiclesAdapter;
import app.telvarix.boltPojos.SubUserPojo;
import app.telvarix.eventBus.LastIgnitionTimeEvent;
import app.telvarix.eventBus.SetUpMapEvent;
import app.telvarix.eventBus.ShowVehicleListEvent;
import app.telvarix.eventBus.SocketToTracker;
import app.telvarix.eventBus.UpdateDeviceListEvent;
import app.telvarix.eventBus.UpdateVehicleListEvent;
import app.telvarix.eventBus.VehicleListUpdateEvent;
import app.telvarix.helper.BoltCommonMethods;
import app.telvarix.interfaces.DeviceTaskDelegate;
import app.telvarix.interfaces.VehicleListAddressDelegate;
import app.telvarix.interfaces.VehicleListAddressDelegateAll;
import app.telvarix.interfaces.VehicleSelectedDelegate;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;
import app.telvarix.networks.GetAddressForVehicleList;
import app.telvarix.networks.GetAddressForVehicleListAll;
import app.telvarix.networks.GetDevicesTask;
import app.telvarix.networks.UpdateIgnitionTimeTask;
import app.telvarix.realmModels.DevicesRealm;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.google.gson.Gson;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import io.realm.RealmList;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnRefreshListener for the pull-to-refresh gesture and VehicleSelectedDelegate, which
 * is passed to each new adapter so selection changes can update the selected-count label.
 */
public class BoltVehicleUserFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, VehicleSelectedDelegate {

    public BoltVehicleUserFragment() {

    }

    @BindView(R.id.edt_searchVehicle)
    EditText searchEditText;

    /**
     * Pane holding the vehicle list; setCurrentFragment shows either this pane or mUserPager,
     * never both.
     */
    @BindView(R.id.vewpager_vehicleAndUserMain)
    LinearLayout mViewpager;

    @BindView(R.id.viewpager_userMain)
    LinearLayout mUserPager;

    @BindView(R.id.list_vehicles)
    RecyclerView mVehicleList;

    @BindView(R.id.text_userListMain)
    TextView mViewUserList;

    /**
     * Its rotation also records which pane is showing: 0 for the vehicle pane and -90 for the user
     * pane, and onClickVehicleList reads it back to decide where to go.
     */
    @BindView(R.id.text_vehicleListMain)
    ImageView mViewVehicleImage;

    @BindView(R.id.swipe_refreshVehicleList)
    SwipeRefreshLayout mSwipeRefreshLayout;

    //View Vehicle TextView
    @BindView(R.id.text_allVehicleCount)
    TextView allVehiclesCount;

    /**
     * Visible only in multiple-selection mode with at least one device selected, showing the text
     * "N selected".
     */
    @BindView(R.id.text_labelSelectedVehicles)
    TextView selectedVehiclesCount;

    private SessionManager mSessionManager;

    //Active Device Number
    @BindView(R.id.text_numActiveVehicle)
    TextView noOfActiveVehicles;

    //Inactive Device Number
    @BindView(R.id.text_numInactiveVehicle)
    TextView noOfInactiveVehicles;

    //Offline Device Number
    @BindView(R.id.text_numOfflineVehicle)
    TextView noOfOfflineVehicles;

    //Active Device layout
    @BindView(R.id.layout_activeVehicle)
    LinearLayout activeLayout;

    //Inactive Device layout
    @BindView(R.id.layout_inactiveVehicle)
    LinearLayout inactiveLayout;

    //Offline Device layout
    @BindView(R.id.layout_offlineVehicle)
    LinearLayout offlineLayout;

    /**
     * Stored in onAttach and used later for adapters, background tasks and toasts.
     */
    private Context mContext;
    /**
     * The list last handed to the adapter, including the trailing blank item added by
     * updateVehicleListAdapter; socket updates address rows by their position in it.
     */
    private RealmList<DevicesRealm> deviceList;
    private BoltAddEditVehiclesAdapter mAdapter;
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the fragment; pane switches go through it instead of running inline.
     */
    private final Handler handler = new Handler();
    /**
     * Holds only the most recently posted pane switch, which is the one onStop can cancel.
     */
    private Runnable runPager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The session is fetched here, before any view exists, because onCreateView and
        // onViewCreated already read from it.
        mContext = context;
        mSessionManager = SessionManager.getInstance(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_fragment_vehicle_user_main, container, false);
        ButterKnife.bind(this, view);

        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // Brings the selected-count label in line with any selection the session kept from an
        // earlier visit.
        updateSelecetedVehiclesCount();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mVehicleList.setLayoutManager(new LinearLayoutManager(mContext));
        mVehicleList.setHasFixedSize(true);
        mVehicleList.setItemViewCacheSize(20);
        mVehicleList.setDrawingCacheEnabled(true);
        mVehicleList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // Registered here so events arrive as soon as the view exists; onStart checks isRegistered
        // and skips a second registration.
        EventBus.getDefault().register(this);

        deviceList = getDeviceList(mSessionManager.getVehicleStateSelected());

        // With no ids against super users there is no user tree: the arrow is hidden and the label
        // is disabled and shows the add/view text, so no pane switch can be triggered from it.
        if (mSessionManager.getIdsAgainstSuperUsers().size() <= 0) {
            mViewVehicleImage.setVisibility(View.GONE);
            mViewUserList.setEnabled(false);
            mViewUserList.setText(getString(R.string.text_add_view_vehicle));
        } else {
            mViewUserList.setEnabled(true);
            mViewVehicleImage.setVisibility(View.VISIBLE);
            updateBranchUI();
        }

        // Opens on the vehicle pane; the switch is posted, so it runs on a later pass of the
        // handler's looper rather than during view creation.
        runPager = new Runnable() {
            @Override
            public void run() {
                setCurrentFragment("add_Vehicle_Main");
            }
        };
        handler.post(runPager);
    }

    private void updateBranchUI() {
        // Builds a one-node tree from the first sub-user under id "0", checked when that user's
        // name is in the selected branch list; with no sub-users nothing is added and the user
        // pane stays empty.
        TreeNode root = TreeNode.root();

        ArrayList<SubUserPojo> subUserList = mSessionManager.getSubUserListFromId("0");
        if (!subUserList.isEmpty()) {
            ArrayList<String> selectedBranchList = mSessionManager.getSelectedBranchList();
            TreeNode parent = new TreeNode(new MyHolder.IconTreeItem(R.drawable.ic_arrow_gradient, subUserList.get(0).getUserName(), subUserList
                    .get(0).getSubUserId(), selectedBranchList.contains(subUserList
                    .get(0).getUserName()))).setViewHolder(new SelectableHeaderHolder(getActivity()));

            if (root.getChildren().size() > 0) {
                for (int i = root.getChildren().size() - 1; i >= 0; i--) {
                    root.deleteChild(root.getChildren().get(i));
                }
            }

            root.addChild(parent);

            AndroidTreeView tView = new AndroidTreeView(getActivity(), root);
            tView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);

            // Each call adds another tree view to the pane; within this class it is called only
            // from onViewCreated.
            mUserPager.addView(tView.getView());
        }
    }

    @OnClick(R.id.text_vehicleListMain)
    void onClickVehicleList() {

        // A rotation of exactly -90 means the user pane is showing, so the tap returns to
        // vehicles; any other angle, including 0, opens the user pane.
        if (mViewVehicleImage.getRotation() == -90) {
            updateUiForVehicleList();
            setCurrentFragment("add_Vehicle_Main");
        } else {
            updateUiForUserList();
            setCurrentFragment("user_List");
        }
    }

    @OnClick(R.id.text_userListMain)
    void onClickUserList() {
        updateUiForUserList();
        setCurrentFragment("user_List");
    }

    @OnTextChanged(value = R.id.edt_searchVehicle,
            callback = OnTextChanged.Callback.TEXT_CHANGED)
    public void onTextChanged(CharSequence s) {
        filterList(s);
    }

    private void filterList(CharSequence s) {
        mVehicleList.removeAllViewsInLayout();
        // Filters the full list for the current state rather than the list on screen, so deleting
        // characters widens the result again.
        updateVehicleListAdapter(filter(s, getDeviceList(mSessionManager.getVehicleStateSelected())));
    }

    @OnClick({R.id.layout_activeVehicle, R.id.layout_inactiveVehicle,
            R.id.layout_offlineVehicle})
    public void handleIndicatorClicks(View view) {

        // Switching state invalidates the map, and clearing the selection and turning off multiple
        // selection makes getDeviceList return the state's devices in plain order.
        BoltMainActivity.shouldClearMap = true;

        mSessionManager.saveSelectedDeviceIdList(new Gson().toJson(new ArrayList<>()));
        mSessionManager.setIsMultipleSelectionAllowed(false);

        // vehicle states: 2 = active, 3 = inactive, 4 = offline
        if (view.getId() == R.id.layout_activeVehicle) {

            mSessionManager.setVehicleStateSelected(2);

        } else if (view.getId() == R.id.layout_inactiveVehicle) {

            mSessionManager.setVehicleStateSelected(3);

        } else if (view.getId() == R.id.layout_offlineVehicle) {

            mSessionManager.setVehicleStateSelected(4);
        }

        // The state must be in the session before this line, since getDeviceList and
        // handleIndicatorViews read it back from there.
        updateVehicleListAdapter(getDeviceList(mSessionManager.getVehicleStateSelected()));
        handleIndicatorViews();
        // Announces the change with SetUpMapEvent code 100011, the same code the view-all handlers
        // post.
        EventBus.getDefault().post(new SetUpMapEvent(100011));
    }

    @OnClick(R.id.layout_viewAllVehicle)
    void onClickViewAll() {

        // The map is flagged for clearing unless nothing was selected and state 1 was already
        // chosen. Example: state 2 with no selection clears; state 1 with id 4 selected clears;
        // state 1 with nothing selected does not.
        if (mSessionManager.getSelectedDeviceIdList().size() == 0) {
            if (mSessionManager.getVehicleStateSelected() != 1) {
                BoltMainActivity.shouldClearMap = true;
            }
        } else {
            BoltMainActivity.shouldClearMap = true;
        }

        mSessionManager.saveSelectedDeviceIdList(new Gson().toJson(new ArrayList<>()));
        mSessionManager.setIsMultipleSelectionAllowed(false);

        // State 1 is the all-devices state; handleIndicatorViews shows all three indicators at
        // full opacity for it.
        mSessionManager.setVehicleStateSelected(1);
        updateVehicleListAdapter(getDeviceList(mSessionManager.getVehicleStateSelected()));

        handleIndicatorViews();
        EventBus.getDefault().post(new SetUpMapEvent(100011));

    }

    @OnClick(R.id.text_allVehicleCount)
    void onClickViewAllVehicles() {

        // Same steps as onClickViewAll, bound to the total count text instead of the view-all
        // layout.
        if (mSessionManager.getSelectedDeviceIdList().size() == 0) {
            if (mSessionManager.getVehicleStateSelected() != 1) {
                BoltMainActivity.shouldClearMap = true;
            }
        } else {
            BoltMainActivity.shouldClearMap = true;
        }

        mSessionManager.saveSelectedDeviceIdList(new Gson().toJson(new ArrayList<>()));
        mSessionManager.setIsMultipleSelectionAllowed(false);

        mSessionManager.setVehicleStateSelected(1);
        updateVehicleListAdapter(getDeviceList(mSessionManager.getVehicleStateSelected()));

        handleIndicatorViews();
        EventBus.getDefault().post(new SetUpMapEvent(100011));

    }

    @OnClick(R.id.layout_addVehicleFooter)
    void onClickAddVehicle() {
        startActivity(new Intent(mContext, BoltTrackerInfoActivity.class));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateVehicleListEvent updateVehicleListEvent) {

        // Ignored while hidden, for accounts with 50 or more devices, and for any code other than
        // 100020; the socket handler has its own throttled refresh for the larger accounts.
        if (isVisible()) {
            if (mSessionManager.getDeviceCount() < 50
                    && updateVehicleListEvent.getEvent() == 100020) {

                Log.d("devices:-", "UpdateVehicleListEvent");

                getNoOfVehicles();

                handleIndicatorViews();

                // A non-empty search re-applies the filter so the update keeps what the user
                // typed.
                if (!searchEditText.getText().toString().trim().equals("")) {
                    filterList(searchEditText.getText().toString().trim());
                } else {
                    updateVehicleListAdapter(
                            getDeviceList(mSessionManager.getVehicleStateSelected()));
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceListEvent(UpdateDeviceListEvent updateDeviceListEvent) {

        if (isVisible()) {

            Log.d("devices:-", "UpdateDeviceListEvent");

            getNoOfVehicles();

            handleIndicatorViews();

            // An empty user name falls back to the generic users label.
            if (updateDeviceListEvent.getUserName().isEmpty()) {
                mViewUserList.setText(getString(R.string.text_users));
            } else {
                mViewUserList.setText(updateDeviceListEvent.getUserName());
            }

            // The device set may have changed with the user, so the map is flagged for clearing.
            BoltMainActivity.shouldClearMap = true;

            if (!searchEditText.getText().toString().trim().equals("")) {
                filterList(searchEditText.getText().toString().trim());
            } else {
                updateVehicleListAdapter(
                        getDeviceList(mSessionManager.getVehicleStateSelected()));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showVehicleList(ShowVehicleListEvent showVehicleListEvent) {

        // Only code 100022 switches back to the vehicle pane; other codes are ignored.
        if (showVehicleListEvent.getEvent() == 100022) {
            setCurrentFragment("add_Vehicle_Main");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // register the bus event
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Clearing the search text drops any filter from the last visit before updateVehicleList
        // rebuilds the unfiltered list.
        searchEditText.setText("");
        updateVehicleList();

        new BoltCommonMethods(mContext).hideKeyboard();

        // Resets the activity's static playback flag while this list is in front.
        BoltMainActivity.isPlaybackVisible = false;

        // The ignition-time task runs in the background only for accounts with fewer than 100
        // devices.
        if (mSessionManager.getDeviceCount() < 100)
            new UpdateIgnitionTimeTask(mSessionManager.getUserId())
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Events are no longer delivered after this point; onStart registers again and rebuilds
        // the list to catch up.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Cancels the latest posted pane switch if it has not run yet.
        handler.removeCallbacks(runPager);
    }

    private void updateVehicleList() {

        Log.d("devices:-", "updateList");

        getNoOfVehicles();

        handleIndicatorViews();

        // The label shows the selected branches' user names, or the generic users label when none
        // is selected.
        if (mSessionManager.getSelectedBranchList().size() == 0) {
            mViewUserList.setText(getString(R.string.text_users));
        } else {
            mViewUserList.setText(
                    mSessionManager.getSelectedBranchesUserNameString());
        }

        // Re-fetched for the current state so a state changed elsewhere while stopped is picked
        // up.
        deviceList = getDeviceList(
                mSessionManager.getVehicleStateSelected());

        updateVehicleListAdapter(deviceList);
    }

    private void updateUiForVehicleList() {
        mViewVehicleImage.animate().rotation(0).setDuration(150);
    }

    private void updateUiForUserList() {
        mViewVehicleImage.animate().rotation(-90).setDuration(150);
    }

    /**
     * Every list shown passes through here; it appends one blank DevicesRealm after the real
     * devices, so the adapter gets one item more than there are devices. The passed list is
     * changed in place and a new adapter is created on each call.
     */
    private void updateVehicleListAdapter(RealmList<DevicesRealm> rList) {

        deviceList = rList;
        deviceList.add(new DevicesRealm());

        mAdapter = new BoltAddEditVehiclesAdapter
                (mContext, deviceList, this);

        mVehicleList.setAdapter(mAdapter);
    }

    /**
     * Case-insensitive substring match on device name that skips null entries and keeps the
     * original order. Example: query "AB" keeps "cab 12" and "Abel" but not "Bus"; an empty query
     * keeps every device.
     */
    private RealmList<DevicesRealm> filter(CharSequence constraint, RealmList<DevicesRealm> dataNames) {
        RealmList<DevicesRealm> filteredList = new RealmList<>();
        for (int i = 0; i < dataNames.size(); i++) {

            if (dataNames.get(i) != null) {
                final String text = dataNames.get(i).getName().toLowerCase();
                if (text.contains(constraint.toString().toLowerCase()))
                    filteredList.add(dataNames.get(i));
            }
        }
        return filteredList;
    }

    /**
     * The selected state's layout gets full opacity and the other two 0.4; any other state, such
     * as 1 for all, shows all three at full opacity. Writing the same state back leaves the
     * session unchanged.
     */
    private void handleIndicatorViews() {

        if (mSessionManager.getVehicleStateSelected() == 2) {

            mSessionManager.setVehicleStateSelected(2);
            activeLayout.setAlpha(1f);
            offlineLayout.setAlpha(0.4f);
            inactiveLayout.setAlpha(0.4f);

        } else if (mSessionManager.getVehicleStateSelected() == 3) {

            mSessionManager.setVehicleStateSelected(3);
            activeLayout.setAlpha(0.4f);
            offlineLayout.setAlpha(0.4f);
            inactiveLayout.setAlpha(1f);
        } else if (mSessionManager.getVehicleStateSelected() == 4) {

            mSessionManager.setVehicleStateSelected(4);
            activeLayout.setAlpha(0.4f);
            offlineLayout.setAlpha(1f);
            inactiveLayout.setAlpha(0.4f);
        } else {
            activeLayout.setAlpha(1f);
            offlineLayout.setAlpha(1f);
            inactiveLayout.setAlpha(1f);
        }
    }

    /**
     * The total is the sum of the three per-state counts rather than a state-1 query, and each
     * count goes through getDeviceList, so the selected branches apply. Example: 3 active, 1
     * inactive and 2 offline show a total of 6.
     */
    private void getNoOfVehicles() {

        int activeDeviceCount = getDeviceList(2).size();
        int inactiveDeviceCount = getDeviceList(3).size();
        int offlineDeviceCount = getDeviceList(4).size();

        Log.d("Active devices:-", "" + activeDeviceCount);
        Log.d("Inactive devices:-", "" + inactiveDeviceCount);
        Log.d("Offline devices:-", "" + offlineDeviceCount);

        allVehiclesCount.setText(String.valueOf(activeDeviceCount +
                inactiveDeviceCount + offlineDeviceCount));

        noOfActiveVehicles.setText(String.valueOf(activeDeviceCount));
        noOfInactiveVehicles.setText(String.valueOf(inactiveDeviceCount));
        noOfOfflineVehicles.setText(String.valueOf(offlineDeviceCount));
    }

    /**
     * A new Runnable replaces runPager before it is posted, so onStop cancels the latest switch;
     * any value other than add_Vehicle_Main opens the user pane.
     */
    private void setCurrentFragment(final String show) {

        runPager = new Runnable() {
            @Override
            public void run() {
                if (show.equals("add_Vehicle_Main")) {
                    mViewpager.setVisibility(View.VISIBLE);
                    mUserPager.setVisibility(View.GONE);
                    updateUiForVehicleList();
                } else {
                    mViewpager.setVisibility(View.GONE);
                    mUserPager.setVisibility(View.VISIBLE);
                    updateUiForUserList();
                }
            }
        };
        handler.post(runPager);
    }

    //Event Bus Method
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VehicleListUpdateEvent vehicleListUpdateEvent) {
        // Handles only a failed refresh, code 100025 with isListUpdated false: the pull-to-refresh
        // spinner is stopped and a slow-network toast shown.
        if (isVisible() && vehicleListUpdateEvent.getEvent() == 100025
                && !vehicleListUpdateEvent.isListUpdated()) {

            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }

            Toast.makeText(mContext,
                    getString(R.string.toast_vehicle_list_update_failure_bcoz_slow_net),
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketToTracker socketToTracker) {
        // Checks isDetached rather than isVisible, so these updates are processed while the
        // fragment is attached even if it is hidden.
        if (!isDetached()) {
            // For update type 2 with fewer than 50 devices, counts and indicators refresh at once
            // and, for a position update, the matching row's address is looked up.
            if (socketToTracker.getUpdateType() == 2) {

                if (mSessionManager.getDeviceCount() < 50) {

                    Log.d("devices:-", "UpdateDeviceListEvent");

                    getNoOfVehicles();

                    handleIndicatorViews();

                    // Rows are compared only with the first changed id; the row index i goes to
                    // the lookup and comes back in the callback so only that row is redrawn.
                    for (int i = 0; i < deviceList.size(); i++) {

                        if (deviceList.get(i).getId() == socketToTracker.getChangedIds().get(0)) {
                            if (socketToTracker.isPositionUpdate() && Geocoder.isPresent()) {
                                new GetAddressForVehicleList(mContext,
                                        RealmManager.getInstance().getTrackerByDeviceId(deviceList.get(i).getId()),
                                        i, new VehicleListAddressDelegate() {
                                    @Override
                                    public void getResult(int itemUpdated) {
                                        // The lookup can finish after the user has left, so the
                                        // row is redrawn only while the fragment is still attached
                                        // and visible.
                                        if (mAdapter != null && !isDetached() && isVisible())
                                            mAdapter.notifyItemChanged(itemUpdated);
                                    }
                                }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                            }
                        }
                    }
                } else {

                    // With 50 or more devices the refresh runs at most once per 60 seconds,
                    // measured from the time stored in the session. Integer division truncates:
                    // 60,999 ms gives 60 and is skipped, while 61,000 ms gives 61, stores the new
                    // time and refreshes.
                    long secondsFromLastMapUpdate = (System.currentTimeMillis() -
                            mSessionManager.getLastMapUpdateTimeInMillis()) / (1000);

                    if (secondsFromLastMapUpdate > 60) {
                        mSessionManager.saveLastMapUpdateTimeInMillis(System.currentTimeMillis());

                        Log.d("devices:-", "Socket Update:- " +
                                BoltCommonMethods
                                        .convertDate(System.currentTimeMillis(), "HH:mm:ss",
                                                false));

                        getNoOfVehicles();

                        handleIndicatorViews();

                        if (!searchEditText.getText().toString().trim().equals("")) {
                            filterList(searchEditText.getText().toString().trim());
                        } else {
                            // Without a search the existing adapter is told to redraw instead of
                            // being rebuilt.
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            } else if (socketToTracker.getUpdateType() == 1) {

                // For update type 1 the spinner stops even when no geocoder is present, in which
                // case no list refresh or toast follows.
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                if (Geocoder.isPresent()) {
                    // Looks up addresses for all changed ids on the serial executor, then
                    // re-applies the search or redraws the list and confirms with a toast.
                    new GetAddressForVehicleListAll(mContext,
                            socketToTracker.getChangedIds(),
                            new VehicleListAddressDelegateAll() {
                                @Override
                                public void getResult() {
                                    if (!isDetached() && isVisible()) {
                                        if (!searchEditText.getText().toString().trim().equals("")) {
                                            filterList(searchEditText.getText().toString().trim());
                                        } else {
                                            mAdapter.notifyDataSetChanged();
                                        }

                                        Toast.makeText(mContext,
                                                getString(R.string.toast_vehicle_list_updated),
                                                Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                }
                            }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                }
            }
        }
    }

    /**
     * No thread mode is given, so EventBus delivers this on the posting thread instead of
     * switching to the main thread.
     */
    @Subscribe
    public void onLastIgnitionEvent(LastIgnitionTimeEvent lastIgnitionTimeEvent) {

        // Only code 100040 is handled, and only while the fragment is visible.
        if (isVisible() && lastIgnitionTimeEvent.getEvent() == 100040) {

            if (!searchEditText.getText().toString().trim().equals("")) {
                filterList(searchEditText.getText().toString().trim());
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRefresh() {

        // When online with no fetch running, GetDevicesTask starts and the spinner keeps turning;
        // in this class it is stopped by a failed VehicleListUpdateEvent or a type 1 socket
        // update. A fetch already running or a missing connection stops the spinner at once.
        if (mSessionManager.isInternetAvailable()) {
            if (!mSessionManager.isDeviceTaskRunning()) {
                new GetDevicesTask(mContext,
                        new DeviceTaskDelegate() {
                            // Loader requests from the task are ignored; the swipe spinner is the
                            // only progress shown.
                            @Override
                            public void shouldShowLoader(boolean showLoader) {
                            }
                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        } else {
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            Toast.makeText(mContext, getString(R.string.toast_no_internet_connection),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Queries Realm for devices in the given state, limited by the selected branches and the
     * device ids tied to user names; a null result becomes an empty list.
     */
    private RealmList<DevicesRealm> getDeviceList(int selectedVehicleState) {
        ArrayList<String> selectedBranches = mSessionManager.getSelectedBranchList();
        ArrayList<String> idsAgsUsers = mSessionManager.getDeviceIdListAgainstUsernameList();
        RealmList<DevicesRealm> allDevices = RealmManager.getInstance().getFilteredDevicesFromVehicleState(selectedVehicleState,
                selectedBranches, idsAgsUsers);

        ArrayList<Integer> selectedIdsList = mSessionManager.getSelectedDeviceIdList();


        if (allDevices == null) {
            allDevices = new RealmList<>();
        }

        // in multiple selection mode, selected devices are listed first
        if (mSessionManager.isMultipleSelectionAllowed() && allDevices.size() > 1) {

            // Stable partition: order inside each group is kept. Example: ids 5, 7, 9 with 9
            // selected become 9, 5, 7. With one device or none there is nothing to reorder, so the
            // query result is returned as is.
            RealmList<DevicesRealm> selectedDevices = new RealmList<>();

            RealmList<DevicesRealm> unSelectedDevices = new RealmList<>();

            for (DevicesRealm device : allDevices) {
                if (selectedIdsList.contains(device.getId())) {
                    selectedDevices.add(device);
                } else {
                    unSelectedDevices.add(device);
                }
            }

            // A new list receives both groups, so the query result itself is not reordered.
            allDevices = new RealmList<>();

            allDevices.addAll(selectedDevices);
            allDevices.addAll(unSelectedDevices);
        }
        return allDevices;
    }

    @Override
    public void selectionUpdated() {
        updateSelecetedVehiclesCount();
    }

    private void updateSelecetedVehiclesCount() {
        // Outside multiple-selection mode the label stays hidden even if the session still holds
        // selected ids.
        if (mSessionManager.isMultipleSelectionAllowed()) {
            if (mSessionManager.getSelectedDeviceIdList().size() > 0) {
                selectedVehiclesCount.setVisibility(View.VISIBLE);
                selectedVehiclesCount.setText(mSessionManager.getSelectedDeviceIdList().size() + " selected");
            } else {
                selectedVehiclesCount.setVisibility(View.GONE);
            }
        } else {
            selectedVehiclesCount.setVisibility(View.GONE);
        }
    }
}
