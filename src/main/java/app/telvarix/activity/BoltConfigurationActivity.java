/*
 * Lets the user pick one of the trackers stored in Realm and change its settings: alert number,
 * center number, overspeed, vibration, reboot, fuel relay and a location check. A setting either
 * goes to the server or goes out as an SMS. For the server route, smsSendRequest posts the
 * command, and on success updateTrackerData sends the cached number and alert values as one record
 * and writes them into the DeviceNumbersRealm row. For the SMS route, sendSmsViaMobile opens an
 * SMS app addressed to the tracker's mobile. The fields id, mobile, particularTrackerData and the
 * cached value strings are shared by all handlers, and loadStoredNumbers must run after id changes
 * so the cache matches the selected vehicle. EventBus and the connectivity receiver are attached
 * only between onStart and onStop.
 */
package app.telvarix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import app.telvarix.R;
import app.telvarix.boltPojos.DevicesNumberResponse;
import app.telvarix.boltPojos.DevicesResponse;
import app.telvarix.boltPojos.TrackerData;
import app.telvarix.eventBus.InternetStatus;
import app.telvarix.eventBus.SettingResponse;
import app.telvarix.eventBus.TaskToSettingsFragment;
import app.telvarix.helper.BoltCommonMethods;
import app.telvarix.interfaces.RequestInterface;
import app.telvarix.interfaces.SearchItemSelectedDelegate;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;
import app.telvarix.realmModels.DeviceNumbersRealm;
import app.telvarix.receivers.NetworkReceiver;
import app.telvarix.retrofit.RetrofitGenerator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements SearchItemSelectedDelegate so the vehicle search dialog opened in
 * onClickSelectVehicle can hand the chosen tracker back through onItemSelected.
 */
public class BoltConfigurationActivity extends AppCompatActivity implements SearchItemSelectedDelegate {
    @BindView(R.id.text_searchedItemConfiguration)
    TextView searchedVehicle;
    /**
     * Holds this activity and is used as the context for dialogs, toasts and Realm callbacks.
     */
    private Context mContext;
    /**
     * Progress dialog shown by smsSendRequest while a server round trip runs. The failure branches
     * or updateTrackerData's response dismiss it, and it cannot be cancelled with back.
     */
    private ProgressDialog pd;
    /**
     * Set by sendSmsViaMobile; onDestroy unregisters it only when it is non-null, that is, after
     * at least one SMS attempt.
     */
    private BroadcastReceiver sendBroadcastReceiver;
    /**
     * Command text most recently built by a handler; handlers overwrite it just before sending, so
     * its value is whatever command was prepared last.
     */
    private String settingString;
    /**
     * All trackers from Realm; the first entry is preselected in onCreate and the whole list feeds
     * the search dialog.
     */
    private ArrayList<TrackerData> allTrackerDetails;
    /**
     * Device id of the selected vehicle; it stays 0 when no trackers are stored.
     */
    private int id;
    /**
     * Phone number of the selected tracker and target of every SMS; it may be null when the
     * tracker has none.
     */
    private String mobile;
    /**
     * Cached values that updateTrackerData sends as one record. The numeric ones are kept as
     * decimal text and parsed with Integer.parseInt before storing, so they must stay numeric
     * strings such as "0" or "80".
     */
    private String alertNum1, centerNum, overSpeedAlert, vibrationAlert, overSpeedValue = "";
    /**
     * Starting state of the switch in the vibration dialog; loadStoredNumbers sets it from the
     * stored vibration value.
     */
    private boolean isVibrateAlertOn = false;
    /**
     * Realm record of the selected vehicle, or null when none exists; several click handlers show
     * a toast instead of a dialog when it is null.
     */
    private DeviceNumbersRealm particularTrackerData;
    /**
     * Shared session holding the internet flag and the credentials used for every request.
     */
    private SessionManager mSessionManager;
    /**
     * Receiver for connectivity broadcasts, created anew in each onStart and removed in onStop.
     */
    private NetworkReceiver networkReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_configuration);
        // Binding must follow setContentView, or searchedVehicle would not be found in the
        // inflated layout.
        ButterKnife.bind(this);
        mContext = this;
        mSessionManager = SessionManager.getInstance(mContext);
        // These defaults match the no-record branch of loadStoredNumbers, so the cache is valid
        // even when no tracker exists.
        alertNum1 = "";
        centerNum = "";
        overSpeedAlert = "0";
        vibrationAlert = "0";
        overSpeedValue = "0";
        pd = new ProgressDialog(BoltConfigurationActivity.this);
        pd.setMessage(getString(R.string.progress_please_wait_));
        // Not cancellable, so back cannot hide it while a request is pending.
        pd.setCancelable(false);
        allTrackerDetails = RealmManager.getInstance().getAllData();
        // With an empty list, id stays 0, mobile and particularTrackerData stay null, and the
        // handlers fall back to their "not available" toasts.
        if (allTrackerDetails.size() > 0) {
            id = allTrackerDetails.get(0).getDeviceid();
            mobile = allTrackerDetails.get(0).getMobile();
            searchedVehicle.setText(allTrackerDetails.get(0).getName());
            // Runs after id is set because it reads the record for that id.
            loadStoredNumbers();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its fonts to views inflated by this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @OnClick(R.id.frame_selectVehicle)
    void onClickSelectVehicle() {
        // Opens the search dialog only when there is something to choose; this activity is passed
        // as the callback.
        if (allTrackerDetails.size() > 0) {
            BoltCommonMethods.showSearchVehcleDialog(this, allTrackerDetails, this);
        }
    }

    @OnClick(R.id.rel_rebootTracker)
    void onClickRebootTracker() {
        // Reboot always goes through a yes/no confirmation before anything is sent.
        showAlertDialogForRebootDevice();
    }

    @OnClick(R.id.rel_fuelCutOff)
    void onClickFuelCutOff() {
        // Relay commands go by SMS only, so no internet check is made, but a tracker phone number
        // is needed.
        settingString = "RELAY,1#";
        // Only null is rejected here; an empty mobile still reaches the dialog, unlike
        // onClickCheckLocation, which also rejects "".
        if (mobile == null) {
            Toast.makeText(mContext, getString(R.string.toast_mobile_no_not_available), Toast.LENGTH_SHORT).show();
        } else {
            // The title string chosen here is the only difference between the two relay dialogs;
            // the command travels as a parameter.
            showAlertDialogForMobilizeAndImmobilize(getString(R.string.xml_immobilize_vehicle), settingString);
        }
    }

    @OnClick(R.id.rel_fuelRestore)
    void onClickFuelRestore() {
        settingString = "RELAY,0#";
        if (mobile == null) {
            Toast.makeText(mContext, getString(R.string.toast_mobile_no_not_available), Toast.LENGTH_SHORT).show();
        } else {
            showAlertDialogForMobilizeAndImmobilize(getString(R.string.xml_mobilize_vehicle), settingString);
        }
    }

    @OnClick(R.id.rel_deleteAlertNumber)
    void onClickDeleteAlertNum() {
        // Deleting the alert number goes through the server, so it is refused offline.
        if (mSessionManager.isInternetAvailable()) {
            if (particularTrackerData != null) {
                String alert1 = particularTrackerData.getAlertNumber();
                // The dialog's hint shows the number about to be deleted, and is empty when none
                // is stored.
                if (alert1 == null) {
                    showAlertDialogForDelete(getString(R.string.alert_title_delete_alert_num), "", "SOS");
                } else {
                    settingString = "SOS,D,1#";
                    showAlertDialogForDelete(getString(R.string.alert_title_delete_alert_num), alert1, "SOS");
                }
            } else {
                Toast.makeText(mContext, getString(R.string.toast_tracker_data_not_available), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, getString(R.string.toast_no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.rel_setCenterNumber)
    void onClickSetCenterNumber() {
        // The dialog is offered only when a stored record exists, because its save handler reads
        // the record's alert number.
        if (particularTrackerData != null) {
            String centerNum = particularTrackerData.getCenterNumber();
            if (centerNum != null && !centerNum.equals("")) {
                // The hint shows the stored center number, or a ten-zero placeholder when it is
                // null or empty.
                showAlertDialog(getString(R.string.alert_title_set_center_num), centerNum, "CENTER");
            } else {
                showAlertDialog(getString(R.string.alert_title_set_center_num), "0000000000", "CENTER");
            }
        } else {
            Toast.makeText(this, getString(R.string.toast_mobile_no_not_available), Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.rel_setAlertNumber)
    void onClickSetAlertNum() {
        // The hint shows the stored alert number, or the ten-zero placeholder when none is set.
        if (particularTrackerData != null) {
            String alertNum = particularTrackerData.getAlertNumber();
            if (alertNum != null && !alertNum.equals("")) {
                showAlertDialog(getString(R.string.alert_title_set_alert_num), alertNum, "SOS");
            } else {
                showAlertDialog(getString(R.string.alert_title_set_alert_num), "0000000000", "SOS");
            }
        } else {
            Toast.makeText(mContext, getString(R.string.toast_tracker_data_not_available), Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.rel_overspeedAlert)
    void onClickOverspeed() {
        // Overspeed changes go through the server, so they are refused offline.
        if (mSessionManager.isInternetAvailable()) {
            if (particularTrackerData != null) {
                // A stored alert value of 0 means overspeed is off, so the dialog opens in "turn
                // on" mode with speed "0". Any other value opens it in "turn off" mode, prefilled
                // with the stored speed. showAlertDialogForOverSpeed picks its mode by comparing
                // this title string.
                if (particularTrackerData.getOverspeedAlert() == 0) {
                    showAlertDialogForOverSpeed(getString(R.string.alert_speed_on_title), "SPEED", "0");
                } else {
                    showAlertDialogForOverSpeed(getString(R.string.alert_speed_off_title), "SPEED", String.valueOf(particularTrackerData.getOverspeedValue()));
                }
            } else {
                Toast.makeText(mContext, getString(R.string.toast_tracker_data_not_available), Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(mContext, getString(R.string.toast_no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.rel_checkLocation)
    void onClickCheckLocation() {
        // A location check is an SMS, so it needs a non-null, non-empty tracker number.
        if (mobile != null && !mobile.equals("")) {
            showAlertForCheckLocation();
        } else {
            Toast.makeText(mContext, getString(R.string.toast_mobile_no_not_available), Toast.LENGTH_SHORT).show();
        }
    }

    private void showAlertForCheckLocation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true).setTitle(getString(R.string.alert_title_check_location_via_sms)).setMessage(getString(R.string.alert_are_you_sure)).setPositiveButton(getString(R.string.alert_btn_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The URL# command is stored in settingString and then handed to the SMS app.
                settingString = "URL#";
                sendSmsViaMobile(settingString);
            }
        }).setNegativeButton(getString(R.string.alert_btn_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @OnClick(R.id.rel_setVibration)
    public void setVibrationAlert() {
        // Vibration changes go through the server, so they are refused offline.
        if (mSessionManager.isInternetAvailable()) {
            showAlertForVibration(getString(R.string.alert_turn_vibration_on_off));
        } else {
            Toast.makeText(mContext, getString(R.string.toast_no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reuses the overspeed layout, hides its text field and leaves only the on/off switch.
     */
    private void showAlertForVibration(String title) {
        final Dialog dialog = new Dialog(BoltConfigurationActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.overspeed_dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(false);
        final Switch vibrationSwitch = dialog.findViewById(R.id.speedSwitch);

        final EditText editText = dialog.findViewById(R.id.edtRouteName);
        editText.setVisibility(View.GONE);
        TextView txtTitle = dialog.findViewById(R.id.txtTitleDialog);
        txtTitle.setText(title);
        TextView save = dialog.findViewById(R.id.btnOk);
        save.setText(getString(R.string.alert_btn_save));
        // The switch starts from the cached state of the selected vehicle.
        if (isVibrateAlertOn) {
            vibrationSwitch.setChecked(true);
        } else {
            vibrationSwitch.setChecked(false);
        }

        dialog.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The command string is passed as both command and alert. updateTrackerData
                // compares the alert with "SENALM,ON,0#": on gives vibrationAlert "1", and
                // "SENALM,OFF#" gives "0".
                if (vibrationSwitch.isChecked()) {
                    settingString = "SENALM,ON,0#";
                } else {
                    settingString = "SENALM,OFF#";
                }
                smsSendRequest(id, settingString, settingString, "VIBRATION");
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Instead of calling super, back opens BoltMainActivity with fragmentFlag "bolt_tools", so
        // the default finish does not run here.
        Intent intent = new Intent(BoltConfigurationActivity.this, BoltMainActivity.class);
        intent.putExtra("fragmentFlag", "bolt_tools");
        // Starts BoltMainActivity with FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration here pairs with unregistration in onStop, so subscribed events reach this
        // activity only while it is started.
        EventBus.getDefault().register(this);
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkReceiver();
        // Listens for system connectivity changes through NetworkReceiver for as long as the
        // activity is started.
        registerReceiver(networkReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Both unregisters mirror onStart; skipping either would register the same subscriber or
        // receiver twice on the next start.
        EventBus.getDefault().unregister(this);
        unregisterReceiver(networkReceiver);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InternetStatus internetStatus) {
        // Copies the event's status into SessionManager, which every isInternetAvailable check in
        // this class reads.
        if (internetStatus.getStatus()) {
            mSessionManager.setInternetAvailable(true);
        } else {
            mSessionManager.setInternetAvailable(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SettingResponse settingResponse) {
        // "fullRow" replaces particularTrackerData with the full record for the event's device.
        // Any other request type is only looked up, and a toast is shown when it is missing.
        if (settingResponse.getRequestFor().equals("fullRow")) {
            particularTrackerData = RealmManager.getInstance().getParticularInfoDevice(settingResponse.getDeviceId());
            if (particularTrackerData == null) {
                Toast.makeText(mContext, getString(R.string.toast_data_not_available), Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            DeviceNumbersRealm infomationOfDevice = RealmManager.getInstance().getInfomationOfDevice(settingResponse.getDeviceId(), settingResponse.getRequestFor());
            if (infomationOfDevice == null) {
                Toast.makeText(mContext, getString(R.string.toast_mobile_no_not_available), Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TaskToSettingsFragment taskToSettingsFragment) {
        // A number of 1 is treated as success, and the record for the current id is reloaded so
        // later dialogs show fresh values. Any other number only shows a failure toast.
        if (taskToSettingsFragment.getNumber() == 1) {
            particularTrackerData = RealmManager.getInstance().getParticularInfoDevice(id);
            Toast.makeText(mContext, getString(R.string.toast_request_sent_successfully), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
        }
    }

    private void showAlertDialogForRebootDevice() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.xml_restart_device));
        builder.setMessage(getString(R.string.alert_are_you_sure)).setPositiveButton(getString(R.string.alert_btn_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sent with type REBOOT, so a successful response in smsSendRequest goes straight
                // to the home page and no stored values change.
                settingString = "RESET#";
                smsSendRequest(id, settingString, "", "REBOOT");
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.alert_btn_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    /**
     * The settingString parameter shadows the field, so the command sent is the caller's value and
     * the field is left unchanged here.
     */
    private void showAlertDialogForMobilizeAndImmobilize(String title, final String settingString) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title);
        builder.setMessage(getString(R.string.alert_are_you_sure)).setPositiveButton(getString(R.string.alert_btn_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The SMS app is opened before the dialog is dismissed; both run on the same
                // click.
                sendSmsViaMobile(settingString);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.alert_btn_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Uses the same layout as showAlertDialog, but with a disabled field that only displays the
     * number being removed as its hint.
     */
    private void showAlertDialogForDelete(String title, String message, final String type) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(false);
        TextView txtTitle = dialog.findViewById(R.id.txtTitleDialog);
        txtTitle.setText(title);
        final EditText editText = dialog.findViewById(R.id.edtRouteName);
        editText.setHint(message);
        editText.setEnabled(false);
        TextView delete = dialog.findViewById(R.id.btnOk);
        delete.setText(R.string.alert_btn_delete);
        dialog.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The alert argument "0" makes updateTrackerData set alertNum1 to "0", and that
                // value is written to the Realm record as the alert number.
                smsSendRequest(id, "SOS,D,1#", "0", type);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shared save dialog for the alert (type "SOS") and center (type "CENTER") numbers; the typed
     * number is validated and then sent to the server or, offline, by SMS.
     */
    private void showAlertDialog(String title, String message, final String type) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(false);
        TextView txtTitle = dialog.findViewById(R.id.txtTitleDialog);
        txtTitle.setText(title);
        final EditText editText = dialog.findViewById(R.id.edtRouteName);
        editText.setHint(message);
        TextView save = dialog.findViewById(R.id.btnOk);
        save.setText(getString(R.string.alert_btn_save));
        dialog.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Local constants map the type string to an int so the second switch can branch on
                // it.
                final int SOS = 0, CENTER = 1;
                EditText editText = dialog.findViewById(R.id.edtRouteName);
                String alert1;
                // Stays -1 for any type other than CENTER or SOS; then neither case runs and the
                // dialog simply stays open.
                int selection = -1;
                switch (type) {
                    case "CENTER":
                        selection = CENTER;
                        break;
                    case "SOS":
                        selection = SOS;
                        break;
                }
                switch (selection) {
                    case SOS:
                        // Accepts 10 or 11 characters after trimming, with no digit check. For
                        // example, "0123456789" (10 characters) passes and "123456789" (9) is
                        // rejected with a toast.
                        if (editText.getText().toString().trim().length() > 9 && editText.getText().toString().trim().length() < 12) {
                            settingString = "SOS,A," + editText.getText().toString().trim() + "#";
                            // The dialog closes before the request so the progress dialog is not
                            // covered by it.
                            dialog.dismiss();

                            // The alert number is also registered as the center number
                            if (mSessionManager.isInternetAvailable()) {
                                // Two independent server requests are queued here; each success
                                // runs updateTrackerData for its own type, and they may finish in
                                // either order.
                                smsSendRequest(id, settingString, editText.getText().toString().trim(), type);
                                saveAlertNumberAsCenterNumber(id, editText.getText().toString().trim(), mobile, "CENTER");
                            } else {
                                // Without internet, the same SOS command is offered by SMS after a
                                // confirmation.
                                setAlertNumberVaiSMS(settingString);
                            }

                        } else {
                            Toast.makeText(mContext, getString(R.string.toast_enter_valid_phone_number), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case CENTER:
                        // onClickSetCenterNumber opens this dialog only when particularTrackerData
                        // is non-null, so this read relies on the record still being set.
                        alert1 = particularTrackerData.getAlertNumber();
                        if (editText.getText().toString().trim().length() > 9 && editText.getText().toString().trim().length() < 12) {
                            // The center number has to match the current alert number
                            if (alert1 != null && !alert1.equals("")) {
                                // A typed center number different from the stored alert number is
                                // refused, and the keyboard is hidden before the long toast
                                // appears.
                                if (!editText.getText().toString().trim().equals(alert1)) {
                                    hideKeyboard(v);
                                    Toast.makeText(mContext, getString(R.string.toast_please_set_this_num_as_alert_num_first), Toast.LENGTH_LONG).show();
                                } else {
                                    if (editText.getText().toString().trim().equals(alert1)) {
                                        settingString = "CENTER,A," + editText.getText().toString().trim() + "#";
                                        dialog.dismiss();
                                        if (mSessionManager.isInternetAvailable()) {
                                            // Online, the center command goes to the server;
                                            // offline it is offered by SMS after confirmation.
                                            smsSendRequest(id, settingString, editText.getText().toString().trim(), type);
                                        } else {
                                            setCenterNumberViaSms(settingString);
                                        }

                                    }
                                }
                            } else {
                                // With no stored alert number, a center number cannot be set at
                                // all.
                                hideKeyboard(v);
                                Toast.makeText(mContext, getString(R.string.toast_please_set_alert_number_first), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(mContext, getString(R.string.toast_enter_valid_phone_number), Toast.LENGTH_SHORT).show();
                        }

                        break;

                }
            }
        });
        dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Confirms, then hands the CENTER,A command to the SMS app; the listener's id parameter
     * shadows the field and is not read.
     */
    private void setCenterNumberViaSms(final String settingString) {
        new AlertDialog.Builder(this)

                .setTitle(getString(R.string.alert_title_set_center_num_via_sms))
                .setMessage(getString(R.string.msg_dialog_set_center_num_via_sms) + "\n\n" + getString(R.string.alert_are_you_sure))
                .setPositiveButton(getString(R.string.alert_btn_set), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        sendSmsViaMobile(settingString);
                    }
                })
                .setNegativeButton(getString(R.string.alert_btn_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setCancelable(true)
                .create().show();
    }

    /**
     * Same confirmation flow as setCenterNumberViaSms, but with the alert-number texts.
     */
    private void setAlertNumberVaiSMS(final String settingString) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.title_dialog_set_alert_via_sms))
                .setMessage(getString(R.string.msg_dialog_set_alert_num_via_sms) + "\n\n" + getString(R.string.alert_are_you_sure))
                .setPositiveButton(getString(R.string.alert_btn_set), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        sendSmsViaMobile(settingString);
                    }
                })
                .setNegativeButton(getString(R.string.alert_btn_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setCancelable(true)
                .create().show();
    }

    /**
     * Overspeed dialog; its starting mode depends on whether title equals the "speed on" string
     * chosen by onClickOverspeed.
     */
    private void showAlertDialogForOverSpeed(String title, final String type, final String speedDefault) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.overspeed_dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(false);
        final Switch speedSwitch = dialog.findViewById(R.id.speedSwitch);
        final EditText speedText = dialog.findViewById(R.id.edtRouteName);
        TextView txtTitle = dialog.findViewById(R.id.txtTitleDialog);
        txtTitle.setText(title);
        TextView save = dialog.findViewById(R.id.btnOk);
        save.setText(getString(R.string.alert_btn_save));
        if (title.equals(getString(R.string.alert_speed_on_title))) {
            // In "turn on" mode the switch starts off and the field only gets a hint; checking the
            // switch shows the field.
            speedSwitch.setChecked(false);
            speedText.setHint("0.0 Kmph");
        } else {
            // In "turn off" mode the switch starts on and the field is shown prefilled with the
            // stored speed, so saving without changes resends that speed.
            speedSwitch.setChecked(true);
            speedText.setVisibility(View.VISIBLE);
            speedText.setText(speedDefault);
        }

        // Keeps the speed field visible only while the switch is on, matching the branch the save
        // button takes.
        speedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    speedText.setVisibility(View.VISIBLE);
                } else {
                    speedText.setVisibility(View.GONE);
                }
            }
        });


        dialog.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, "80" passes both checks and sends SPEED,ON,30,80,0#. The alert "80"
                // then makes updateTrackerData set overSpeedAlert "1" and overSpeedValue "80".
                // "0", "250" or "8a" show the invalid-speed toast instead.
                if (speedSwitch.isChecked()) {
                    // The speed must be a whole number of one to three digits, between 1 and 198.
                    // The digits check runs first, so parseInt never sees other text.
                    if (speedText.getText().toString().matches("\\d{1,3}") && Integer.parseInt(speedText.getText().toString()) > 0 && Integer.parseInt(speedText.getText().toString()) < 199) {
                        settingString = "SPEED,ON,30," + speedText.getText().toString() + ",0#";
                        // Cached before the request so showToast and updateTrackerData can read
                        // the new speed.
                        overSpeedValue = speedText.getText().toString();
                        smsSendRequest(id, settingString, speedText.getText().toString(), type);
                        dialog.dismiss();
                    } else {
                        Toast.makeText(mContext, getString(R.string.toast_enter_valid_speed), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Switching off sends SPEED,OFF# with alert "0", which makes updateTrackerData
                    // reset both overspeed fields to "0".
                    smsSendRequest(id, "SPEED,OFF#", "0", type);
                    dialog.dismiss();
                }
            }
        });
        dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds CENTER,A,<number># from the given number and queues it; on success updateTrackerData
     * stores that number as centerNum for the given type.
     */
    private void saveAlertNumberAsCenterNumber(int id, String number, String mobile, String type) {
        settingString = "CENTER,A," + number + "#";
        smsSendRequest(id, settingString, number, type);
    }

    private void hideKeyboard(View v) {
        // A null input manager is skipped; otherwise the keyboard of the window holding v is
        // hidden.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Registers a SentReceiver for "SMS_SENT" broadcasts, then starts an ACTION_SEND chooser with
     * text/plain. The address extra holds the tracker's mobile and sms_body holds the command, so
     * the user finishes sending in the chosen app.
     */
    public void sendSmsViaMobile(String settingString) {
        sendBroadcastReceiver = new SentReceiver();
        PendingIntent.getBroadcast(mContext, 0, new Intent("SMS_SENT"), 0);
        registerReceiver(sendBroadcastReceiver, new IntentFilter("SMS_SENT"));
        Intent smsIntent = new Intent(Intent.ACTION_SEND);
        smsIntent.putExtra("address", mobile);
        smsIntent.setType("text/plain");
        smsIntent.putExtra("sms_body", settingString);
        startActivity(smsIntent);
    }

    /**
     * Reacts to any "SMS_SENT" broadcast while registered. It shows the success or error message
     * chosen by showToast, and either way returns to the home page.
     */
    class SentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getResultCode reads the result code that the broadcaster attached; only RESULT_OK
            // counts as success.
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    // SMS sent
                    showToast("messageSuccess");
                    takeToHomePage();
                    break;
                default:
                    showToast("error");
                    takeToHomePage();
                    break;
            }
        }
    }

    /**
     * Switching vehicle reloads the cached fields from the stored record for the new id. If no
     * record exists, they return to the onCreate defaults. If the new tracker has no mobile,
     * mobile is null and the SMS handlers show their toast.
     */
    @Override
    public void onItemSelected(TrackerData trackerData) {
        searchedVehicle.setText(trackerData.getName());
        id = trackerData.getDeviceid();
        mobile = trackerData.getMobile();
        if (mobile == null) {
            Toast.makeText(mContext, getString(R.string.toast_mobile_no_not_available), Toast.LENGTH_SHORT).show();
        }
        // Reloads the cache only while the default Realm instance reports itself open.
        if (!Realm.getDefaultInstance().isClosed()) {
            loadStoredNumbers();
        }
    }

    /**
     * Loads the stored record of the vehicle with the current id into the cached fields; without a
     * record they return to the onCreate defaults.
     */
    private void loadStoredNumbers() {
        // Returns null when no record exists for the id, which selects the reset branch below.
        particularTrackerData = RealmManager.getInstance().getParticularInfoDevice(id);
        if (particularTrackerData != null) {
            // Any nonzero stored vibration value counts as on.
            isVibrateAlertOn = particularTrackerData.getVibrationAlert() != 0;
            alertNum1 = particularTrackerData.getAlertNumber();
            centerNum = particularTrackerData.getCenterNumber();
            overSpeedAlert = String.valueOf(particularTrackerData.getOverspeedAlert());
            vibrationAlert = String.valueOf(particularTrackerData.getVibrationAlert());
            overSpeedValue = String.valueOf(particularTrackerData.getOverspeedValue());
        } else {
            isVibrateAlertOn = false;
            alertNum1 = "";
            centerNum = "";
            overSpeedAlert = "0";
            vibrationAlert = "0";
            overSpeedValue = "0";
        }
    }

    /**
     * Posts a "custom" command for the device to the server with the session credentials. The
     * command text goes in attributes.data, so the server, not this phone, delivers it. Offline,
     * only a toast is shown and the progress dialog never appears.
     */
    private void smsSendRequest(int id, String settingString, final String alert, final String type) {
        if (mSessionManager.isInternetAvailable()) {
            pd.show();
            // The top-level map carries deviceId, type, textChannel, id and description; the
            // nested attributes map carries the command text.
            HashMap<String, Object> mapData = new HashMap<>();
            HashMap<String, String> mapAttribute = new HashMap<>();
            mapAttribute.put("data", settingString);
            mapData.put("deviceId", id);
            mapData.put("type", "custom");
            mapData.put("textChannel", false);
            mapData.put("id", "0");
            mapData.put("attributes", mapAttribute);
            mapData.put("description", "New…");

            RetrofitGenerator.createWithAuthentication(RequestInterface.class,
                    mSessionManager.getUsername(), mSessionManager.getPassword())
                    .sendConfiguration(mapData).enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    // 200, 202 and 204 all count as success; a non-REBOOT success hands off to
                    // updateTrackerData, which dismisses the progress dialog when its own response
                    // arrives.
                    if (response.code() == 200 || response.code() == 202 || response.code() == 204) {
                        if (!type.equals("REBOOT")) {
                            updateTrackerData(alert, type);
                        } else {
                            takeToHomePage();
                        }
                    } else if (response.code() == 401) {
                        // A 401 means the stored credentials were rejected, so the user is logged
                        // out.
                        BoltCommonMethods.logoutUnauthorizedUser(mContext);
                    } else {
                        Toast.makeText(BoltConfigurationActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                        // Callbacks may arrive after the activity is destroyed, so the dialog is
                        // dismissed only while the activity is alive and the dialog is showing.
                        if (pd.isShowing() && !isDestroyed()) {
                            pd.dismiss();
                        }
                    }
                }


                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Toast.makeText(BoltConfigurationActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                    if (pd.isShowing() && !isDestroyed()) {
                        pd.dismiss();
                    }
                }
            });
        } else {
            Toast.makeText(BoltConfigurationActivity.this, getString(R.string.toast_no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Updates the one cached field named by type, then sends all six cached values to the server
     * as a single record. Fields not touched by this request go out with whatever is cached, which
     * is the stored values of the selected vehicle, loaded in onCreate or onItemSelected. For example, SPEED
     * with alert "80" sets overSpeedAlert "1" and overSpeedValue "80", while SPEED with "0" sets
     * both to "0".
     */
    private void updateTrackerData(final String alert, final String type) {
        // Only the field matching type changes; an unknown type changes nothing and the record is
        // still sent with the current cache.
        switch (type) {
            case "SOS":
                alertNum1 = alert;
                break;
            case "CENTER":
                centerNum = alert;
                break;
            case "SPEED":
                if (alert.equals("0")) {
                    overSpeedAlert = "0";
                    overSpeedValue = "0";
                } else {
                    overSpeedAlert = "1";
                    overSpeedValue = alert;
                }
                break;
            case "VIBRATION":
                if (alert.equals("SENALM,ON,0#")) {
                    vibrationAlert = "1";
                } else {
                    vibrationAlert = "0";
                }
                break;
        }

        // The country code comes from the session; the other values come from the cache, so fields
        // not set in this request carry the selected vehicle's loaded values.
        DevicesNumberResponse devicesNumberResponse = new DevicesNumberResponse(mSessionManager.getCountryCode(),
                centerNum, alertNum1,
                overSpeedValue, overSpeedAlert, vibrationAlert);
        // Wraps the device data held in Realm for this id together with the number values into the
        // body sent to the server.
        DevicesResponse devicesResponse = new DevicesResponse(RealmManager.getInstance().getParticularDeviceData(id),
                devicesNumberResponse);
        RetrofitGenerator.createWithAuthentication(RequestInterface.class, mSessionManager.getUsername()
                , mSessionManager.getPassword()).updateBoltTrackerData(id, devicesResponse).
                enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Dismissed before the code check, so the dialog closes on every response.
                        if (pd.isShowing() && !isDestroyed()) {
                            pd.dismiss();
                        }
                        if (response.code() == 200) {
                            // try-with-resources closes this Realm instance after the transaction.
                            // executeTransaction runs synchronously on the thread delivering the
                            // Retrofit callback.
                            try (Realm mRealm = Realm.getDefaultInstance()) {
                                mRealm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        // Looks up the stored row by deviceId; null means this
                                        // vehicle has no row yet.
                                        DeviceNumbersRealm deviceNumbersRealm = realm.where(DeviceNumbersRealm.class)
                                                .equalTo("deviceId", id).findFirst();
                                        if (deviceNumbersRealm == null) {
                                            // A new row takes all six cached values; the parseInt
                                            // calls need numeric text, so "80" becomes 80, while a
                                            // non-numeric value would throw inside the
                                            // transaction.
                                            deviceNumbersRealm = new DeviceNumbersRealm(id, centerNum, alertNum1,
                                                    Integer.parseInt(overSpeedAlert), Integer.parseInt(vibrationAlert),
                                                    Integer.parseInt(overSpeedValue));
                                        } else {
                                            // An existing row gets only the field for this type,
                                            // so its other fields keep their stored values even if
                                            // the cache differs.
                                            switch (type) {
                                                case "SOS":
                                                    deviceNumbersRealm.setAlertNumber(alertNum1);
                                                    break;
                                                case "CENTER":
                                                    deviceNumbersRealm.setCenterNumber(centerNum);
                                                    break;
                                                case "SPEED":
                                                    deviceNumbersRealm.setOverspeedAlert(Integer.parseInt(overSpeedAlert));
                                                    deviceNumbersRealm.setOverspeedValue(Integer.parseInt(overSpeedValue));
                                                    break;
                                                case "VIBRATION":
                                                    deviceNumbersRealm.setVibrationAlert(Integer.parseInt(vibrationAlert));
                                                    break;
                                            }
                                        }
                                        // Writes the new or changed row; the toast and navigation
                                        // below run inside the transaction on the same thread.
                                        realm.insertOrUpdate(deviceNumbersRealm);
                                        Toast.makeText(mContext, getString(R.string.toast_request_sent_success), Toast.LENGTH_LONG).show();
                                        takeToHomePage();
                                    }
                                });
                            }
                        } else if (response.code() == 401) {
                            BoltCommonMethods.logoutUnauthorizedUser(mContext);
                        } else {
                            // Any code other than 200 or 401, including 202 and 204, leaves Realm
                            // unchanged and shows the failure toast.
                            Toast.makeText(BoltConfigurationActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Toast.makeText(BoltConfigurationActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                        if (pd.isShowing() && !isDestroyed()) {
                            pd.dismiss();
                        }
                    }
                });
    }

    private void takeToHomePage() {
        // Opens BoltMainActivity with FLAG_ACTIVITY_NEW_TASK and no extras, unlike onBackPressed,
        // which also sets fragmentFlag.
        Intent intent = new Intent(BoltConfigurationActivity.this, BoltMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void showToast(String s) {
        String message = "";
        // Prefix checks handle commands that carry a number. For example, "SPEED,ON,30,80,0#"
        // yields the overspeed message followed by " " and the cached overSpeedValue. Fixed
        // commands and SentReceiver's "messageSuccess" and "error" are matched exactly, and
        // anything else gets the generic success message.
        if (s.contains("CENTER,A,")) {
            message = getString(R.string.toast_center_number_success);
        } else if (s.contains("SOS,A,")) {
            message = getString(R.string.toast_alert_num_success);
        } else if (s.contains("SPEED,ON,30,")) {
            message = getString(R.string.toast_overspeed_set_success_) + " " + overSpeedValue;
        } else {
            switch (s) {
                case "SOS,D,1#":
                    message = getString(R.string.toast_alert_num_delete_success);
                    break;
                case "SPEED,OFF#":
                    message = getString(R.string.toast_overspeed_alert_remove_success);
                    break;
                case "SENALM,ON,0#":
                    message = getString(R.string.toast_vibration_on_success);
                    break;
                case "SENALM,OFF#":
                    message = getString(R.string.toast_vibration_off_success);
                    break;
                case "RESET#":
                    message = getString(R.string.toast_reboot_command_success);
                    break;
                case "messageSuccess":
                    message = getString(R.string.toast_message_sent_successfully);
                    break;
                case "error":
                    message = getString(R.string.toast_something_wrong_try_again);
                    break;
                default:
                    message = getString(R.string.toast_request_sent_successfully);
            }
        }
        // The toast is skipped once the activity is destroyed, since this can run from a receiver
        // callback after teardown.
        if (!this.isDestroyed()) {
            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
        }
    }


    @Override
    protected void onDestroy() {
        // The SMS receiver is unregistered only if sendSmsViaMobile created one.
        if (sendBroadcastReceiver != null) {
            unregisterReceiver(sendBroadcastReceiver);
        }
        // Closes the default Realm instance obtained here before the superclass teardown runs.
        Realm.getDefaultInstance().close();
        super.onDestroy();

    }
}
