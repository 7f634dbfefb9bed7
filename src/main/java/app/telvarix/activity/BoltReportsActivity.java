/*
 * Shows stop, trip, summary and event reports for one tracked vehicle, or a summary across every
 * loaded vehicle, over a day or date range picked in a calendar dialog. A tab tap, a vehicle pick,
 * the select-all checkbox or confirming a date each leads to onClickGetReports, which checks for
 * loaded vehicles, a chosen date, a vehicle id and connectivity before getReportsByType dispatches
 * on reportType to one Retrofit request. Requests read the date range from SessionManager, where
 * the calendar callbacks store it as yyyy-MM-dd. Non-empty results go to GetAddressForReport, and
 * onAddressUpdatedEvent sorts and redisplays the lists it receives. EventBus and the connectivity
 * receiver are registered in onStart and released in onStop, so the subscriber methods only run
 * while the activity is started.
 */
package app.telvarix.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.telvarix.MyHolder;
import app.telvarix.OneDayDecorator;
import app.telvarix.R;
import app.telvarix.SelectableHeaderHolder;
import app.telvarix.adapters.BoltEventReportAdapter;
import app.telvarix.adapters.BoltStopReportAdapter;
import app.telvarix.adapters.BoltSummaryReportAdapter;
import app.telvarix.adapters.BoltTripReportAdapter;
import app.telvarix.boltPojos.BoltEventReportResponsePojo;
import app.telvarix.boltPojos.BoltStopReportPojo;
import app.telvarix.boltPojos.BoltSummaryReportPojo;
import app.telvarix.boltPojos.BoltTripReportPojo;
import app.telvarix.boltPojos.SubUserPojo;
import app.telvarix.boltPojos.TrackerData;
import app.telvarix.eventBus.InternetStatus;
import app.telvarix.eventBus.ReportAddressUpdateEvent;
import app.telvarix.eventBus.ShowVehicleListEvent;
import app.telvarix.eventBus.UpdateDeviceListEvent;
import app.telvarix.helper.BoltCommonMethods;
import app.telvarix.interfaces.RequestInterface;
import app.telvarix.interfaces.SearchItemSelectedDelegate;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;
import app.telvarix.networks.GetAddressForReport;
import app.telvarix.receivers.NetworkReceiver;
import app.telvarix.retrofit.ResponseModel;
import app.telvarix.retrofit.RetrofitGenerator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements the vehicle search dialog callback (onItemSelected) and both calendar callbacks,
 * single date and range, so the dialog and the calendar can report straight back to this activity.
 */
public class BoltReportsActivity extends AppCompatActivity implements SearchItemSelectedDelegate, OnDateSelectedListener, OnRangeSelectedListener {
    @BindView(R.id.text_searchedItemReports)
    TextView searchedVehicle;
    @BindView(R.id.layout_branchesReport)
    LinearLayout branchLayout;
    @BindView(R.id.list_tripReportList)
    RecyclerView mTripReportList;
    @BindView(R.id.text_reportTrips)
    TextView mTripText;
    @BindView(R.id.list_stopReportList)
    RecyclerView mStopReportList;
    @BindView(R.id.text_reportStops)
    TextView mStoptext;
    @BindView(R.id.list_summaryReportList)
    RecyclerView mSummaryReportRecycler;
    @BindView(R.id.text_reportSummary)
    TextView mSummaryText;
    @BindView(R.id.list_eventReportList)
    RecyclerView mEventReportRecycler;
    @BindView(R.id.text_reportEvents)
    TextView mEventText;
    @BindView(R.id.text_pickDate)
    TextView mSelectedDate;
    @BindView(R.id.viewpager_userReport)
    LinearLayout mUserPager;
    @BindView(R.id.img_userListReport)
    ImageView mViewVehicleImage;
    @BindView(R.id.text_selectedUserReport)
    TextView mViewUserList;
    @BindView(R.id.layout_mainReportView)
    LinearLayout reportView;
    @BindView(R.id.layout_scrollViewReport)
    NestedScrollView scrollView;
    @BindView(R.id.cb_selectAllVehicles)
    CheckBox cb_selectAllVehicles;

    private SessionManager mSessionManager;
    /**
     * Main-thread handler; setCurrentFragment posts its view switch through it so the switch runs
     * after the current click or event callback returns.
     */
    private final Handler handler = new Handler();
    private ProgressDialog progressDialog;
    /**
     * Vehicles the user may report on, loaded from Realm by updatevehicleSpinner; the select-all
     * summary joins the device ids of every entry here.
     */
    private ArrayList<TrackerData> allTrackerDetails;
    private NetworkReceiver networkReceiver;
    private Runnable runPager;

    /**
     * Device id sent with every request; "0" means no vehicle picked, and the tab handlers and
     * date confirm skip fetching while it holds that value. getSummaryReports replaces it with a
     * comma-joined id list in select-all mode.
     */
    private String deviceId = "0";

    /**
     * Chooses the request in getReportsByType: 0 stop, 1 trip, 2 summary, 3 event. It starts at 2
     * because onCreate shows only the summary list.
     */
    private int reportType = 2;

    BoltSummaryReportAdapter boltSummaryReportAdapter;
    BoltTripReportAdapter boltTripReportAdapter;
    BoltStopReportAdapter boltStopReportAdapter;
    BoltEventReportAdapter bolteventReportAdapter;

    /**
     * Each list is owned by this activity and handed to its adapter by reference, so requests
     * clear and refill it in place rather than replacing it.
     */
    List<BoltSummaryReportPojo> summaryReportPojoList;
    List<BoltTripReportPojo> tripReportPojoList;
    List<BoltStopReportPojo> boltStopReportPojoList;
    List<BoltEventReportResponsePojo> boltEventReportPojoList;

    //Dialog Related
    Calendar myCalendar = Calendar.getInstance();
    private Dialog dialog;

    /**
     * Lower bound for the calendar; onCreate moves it two calendar months back, so only dates from
     * then up to now can be picked.
     */
    private Calendar calendar = Calendar.getInstance();
    private String selectedVehicleName = "";
    /**
     * Last vehicle picked in the search dialog, kept apart from deviceId so the single-vehicle id
     * can be restored after select-all has overwritten deviceId.
     */
    private String selectedDeviceId = "0";
    /**
     * Display form ("MMM dd,yyyy") of the chosen range; the request form is stored separately in
     * SessionManager.
     */
    private String dateFrom = "";
    private String dateTo = "";

    ArrayList<String> trackerNameList;

    /**
     * Passed to every BoltSummaryReportAdapter this activity creates, so the summary rows match
     * the mode the request was made in.
     */
    boolean isSelectAll;

    private int numberOfLines = 1;
    private int maxNumberOfLines = 4;
    private int numberOfPoints = 24;
    float[][] randomNumbersTab = new float[maxNumberOfLines][numberOfPoints];
    /**
     * Set by either calendar callback; the confirm button uses it to tell whether the user picked
     * anything or today should be used.
     */
    private boolean isDateSelected = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_reports);
        ButterKnife.bind(this);
        mSessionManager = SessionManager.getInstance(this);

        mStopReportList.setLayoutManager(new LinearLayoutManager(BoltReportsActivity.this));
        mTripReportList.setLayoutManager(new LinearLayoutManager(BoltReportsActivity.this));
        mSummaryReportRecycler.setLayoutManager(new LinearLayoutManager(BoltReportsActivity.this));
        mEventReportRecycler.setLayoutManager(new LinearLayoutManager(BoltReportsActivity.this));

        //For proper scrolling and avoid auto scrolling
        mTripReportList.setNestedScrollingEnabled(false);
        // All four lists sit inside the same NestedScrollView, so only the outer view scrolls and
        // switching tabs can reset it to the top with smoothScrollTo.
        mStopReportList.setNestedScrollingEnabled(false);
        mSummaryReportRecycler.setNestedScrollingEnabled(false);
        mEventReportRecycler.setNestedScrollingEnabled(false);

        // One non-cancelable dialog is shared by all four requests; each request shows it only if
        // it is not already showing and each callback dismisses it.
        progressDialog = new ProgressDialog(BoltReportsActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progress_please_wait_));

        //List of Reports
        summaryReportPojoList = new ArrayList<>();
        tripReportPojoList = new ArrayList<>();
        boltStopReportPojoList = new ArrayList<>();
        boltEventReportPojoList = new ArrayList<>();

        // isSelectAll is still false here, so the first summary adapter starts in single-vehicle
        // mode until a request sets the flag.
        boltSummaryReportAdapter = new BoltSummaryReportAdapter(BoltReportsActivity.this,summaryReportPojoList,isSelectAll);
        mSummaryReportRecycler.setAdapter(boltSummaryReportAdapter);

        boltTripReportAdapter = new BoltTripReportAdapter(BoltReportsActivity.this,tripReportPojoList);
        mTripReportList.setAdapter(boltTripReportAdapter);

        boltStopReportAdapter = new BoltStopReportAdapter(BoltReportsActivity.this,boltStopReportPojoList);
        mStopReportList.setAdapter(boltStopReportAdapter);

        bolteventReportAdapter = new BoltEventReportAdapter(BoltReportsActivity.this,boltEventReportPojoList);
        mEventReportRecycler.setAdapter(bolteventReportAdapter);

        // Must run before uiHandlingForBranches, which may replace the user-list label set here
        // with the add/view vehicle text when there are no super users.
        updatevehicleSpinner();

        // Moves the shared calendar two months into the past once; showDatePickerDialog reads it
        // each time as the minimum selectable date.
        calendar.add(Calendar.MONTH, -2);
        scrollView.smoothScrollTo(0, 0);
        // Starts on the summary list to match the initial reportType of 2.
        mSummaryReportRecycler.setVisibility(View.VISIBLE);
        mEventReportRecycler.setVisibility(View.GONE);
        mTripReportList.setVisibility(View.GONE);
        mStopReportList.setVisibility(View.GONE);

        //For check unchecked Status
        cb_selectAllVehicles.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            //To make Select Vehicle disable
            if(isChecked){
                searchedVehicle.setEnabled(false);
                searchedVehicle.setAlpha(0.5f);
            }else{
                searchedVehicle.setAlpha(1.0f);
                searchedVehicle.setEnabled(true);
                // Restores the single vehicle because a previous select-all summary request may
                // have left deviceId holding a comma-joined list of every device id.
                deviceId = selectedDeviceId;
            }

            //Reload reports when a date is already selected
            if(!mSelectedDate.getText().toString().trim().equals(getString(R.string.text_select_date))){
                // onClickGetReports still rejects a deviceId of "0", so a select-all summary also
                // needs a vehicle to have been picked first; getSummaryReports only replaces the
                // id after that check.
                onClickGetReports();
            }
        });

        uiHandlingForBranches();


        runPager = () -> setCurrentFragment("add_Vehicle_Main");
    }

    /**
     * Reloads allTrackerDetails from Realm: when branches are saved in the session, only trackers
     * for the device ids of those branch users, otherwise every stored tracker. The label text is
     * set to match the chosen source.
     */
    private void updatevehicleSpinner() {
        trackerNameList = new ArrayList<>();
        allTrackerDetails = new ArrayList<>();
        if (mSessionManager.getSelectedBranchList().size() != 0) {
            mViewUserList.setText(mSessionManager.getSelectedBranchesUserNameString());
            allTrackerDetails = RealmManager.getInstance().getBranchFilteredTrackerList(mSessionManager.getDeviceIdListAgainstUsernameList());
        } else {
            mViewUserList.setText(getString(R.string.text_users));
            allTrackerDetails = RealmManager.getInstance().getAllData();
        }

    }

    //UI handling when login user is not having branches
    private void uiHandlingForBranches() {
        if (mSessionManager.getIdsAgainstSuperUsers().size() <= 0) {
            branchLayout.setVisibility(View.GONE);
            mViewVehicleImage.setVisibility(View.GONE);
            mViewUserList.setEnabled(false);
            mViewUserList.setText(getString(R.string.text_add_view_vehicle));
        } else {
            mViewUserList.setEnabled(true);
            mViewVehicleImage.setVisibility(View.VISIBLE);
            TreeNode root = TreeNode.root();
            // Only the first sub-user returned for id "0" becomes the single tree node, and it
            // starts checked when its user name is in the saved branch list.
            ArrayList<SubUserPojo> superUser = mSessionManager.getSubUserListFromId("0");
            if (!superUser.isEmpty()) {
                ArrayList<String> branchList = mSessionManager.getSelectedBranchList();
                TreeNode parent = new TreeNode(new MyHolder.IconTreeItem(R.drawable.ic_arrow_gradient, superUser.get(0).getUserName(), superUser.get(0).getSubUserId(), branchList.contains(superUser.get(0).getUserName())))
                        .setViewHolder(new SelectableHeaderHolder(this));
                if (root.getChildren().size() > 0) {
                    for (int i = root.getChildren().size() - 1; i >= 0; i--) {
                        root.deleteChild(root.getChildren().get(i));
                    }
                }
                root.addChild(parent);
                AndroidTreeView tView = new AndroidTreeView(this, root);
                // Each call appends another tree view to mUserPager, so this runs once, from
                // onCreate.
                mUserPager.addView(tView.getView());
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font settings apply to views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @OnClick(R.id.text_searchedItemReports)
    void oncLickSelectVehicle() {
        // With no vehicles loaded the tap does nothing; the search dialog reports the chosen
        // vehicle through onItemSelected.
        if(allTrackerDetails.size() > 0){
            BoltCommonMethods.showSearchVehcleDialog(BoltReportsActivity.this, allTrackerDetails, BoltReportsActivity.this);
        }
    }

    @OnClick(R.id.text_pickDate)
    void onClickPickDate() {
        showDatePickerDialog();
    }

    @OnClick(R.id.img_userListReport)
    void onClickUserListReport() {
        // A rotation of -90 is the state updateUiForVehicleList leaves, meaning the report view is
        // showing, so the tap switches to the user list; any other rotation switches back to the
        // reports.
        if (mViewVehicleImage.getRotation() == -90f) {
            updateUiForUserList();
            setCurrentFragment("user_List");
        } else {
            updateUiForVehicleList();
            setCurrentFragment("add_Vehicle_Main");
        }
    }

    @OnClick(R.id.text_selectedUserReport)
    void onClickSelectedUserReport() {
        updateUiForUserList();
        setCurrentFragment("user_List");
    }

    @OnClick(R.id.text_reportStops)
    void onClickStop() {
        // Besides switching the visible list, this resets deviceId to the single picked vehicle,
        // so a select-all id list from the summary tab is never sent with a stop request.
        updateUIForStopReport();
        reportType = 0;

        // With no vehicle picked only the tab changes; reportType is already set, so the stop
        // report loads once a vehicle is chosen.
        if(deviceId.equals("0")){
            return;
        }

        // The date field still showing its text_select_date placeholder means no date has been
        // confirmed, so nothing is fetched yet.
        if(!mSelectedDate.getText().toString().trim().equals(getString(R.string.text_select_date))){
            onClickGetReports();
        }
    }

    @OnClick(R.id.text_reportTrips)
    void onClickTrip() {
        // Same as the stop tab: the visible list changes and deviceId is reset to selectedDeviceId
        // before reportType becomes 1.
        updateUIForTripReport();
        reportType = 1;

        if(deviceId.equals("0")){
            return;
        }

        if(!mSelectedDate.getText().toString().trim().equals(getString(R.string.text_select_date))){
            onClickGetReports();
        }

    }

    @OnClick(R.id.text_reportSummary)
    void onClickSummary() {
        // Unlike the other tabs this does not reset deviceId; getSummaryReports rebuilds it when
        // select-all is checked, and the checkbox listener restores it when unchecked.
        updateUIForSummaryReport();
        reportType = 2;

        if(deviceId.equals("0")){
            return;
        }

        if(!mSelectedDate.getText().toString().trim().equals(getString(R.string.text_select_date))){
            onClickGetReports();
        }
    }

    @OnClick(R.id.text_reportEvents)
    void onClickEvents() {
        // Same flow as the stop tab with reportType 3; the event request adds a fixed event-type
        // filter.
        updateUIForEventReport();
        reportType = 3;

        if(deviceId.equals("0")){
            return;
        }

        if(!mSelectedDate.getText().toString().trim().equals(getString(R.string.text_select_date))){
            onClickGetReports();
        }
    }

    //For Date Dialog
    private void showDatePickerDialog() {
        // Reset on every opening so that confirming without tapping a date falls back to today
        // rather than to a date picked in an earlier dialog.
        isDateSelected = false;
        dialog = new Dialog(BoltReportsActivity.this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_date);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();

        MaterialCalendarView calendarView = dialog.findViewById(R.id.calendarView);
        RadioGroup group = dialog.findViewById(R.id.radioGroup_calendarType);

        TextView mConfirmDate = dialog.findViewById(R.id.text_confirmDate);
        mConfirmDate.setOnClickListener(view -> {
            // Only read when nothing was tapped: today becomes both bounds, e.g. a single-day
            // range shown as "date - date" and stored twice in yyyy-MM-dd form.
            long currentTimeMillis = System.currentTimeMillis();
            //If button is pressed without selecting any date
            if (!isDateSelected) {
                dateFrom = BoltCommonMethods.convertDate(currentTimeMillis, "MMM dd,yyyy", false);
                mSessionManager.saveSelectedDateFrom(BoltCommonMethods.convertDate(currentTimeMillis, "yyyy-MM-dd", false));
                dateTo = BoltCommonMethods.convertDate(currentTimeMillis, "MMM dd,yyyy", false);
                mSessionManager.saveSelectedDateTo(BoltCommonMethods.convertDate(currentTimeMillis, "yyyy-MM-dd", false));
                mSelectedDate.setText(dateFrom + " - " + dateTo);
            }

            // The dialog closes before the vehicle check, so with no vehicle picked the confirmed
            // date stays stored and the report loads when a vehicle is later chosen.
            dialog.dismiss();

            if(deviceId.equals("0")){
                return;
            }

            onClickGetReports();
        });

        LinearLayout timePicker = dialog.findViewById(R.id.layout_timePicker);
        timePicker.setVisibility(View.GONE);


        // Each branch attaches only the listener for its mode and clears the other, so a tap in
        // range mode does not also run onDateSelected; an unknown id falls back to single mode.
        group.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            switch (checkedId) {
                case R.id.radioButton_singleDate:
                    // Only the listener for the current mode is attached, so a single tap in range
                    // mode does not also run onDateSelected.
                    calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);
                    calendarView.setOnRangeSelectedListener(null);
                    calendarView.setOnDateChangedListener(BoltReportsActivity.this::onDateSelected);
                    break;
                case R.id.radioButton_dateRange:
                    calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE);
                    calendarView.setOnDateChangedListener(null);
                    calendarView.setOnRangeSelectedListener(BoltReportsActivity.this::onRangeSelected);
                    break;
                default:
                    calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);
                    calendarView.setOnRangeSelectedListener(null);
                    calendarView.setOnDateChangedListener(BoltReportsActivity.this::onDateSelected);
                    break;
            }
        });


        // Limits selection to the window from the two-month-old lower bound up to the current
        // moment, so future dates cannot be picked.
        calendarView.state().edit().setMinimumDate(calendar.getTime()).setMaximumDate(Calendar.getInstance().getTime()).commit();
        calendarView.setSelectionColor(getResources().getColor(R.color.lightGreen));
        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);
        // Highlights today, which is the value the confirm button falls back to when
        // isDateSelected stays false.
        calendarView.setDateSelected(Calendar.getInstance(), true);
        calendarView.addDecorator(new OneDayDecorator());
        calendarView.setOnRangeSelectedListener(null);
        // The initial listener matches the single-date mode set just above; the radio group swaps
        // listeners later.
        calendarView.setOnDateChangedListener(this);
    }

    /**
     * The stop, trip and event helpers share one pattern: enable the vehicle field, restore
     * deviceId, hide the select-all checkbox, scroll up, highlight their own tab and show only
     * their own list.
     */
    private void updateUIForStopReport() {
        searchedVehicle.setEnabled(true);
        searchedVehicle.setAlpha(1.0f);
        deviceId = selectedDeviceId;
        cb_selectAllVehicles.setVisibility(View.GONE);
        scrollView.smoothScrollTo(0, 0);
        mStoptext.setBackgroundResource(R.drawable.bg_rounded_default_gradient);
        mTripText.setBackgroundColor(Color.TRANSPARENT);
        mSummaryText.setBackgroundColor(Color.TRANSPARENT);
        mEventText.setBackgroundColor(Color.TRANSPARENT);
        mStopReportList.setVisibility(View.VISIBLE);
        mTripReportList.setVisibility(View.GONE);
        mSummaryReportRecycler.setVisibility(View.GONE);
        mEventReportRecycler.setVisibility(View.GONE);
    }

    private void updateUIForTripReport() {
        searchedVehicle.setEnabled(true);
        searchedVehicle.setAlpha(1.0f);
        deviceId = selectedDeviceId;
        cb_selectAllVehicles.setVisibility(View.GONE);
        scrollView.smoothScrollTo(0, 0);
        mTripText.setBackgroundResource(R.drawable.bg_rounded_default_gradient);
        mStoptext.setBackgroundColor(Color.TRANSPARENT);
        mSummaryText.setBackgroundColor(Color.TRANSPARENT);
        mEventText.setBackgroundColor(Color.TRANSPARENT);
        mTripReportList.setVisibility(View.VISIBLE);
        mStopReportList.setVisibility(View.GONE);
        mSummaryReportRecycler.setVisibility(View.GONE);
        mEventReportRecycler.setVisibility(View.GONE);
    }

    private void updateUIForSummaryReport() {
        // Reads the checkbox rather than clearing it, so returning to the summary tab keeps the
        // previous all-vehicle choice and the matching disabled vehicle field.
        if(cb_selectAllVehicles.isChecked()){
            isSelectAll=true;
            searchedVehicle.setEnabled(false);
            searchedVehicle.setAlpha(0.5f);
        }else{
            isSelectAll=false;
            searchedVehicle.setAlpha(1.0f);
            searchedVehicle.setEnabled(true);
        }

        // The summary tab is the only one where the checkbox is made visible.
        cb_selectAllVehicles.setVisibility(View.VISIBLE);
        scrollView.smoothScrollTo(0, 0);
        mSummaryText.setBackgroundResource(R.drawable.bg_rounded_default_gradient);
        mTripText.setBackgroundColor(Color.TRANSPARENT);
        mStoptext.setBackgroundColor(Color.TRANSPARENT);
        mEventText.setBackgroundColor(Color.TRANSPARENT);
        mStopReportList.setVisibility(View.GONE);
        mTripReportList.setVisibility(View.GONE);
        mSummaryReportRecycler.setVisibility(View.VISIBLE);
        mEventReportRecycler.setVisibility(View.GONE);
    }


    private void updateUIForEventReport() {
        searchedVehicle.setEnabled(true);
        searchedVehicle.setAlpha(1.0f);
        deviceId = selectedDeviceId;
        cb_selectAllVehicles.setVisibility(View.GONE);
        scrollView.smoothScrollTo(0, 0);
        mEventText.setBackgroundResource(R.drawable.bg_rounded_default_gradient);
        mStoptext.setBackgroundColor(Color.TRANSPARENT);
        mSummaryText.setBackgroundColor(Color.TRANSPARENT);
        mTripText.setBackgroundColor(Color.TRANSPARENT);
        mEventReportRecycler.setVisibility(View.VISIBLE);
        mStopReportList.setVisibility(View.GONE);
        mSummaryReportRecycler.setVisibility(View.GONE);
        mTripReportList.setVisibility(View.GONE);
    }

    /**
     * Checks run in a fixed order and the first failure shows its toast and stops: no loaded
     * vehicles, no confirmed date, no vehicle id, then no internet.
     */
    private void onClickGetReports(){

        if(allTrackerDetails.size() == 0){
            Toast.makeText(BoltReportsActivity.this, getString(R.string.toast_please_select_vehicle), Toast.LENGTH_SHORT).show();
            return;
        }

        if(mSelectedDate.getText().toString().trim().equals(getString(R.string.text_select_date))){
            Toast.makeText(BoltReportsActivity.this, getString(R.string.toast_please_select_date), Toast.LENGTH_SHORT).show();
            return;
        }

        // Rejects an empty id or the "0" value that means no vehicle has been picked.
        if(deviceId.isEmpty() || deviceId == null || deviceId.equals("0")){
            Toast.makeText(BoltReportsActivity.this, getString(R.string.toast_please_select_vehicle), Toast.LENGTH_SHORT).show();
            return;
        }

        // The flag read here is written by onEvent from InternetStatus events, which only arrive
        // while the activity is started.
        if(mSessionManager.isInternetAvailable()){
            getReportsByType();
        }else{
            Toast.makeText(BoltReportsActivity.this, getString(R.string.toast_please_check_internet_conn), Toast.LENGTH_SHORT).show();
        }

    }

    private void getReportsByType(){
        // Values outside 0 to 3 fall back to the stop report.
        switch (reportType){
            case 0:
                getStopReports();
                break;
            case 1:
                getTripReports();
                break;
            case 2:
                getSummaryReports();
                break;
            case 3:
                getEventReports();
                break;
            default:
                getStopReports();
                break;
        }
    }

    /**
     * Get The List of Stops
     */
    private void getStopReports() {

        // Skips show() when a previous request's dialog is still up, so overlapping requests share
        // one dialog.
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }
        // A fresh unauthenticated RequestInterface is built for each request; the range comes from
        // SessionManager, not from the displayed dateFrom and dateTo.
        RequestInterface requestInterface = RetrofitGenerator.createWithoutAuthentication(RequestInterface.class);
        retrofit2.Call<ResponseModel<List<BoltStopReportPojo>>> listCall = requestInterface.getStopReports(deviceId, mSessionManager.getSelectedDateFrom(), mSessionManager.getSelectedDateTo());
        listCall.enqueue(new Callback<ResponseModel<List<BoltStopReportPojo>>>() {
            @Override
            public void onResponse(Call<ResponseModel<List<BoltStopReportPojo>>> call, Response<ResponseModel<List<BoltStopReportPojo>>> response) {
                // The isDestroyed guard avoids dismissing the dialog after the activity's window
                // is gone, since the callback can arrive after the user has left.
                if (progressDialog.isShowing() && !BoltReportsActivity.this.isDestroyed()) {
                    progressDialog.dismiss();
                }
                // Only 200 with a non-empty body starts the address lookup; 200 with an empty list
                // and 204 both mean no data, and any other code is treated as a failed request.
                if(response.code() == 200){
                    if(response.body().getData().size() > 0){
                        boltStopReportPojoList.clear();
                        boltStopReportPojoList.addAll(response.body().getData());

                        // The stop list is passed by reference with the other three slots null;
                        // the adapter is not refreshed here, the sorted display happens in
                        // onAddressUpdatedEvent.
                        GetAddressForReport adressReport = new GetAddressForReport(BoltReportsActivity.this, boltStopReportPojoList, null, null, null);
                        // SERIAL_EXECUTOR runs these address lookups one at a time, in the order
                        // they were started, across all report types.
                        adressReport.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

                    }else{
                        boltStopReportPojoList.clear();
                        // Sorting an empty list only notifies the adapter, which clears any rows
                        // left from the previous vehicle or range.
                        sortStopReport(boltStopReportPojoList);
                        Toast.makeText(BoltReportsActivity.this, getString(R.string.toast_no_report_for_selected_date), Toast.LENGTH_SHORT).show();
                    }
                }else if(response.code() == 204) {
                    boltStopReportPojoList.clear();
                    sortStopReport(boltStopReportPojoList);
                    Toast.makeText(BoltReportsActivity.this, getString(R.string.toast_no_report_for_selected_date), Toast.LENGTH_SHORT).show();
                }else{
                    boltStopReportPojoList.clear();
                    sortStopReport(boltStopReportPojoList);
                    Toast.makeText(BoltReportsActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseModel<List<BoltStopReportPojo>>> call, Throwable t) {
                boltStopReportPojoList.clear();
                // On a network failure the old rows are cleared as well, so stale results are
                // never left under a failure toast.
                sortStopReport(boltStopReportPojoList);
                Toast.makeText(BoltReportsActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                if (progressDialog.isShowing() && !BoltReportsActivity.this.isDestroyed()) {
                    progressDialog.dismiss();
                }

            }
        });
    }

    private void sortStopReport(List<BoltStopReportPojo> reportResponsePojoList) {

        // Orders newest first by descending position id, e.g. ids 5, 9, 7 become 9, 7, 5; each id
        // is boxed and compared as a Long.
        Collections.sort(reportResponsePojoList, (first, second) -> Long.valueOf(second.getPositionId()).compareTo(Long.valueOf(first.getPositionId())));

        // The adapter holds boltStopReportPojoList, so notifying it reflects the sort whenever
        // that same list was passed in.
        boltStopReportAdapter.notifyDataSetChanged();
    }

    /**
     * Get The List of Trips
     */
    private void getTripReports() {

        if(!progressDialog.isShowing()){
            progressDialog.show();
        }
        RequestInterface requestInterface = RetrofitGenerator.createWithoutAuthentication(RequestInterface.class);
        // Same request pattern as the stop report, against the trip endpoint.
        retrofit2.Call<ResponseModel<List<BoltTripReportPojo>>> listCall = requestInterface.getTripReports(deviceId, mSessionManager.getSelectedDateFrom(), mSessionManager.getSelectedDateTo());
        listCall.enqueue(new Callback<ResponseModel<List<BoltTripReportPojo>>>() {
            @Override
            public void onResponse(Call<ResponseModel<List<BoltTripReportPojo>>> call, Response<ResponseModel<List<BoltTripReportPojo>>> response) {
                if (progressDialog.isShowing() && !BoltReportsActivity.this.isDestroyed()) {
                    progressDialog.dismiss();
                }

                if(response.code() == 200){
                    if(response.body().getData().size() > 0){
                        tripReportPojoList.clear();
                        tripReportPojoList.addAll(response.body().getData());
                        // The trip list goes in the second slot of GetAddressForReport, the other
                        // slots null.
                        GetAddressForReport adressReport = new GetAddressForReport(BoltReportsActivity.this, null, tripReportPojoList, null, null);
                        adressReport.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    }else{
                        tripReportPojoList.clear();
                        sortTripReport(tripReportPojoList);
                        Toast.makeText(BoltReportsActivity.this, getString(R.string.toast_no_report_for_selected_date), Toast.LENGTH_SHORT).show();
                    }
                } else if(response.code() == 204) {
                    tripReportPojoList.clear();
                    sortTripReport(tripReportPojoList);
                    Toast.makeText(BoltReportsActivity.this, getString(R.string.toast_no_report_for_selected_date), Toast.LENGTH_SHORT).show();
                }else{
                    tripReportPojoList.clear();
                    sortTripReport(tripReportPojoList);
                    Toast.makeText(BoltReportsActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<ResponseModel<List<BoltTripReportPojo>>> call, Throwable t) {
                tripReportPojoList.clear();
                sortTripReport(tripReportPojoList);
                Toast.makeText(BoltReportsActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                if (progressDialog.isShowing() && !BoltReportsActivity.this.isDestroyed()) {
                    progressDialog.dismiss();
                }

            }
        });
    }

    private void sortTripReport(List<BoltTripReportPojo> reportResponsePojoList) {

        // Trips are ordered by descending start position id, e.g. 12, 30, 18 become 30, 18, 12.
        Collections.sort(reportResponsePojoList, (first, second) -> Long.valueOf(second.getStartPositionId()).compareTo(Long.valueOf(first.getStartPositionId())));

        boltTripReportAdapter.notifyDataSetChanged();
    }


    /**
     * Get The List of Summary
     */
    private void getSummaryReports() {
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }

       StringBuilder deviceIdStringBuilder = new StringBuilder();

       // Select-all mode sends every loaded vehicle in one request, after a guard that refuses
       // live data for the current day.
       if(cb_selectAllVehicles.isChecked()) {

           SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
           SimpleDateFormat sessionFormat =  new SimpleDateFormat("yyyy-MM-dd");

           try
           {
               // Converts the stored yyyy-MM-dd start date into yyyy/MM/dd so it can be compared
               // with today in the same form.
               String selectedFrom = sdf.format(sessionFormat.parse(mSessionManager.getSelectedDateFrom()));
               String todaysDate = sdf.format(Calendar.getInstance().getTime());

               // When the range starts today the request is cancelled: the dialog is closed, an
               // alert is shown and deviceId is left unchanged.
               if(selectedFrom.matches(todaysDate)){
                   if (progressDialog.isShowing() && !BoltReportsActivity.this.isDestroyed()) {
                       progressDialog.dismiss();
                   }

                   AlertDialog.Builder alertDialog = new AlertDialog.Builder(BoltReportsActivity.this)
                           .setCancelable(false)
                           .setMessage("Reports for All devices not available for live reports.")
                           .setPositiveButton(getString(R.string.alert_btn_ok), (dialogInterface, which) -> dialogInterface.dismiss());
                   alertDialog.create().show();
                   return;
               }
           }
           catch (ParseException e)
           {
               // If the stored start date cannot be parsed the today check is skipped and the
               // all-vehicle request still goes ahead.
               e.printStackTrace();
           }

            isSelectAll = true;

            // Joins device ids with commas and no trailing comma, e.g. trackers 12, 40 and 7 give
            // "12,40,7".
            for (int i = 0; i < allTrackerDetails.size(); i++) {
                deviceIdStringBuilder.append(allTrackerDetails.get(i).getDeviceid());

                if (i != allTrackerDetails.size() - 1) {
                    deviceIdStringBuilder.append(",");
                }
            }

           // Overwrites deviceId with the joined list; selectedDeviceId still holds the single
           // vehicle so other tabs and the checkbox can restore it.
           deviceId = deviceIdStringBuilder.toString();
       }else {
           isSelectAll = false;
       }


        RequestInterface requestInterface = RetrofitGenerator.createWithoutAuthentication(RequestInterface.class);
        retrofit2.Call<ResponseModel<List<BoltSummaryReportPojo>>> listCall = requestInterface.getSummaryReports(deviceId, mSessionManager.getSelectedDateFrom(), mSessionManager.getSelectedDateTo());
        listCall.enqueue(new Callback<ResponseModel<List<BoltSummaryReportPojo>>>() {
            @Override
            public void onResponse(Call<ResponseModel<List<BoltSummaryReportPojo>>> call, Response<ResponseModel<List<BoltSummaryReportPojo>>> response) {
                if (progressDialog.isShowing() && !BoltReportsActivity.this.isDestroyed()) {
                    progressDialog.dismiss();
                }

                if(response.code() == 200){
                  if(response.body().getData().size() > 0){
                      summaryReportPojoList.clear();
                      summaryReportPojoList.addAll(response.body().getData());
                      // The summary list goes in the third slot; its display is rebuilt later in
                      // onAddressUpdatedEvent.
                      GetAddressForReport adressReport = new GetAddressForReport(BoltReportsActivity.this, null, null, summaryReportPojoList, null);
                      adressReport.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                  }else{
                      summaryReportPojoList.clear();
                      // The summary adapter is recreated instead of notified so it picks up the
                      // current isSelectAll value along with the emptied list.
                      boltSummaryReportAdapter = new BoltSummaryReportAdapter(BoltReportsActivity.this,summaryReportPojoList,isSelectAll);
                      mSummaryReportRecycler.setAdapter(boltSummaryReportAdapter);
                      Toast.makeText(BoltReportsActivity.this, getString(R.string.toast_no_report_for_selected_date), Toast.LENGTH_SHORT).show();
                  }
                }

                else if(response.code() == 204){
                    summaryReportPojoList.clear();
                    boltSummaryReportAdapter = new BoltSummaryReportAdapter(BoltReportsActivity.this,summaryReportPojoList,isSelectAll);
                    mSummaryReportRecycler.setAdapter(boltSummaryReportAdapter);
                    Toast.makeText(BoltReportsActivity.this, getString(R.string.toast_no_report_for_selected_date), Toast.LENGTH_SHORT).show();
                }
                else{
                    summaryReportPojoList.clear();
                    boltSummaryReportAdapter = new BoltSummaryReportAdapter(BoltReportsActivity.this,summaryReportPojoList,isSelectAll);
                    mSummaryReportRecycler.setAdapter(boltSummaryReportAdapter);
                    Toast.makeText(BoltReportsActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<ResponseModel<List<BoltSummaryReportPojo>>> call, Throwable t) {
                summaryReportPojoList.clear();
                boltSummaryReportAdapter = new BoltSummaryReportAdapter(BoltReportsActivity.this,summaryReportPojoList,isSelectAll);
                mSummaryReportRecycler.setAdapter(boltSummaryReportAdapter);
                Toast.makeText(BoltReportsActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                if (progressDialog.isShowing() && !BoltReportsActivity.this.isDestroyed()) {
                    progressDialog.dismiss();
                }

            }
        });
    }

    /**
     * Get The List of Event Reports
     */
    private void getEventReports() {

        if(!progressDialog.isShowing()){
            progressDialog.show();
        }
        RequestInterface requestInterface = RetrofitGenerator.createWithoutAuthentication(RequestInterface.class);
        // The last argument limits the event report to the five comma-separated event types it
        // names.
        retrofit2.Call<ResponseModel<List<BoltEventReportResponsePojo>>> listCall = requestInterface.getEventReports(deviceId, mSessionManager.getSelectedDateFrom(), mSessionManager.getSelectedDateTo(),"ignitionOn,ignitionOff,geofenceEnter,geofenceExit,alarm");
        listCall.enqueue(new Callback<ResponseModel<List<BoltEventReportResponsePojo>>>() {
            @Override
            public void onResponse(Call<ResponseModel<List<BoltEventReportResponsePojo>>> call, Response<ResponseModel<List<BoltEventReportResponsePojo>>> response) {
                if (progressDialog.isShowing() && !BoltReportsActivity.this.isDestroyed()) {
                    progressDialog.dismiss();
                }

                if(response.code() == 200){
                    if(response.body().getData().size() > 0){
                        boltEventReportPojoList.clear();
                        boltEventReportPojoList.addAll(response.body().getData());

                        // The event list goes in the fourth slot of GetAddressForReport.
                        GetAddressForReport adressReport = new GetAddressForReport(BoltReportsActivity.this, null, null, null, boltEventReportPojoList);
                        adressReport.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

                    }else{
                        boltEventReportPojoList.clear();
                        sortEventReport(boltEventReportPojoList);
                        Toast.makeText(BoltReportsActivity.this, getString(R.string.toast_no_report_for_selected_date), Toast.LENGTH_SHORT).show();
                    }
                } else if(response.code() == 204) {
                    boltEventReportPojoList.clear();
                    sortEventReport(boltEventReportPojoList);
                    Toast.makeText(BoltReportsActivity.this, getString(R.string.toast_no_report_for_selected_date), Toast.LENGTH_SHORT).show();
                }else{
                    boltEventReportPojoList.clear();
                    sortEventReport(boltEventReportPojoList);
                    Toast.makeText(BoltReportsActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<ResponseModel<List<BoltEventReportResponsePojo>>> call, Throwable t) {
                boltEventReportPojoList.clear();
                sortEventReport(boltEventReportPojoList);
                Toast.makeText(BoltReportsActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                if (progressDialog.isShowing() && !BoltReportsActivity.this.isDestroyed()) {
                    progressDialog.dismiss();
                }

            }
        });
    }

    private void sortEventReport(List<BoltEventReportResponsePojo> reportResponsePojoList) {
        // Orders events by descending id, e.g. 101, 99, 150 become 150, 101, 99, then installs a
        // new adapter over the given list instead of notifying the old one.
        Collections.sort(reportResponsePojoList, (first, second) -> Long.valueOf(second.getId()).compareTo(Long.valueOf(first.getId())));
        bolteventReportAdapter = new BoltEventReportAdapter(BoltReportsActivity.this,reportResponsePojoList);
        mEventReportRecycler.setAdapter(bolteventReportAdapter);
    }


    @Override
    public void onBackPressed() {
        // Opens the main activity with the "bolt_tools" fragment flag instead of calling super, so
        // this activity is not finished by the back press.
        Intent intent = new Intent(BoltReportsActivity.this, BoltMainActivity.class);
        intent.putExtra("fragmentFlag", "bolt_tools");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();

        scrollView.smoothScrollTo(0, 0);

        // Registration here pairs with unregister in onStop; EventBus throws if the same
        // subscriber is registered twice, so the two must stay balanced.
        EventBus.getDefault().register(this);

        //updates status according to internet connection using NetworkReceiver
        IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkReceiver();
        registerReceiver(networkReceiver, networkFilter);

    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Must match the registerReceiver in onStart; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(networkReceiver);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InternetStatus internetStatus) {
        // Stores the latest connectivity state in the session singleton, where onClickGetReports
        // reads it.
        if (internetStatus.getStatus()) {
            SessionManager.getInstance(BoltReportsActivity.this).setInternetAvailable(true);
        } else {
            SessionManager.getInstance(BoltReportsActivity.this).setInternetAvailable(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceListEvent(UpdateDeviceListEvent event) {
        // Updates the label to the event's user name and reloads allTrackerDetails, so later
        // searches and select-all summaries use the new vehicle set.
        if (!isDestroyed()) {
            mViewUserList.setText(event.getUserName());
            updatevehicleSpinner();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showVehicleList(ShowVehicleListEvent event) {
        // Only event code 100022 switches back to the report view; other codes are ignored.
        if (event.getEvent() == 100022) {
            setCurrentFragment("add_Vehicle_Main");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddressUpdatedEvent(ReportAddressUpdateEvent event) {

        // The event code selects which list the event carries and which display path runs; unknown
        // codes are ignored.
        switch (event.getEvent()){
            case 100037:
                sortStopReport(event.getStopReportList());
                break;

            case 100038:
                sortTripReport(event.getTripReportList());
                break;

            case 100039:
                // Summary results get a fresh adapter with the current isSelectAll value and no
                // sorting, unlike the other three report types.
                boltSummaryReportAdapter = new BoltSummaryReportAdapter(BoltReportsActivity.this,event.getSummaryReportList(),isSelectAll);
                mSummaryReportRecycler.setAdapter(boltSummaryReportAdapter);
                break;

            case 100046:
                sortEventReport(event.getEventReportList());
                break;
        }

    }


    /**
     * Switches between the report view and the user list
     */
    private void setCurrentFragment(String show) {
        // Replaces runPager with a runnable bound to the requested view and posts it;
        // "add_Vehicle_Main" shows the reports and any other value shows the user list.
        runPager = () -> {
            if (show.equals("add_Vehicle_Main")) {
                reportView.setVisibility(View.VISIBLE);
                mUserPager.setVisibility(View.GONE);
                updateUiForVehicleList();
            } else {
                reportView.setVisibility(View.GONE);
                mUserPager.setVisibility(View.VISIBLE);
                updateUiForUserList();
            }
        };
        handler.post(runPager);
    }

    private void updateUiForVehicleList() {
        // Rotating the arrow to -90 marks the report view as showing, which onClickUserListReport
        // reads to decide which way to toggle.
        mViewVehicleImage.animate().rotation(-90f).setDuration(150);
    }

    private void updateUiForUserList() {
        // Rotation 0 marks the user list as showing.
        mViewVehicleImage.animate().rotation(0f).setDuration(150);
    }

    @Override
    public void onItemSelected(TrackerData trackerData) {
        // Called by the search dialog; the device id is stored as text because every request sends
        // ids as strings.
        deviceId = String.valueOf(trackerData.getDeviceid());
        // selectedDeviceId keeps the vehicle picked here, because deviceId itself can be replaced
        // by the select-all list. The checkbox listener copies it back when the box is unchecked,
        // and the stop, trip and event tabs when they open.
        selectedDeviceId = deviceId;
        selectedVehicleName = trackerData.getName();
        searchedVehicle.setText(selectedVehicleName);

        //To refresh UI if vehicle is changed
        summaryReportPojoList.clear();
        tripReportPojoList.clear();
        boltStopReportPojoList.clear();
        boltEventReportPojoList.clear();
        // Notifying all four adapters clears the old vehicle's rows from every tab, not just the
        // visible one.
        boltSummaryReportAdapter.notifyDataSetChanged();
        boltStopReportAdapter.notifyDataSetChanged();
        boltTripReportAdapter.notifyDataSetChanged();
        bolteventReportAdapter.notifyDataSetChanged();

        // Refetches the current report type for the new vehicle only when a date has already been
        // confirmed.
        if(!mSelectedDate.getText().toString().trim().equals(getString(R.string.text_select_date))){
            onClickGetReports();
        }
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        // Deselection callbacks are ignored; a single day is stored as both bounds, e.g. one
        // picked day becomes "day - day" on screen.
        if (selected) {
            isDateSelected = true;
            dateFrom = BoltCommonMethods.convertDate(date.getDate().getTime(), "MMM dd,yyyy", false);
            mSessionManager.saveSelectedDateFrom(BoltCommonMethods.convertDate(date.getDate().getTime(), "yyyy-MM-dd", false));
            dateTo = BoltCommonMethods.convertDate(date.getDate().getTime(), "MMM dd,yyyy", false);
            mSessionManager.saveSelectedDateTo(BoltCommonMethods.convertDate(date.getDate().getTime(), "yyyy-MM-dd", false));
            mSelectedDate.setText(dateFrom + " - " + dateTo);
        }
    }

    @Override
    public void onRangeSelected(@NonNull MaterialCalendarView widget, @NonNull List<CalendarDay> dates) {
        // The first and last entries of dates become the bounds, e.g. a three-day range stores
        // dates[0] as the start and dates[2] as the end, in both display and yyyy-MM-dd form.
        isDateSelected = true;
        dateFrom = BoltCommonMethods.convertDate(dates.get(0).getDate().getTime(), "MMM dd,yyyy", false);
        mSessionManager.saveSelectedDateFrom(BoltCommonMethods.convertDate(dates.get(0).getDate().getTime(), "yyyy-MM-dd", false));
        dateTo = BoltCommonMethods.convertDate(dates.get(dates.size() - 1).getDate().getTime(), "MMM dd,yyyy", false);
        mSessionManager.saveSelectedDateTo(BoltCommonMethods.convertDate(dates.get(dates.size() - 1).getDate().getTime(), "yyyy-MM-dd", false));
        mSelectedDate.setText(dateFrom + " - " + dateTo);

    }
}
