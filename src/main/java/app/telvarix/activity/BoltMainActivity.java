/*
 * Hosts the tracking app's main screen: five tab fragments share one container, and the bottom
 * bar's icons swap which one is attached. Startup in onCreate picks the first tab from the launch
 * Intent, starts server sync calls when online, and shows any pending alert, promotion or
 * low-volume dialog. While the activity is in front, vehicle positions come either from a socket
 * (under 100 devices) or from two self-rescheduling Handler polls (100 or more), started from
 * onResume and stopped in onPause/onStop. EventBus events posted elsewhere drive connectivity
 * banners, map and playback changes, and subscription and sync dialogs. SessionManager and
 * RealmManager hold the state shared across these steps.
 */
package app.telvarix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.telvarix.R;
import app.telvarix.boltPojos.DevicesResponse;
import app.telvarix.eventBus.InternetStatus;
import app.telvarix.eventBus.SetUpMapEvent;
import app.telvarix.eventBus.SyncImmobilizeAndParkingVehicles;
import app.telvarix.eventBus.UpdateExtraFieldEvent;
import app.telvarix.eventBus.UpdatePlaybackEvent;
import app.telvarix.fragments.BoltMapFragment;
import app.telvarix.fragments.BoltNotificationFragment;
import app.telvarix.fragments.BoltParkingModeFragment;
import app.telvarix.fragments.BoltToolsFragment;
import app.telvarix.fragments.BoltVehicleUserFragment;
import app.telvarix.helper.BoltCommonMethods;
import app.telvarix.helper.CountDownTimer;
import app.telvarix.helper.MediaPlayerVibrator;
import app.telvarix.interfaces.AsyncDelegate;
import app.telvarix.interfaces.CheckAppVesionDelegate;
import app.telvarix.interfaces.DeviceTaskDelegate;
import app.telvarix.interfaces.RequestInterface;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;
import app.telvarix.networks.CheckAppVersionTask;
import app.telvarix.networks.GetDevicePositionCombinedTask;
import app.telvarix.networks.GetDevicesTask;
import app.telvarix.networks.GetSingleDevPosCombinedTask;
import app.telvarix.networks.SendLoadUnloadTask;
import app.telvarix.networks.SocketConnection;
import app.telvarix.networks.TurnOffNotificationTask;
import app.telvarix.networks.UserConfigRequestTask;
import app.telvarix.networks.UserListDataExtractTask;
import app.telvarix.receivers.NetworkReceiver;
import app.telvarix.retrofit.RetrofitGenerator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatConfig;
import com.freshchat.consumer.sdk.FreshchatMessage;
import com.freshchat.consumer.sdk.FreshchatNotificationConfig;
import com.freshchat.consumer.sdk.FreshchatUser;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BoltMainActivity extends AppCompatActivity {


    /**
     * Fragment tags used both when the fragments are added and in every later findFragmentByTag
     * lookup; they must match on both sides or the lookups return null.
     */
    private static final String TAG_MAP = "map";
    private static final String TAG_ADD_VIEW_VEHICLE = "add_vehicle";
    private static final String TAG_BOLT_TOOLS = "bolt_tools";
    private static final String TAG_NOTIFICATIONS = "notification";
    private static final String TAG_PARKING_MODE = "parking_mode";

    @BindView(R.id.img_mapPage)
    AppCompatImageView mapImage;
    @BindView(R.id.img_addOrViewVehiclePage)
    AppCompatImageView addVehicleImage;
    @BindView(R.id.img_notificationPage)
    AppCompatImageView notificationImage;
    @BindView(R.id.img_boltToolsPage)
    AppCompatImageView boltToolsImage;
    @BindView(R.id.img_parkingModeMain)
    AppCompatImageView parkingImage;
    @BindView(R.id.layout_mainLinear)
    LinearLayout layout_mainFrame;
    @BindView(R.id.layout_mainTapBar)
    LinearLayout tapBarLayout;


    private FragmentManager fragmentManager;
    private boolean snackBarCheck = false;
    Handler timerHandler = new Handler();
    Handler singleDeviceHandler = new Handler();
    private Dialog expiredDialog;
    private Dialog aboutToExpireDialog;
    private SessionManager mSessionManager;

    private String selectedFragmentTag = TAG_MAP;

    /**
     * Static, so the value is shared with other classes; onCreate resets both flags each time the
     * activity is created.
     */
    public static boolean shouldClearMap = true;
    /**
     * Read by onBackPressed: while true, Back restores the tab bar and posts a playback event
     * instead of switching tabs.
     */
    public static boolean isPlaybackVisible = false;

    private NetworkReceiver networkReceiver;
    private Snackbar snackbar;

    /**
     * Set from the FIRST_TIME extra in onCreate and cleared only after the first
     * parking/immobilize sync dismisses its loader; while true, offline events skip the
     * subscription check and SyncImmobilizeAndParkingVehicles events are honoured.
     */
    private boolean isFirstTime;

    /**
     * Kept as a field so onActivityResult, onBackPressed and the SetUpMapEvent handler can reach
     * the map fragment directly.
     */
    BoltMapFragment fragment_map;
    private ProgressDialog progressDialog;
    /**
     * Request code matched in onActivityResult; results carrying it are forwarded to the map
     * fragment.
     */
    private static final int REQUEST_LOCATION = 1000;

    /**
     * Fleet-wide position poll: the finally block reposts this runnable every 120000 ms (2
     * minutes), so a failed task launch does not end the chain. Only onPause's removeCallbacks
     * stops it.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {

            try {
                new GetDevicePositionCombinedTask(BoltMainActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                timerHandler.postDelayed(timerRunnable, 120000);
            }

        }
    };
    /**
     * Polls the first selected device every 10 s. If the selected list is empty, get(0) throws and
     * is caught, but the finally block still reschedules, so the loop keeps running until
     * removeCallbacks.
     */
    Runnable singleDeviceRunnable = new Runnable() {
        @Override
        public void run() {

            try {
                new GetSingleDevPosCombinedTask(BoltMainActivity.this, mSessionManager.getSelectedDeviceIdList().get(0)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                singleDeviceHandler.postDelayed(singleDeviceRunnable, TimeUnit.SECONDS.toMillis(10));
            }

        }
    };
    /**
     * Music stream volume read once in onCreate; 5 or below counts as low.
     */
    int music_volume_level;
    AudioManager am;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here lets the Calligraphy library apply its custom fonts to
        // every view this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_main);
        ButterKnife.bind(this);
        Realm.getDefaultInstance();

        shouldClearMap = true;
        isPlaybackVisible = false;
        mSessionManager = SessionManager.getInstance(this);
        // The low-volume dialog is built whenever volume is 5 or less, but it is shown only if
        // SessionManager says it was never shown. The flag is saved before show(), so it appears
        // at most once per stored session state.
        am = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        if (am != null) {
            music_volume_level = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (music_volume_level <= 5) {
                final Dialog dialog = new Dialog(BoltMainActivity.this);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_alert_volume_low_popup);
                dialog.setCanceledOnTouchOutside(true);
                View btn_yes = dialog.findViewById(R.id.btn_dismissVolumeAlert);

                btn_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();

                    }
                });
                if (!mSessionManager.getLowVolumeVisibility()) {
                    mSessionManager.saveLowVolumeAlertShown(true);
                    dialog.show();
                }
            }
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progress_please_wait_));

        // Whenever the selection is not exactly one vehicle, the vehicle state is reset to 1.
        if (mSessionManager.getSelectedDeviceIdList().size() != 1) {
            mSessionManager.setVehicleStateSelected(1);
        }

        // One indefinite snackbar is kept for the whole activity; the offline event shows it and
        // the reconnect event dismisses it, so both must use this same instance.
        snackbar = Snackbar.make(layout_mainFrame, getString(R.string.snackbar_msg_no_internet),
                Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("X", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        });

        snackbar.setActionTextColor(Color.parseColor("#FFFFFF"));


        // A "fragmentFlag" extra chooses the first tab; any value not matched by the switch below,
        // or a missing extra, opens the map.
        if (getIntent().getStringExtra("fragmentFlag") != null) {
            selectedFragmentTag = getIntent().getStringExtra("fragmentFlag");
        }

        fragmentManager = getSupportFragmentManager();
        // On recreation the FragmentManager has restored the five fragments under their tags, so
        // those are used and not added again.
        boolean restored = fragmentManager.findFragmentByTag(TAG_MAP) != null;
        fragment_map = restored ? (BoltMapFragment) fragmentManager.findFragmentByTag(TAG_MAP) : new BoltMapFragment();
        Fragment fragment_vehicleUser = restored ? fragmentManager.findFragmentByTag(TAG_ADD_VIEW_VEHICLE) : new BoltVehicleUserFragment();
        Fragment fragment_tools = restored ? fragmentManager.findFragmentByTag(TAG_BOLT_TOOLS) : new BoltToolsFragment();
        Fragment fragment_notifications = restored ? fragmentManager.findFragmentByTag(TAG_NOTIFICATIONS) : new BoltNotificationFragment();
        Fragment fragment_parkingMode = restored ? fragmentManager.findFragmentByTag(TAG_PARKING_MODE) : new BoltParkingModeFragment();

        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!restored) {
            transaction.add(R.id.layout_mainFrame, fragment_map, TAG_MAP);
            transaction.add(R.id.layout_mainFrame, fragment_vehicleUser, TAG_ADD_VIEW_VEHICLE);
            transaction.add(R.id.layout_mainFrame, fragment_tools, TAG_BOLT_TOOLS);
            transaction.add(R.id.layout_mainFrame, fragment_notifications, TAG_NOTIFICATIONS);
            transaction.add(R.id.layout_mainFrame, fragment_parkingMode, TAG_PARKING_MODE);
        }

        // Every case attaches one fragment and detaches the other four, then sets the matching tab
        // icons, so only one tab is on screen when the transaction commits.
        switch (selectedFragmentTag) {

            case TAG_ADD_VIEW_VEHICLE:

                transaction.attach(fragment_vehicleUser);
                transaction.detach(fragment_map);
                transaction.detach(fragment_tools);
                transaction.detach(fragment_notifications);
                transaction.detach(fragment_parkingMode);
                fragment_vehicleUser.setMenuVisibility(true);
                updateUiForAddViewVehicle();

                break;

            case TAG_BOLT_TOOLS:

                transaction.attach(fragment_tools);
                transaction.detach(fragment_map);
                transaction.detach(fragment_vehicleUser);
                transaction.detach(fragment_notifications);
                transaction.detach(fragment_parkingMode);
                fragment_tools.setMenuVisibility(true);
                updateUiForBoltTools();

                break;

            // The "spy_mode" flag opens the parking-mode fragment and its tab icon.
            case "spy_mode":

                transaction.attach(fragment_parkingMode);
                transaction.detach(fragment_map);
                transaction.detach(fragment_tools);
                transaction.detach(fragment_notifications);
                transaction.detach(fragment_vehicleUser);
                fragment_vehicleUser.setMenuVisibility(true);
                updateUiForParkingMode();

                break;

            default:

                transaction.attach(fragment_map);
                transaction.detach(fragment_vehicleUser);
                transaction.detach(fragment_tools);
                transaction.detach(fragment_notifications);
                transaction.detach(fragment_parkingMode);
                updateTabForMapView();

                break;


        }


        // commitAllowingStateLoss lets this commit run even after state has been saved; the
        // transaction is dropped from restored state instead of throwing.
        transaction.commitAllowingStateLoss();


        isFirstTime = getIntent().getBooleanExtra("FIRST_TIME", false);

        // On a first launch the user hierarchy is loaded behind the blocking progress dialog, and
        // the parking/immobilize sync below is skipped; it runs later when
        // SyncImmobilizeAndParkingVehicles with code 100042 arrives.
        if (isFirstTime) {
            userHierarchyRequest();
        }


        registerInternetReceiver();


        // A pending notification type takes precedence: it starts sound and vibration and shows
        // the alert. The promotion dialog appears only when no such type is stored.
        if (!mSessionManager.getNewNotificationType().equals(""))
        {
            MediaPlayerVibrator.getInstance(this).start(true);
            showPowerCutAlert();
        } else if (mSessionManager.isPromotionTypeNotificationReceived())
        {
            showPromotionAlertDialog();
        }

        // Hands the current Firebase push token to Freshchat each time the activity is created.
        Freshchat.getInstance(this).setPushRegistrationToken(FirebaseInstanceId.getInstance().getToken());

        if (mSessionManager.isInternetAvailable() && !isFirstTime) {
            getImmobilizedAndParkingModeDevices();
        }

        // All network work at startup is gated on the stored connectivity flag. Example: the last
        // config request 25 hours ago exceeds the 24-hour window, so getUserConfig runs; at 23
        // hours it is skipped.
        if (mSessionManager.isInternetAvailable()) {
            sessionRequest();
            if (RealmManager.getInstance().getUnsentLoadUnloadCount() > 0) {
                new SendLoadUnloadTask(this, null)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            checkAppVersion();
            if (System.currentTimeMillis() - mSessionManager.getLastConfigRequestTime() > TimeUnit.HOURS.toMillis(24)) {
                getUserConfig();
            }
        }

        // Runs whether or not the device is online, since it only touches local Realm data.
        RealmManager.getInstance().deleteOldLoadUnloadData();


    }

    /**
     * Re-sends the stored credentials. Only a 401 answer has an effect, logging the user out, and
     * only while the activity is alive. Other status codes and network failures are ignored.
     */
    private void sessionRequest() {

        HashMap<String, Object> map = new HashMap<>();
        map.put("email", mSessionManager.getUsername());
        map.put("password", mSessionManager.getPassword());

        Call<ResponseBody> call = RetrofitGenerator.createWithAuthentication(RequestInterface.class, mSessionManager.getUsername(), mSessionManager.getPassword()).sessionRequest(map);

        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                if (response.code() == 401) {
                    if (!isDestroyed()) {
                        BoltCommonMethods.logoutUnauthorizedUser(BoltMainActivity.this);
                    }
                }

            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {

            }
        });
    }

    /**
     * Rebuilds the stored parking-mode and immobilized vehicle lists from the server. The local
     * progressDialog hides the field of the same name, and it is shown only on a first launch.
     * Example: parkingMode ["12","99"], owlMode ["34"], user devices [12, 34] gives parking list
     * [12] and immobilized "[34]", with both flags set to true.
     */
    private void getImmobilizedAndParkingModeDevices() {
        ProgressDialog progressDialog = new ProgressDialog(BoltMainActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progress_please_wait_));
        if (isFirstTime) {
            progressDialog.show();
        }
        RequestInterface requestInterface = RetrofitGenerator.createWithoutAuthentication(RequestInterface.class);
        Call<ResponseBody> call = requestInterface.getImmobilizeAndParkingModeDevices(mSessionManager.getUserId());
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200) {
                    try {
                        // A JSON, IO or number-format error ends parsing early. By then
                        // emptyParkingModeList may already have run, so the stored parking list
                        // can be left partly filled while the flags keep their old values.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        JSONObject object = jsonObject.getJSONObject("data");
                        JSONArray parkingArray = object.getJSONArray("parkingMode");
                        JSONArray owlArray = object.getJSONArray("owlMode");

                        ArrayList<Integer> parkingList;
                        parkingList = new ArrayList<>();
                        // The stored list is rebuilt from this answer, so a vehicle whose parking
                        // mode was turned off elsewhere drops out of it.
                        mSessionManager.emptyParkingModeList();
                        for (int i = 0; i < parkingArray.length(); i++) {
                            String parkingId = parkingArray.get(i).toString();

                            // IDs not among the user's own devices are dropped from both lists.
                            if (mSessionManager.getDeviceIdArrayList()
                                    .contains(Integer.parseInt(parkingId))) {
                                if (!parkingList.contains(Integer.parseInt(parkingId))) {
                                    parkingList.add(Integer.parseInt(parkingId));
                                }
                                // Each parking ID is stored once.
                                if (!mSessionManager.getParkingModeActivatedDeviceIdList()
                                        .contains(Integer.parseInt(parkingId))) {
                                    mSessionManager.addDeviceIdForParkingMode(Integer.parseInt(parkingId));
                                }
                            }
                        }

                        ArrayList<Integer> immobilizeList = new ArrayList<>();
                        for (int i = 0; i < owlArray.length(); i++) {
                            String owlId = owlArray.get(i).toString();

                            if (mSessionManager.getDeviceIdArrayList()
                                    .contains(Integer.parseInt(owlId))) {
                                immobilizeList.add(Integer.parseInt(owlId));
                            }
                        }

                        // The immobilized list is stored as a Gson JSON array string, for example
                        // "[34]", and spy mode state follows whether that list is empty.
                        String immobilizeString = new Gson().toJson(immobilizeList);
                        mSessionManager.setImmobilizedVehicleList(immobilizeString);
                        if (immobilizeList.size() > 0) {
                            mSessionManager.setSpyModeState(true);
                        } else {
                            mSessionManager.setSpyModeState(false);
                        }

                        if (parkingList.size() > 0) {
                            mSessionManager.setParkingModeActive(true);
                        } else {
                            mSessionManager.setParkingModeActive(false);
                        }

                    } catch (JSONException | IOException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                // isFirstTime is cleared only when this call's dialog was visible, which happens
                // only on the first-launch path; on later calls the field stays as it is.
                if (progressDialog.isShowing() && !isDestroyed()) {
                    progressDialog.dismiss();
                    isFirstTime = false;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (progressDialog.isShowing() && !isDestroyed()) {
                    progressDialog.dismiss();
                    isFirstTime = false;
                }
            }
        });
    }

    /**
     * Blocks the screen with the shared progress dialog until UserListDataExtractTask reports back
     * through its delegate.
     */
    private void userHierarchyRequest() {
        progressDialog.show();
        new UserListDataExtractTask(this, new AsyncDelegate() {
            @Override
            public void getResult() {
                progressDialog.dismiss();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_LOCATION is handled; both OK and CANCELED reach the map fragment so it can
        // react to the user's choice. Other result codes are dropped.
        switch (requestCode) {
            case REQUEST_LOCATION:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        fragment_map.onActivityResult(requestCode, resultCode, data);

                        break;
                    case Activity.RESULT_CANCELED:
                        fragment_map.onActivityResult(requestCode, resultCode, data);

                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Each tab handler sets the icons first and then swaps fragments. The first argument to
     * setCurrentFragment is the tab to show; the other four are detached.
     */
    @OnClick(R.id.img_mapPage)
    void onClickMapPage() {

        updateTabForMapView();
        setCurrentFragment(TAG_MAP, TAG_ADD_VIEW_VEHICLE, TAG_BOLT_TOOLS, TAG_NOTIFICATIONS, TAG_PARKING_MODE);

    }

    @OnClick(R.id.img_addOrViewVehiclePage)
    void onClickAddViewVehicle() {

        updateUiForAddViewVehicle();
        setCurrentFragment(TAG_ADD_VIEW_VEHICLE, TAG_MAP, TAG_BOLT_TOOLS, TAG_NOTIFICATIONS, TAG_PARKING_MODE);


    }

    @OnClick(R.id.img_notificationPage)
    void onClickNotifications() {

        updateUiForNotifications();
        setCurrentFragment(TAG_NOTIFICATIONS, TAG_ADD_VIEW_VEHICLE, TAG_BOLT_TOOLS, TAG_MAP, TAG_PARKING_MODE);

    }

    @OnClick(R.id.img_parkingModeMain)
    void onClickParkingMode() {
        updateUiForParkingMode();
        setCurrentFragment(TAG_PARKING_MODE, TAG_ADD_VIEW_VEHICLE, TAG_BOLT_TOOLS, TAG_NOTIFICATIONS, TAG_MAP);
    }

    @OnClick(R.id.img_boltToolsPage)
    void onClickBoltTools() {

        updateUiForBoltTools();
        setCurrentFragment(TAG_BOLT_TOOLS, TAG_ADD_VIEW_VEHICLE, TAG_NOTIFICATIONS, TAG_MAP, TAG_PARKING_MODE);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is guarded because EventBus throws if the same subscriber is registered
        // twice; onStop unregisters it so that events stop reaching a stopped activity.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Under 100 devices live updates come over the socket; it is not opened here on a first
        // launch, where getDeviceDataRequest opens it instead.
        if (!getIntent().getBooleanExtra("FIRST_TIME", false) && mSessionManager.getDeviceCount() < 100) {
            SocketConnection.getInstance().connectSocket(mSessionManager);
        }
        // Uses only the version limits already stored, so an update dialog can appear on every
        // start until the app is updated.
        verifyLatestAppVersion();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Dismissing here keeps the shared progress dialog from outliving the visible window.
        if (progressDialog != null && progressDialog.isShowing() && !isDestroyed()) {
            progressDialog.dismiss();
        }
        // Matches the connect in onStart: the socket is closed for fleets under 100 devices
        // whenever the activity leaves the screen.
        if (mSessionManager.getDeviceCount() < 100) {
            SocketConnection.getInstance().disconnectSocket();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag comes from the launch Intent, not from the isFirstTime field, so it stays true
        // on every resume of an activity started with FIRST_TIME, even after the field has been
        // cleared.
        getDeviceDataRequest(getIntent().getBooleanExtra("FIRST_TIME", false));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both polling chains stop when the activity is paused; getDeviceDataRequest in onResume
        // starts them again.
        timerHandler.removeCallbacks(timerRunnable);
        singleDeviceHandler.removeCallbacks(singleDeviceRunnable);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SetUpMapEvent setUpMapEvent) {
        // Only event code 100011 is acted on: show the map tab, and after a 200 ms countdown
        // (ticks every 100 ms, unused) show the map's socket text if offline with fewer than 100
        // devices.
        if (setUpMapEvent.getEvent() == 100011) {
            setCurrentFragment(TAG_MAP, TAG_ADD_VIEW_VEHICLE, TAG_BOLT_TOOLS, TAG_NOTIFICATIONS, TAG_PARKING_MODE);
            updateTabForMapView();
            new CountDownTimer(200, 100) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    if (!mSessionManager.isInternetAvailable() && mSessionManager.getDeviceCount() < 100) {
                        fragment_map.setSocketTextVisibility(true);
                    }
                }
            }.start();


            // removeCallbacks first ensures an already-scheduled single-device poll is replaced,
            // not doubled, when it restarts at once.
            if (mSessionManager.getSelectedDeviceIdList().size() == 1) {
                singleDeviceHandler.removeCallbacks(singleDeviceRunnable);
                singleDeviceHandler.postDelayed(singleDeviceRunnable, 0);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InternetStatus event) {

        // A tracker-refresh failure message gets a short snackbar and leaves the stored
        // connectivity state untouched.
        if (event.getMsg().contains("Unable to refresh tracker data")) {
            final Snackbar shortSnackbar = Snackbar.make(layout_mainFrame, event.getMsg(), Snackbar.LENGTH_SHORT);
            shortSnackbar.setAction("X", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shortSnackbar.dismiss();
                }
            });

            shortSnackbar.setActionTextColor(Color.WHITE);

            shortSnackbar.show();
        } else if (event.getStatus()) {
            // Only a change from offline to online is acted on, so repeated online events do
            // nothing. The "connection established" snackbar appears only if the offline snackbar
            // was shown before, which snackBarCheck records.
            if (!mSessionManager.isInternetAvailable()) {
                mSessionManager.setInternetAvailable(true);
                if (snackBarCheck) {
                    snackBarCheck = false;
                    if (snackbar != null && snackbar.isShownOrQueued()) {
                        snackbar.dismiss();
                    }
                    final Snackbar shortSnackbar = Snackbar.make(layout_mainFrame, getString(R.string.snackbar_msg_connection_established),
                            Snackbar.LENGTH_SHORT);
                    shortSnackbar.setAction("X", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shortSnackbar.dismiss();
                        }
                    });

                    shortSnackbar.setActionTextColor(Color.WHITE);

                    shortSnackbar.show();
                }
                // Reopens the socket on reconnect under the same rule as onStart: not on a first
                // launch, and only below 100 devices.
                if (!getIntent().getBooleanExtra("FIRST_TIME", false) && mSessionManager.getDeviceCount() < 100) {
                    SocketConnection.getInstance().connectSocket(mSessionManager);
                }
            }
        } else {
            // Going offline marks the session offline, shows the indefinite snackbar and, outside
            // the first launch, re-checks subscriptions from local data.
            mSessionManager.setInternetAvailable(false);
            snackBarCheck = true;
            snackbar.show();
            if (!isFirstTime) {
                checkSubscriptionAndShowDialog();
            }
        }
    }

    /**
     * Picks the layout from the stored notification type: "SpyMode", "PowerCut" or "SOS", each
     * filling its own message view with the last notifying device's name. All three layouts share
     * the same dismiss button id.
     */
    private void showPowerCutAlert() {
        final Dialog dialog = new Dialog(BoltMainActivity.this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (mSessionManager.getNewNotificationType().equals("SpyMode")) {
            dialog.setContentView(R.layout.dialog_spymode_alert_popup);
            final TextView alertMsg = dialog.findViewById(R.id.text_spymodeAlertMsg);
            alertMsg.setText(getString(R.string.text_your_vehicle) + " " + mSessionManager.getLastNotificationDeviceName() + " " + getString(R.string.text_is_in_danger));
        } else if (mSessionManager.getNewNotificationType().equals("PowerCut")) {
            dialog.setContentView(R.layout.dialog_powercut_popup);
            final TextView alertMsg = dialog.findViewById(R.id.text_powercutAlertMsg);
            alertMsg.setText(mSessionManager.getLastNotificationDeviceName());
        } else if (mSessionManager.getNewNotificationType().equals("SOS")) {
            dialog.setContentView(R.layout.dialog_sos_alert_info_popup);
            final TextView alertMsg = dialog.findViewById(R.id.text_sosAlertMsg);
            alertMsg.setText(getString(R.string.text_sos_alert_message_one) + " (" + mSessionManager.getLastNotificationDeviceName() + ") " + getString(R.string.text_sos_alert_message_two));
        }
        dialog.setCanceledOnTouchOutside(false);
        final View btnDismiss = dialog.findViewById(R.id.btn_dismissPowercut);

        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Dismissing resets the notification sound to the app's raw spymode_sound resource
                // and clears the stored type, so the alert is not shown again on the next launch;
                // then sound and vibration stop.
                Uri defaultNotification = Uri.parse("android.resource://" + BoltCommonMethods.checkAppandReturnPackageName(BoltMainActivity.this)
                        + "/raw/spymode_sound");
                mSessionManager.setCurrentNotificationSound(defaultNotification.toString());
                mSessionManager.setNewNotificationType("");

                MediaPlayerVibrator.getInstance(BoltMainActivity.this).stop();
            }
        });
        dialog.show();
    }

    /**
     * The dialog can't be cancelled by Back or an outside tap; only the dismiss button closes it.
     * Empty stored fields hide the image or message; an empty title leaves the layout's own text.
     */
    private void showPromotionAlertDialog() {
        final Dialog dialog = new Dialog(BoltMainActivity.this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_promotion_new);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView infoMessage = dialog.findViewById(R.id.text_promotionInfoMessage);
        TextView infoTitle = dialog.findViewById(R.id.text_promotionInfoTitle);
        ImageView infoImage = dialog.findViewById(R.id.img_promotionInfoImage);
        if (!mSessionManager.getPromotionImagePath().equals("")) {
            // skipMemoryCache makes Glide fetch the image again rather than reuse a cached bitmap
            // from memory; the placeholder is used if loading fails.
            Glide.with(this)
                    .setDefaultRequestOptions(new RequestOptions().skipMemoryCache(true).fitCenter())
                    .load(RetrofitGenerator.resolveUrl("https://media.fleet.example/") + mSessionManager.getPromotionImagePath())
                    .into(infoImage)
                    .onLoadFailed(getResources().getDrawable(R.drawable.image_placeholder));
        } else {
            infoImage.setVisibility(View.GONE);
        }
        if (!mSessionManager.getPromotionInfoTitle().equals("")) {
            infoTitle.setText(mSessionManager.getPromotionInfoTitle());
        }
        if (mSessionManager.getPromotionInfoMessage().equals("")) {
            infoMessage.setVisibility(View.GONE);
        } else {
            infoMessage.setText(mSessionManager.getPromotionInfoMessage());
        }
        infoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mSessionManager.saveSelectedImageString(mSessionManager.getPromotionImagePath());
                // Glide requires clearDiskCache to run off the main thread, hence the separate
                // thread before opening the full-screen image.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(BoltMainActivity.this).clearDiskCache();
                    }
                }).start();


                Intent intent = new Intent(BoltMainActivity.this, BoltFullScreenImageActivity.class);
                intent.putExtra("isMainActivity", true);
                startActivity(intent);
            }
        });
        View btnDismiss = dialog.findViewById(R.id.btn_dismissPromotionInfo);

        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every stored promotion field and the received flag means the promotion
                // is shown only once.
                dialog.dismiss();
                mSessionManager.savePromotionInfoMessage("");
                mSessionManager.savePromotionInfoTitle("");
                mSessionManager.savePromotionImagePath("");
                mSessionManager.setIsPromotionTypeNotificationReceived(false);

            }
        });
        dialog.show();
    }

    /**
     * Each updateUi method sets exactly one tab icon to its selected drawable and the other four
     * to unselected.
     */
    private void updateTabForMapView() {
        mapImage.setImageResource(R.drawable.ic_home_selected);
        addVehicleImage.setImageResource(R.drawable.ic_steering_unselected);
        boltToolsImage.setImageResource(R.drawable.ic_bolt_tools_unselected);
        notificationImage.setImageResource(R.drawable.ic_notification_unselected);
        parkingImage.setImageResource(R.drawable.ic_parking_mode_unselect_new);
    }

    private void updateUiForAddViewVehicle() {
        mapImage.setImageResource(R.drawable.ic_home_unselected);
        addVehicleImage.setImageResource(R.drawable.ic_steering_selected);
        boltToolsImage.setImageResource(R.drawable.ic_bolt_tools_unselected);
        notificationImage.setImageResource(R.drawable.ic_notification_unselected);
        parkingImage.setImageResource(R.drawable.ic_parking_mode_unselect_new);
    }

    private void updateUiForBoltTools() {
        mapImage.setImageResource(R.drawable.ic_home_unselected);
        addVehicleImage.setImageResource(R.drawable.ic_steering_unselected);
        boltToolsImage.setImageResource(R.drawable.ic_bolt_tools_selected);
        notificationImage.setImageResource(R.drawable.ic_notification_unselected);
        parkingImage.setImageResource(R.drawable.ic_parking_mode_unselect_new);
    }

    private void updateUiForNotifications() {
        mapImage.setImageResource(R.drawable.ic_home_unselected);
        addVehicleImage.setImageResource(R.drawable.ic_steering_unselected);
        boltToolsImage.setImageResource(R.drawable.ic_bolt_tools_unselected);
        notificationImage.setImageResource(R.drawable.ic_notification_selected);
        parkingImage.setImageResource(R.drawable.ic_parking_mode_unselect_new);
    }

    private void updateUiForParkingMode() {
        mapImage.setImageResource(R.drawable.ic_home_unselected);
        addVehicleImage.setImageResource(R.drawable.ic_steering_unselected);
        boltToolsImage.setImageResource(R.drawable.ic_bolt_tools_unselected);
        notificationImage.setImageResource(R.drawable.ic_notification_unselected);
        parkingImage.setImageResource(R.drawable.ic_parking_mode_selected_new);
    }


    /**
     * If the requested fragment is already visible nothing is committed, so tapping the current
     * tab is a no-op. Otherwise the requested fragment is attached and the four passed as the
     * remaining tags are detached.
     */
    private void setCurrentFragment(String currentFragment, String fragment2, String fragment3, String fragment4, String fragment5) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!fragmentManager.findFragmentByTag(currentFragment).isVisible()) {
            transaction.attach(fragmentManager.findFragmentByTag(currentFragment));
            transaction.detach(fragmentManager.findFragmentByTag(fragment2));
            transaction.detach(fragmentManager.findFragmentByTag(fragment3));
            transaction.detach(fragmentManager.findFragmentByTag(fragment4));
            transaction.detach(fragmentManager.findFragmentByTag(fragment5));

            transaction.commitAllowingStateLoss();
        }

    }

    @Override
    public void onBackPressed() {

        // Back is handled in three tiers: leave playback, then (on the map) collapse the bottom
        // sheet or confirm exit, and from any other tab return to the map.
        if (isPlaybackVisible) {
            tapBarLayout.setVisibility(View.VISIBLE);
            EventBus.getDefault().post(new UpdatePlaybackEvent(100048));
        } else if (fragmentManager.findFragmentByTag(TAG_MAP) != null && fragmentManager.findFragmentByTag(TAG_MAP).isVisible()) {

            if (fragment_map != null && fragment_map.isBottomSheetExpanded()) {
                fragment_map.collapseBottomSheet();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.alert_sure_exit_app));
                builder.setCancelable(true);
                builder.setPositiveButton(getString(R.string.alert_btn_yes), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.cancel();
                        // "Yes" sends the user to the home screen with a HOME intent rather than
                        // finishing the activity, so the task stays in the background.
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton(getString(R.string.alert_btn_no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
            }

        } else {
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            transaction.attach(fragmentManager.findFragmentByTag(TAG_MAP));
            transaction.detach(fragmentManager.findFragmentByTag(TAG_ADD_VIEW_VEHICLE));
            transaction.detach(fragmentManager.findFragmentByTag(TAG_BOLT_TOOLS));
            transaction.detach(fragmentManager.findFragmentByTag(TAG_NOTIFICATIONS));
            transaction.detach(fragmentManager.findFragmentByTag(TAG_PARKING_MODE));
            transaction.commitAllowingStateLoss();
            updateTabForMapView();
        }


    }

    private void registerInternetReceiver() {

        // Listens for system connectivity broadcasts through NetworkReceiver; onDestroy
        // unregisters the same instance.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkReceiver();
        registerReceiver(networkReceiver, intentFilter);

    }

    /**
     * Does nothing offline. When the device task reports back, the device count chooses between
     * Handler polling (100 or more) and the socket (under 100). On a first launch, fleets of 100
     * or more also run TurnOffNotificationTask.
     */
    private void getDeviceDataRequest(boolean isFirstTime) {
        if (mSessionManager.isInternetAvailable()) {
            new GetDevicesTask(this, new DeviceTaskDelegate() {
                @Override
                public void shouldShowLoader(boolean shouldShow) {
                    // Devices are tracked by polling from 100 up; below 100 the socket is used
                    // instead (see onStart/onStop). Polling starts at once with a 0 ms delay, and
                    // the single-device poll runs only when exactly one device is selected. The
                    // shouldShow argument is not read.
                    if (mSessionManager.getDeviceCount() >= 100) {
                        timerHandler.postDelayed(timerRunnable, 0);
                        if (mSessionManager.getSelectedDeviceIdList().size() == 1) {
                            singleDeviceHandler.postDelayed(singleDeviceRunnable, 0);
                        } else {
                            singleDeviceHandler.removeCallbacks(singleDeviceRunnable);
                        }
                        if (isFirstTime) {
                            new TurnOffNotificationTask(BoltMainActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } else {
                        if (isFirstTime) {
                            SocketConnection.getInstance().connectSocket(mSessionManager);
                        }
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver added in onCreate, matching the one registration per creation.
        unregisterReceiver(networkReceiver);
        Realm.getDefaultInstance().close();
        super.onDestroy();
    }

    /**
     * With no thread mode set, EventBus delivers this on the posting thread; the handler only
     * starts an async Retrofit call. Code 100042 is honoured only during the first launch.
     */
    @Subscribe
    public void onEvent(SyncImmobilizeAndParkingVehicles event) {
        if (isFirstTime) {
            if (event.getEvent() == 100042) {
                getImmobilizedAndParkingModeDevices();
            }
        }
    }

    /**
     * Keys of the expiry map are device IDs as strings, matched against String.valueOf of each
     * Realm device ID. Example: keys {"7"} with device 7 named "Truck A" gives ["Truck A"]. Keys
     * with no matching device are dropped, and the order follows the Realm device list.
     */
    private ArrayList<String> getSubscriptionExpiredVehicleNames(HashMap<String, Long> vehicles) {
        ArrayList<String> subscriptionExpiredVehicleNames = new ArrayList<>();

        for (DevicesResponse devicesResponse : RealmManager.getInstance().getDeviceArrayList()) {
            if (vehicles.containsKey(String.valueOf(devicesResponse.getId()))) {

                subscriptionExpiredVehicleNames.add(devicesResponse.getName());
            }
        }
        return subscriptionExpiredVehicleNames;
    }

    /**
     * Vehicles already in the expired list are left out, matched by name. Example: about-to-expire
     * {"7","8"} where "Truck A" (7) is expired gives only device 8's name.
     */
    private ArrayList<String> getSubscriptionAboutToExpireVehicleNames(HashMap<String, Long> aboutToExpireVehicles,
                                                                       ArrayList<String> subscriptionExpiredVehicleNames) {
        ArrayList<String> subscriptionVehicleNames = new ArrayList<>();

        for (DevicesResponse devicesResponse : RealmManager.getInstance().getDeviceArrayList()) {
            if (aboutToExpireVehicles.containsKey(String.valueOf(devicesResponse.getId())))

            {
                if (!subscriptionExpiredVehicleNames.contains(devicesResponse.getName())) {
                    subscriptionVehicleNames.add(devicesResponse.getName());
                }
            }
        }
        return subscriptionVehicleNames;
    }


    /**
     * Joins names with ", ", for example ["A", "B", "C"] becomes "A, B, C". This dialog can always
     * be cancelled and reuses the expired dialog's layout.
     */
    private void showSubscriptionAboutToExpireDialog(ArrayList<String> vehicleNames) {
        aboutToExpireDialog = new Dialog(BoltMainActivity.this);
        aboutToExpireDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        aboutToExpireDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        aboutToExpireDialog.setContentView(R.layout.dialog_subscription_expired_popup);

        aboutToExpireDialog.setCanceledOnTouchOutside(true);
        aboutToExpireDialog.setCancelable(true);

        String name = "";

        for (int i = 0; i < vehicleNames.size(); i++) {
            if (i == 0) {
                name = vehicleNames.get(i);
            } else {
                name += ", " + vehicleNames.get(i);
            }
        }

        // Freshchat is set up before the dialog shows so the renew button can open a conversation
        // at once.
        if (BoltCommonMethods.shouldUseFreshChat(BoltMainActivity.this)) {
            initFreshChat();
        }

        TextView textMessage = aboutToExpireDialog.findViewById(R.id.text_subscriptionAlertMsg);
        textMessage.setText(getString(R.string.text_your_subscription_for) + "\n(" + name + ")\n" + getString(R.string.text_expires_in_week));

        String finalName = name;
        // Renew works only online; offline, a toast appears and the dialog stays open.
        aboutToExpireDialog.findViewById(R.id.layout_renewSubscription).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSessionManager.isInternetAvailable()) {
                    aboutToExpireDialog.dismiss();
                    startFreashChatAndSendMessage(finalName);
                } else {
                    Toast.makeText(BoltMainActivity.this, getString(R.string.toast_no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });

        aboutToExpireDialog.show();
    }

    private void showSubscriptionExpiredDialog(ArrayList<String> vehicleNames) {
        expiredDialog = new Dialog(BoltMainActivity.this);
        expiredDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        expiredDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        expiredDialog.setContentView(R.layout.dialog_subscription_expired_popup);

        // If every device has expired (name count equals device count), the dialog can't be
        // dismissed and only the renew button closes it. Example: 3 devices and 3 expired names
        // makes it blocking; 2 of 3 makes it cancellable.
        if (vehicleNames.size() == RealmManager.getInstance().getDeviceArrayList().size()) {
            expiredDialog.setCanceledOnTouchOutside(false);
            expiredDialog.setCancelable(false);
        } else {
            expiredDialog.setCanceledOnTouchOutside(true);
            expiredDialog.setCancelable(true);
        }

        if (BoltCommonMethods.shouldUseFreshChat(BoltMainActivity.this)) {
            initFreshChat();
        }

        TextView textMessage = expiredDialog.findViewById(R.id.text_subscriptionAlertMsg);
        String name = "";

        for (int i = 0; i < vehicleNames.size(); i++) {
            if (i == 0) {
                name = vehicleNames.get(i);
            } else {
                name += ", " + vehicleNames.get(i);
            }
        }
        textMessage.setText(getString(R.string.text_your_subscription_has_expired) + "\n( " + name + " ).");

        String finalName = name;
        expiredDialog.findViewById(R.id.layout_renewSubscription).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSessionManager.isInternetAvailable()) {
                    expiredDialog.dismiss();
                    startFreashChatAndSendMessage(finalName);
                } else {
                    Toast.makeText(BoltMainActivity.this, getString(R.string.toast_no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });

        expiredDialog.show();
    }

    private void showAboutToExpire() {
        HashMap<String, Long> aboutToExpireVehicles = RealmManager.getInstance().getVehicleSubscriptionAboutToExpire();

        ArrayList<String> aboutToExpireVehicleNames = getSubscriptionAboutToExpireVehicleNames(aboutToExpireVehicles, getSubscriptionExpiredVehicleNames(
                RealmManager.getInstance().getVehicleSubscriptionExpiryDetails()));

        if (aboutToExpireVehicleNames.size() > 0) {
            showSubscriptionAboutToExpireDialog(aboutToExpireVehicleNames);
        }
    }

    /**
     * With Freshchat enabled, a renewal request tagged "premium" naming the vehicles is sent and
     * the conversation opened; otherwise HelpActivity is started.
     */
    private void startFreashChatAndSendMessage(String name) {


        if (BoltCommonMethods.shouldUseFreshChat(BoltMainActivity.this)) {
            String message = "I want to renew the subscription for " + name;
            FreshchatMessage messageFresh = new FreshchatMessage().setTag("premium").setMessage(message);
            Freshchat.sendMessage(getApplicationContext(), messageFresh);
            Freshchat.showConversations(getApplicationContext());
        } else {
            Intent intent = new Intent(BoltMainActivity.this, HelpActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }


    }

    /**
     * Every exception is caught, so a Freshchat setup failure still lets the subscription dialog
     * show. The user's name and phone (country code and username) are attached before the
     * notification config is set.
     */
    private void initFreshChat() {
        try {
            FreshchatConfig freshchatConfig = new FreshchatConfig("YOUR_FRESHCHAT_APP_ID", "YOUR_FRESHCHAT_APP_KEY");
            Freshchat.getInstance(getApplicationContext()).init(freshchatConfig);
            FreshchatUser user = Freshchat.getInstance(getApplicationContext()).getUser();
            user.setFirstName(mSessionManager.getName()).setPhone(mSessionManager.getCountryCode(), mSessionManager.getUsername());
            Freshchat.getInstance(getApplicationContext()).setUser(user);
            FreshchatNotificationConfig notificationConfig = new FreshchatNotificationConfig()
                    .setNotificationSoundEnabled(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(R.mipmap.ic_launcher)
                    .launchActivityOnFinish(BoltToolsFragment.class.getName())
                    .setPriority(NotificationCompat.PRIORITY_HIGH);

            Freshchat.getInstance(getApplicationContext()).setNotificationConfig(notificationConfig);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Open subscription dialogs are dismissed first so repeated checks don't stack copies. Then
     * the expired dialog is shown if any vehicle has expired, and the about-to-expire dialog is
     * created after it.
     */
    private void checkSubscriptionAndShowDialog() {
        if (expiredDialog != null && expiredDialog.isShowing() && !isDestroyed()) {
            expiredDialog.dismiss();
        }
        if (aboutToExpireDialog != null && aboutToExpireDialog.isShowing() && !isDestroyed()) {
            aboutToExpireDialog.dismiss();
        }

        HashMap<String, Long> expiredVehicles = RealmManager.getInstance().getVehicleSubscriptionExpiryDetails();

        if (expiredVehicles.size() > 0) {
            showSubscriptionExpiredDialog(getSubscriptionExpiredVehicleNames(expiredVehicles));
        }
        showAboutToExpire();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExtraFieldEvent(UpdateExtraFieldEvent event) {
        // Only event code 100044 triggers a new subscription check.
        if (event.getEvent() == 100044) {
            checkSubscriptionAndShowDialog();
        }
    }

    private void checkAppVersion() {
        // The task's callback re-runs verifyLatestAppVersion, so the stored version limits are
        // checked again once the server answers.
        new CheckAppVersionTask(this, new CheckAppVesionDelegate() {
            @Override
            public void checkAppVersion() {
                verifyLatestAppVersion();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void verifyLatestAppVersion() {
        // versionCode stays 0 if the package lookup fails, which is below any positive stored
        // limit. Forced update wins over the optional one. Example: installed 40 with forced 42
        // gives the forced dialog; installed 41, forced 40 and store 43 gives the optional one.
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (versionCode < mSessionManager.getForcedUpdateVersion()) {
            showForceUpdateDialog();
        } else
            if (versionCode < mSessionManager.getCurrentAppVersionOnAppStore()) {
            showAppUpdateDialog();
        }
    }

    private void getUserConfig() {
        new UserConfigRequestTask(this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showAppUpdateDialog() {
        new AlertDialog.Builder(this).setCancelable(true)
                .setTitle(getString(R.string.text_update_app))
                .setMessage(getString(R.string.text_app_version_old) + "\n" + getString(R.string.text_update_your_app))
                .setPositiveButton(getString(R.string.text_update), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new
                                Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + BoltCommonMethods.checkAppandReturnPackageName(BoltMainActivity.this)));
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getString(R.string.alert_btn_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    private void showForceUpdateDialog() {
        // setCancelable(false) and having no negative button leave Update as the only way to close
        // this dialog.
        new AlertDialog.Builder(this).setCancelable(false)
                .setTitle(getString(R.string.text_update_app))
                .setMessage(getString(R.string.text_app_version_old) + "\n" + getString(R.string.text_force_update_your_app))
                .setPositiveButton(getString(R.string.text_update), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + BoltCommonMethods.checkAppandReturnPackageName(BoltMainActivity.this)));
                        startActivity(intent);
                    }
                }).create().show();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdatePlaybackEvent(UpdatePlaybackEvent updatePlaybackEvent) {
        // Code 100047 hides the tab bar for playback; onBackPressed makes it visible again while
        // isPlaybackVisible is set.
        if (updatePlaybackEvent.getEvent() == 100047) {
            tapBarLayout.setVisibility(View.GONE);
        }
    }
}
