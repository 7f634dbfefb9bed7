/*
 * Loads event reports for a seven-day window ending today and shows them in a list. It loads again
 * on create, on pull-to-refresh and whenever the vehicle filter changes. The filter state in
 * selectedDeviceId and selectedDeviceName is set from the popup's all-vehicles item, or by the
 * search dialog calling back onItemSelected. showSelectedVehicle then updates the label, and
 * getNotifications builds the id string from that state. One list instance is shared with the
 * adapter, so each result is written into it in place and followed by notifyDataSetChanged.
 */
package app.telvarix.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.telvarix.R;
import app.telvarix.adapters.BoltEventReportAdapter;
import app.telvarix.boltPojos.BoltEventReportResponsePojo;
import app.telvarix.boltPojos.TrackerData;
import app.telvarix.helper.BoltCommonMethods;
import app.telvarix.interfaces.RequestInterface;
import app.telvarix.interfaces.SearchItemSelectedDelegate;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;
import app.telvarix.retrofit.ResponseModel;
import app.telvarix.retrofit.RetrofitGenerator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's notifications of the last seven days (ignition, geofence and alarm events) for all
 * vehicles or for one picked vehicle, newest first.
 */
public class BoltNotificationFragment extends Fragment implements SearchItemSelectedDelegate {

    @BindView(R.id.list_notification)
    RecyclerView mNotificationList;
    @BindView(R.id.layout_swipeRefreshNoti)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.layout_notiFetchProgress)
    LinearLayout mProgressLayout;
    @BindView(R.id.progress_fetchingNoti)
    ProgressBar mNotiFetchProgress;
    @BindView(R.id.layout_notificationFilter)
    LinearLayout mNotificationFilterLayout;
    @BindView(R.id.txt_selectedNotificationVehicle)
    TextView selectedVehicle;

    private Context mContext;
    private SessionManager mSessionManager;
    /**
     * Final and handed to the adapter in onCreateView, so it must be cleared and refilled, never
     * replaced. Otherwise the adapter would keep drawing a list nobody updates.
     */
    private final List<BoltEventReportResponsePojo> notificationList = new ArrayList<>();
    private BoltEventReportAdapter notificationAdapter;
    /**
     * Device picked with the vehicle filter; 0 means all of the user's vehicles.
     */
    private int selectedDeviceId = 0;
    /**
     * Only used for the label, and only read while selectedDeviceId is non-zero.
     */
    private String selectedDeviceName = "";

    public BoltNotificationFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept from onAttach because onCreateView, the click handlers and the network callbacks
        // all need a context. onAttach runs before onCreateView, so it is set by then.
        mContext = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_fragment_notifications, container, false);
        ButterKnife.bind(this, view);
        // Must be set before the first getNotifications call below, since getDeviceIds and the
        // internet check read it.
        mSessionManager = SessionManager.getInstance(mContext);

        mNotificationList.setLayoutManager(new LinearLayoutManager(mContext));
        notificationAdapter = new BoltEventReportAdapter(mContext, notificationList);
        mNotificationList.setAdapter(notificationAdapter);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNotifications();
            }
        });

        // ButterKnife.bind above has already bound the label. Its text and the first fetch both
        // come from the default filter, all vehicles.
        showSelectedVehicle();
        getNotifications();
        return view;
    }

    @OnClick(R.id.layout_notificationFilter)
    void onClickNotificationFilter(View view) {
        PopupMenu popupMenu = new PopupMenu(mContext, view);
        // The item ids 0 and 1 given here are what onMenuItemClick tests: 0 resets the filter,
        // anything else opens the vehicle search.
        popupMenu.getMenu().add(0, 0, 0, getString(R.string.text_all_vehicles));
        popupMenu.getMenu().add(0, 1, 1, getString(R.string.text_select_vehicle));
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    // Setting the id back to 0 makes getDeviceIds send every id stored in the
                    // session.
                    selectedDeviceId = 0;
                    selectedDeviceName = "";
                    showSelectedVehicle();
                    getNotifications();
                } else {
                    onClickSelectVehicle();
                }
                return true;
            }
        });
        popupMenu.show();
    }

    @OnClick(R.id.txt_selectedNotificationVehicle)
    void onClickSelectVehicle() {
        // The vehicles come from the local store, not the server. With none stored, only a toast
        // is shown and no dialog opens.
        ArrayList<TrackerData> trackers = RealmManager.getInstance().getAllData();
        if (trackers == null || trackers.isEmpty()) {
            Toast.makeText(mContext, getString(R.string.toast_please_add_some_vehicles_first), Toast.LENGTH_SHORT).show();
            return;
        }
        BoltCommonMethods.showSearchVehcleDialog(mContext, trackers, this);
    }

    @Override
    public void onItemSelected(TrackerData trackerData) {
        // Called by the search dialog opened in onClickSelectVehicle once a vehicle is tapped; the
        // filter switches to that one device and the list is loaded again.
        selectedDeviceId = trackerData.getDeviceid();
        selectedDeviceName = trackerData.getName();
        showSelectedVehicle();
        getNotifications();
    }

    private void showSelectedVehicle() {
        if (selectedDeviceId == 0) {
            selectedVehicle.setText(getString(R.string.text_all_vehicles));
        } else {
            selectedVehicle.setText(selectedDeviceName);
        }
    }

    /**
     * Returns one id when a vehicle is picked, else all session ids joined by commas. For example,
     * picked id 7 gives "7"; nothing picked with session ids [12, 45] gives "12,45"; no ids gives
     * "".
     */
    private String getDeviceIds() {
        if (selectedDeviceId != 0) {
            return String.valueOf(selectedDeviceId);
        }
        ArrayList<Integer> deviceIds = mSessionManager.getDeviceIdArrayList();
        if (deviceIds == null || deviceIds.isEmpty()) {
            return "";
        }
        return TextUtils.join(",", deviceIds);
    }

    private void getNotifications() {
        String deviceIds = getDeviceIds();
        // Empty only when no vehicle is picked and the session holds no ids. The list is cleared
        // so earlier results do not stay on screen under a filter that covers no vehicles.
        if (deviceIds.isEmpty()) {
            mSwipeRefreshLayout.setRefreshing(false);
            notificationList.clear();
            notificationAdapter.notifyDataSetChanged();
            Toast.makeText(mContext, getString(R.string.toast_please_add_some_vehicles_first), Toast.LENGTH_SHORT).show();
            return;
        }
        // Offline, the current list is left as it is and only the refresh spinner is stopped.
        if (!mSessionManager.isInternetAvailable()) {
            mSwipeRefreshLayout.setRefreshing(false);
            Toast.makeText(mContext, getString(R.string.toast_no_internet_connection), Toast.LENGTH_SHORT).show();
            return;
        }

        // dateTo is today and dateFrom the same calendar date seven days earlier, both as
        // yyyy-MM-dd in device-local time. Locale.ENGLISH keeps the digits ASCII whatever the
        // device language.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        String dateTo = dateFormat.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_YEAR, -7);
        String dateFrom = dateFormat.format(calendar.getTime());

        // When the user pulled to refresh, the swipe layout already shows its own spinner, so the
        // progress overlay is only shown for the other triggers.
        if (!mSwipeRefreshLayout.isRefreshing()) {
            mProgressLayout.setVisibility(View.VISIBLE);
        }

        RequestInterface requestInterface = RetrofitGenerator.createWithoutAuthentication(RequestInterface.class);
        // The event types are sent as one comma-separated string, so ignition, geofence and alarm
        // events arrive in one response.
        requestInterface.getEventReports(deviceIds, dateFrom, dateTo, "ignitionOn,ignitionOff,geofenceEnter,geofenceExit,alarm")
                .enqueue(new Callback<ResponseModel<List<BoltEventReportResponsePojo>>>() {
                    @Override
                    public void onResponse(Call<ResponseModel<List<BoltEventReportResponsePojo>>> call, Response<ResponseModel<List<BoltEventReportResponsePojo>>> response) {
                        // The answer can arrive after the fragment has left its activity.
                        // getString would then throw, so nothing is touched unless the fragment is
                        // still added and its views are bound.
                        if (!isAdded() || mSwipeRefreshLayout == null) {
                            return;
                        }
                        mProgressLayout.setVisibility(View.GONE);
                        mSwipeRefreshLayout.setRefreshing(false);
                        // Cleared before the code is checked, so any answer that is not a usable
                        // 200 leaves the list empty. That includes 204, 401 and other errors.
                        notificationList.clear();
                        // A 200 with no body or no data matches none of the branches for 204 or
                        // 401. It falls through to the final else and shows the failure toast.
                        if (response.code() == 200 && response.body() != null && response.body().getData() != null) {
                            notificationList.addAll(response.body().getData());
                            // Newest first: the server's ISO times in one zone sort as text.
                            Collections.sort(notificationList, (first, second) -> String.valueOf(second.getEventTime()).compareTo(String.valueOf(first.getEventTime())));
                            if (notificationList.isEmpty()) {
                                Toast.makeText(mContext, getString(R.string.toast_no_notifications), Toast.LENGTH_SHORT).show();
                            }
                        } else if (response.code() == 204) {
                            Toast.makeText(mContext, getString(R.string.toast_no_notifications), Toast.LENGTH_SHORT).show();
                        } else if (response.code() == 401) {
                            // A 401 clears the stored session and data and opens the start screen,
                            // as logoutUnauthorizedUser does.
                            BoltCommonMethods.logoutUnauthorizedUser(mContext);
                        } else {
                            Toast.makeText(mContext, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                        }
                        notificationAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Call<ResponseModel<List<BoltEventReportResponsePojo>>> call, Throwable t) {
                        // Unlike onResponse, a network failure keeps the previous list and only
                        // stops the spinners and shows a toast.
                        if (!isAdded() || mSwipeRefreshLayout == null) {
                            return;
                        }
                        mProgressLayout.setVisibility(View.GONE);
                        mSwipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(mContext, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
