/*
 * Settings screen that loads stored preferences from the SessionManager singleton into bound views
 * in onCreate, then writes changes back as the user taps each row. The language and volume menus
 * are PopupWindow dropdowns that share the mDropdown field. Tone and vehicle color hand off to
 * other activities, and the picked tone comes back through onActivityResult. The notification
 * switch goes through a confirmation dialog and a Retrofit request, and the server reply decides
 * whether the choice is kept or the switch is reset. onStart and onStop register and unregister
 * the EventBus subscriber and the connectivity receiver as a pair, and onEvent keeps the stored
 * internet flag that the notification switch checks.
 */
package app.telvarix.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.telvarix.CommonMethods;
import app.telvarix.R;
import app.telvarix.boltPojos.LoginSessionResponse;
import app.telvarix.eventBus.InternetStatus;
import app.telvarix.helper.MediaPlayerVibrator;
import app.telvarix.interfaces.RequestInterface;
import app.telvarix.managers.SessionManager;
import app.telvarix.receivers.NetworkReceiver;
import app.telvarix.retrofit.ResponseModel;
import app.telvarix.retrofit.RetrofitGenerator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BoltAppSettingsActivity extends AppCompatActivity {

    @BindView(R.id.toggle_showMarkerLabel)
    ToggleButton mMarkerLabelToogle;

    @BindView(R.id.toggle_showMarkerCluster)
    ToggleButton mMarkerClusterToogle;

    @BindView(R.id.ic_playSound)
    AppCompatImageView ic_playSound;


    @BindView(R.id.img_notiSwitch)
    ToggleButton mNotificationSwitch;

    @BindView(R.id.text_language)
    TextView text_language;

    @BindView(R.id.languagePopup)
    LinearLayout languagePopup;

    @BindView(R.id.volumeLevelLayout)
    LinearLayout volumeLevelLayout;

    @BindView(R.id.text_selectedDuration)
    TextView stopDurationReport;

    @BindView(R.id.text_volumeLevel)
    TextView text_volumeLevel;

    @BindView(R.id.text_selectedTone)
    TextView mSelectedTone;

    @BindView(R.id.text_alertSoundplay)
    TextView text_alertSoundplay;

    @BindView(R.id.img_vehicleColor)
    AppCompatImageView mVehicleColor;

    /**
     * Set to this activity in onCreate and used as the context for dialogs, toasts and
     * SessionManager.
     */
    private Context mContext;
    LayoutInflater mInflater;
    /**
     * Holds the two-letter code chosen in the language popup; each popup entry sets it before
     * calling saveSettings, and setLanguagePreference reads it to build the Locale and to persist
     * it.
     */
    private String selectedLanguage = "English";

    /**
     * Shared by both popups: each initiate method replaces it with a new PopupWindow, and the item
     * listeners dismiss whichever window it holds at that moment.
     */
    private PopupWindow mDropdown = null;
    private SessionManager mSessionManager;
    private NetworkReceiver networkReceiver;
    /**
     * Null if getSystemService returns no audio service, in which case onCreate leaves the volume
     * label as laid out.
     */
    AudioManager am;
    /**
     * Music stream volume, read once in onCreate to pick the label; it is not updated when the
     * popup changes the volume.
     */
    int music_volume_level;
    /**
     * True while the preview sound started by playSound is meant to be running; it decides whether
     * the next tap starts or stops it and which icon is shown.
     */
    boolean play = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_app_settings);
        // Binding must come before any use of the annotated views, and mContext and
        // mSessionManager must be set before the preference reads that follow.
        ButterKnife.bind(this);
        mContext = this;
        mSessionManager = SessionManager.getInstance(mContext);

        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            // Maps the music stream volume to a label: 0 to 5 is LOW, 6 to 10 MEDIUM, above 10
            // HIGH; for example a volume of 7 fails the first test and passes the second, giving
            // MEDIUM.
            music_volume_level = am.getStreamVolume(AudioManager.STREAM_MUSIC);

            String level = "";
            if (music_volume_level <= 5) {
                level = "LOW";
            } else if (music_volume_level <= 10) {
                level = "MEDIUM";
            } else {
                level = "HIGH";
            }
            if (!level.isEmpty()) {
                text_volumeLevel.setText(level);
            }
        }


        // OR-ing UNDERLINE_TEXT_FLAG into the existing flags keeps any other paint flags while
        // underlining the two tappable labels.
        mSelectedTone.setPaintFlags(mSelectedTone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        stopDurationReport.setPaintFlags(stopDurationReport.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Shows the name for the stored language code; a code other than the four listed leaves
        // the label unchanged.
        switch (mSessionManager.getLanguagePreference()) {
            case "en":
                text_language.setText(R.string.text_english);
                break;
            case "hi":
                text_language.setText(R.string.text_hindi);
                break;
            case "ta":
                text_language.setText(R.string.text_tamil);
                break;
            case "te":
                text_language.setText(R.string.text_telugu);
                break;
        }

        // The three switches are set directly from the stored booleans, so they open in the state
        // last saved.
        if (mSessionManager.getNotificationChoice()) {
            mNotificationSwitch.setChecked(true);
        } else {
            mNotificationSwitch.setChecked(false);
        }

        if (mSessionManager.isMarkerLabelVisible()) {
            mMarkerLabelToogle.setChecked(true);
        } else {
            mMarkerLabelToogle.setChecked(false);
        }

        if (mSessionManager.shouldShowMarkerCluster()) {
            mMarkerClusterToogle.setChecked(true);
        } else {
            mMarkerClusterToogle.setChecked(false);
        }

        // The label is the stored value followed by " mins", so a stored 10 reads "10 mins".
        stopDurationReport.setText(mSessionManager.getStopDurationReport() + " mins");

        // An empty stored URI means no specific tone, and the silent flag then picks Silent or
        // Default; any other value is parsed and shown by its ringtone title.
        if (mSessionManager.getNotificationSoundUri().equals("")) {
            if (mSessionManager.isNotificationToneSilent()) {
                mSelectedTone.setText(getString(R.string.text_silent));
            } else {
                mSelectedTone.setText(getString(R.string.text_default));
            }
        } else {
            Ringtone ringtone = RingtoneManager.getRingtone(mContext, Uri.parse(mSessionManager.getNotificationSoundUri()));
            mSelectedTone.setText(ringtone.getTitle(mContext));
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets views inflated by this activity pick up
        // the fonts configured for that library.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Opens the language popup from the textAlertSound row.
     */
    @OnClick(R.id.textAlertSound)
    void onClickLanguageMenu() {
        initiatePopupWindow();
    }

    @OnClick(R.id.volumeLevelLayout)
    void onClickVolumeLayout() {
        initiateVolumePopupWindow();
    }

    @OnClick(R.id.selectTone)
    void onClickSelectTone() {
        // Launches the system ringtone picker limited to notification tones, with the stored URI
        // pre-selected; request code 1 is what onActivityResult matches to handle the pick.
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(mSessionManager.getNotificationSoundUri()));
        startActivityForResult(intent, 1);
    }

    @OnClick(R.id.switch_noti_layout)
    void onClickNotificationSwitch() {
        // When online, the switch's current checked state is taken as the requested state and
        // confirmed in a dialog; when offline, the switch is inverted and nothing is stored or
        // sent.
        if (mSessionManager.isInternetAvailable()) {
            showNotificationOnOffConfirmation(mNotificationSwitch.isChecked());
        } else {
            if (mNotificationSwitch.isChecked()) {
                mNotificationSwitch.setChecked(false);
            } else {
                mNotificationSwitch.setChecked(true);
            }
            Toast.makeText(mContext, getString(R.string.toast_no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.switch_marker_layout)
    void onClickShowMarkerLabel() {
        // The marker toggles store their checked state as read at click time, with no confirmation
        // or network call.
        mSessionManager.setIsMarkerLabelVisible(mMarkerLabelToogle.isChecked());
    }

    @OnClick(R.id.layout_MarkerCluster)
    void onClickShowMarkerCluster() {
        mSessionManager.setShowMarkerCluster(mMarkerClusterToogle.isChecked());
    }

    @OnClick(R.id.show_hide_geofence_settings_layout)
    void onClickShowHideGeofences() {
        Intent intent = new Intent(this, BoltShowHIdeGeofenceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @OnClick(R.id.text_selectedDuration)
    void onClickDurationLimit() {
        // Builds a titleless, cancelable dialog for editing the stop duration; the hint shows the
        // current value, so an empty field still tells the user what is stored.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_update_stop_duration_report);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        final EditText editText = dialog.findViewById(R.id.edt_stopDurationUpdateReport);
        editText.setHint(mSessionManager.getStopDurationReport() + " mins");
        dialog.findViewById(R.id.btn_updateStopDurationSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptiness is checked before parsing, then values under 5 are rejected: "3" gives
                // the five-minute toast and keeps the dialog open, while "12" is saved, the label
                // becomes "12 mins" and the dialog closes.
                if (editText.getText().toString().trim().equals("")) {
                    Toast.makeText(BoltAppSettingsActivity.this, getString(R.string.toast_field_cannot_be_empty), Toast.LENGTH_SHORT).show();
                } else if (Long.parseLong(editText.getText().toString().trim()) < 5) {
                    Toast.makeText(BoltAppSettingsActivity.this, getString(R.string.toast_duration_more_than_five_mins), Toast.LENGTH_SHORT).show();
                } else {
                    mSessionManager.saveStopDurationReport(editText.getText().toString().trim());
                    // The label is rebuilt from the stored value rather than from the field, so it
                    // shows what SessionManager returns after the save.
                    stopDurationReport.setText(mSessionManager.getStopDurationReport() + " mins");
                    dialog.dismiss();
                }
            }
        });

        dialog.findViewById(R.id.btn_updateStopDurationCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    @OnClick(R.id.ic_playSound)
    public void playSound() {
        // Each tap flips play: from false it swaps in the pause icon and starts
        // MediaPlayerVibrator, and from true it restores the play icon and stops it.
        if (play) {
            play = false;
            ic_playSound.setImageResource(R.drawable.ic_play);
            MediaPlayerVibrator.getInstance(this).stop();
        } else {

            ic_playSound.setImageResource(R.drawable.ic_pause);
            MediaPlayerVibrator.getInstance(this).start(false);

            play = true;

        }
    }

    @OnClick(R.id.vehicleColor)
    void onClickVehicleColor() {
        Intent intent = new Intent(mContext, ChangeVehicleColorActivity.class);
        startActivity(intent);
    }


    @Override
    public void onBackPressed() {
        // Back does not call super; it opens BoltMainActivity as a new task with fragmentFlag set
        // to bolt_tools.
        Intent intent = new Intent(this, BoltMainActivity.class);
        intent.putExtra("fragmentFlag", "bolt_tools");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The preview is redrawn on every start, so a color chosen in ChangeVehicleColorActivity
        // shows when the user returns here.
        setPreviewColor(Color.parseColor("#FF0FAF84"), mSessionManager.getOnlineVehicleColorCode());
        // EventBus throws if the same subscriber is registered twice, so this call stays paired
        // with the unregister in onStop.
        EventBus.getDefault().register(this);
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // A new NetworkReceiver is created on each start, so onStop unregisters the same instance
        // that was registered here.
        networkReceiver = new NetworkReceiver();
        registerReceiver(networkReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(networkReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request code 1 is handled; a cancelled pick leaves the stored tone
        // as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // A null picked URI is how the picker reports Silent, so the else branch stores an
                // empty URI with the silent flag set.
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (uri != null) {
                    if (uri.toString().contains("settings")) {
                        mSessionManager.setNotificationSoundUri("");
                        mSessionManager.setNotificationToneSilent(false);
                        mSelectedTone.setText(getString(R.string.text_default));
                    } else {
                        mSessionManager.setNotificationToneSilent(false);
                        mSessionManager.setNotificationSoundUri(uri.toString());
                        Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
                        String title = ringtone.getTitle(this);
                        // Drops everything from the first dot onward, so a title like Chime.ogg is
                        // shown as Chime.
                        if (title.contains(".")) {
                            title = title.substring(0, title.indexOf("."));
                        }
                        mSelectedTone.setText(title);
                    }
                } else {
                    mSessionManager.setNotificationToneSilent(true);
                    mSessionManager.setNotificationSoundUri("");
                    mSelectedTone.setText(getString(R.string.text_silent));
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InternetStatus internetStatus) {
        // Each InternetStatus event is copied into SessionManager on the main thread;
        // onClickNotificationSwitch reads this stored flag rather than querying connectivity
        // itself.
        if (internetStatus.getStatus()) {
            mSessionManager.setInternetAvailable(true);
        } else {
            mSessionManager.setInternetAvailable(false);
        }
    }

    /**
     * isChecked is the state the user asked for: turning on shows a plain confirmation, and
     * turning off puts the off message above it.
     */
    private void showNotificationOnOffConfirmation(final boolean isChecked) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BoltAppSettingsActivity.this);
        alertDialogBuilder.setCancelable(true);
        if (isChecked) {
            alertDialogBuilder.setTitle(R.string.alert_title_noti_on);
            alertDialogBuilder.setMessage(getString(R.string.alert_are_you_sure));
        } else {
            alertDialogBuilder.setTitle(R.string.alert_title_noti_off);
            alertDialogBuilder.setMessage(getString(R.string.alert_msg_noti_off) + "\n\n" + getString(R.string.alert_are_you_sure));
        }
        alertDialogBuilder.setPositiveButton(getString(R.string.alert_btn_yes),
                new DialogInterface.OnClickListener() {
                    // Yes sends the current Firebase token to turn notifications on, or an empty
                    // token to turn them off; notificationRequest tells the two cases apart by
                    // that empty token.
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if (isChecked) {
                            notificationRequest(FirebaseInstanceId.getInstance().getToken());
                        } else {
                            notificationRequest("");
                        }
                    }
                });
        alertDialogBuilder.setNegativeButton(getString(R.string.alert_btn_no),
                new DialogInterface.OnClickListener() {
                    // No sets the switch to the opposite of the requested state and sends nothing.
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if (isChecked) {
                            mNotificationSwitch.setChecked(false);
                        } else {
                            mNotificationSwitch.setChecked(true);
                        }
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Posts the stored username and password, the given token and the device type through
     * sendLoginResponse, on a client built with the same credentials; an empty gcmToken means off
     * and any other value means on.
     */
    private void notificationRequest(final String gcmToken) {
        final ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setMessage(getString(R.string.progress_please_wait_));
        // Non-cancelable, so it stays up until one of the two callbacks dismisses it.
        dialog.setCancelable(false);
        dialog.show();

        HashMap<String, Object> sessionParam = new HashMap<>();
        sessionParam.put("userName", mSessionManager.getUsername());
        sessionParam.put("password", mSessionManager.getPassword());
        sessionParam.put("token", gcmToken);
        sessionParam.put("deviceType", "ANDROID");

        RequestInterface request = RetrofitGenerator.createWithAuthenticationForTrack(RequestInterface.class, mSessionManager.getUsername(), mSessionManager.getPassword());
        Call<ResponseModel<LoginSessionResponse>> callLogin = request.sendLoginResponse(sessionParam);
        callLogin.enqueue(new Callback<ResponseModel<LoginSessionResponse>>() {
            @Override
            public void onResponse(@NonNull Call<ResponseModel<LoginSessionResponse>> call, Response<ResponseModel<LoginSessionResponse>> response) {
                // Dismissed only if still showing and the activity is not destroyed, since the
                // reply can arrive after the screen has gone.
                if (dialog.isShowing() && !isDestroyed()) {
                    dialog.dismiss();
                }
                // Success needs both HTTP 200 and a body status equal to success; anything else
                // takes the rejection branch below.
                if (response.code() == 200 && response.body().getStatus().equals("success")) {
                    // The choice is stored only once the server has accepted it.
                    mSessionManager.setNotificationChoice(!gcmToken.equals(""));
                    // Turning off also deletes the Firebase instance ID and ignores an IOException
                    // from that call; turning on fetches the token again and saves it.
                    if (gcmToken.equals("")) {
                        try {
                            FirebaseInstanceId.getInstance().deleteInstanceId();
                        } catch (IOException ignored) {
                        }
                        Toast.makeText(mContext, getString(R.string.toast_notification_turned_off), Toast.LENGTH_SHORT).show();
                    } else {
                        String token = FirebaseInstanceId.getInstance().getToken();
                        mSessionManager.saveGCMToken(token);
                        Toast.makeText(mContext, getString(R.string.toast_notification_turned_on), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // On a rejected reply the switch is set opposite to the request: an empty
                    // token (off) checks it again, and a real token (on) unchecks it.
                    if (gcmToken.equals("")) {
                        mNotificationSwitch.setChecked(true);
                    } else {
                        mNotificationSwitch.setChecked(false);
                    }
                    Toast.makeText(mContext, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseModel<LoginSessionResponse>> call, Throwable t) {
                Toast.makeText(mContext, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                if (gcmToken.equals("")) {
                    mNotificationSwitch.setChecked(true);
                } else {
                    mNotificationSwitch.setChecked(false);
                }
                if (dialog.isShowing() && !isDestroyed()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Inflates the four-language menu, wires each entry, then shows it as a focusable dropdown
     * under languagePopup, offset 5 px each way; any exception is only printed.
     */
    private void initiatePopupWindow() {
        try {
            mInflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = mInflater.inflate(R.layout.popup_window, null);

            TextView en = layout.findViewById(R.id.english);
            TextView hi = layout.findViewById(R.id.hindi);
            TextView ta = layout.findViewById(R.id.tamil);
            TextView te = layout.findViewById(R.id.telugu);

            en.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the language already stored just closes the menu; any other code is
                    // put in selectedLanguage and sent for confirmation through saveSettings
                    // before the menu closes. matches with these plain letters behaves like
                    // equals.
                    if (mSessionManager.getLanguagePreference().matches("en")) {
                        mDropdown.dismiss();
                    } else {
                        selectedLanguage = "en";
                        saveSettings();
                        mDropdown.dismiss();
                    }
                }
            });

            hi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSessionManager.getLanguagePreference().matches("hi")) {
                        mDropdown.dismiss();
                    } else {
                        selectedLanguage = "hi";
                        saveSettings();
                        mDropdown.dismiss();
                    }
                }
            });

            ta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSessionManager.getLanguagePreference().matches("ta")) {
                        mDropdown.dismiss();
                    } else {
                        selectedLanguage = "ta";
                        saveSettings();
                        mDropdown.dismiss();
                    }
                }
            });

            te.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSessionManager.getLanguagePreference().matches("te")) {
                        mDropdown.dismiss();
                    } else {
                        selectedLanguage = "te";
                        saveSettings();
                        mDropdown.dismiss();
                    }
                }
            });

            // Measuring with UNSPECIFIED lets the layout size itself before the popup is created
            // with WRAP_CONTENT dimensions.
            layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            mDropdown = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            Drawable d = getResources().getDrawable(android.R.drawable.editbox_dropdown_dark_frame);
            mDropdown.setBackgroundDrawable(d);
            mDropdown.showAsDropDown(languagePopup, 5, 5);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Uses the same popup pattern as the language menu, anchored under volumeLevelLayout; each
     * entry sets the music stream to a fixed level and updates the label.
     */
    private void initiateVolumePopupWindow() {
        try {
            mInflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = mInflater.inflate(R.layout.popup_window_volume, null);

            TextView low = layout.findViewById(R.id.lowVolume);
            TextView medium = layout.findViewById(R.id.mediumVolume);
            TextView high = layout.findViewById(R.id.highVolume);


            low.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Levels 5, 10 and 15 are the upper ends of the ranges onCreate uses, so
                    // reopening the screen maps them back to low, medium and high; FLAG_SHOW_UI
                    // shows the system volume slider.
                    am.setStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            5,
                            AudioManager.FLAG_SHOW_UI);

                    text_volumeLevel.setText("Low");
                    mDropdown.dismiss();
                }
            });

            medium.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    am.setStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            10,
                            AudioManager.FLAG_SHOW_UI);

                    text_volumeLevel.setText("Medium");
                    mDropdown.dismiss();

                }
            });

            high.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    am.setStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            15,
                            AudioManager.FLAG_SHOW_UI);

                    text_volumeLevel.setText("High");
                    mDropdown.dismiss();
                }
            });

            layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            mDropdown = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            Drawable d = getResources().getDrawable(android.R.drawable.editbox_dropdown_dark_frame);
            mDropdown.setBackgroundDrawable(d);
            mDropdown.showAsDropDown(volumeLevelLayout, 5, 5);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation before applying selectedLanguage: Yes updates the label and calls
     * setLanguagePreference, while No only closes the dialog, leaving the stored preference
     * unchanged, though selectedLanguage keeps the new code until the next pick.
     */
    private void saveSettings() {
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setTitle(getString(R.string.xml_set_language_preference));
        alert.setPositiveButton(getString(R.string.alert_btn_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (selectedLanguage.matches("en")) {
                    text_language.setText(R.string.text_english);
                } else if (selectedLanguage.matches("hi")) {
                    text_language.setText(R.string.text_hindi);
                } else if (selectedLanguage.matches("ta")) {
                    text_language.setText(R.string.text_tamil);
                } else if (selectedLanguage.matches("te")) {
                    text_language.setText(R.string.text_telugu);
                }
                setLanguagePreference();
                dialog.dismiss();
            }
        });
        alert.setNegativeButton(getString(R.string.alert_btn_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.create().show();
    }

    private void setLanguagePreference() {
        // Sets the JVM default locale and pushes a Configuration with that locale into the app
        // resources, then stores the code and starts BoltMainActivity so that screens built from
        // there use the new strings.
        Locale myLocale = new Locale(selectedLanguage);
        Locale.setDefault(myLocale);
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = new Configuration();
        conf.locale = myLocale;
        resources.updateConfiguration(conf, dm);

        mSessionManager.saveLanguagePreference(selectedLanguage);
        startActivity(new Intent(mContext, BoltMainActivity.class));
    }

    /**
     * A vehicleColorCode of 0 means none is stored, so previewColor is used instead; either way
     * the icon bitmap and the fixed reference color go to CommonMethods.replaceColor with the
     * chosen color. onStart passes that reference color as previewColor, so with code 0 the
     * replacement color equals the searched one.
     */
    private void setPreviewColor(int previewColor, int vehicleColorCode) {
        Drawable drawable = getResources().getDrawable(R.drawable.ic_color_icon);
        Bitmap bitmap;
        if (vehicleColorCode == 0) {
            bitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), previewColor);
        } else {
            bitmap = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), vehicleColorCode);
        }
        mVehicleColor.setImageBitmap(bitmap);
    }

}
