/*
 * Edits the parking-mode schedule of one device: the weekdays it covers, a start and an end time,
 * and an on/off flag. onCreate reads the device id from the intent, loads the stored schedule from
 * RealmManager, turns its UTC times into local time, and shows them in the pickers and the day
 * highlights. The picker listeners and day taps keep the fields startTime, endTime and days in
 * step with the screen, and they clear saved. Submit, the toggle and cancel each build a one-item
 * list of ParkingModeSchedulerPojo with the times turned back to UTC, then post it through
 * activateParkingSchedulerRequest, whose 204 reply sets saved again. onBackPressed reads saved to
 * choose between leaving at once and asking the user to save or discard.
 */
package app.telvarix.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.telvarix.R;
import app.telvarix.boltPojos.DevicesResponse;
import app.telvarix.boltPojos.ParkingModeSchedulerPojo;
import app.telvarix.helper.BoltCommonMethods;
import app.telvarix.interfaces.RequestInterface;
import app.telvarix.managers.RealmManager;
import app.telvarix.networks.GetParkingModeAdditionalSettingsTask;
import app.telvarix.retrofit.RetrofitGenerator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

//This Activity displays parking mode additional settings
// Here user can schedule start and end time for parking mode by selecting days for parking mode schedule
public class ParkingModeAdditionalSettingsActivity extends AppCompatActivity {


    /**
     * True while the screen matches what was loaded or last accepted by the server. Each picker
     * change and day tap sets it false, and a 204 reply sets it true. onBackPressed asks to save
     * or discard only when it is false.
     */
    boolean saved=true;

    /**
     * Local times as zero-padded "HH:mm". They stay "00:00" when no schedule is stored or the
     * stored time is null, and submitSettings converts them to UTC on each send.
     */
    String startTime="00:00", endTime="00:00";
    /**
     * Names of the selected weekdays, spelled "Monday" to "Sunday". An empty list stops
     * submitSettings from sending, but cancelSettings sends it empty on purpose.
     */
    List<String> days=new ArrayList<>();

    @BindView(R.id.toggle_parkingModeAdditionalSettingsSwitch)
    ToggleButton toggle_switch;
    @BindView(R.id.monday)
    TextView monday;
    @BindView(R.id.tuesday)
    TextView tuesday;
    @BindView(R.id.wednesday)
    TextView wednesday;
    @BindView(R.id.thursday)
    TextView thursday;
    @BindView(R.id.friday)
    TextView friday;
    @BindView(R.id.saturday)
    TextView saturday;
    @BindView(R.id.sunday)
    TextView sunday;
    @BindView(R.id.startTimePicker)
    TimePicker startTimePicker;
    @BindView(R.id.endTimePicker)
    TimePicker endTimePicker;

    @BindView(R.id.text_deviceName)
    TextView deviceName;
    @BindView(R.id.submit_Additional_settings)
    TextView submit_Additional_settings;

    /**
     * Stays 0 when the intent has no extras or no "deviceId" entry, and is then used both for the
     * local lookup and in each pojo sent.
     */
    int deviceId = 0;
    ParkingModeSchedulerPojo parkingModeSchedulerPojo;
    private Resources system;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_mode_additional_settings);
        ButterKnife.bind(this);
        days = new ArrayList<>();

        if (getIntent().getExtras() != null) {
            deviceId = getIntent().getExtras().getInt("deviceId", 0);
            DevicesResponse response = RealmManager.getInstance().getParticularDeviceResponse(deviceId);
            deviceName.setText(response.getName());
        }

        // The 24-hour view keeps the picker hours in the 0 to 23 range that the listeners and the
        // "HH:mm" conversions use.
        startTimePicker.setIs24HourView(true);
        endTimePicker.setIs24HourView(true);


        parkingModeSchedulerPojo = new ParkingModeSchedulerPojo();
        // The object built on the line above is replaced at once; the null check below is what
        // tells a stored schedule apart from none.
        parkingModeSchedulerPojo = RealmManager.getInstance().getParkingModeSchedulerSettings(deviceId);

        // Setting same settings for layout which are stored earlier
        if (parkingModeSchedulerPojo != null) {
            // Showing stored values counts as unchanged, so submit starts disabled and gray until
            // an edit enables it.
            submit_Additional_settings.setEnabled(false);
            submit_Additional_settings.setTextColor(getResources().getColor(R.color.gray));

            // matches takes a regular expression that must cover the whole string, so only exactly
            // "1" turns the toggle on; null or any other value leaves it off.
            if (parkingModeSchedulerPojo.getIsSchedulerOn() != null && parkingModeSchedulerPojo.getIsSchedulerOn().matches("1")) {
                toggle_switch.setChecked(true);
            } else {
                toggle_switch.setChecked(false);
            }


            if (parkingModeSchedulerPojo.getStartTime() != null) {
                startTime = parkingModeSchedulerPojo.getStartTime();
                // Stored times are UTC. For example, "22:30" on a device in a UTC+05:30 zone
                // becomes "04:00" here.
                startTime = getUTCToLocalDate(startTime);
            }

            if (parkingModeSchedulerPojo.getEndTime() != null) {
                endTime = parkingModeSchedulerPojo.getEndTime();
                endTime = getUTCToLocalDate(endTime);
            }

            if (parkingModeSchedulerPojo.getDays().size() > 0) {
                days = parkingModeSchedulerPojo.getDays();
                for (int i = 0; i < days.size(); i++) {

                    // Each full-string match on a day name gives that day the rounded_corner
                    // highlight. A stored name spelled any other way stays in days but highlights
                    // nothing.
                    if (days.get(i).matches("Monday")) {
                        monday.setBackground(getResources().getDrawable(R.drawable.rounded_corner));
                    } else if (days.get(i).matches("Tuesday")) {
                        tuesday.setBackground(getResources().getDrawable(R.drawable.rounded_corner));
                    } else if (days.get(i).matches("Wednesday")) {
                        wednesday.setBackground(getResources().getDrawable(R.drawable.rounded_corner));
                    } else if (days.get(i).matches("Thursday")) {
                        thursday.setBackground(getResources().getDrawable(R.drawable.rounded_corner));
                    } else if (days.get(i).matches("Friday")) {
                        friday.setBackground(getResources().getDrawable(R.drawable.rounded_corner));
                    } else if (days.get(i).matches("Saturday")) {
                        saturday.setBackground(getResources().getDrawable(R.drawable.rounded_corner));
                    } else if (days.get(i).matches("Sunday")) {
                        sunday.setBackground(getResources().getDrawable(R.drawable.rounded_corner));
                    }

                }
            }

            // df uses the device zone, the same zone getUTCToLocalDate formats in, so getHours and
            // getMinutes return the hour and minute of the local string; "04:00" gives 4 and 0.
            DateFormat df = new SimpleDateFormat("HH:mm");

            try {
                Date startDate = df.parse(startTime);
                Date endDate = df.parse(endTime);
                Log.d("TAG", "TAG");
                // setHour and setMinute exist only from API 23, so on older devices this block is
                // skipped and the pickers are not moved to the stored times.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

                    // Change time to picker
                    startTimePicker.setHour(startDate.getHours());
                    startTimePicker.setMinute(startDate.getMinutes());
                    endTimePicker.setHour(endDate.getHours());
                    endTimePicker.setMinute(endDate.getMinutes());

                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        } else {
            submit_Additional_settings.setEnabled(true);
            submit_Additional_settings.setTextColor(getResources().getColor(R.color.white));
            // With nothing stored, the pickers show the 00:00 that startTime and endTime hold.
            startTimePicker.setCurrentHour(0);
            startTimePicker.setCurrentMinute(0);
            endTimePicker.setCurrentHour(0);
            endTimePicker.setCurrentMinute(0);
        }
        // The listeners are attached only after the pickers were set from stored values, so that
        // setup neither clears saved nor enables submit. From here on, each change does both.
        startTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                submit_Additional_settings.setEnabled(true);
                saved = false;
                submit_Additional_settings.setTextColor(getResources().getColor(R.color.white));
                // Both parts are zero-padded to two digits so the result parses as "HH:mm" later;
                // hour 7 and minute 5 give "07:05".
                String mm = "";
                String hh = "";
                if (minute < 10) {
                    mm = "0" + minute;
                } else {
                    mm = String.valueOf(minute);
                }
                if (hourOfDay < 10) {
                    hh = "0" + hourOfDay;
                } else {
                    hh = String.valueOf(hourOfDay);
                }
                startTime = hh + ":" + mm;
            }
        });
        // Works like the start picker but writes endTime. Nothing compares the two times, so a
        // range such as "22:00" to "06:00" is sent as given.
        endTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

                submit_Additional_settings.setEnabled(true);
                submit_Additional_settings.setTextColor(getResources().getColor(R.color.white));
                saved = false;
                String mm = "";
                String hh = "";
                if (minute < 10) {
                    mm = "0" + minute;
                } else {
                    mm = String.valueOf(minute);
                }
                if (hourOfDay < 10) {
                    hh = "0" + hourOfDay;
                } else {
                    hh = String.valueOf(hourOfDay);
                }
                endTime = hh + ":" + mm;
            }
        });

        //To set text color of timePicker
        BoltCommonMethods.setTimePickerTextColor(startTimePicker,getResources().getColor(R.color.white));
        BoltCommonMethods.setTimePickerTextColor(endTimePicker,getResources().getColor(R.color.white));
    }

    // Submits the settings when the toggle is clicked.
    @OnClick(R.id.toggle_parkingModeAdditionalSettingsSwitch)
    public void toggleClick() {
        // The toggle has already flipped when this runs, so submitSettings reads the new state.
        // With no day selected, this only shows the toast.
        submitSettings();

    }

    /**
     * Resets the screen to an empty, switched-off schedule and sends it at once without asking. On
     * API 23 and up, the setHour and setMinute calls below fire the picker listeners, which set
     * startTime and endTime to "00:00", clear saved and enable submit until a 204 reply arrives.
     */
    @OnClick(R.id.cancel)
    public void cancelSettings() {
        // Resetting the time pickers
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            startTimePicker.setHour(0);
            startTimePicker.setMinute(0);
            endTimePicker.setHour(0);
            endTimePicker.setMinute(0);
        }
        // Clearing all saved settings for parking mode
        toggle_switch.setChecked(false);
        // setBackgroundColor replaces the rounded_corner drawable set by onCreate or a tap, which
        // is how a day shows as unselected.
        monday.setBackgroundColor(Color.TRANSPARENT);
        tuesday.setBackgroundColor(Color.TRANSPARENT);
        wednesday.setBackgroundColor(Color.TRANSPARENT);
        thursday.setBackgroundColor(Color.TRANSPARENT);
        friday.setBackgroundColor(Color.TRANSPARENT);
        saturday.setBackgroundColor(Color.TRANSPARENT);
        sunday.setBackgroundColor(Color.TRANSPARENT);
        // Creating main list for parking mode settings
        List<ParkingModeSchedulerPojo> mainList = new ArrayList<>();
        // creating object for parking mode settings
        ParkingModeSchedulerPojo pojo = new ParkingModeSchedulerPojo();
        pojo.setDeviceId(deviceId);
        pojo.setStartTime(getLocalToUTCDate("00:00"));
        pojo.setEndTime(getLocalToUTCDate("00:00"));
        // "0" is the off value, the same one submitSettings sends when the toggle is unchecked.
        pojo.setIsSchedulerOn("0");
        // The day list is cleared with the highlights, and the times are converted as on save.
        days = new ArrayList<>();
        pojo.setDays(days);
        mainList.add(pojo);

        // Sending List of object for parking mode to server
        activateParkingSchedulerRequest(mainList);
    }

    @OnClick(R.id.submit_Additional_settings)
    public void submitSettings() {

        // Both times are converted before the day check, even when nothing is sent. For example,
        // local "07:05" in a UTC+05:30 zone becomes "01:35" UTC.
        String startTimeUtc = getLocalToUTCDate(startTime);
        String endTimeUtc = getLocalToUTCDate(endTime);

        // With no day selected, nothing is sent, and saved and the submit button stay as they are.
        if (days.size() == 0) {
            Toast.makeText(this, getString(R.string.toast_please_select_atleast_one_day), Toast.LENGTH_SHORT).show();
        } else {
            // Creating main list for parking mode settings
            List<ParkingModeSchedulerPojo> mainList = new ArrayList<>();
            // Creating object for parking mode settings
            ParkingModeSchedulerPojo pojo = new ParkingModeSchedulerPojo();
            pojo.setDeviceId(deviceId);
            pojo.setStartTime(startTimeUtc);
            pojo.setEndTime(endTimeUtc);
            if (toggle_switch.isChecked()) {
                pojo.setIsSchedulerOn("1");
            } else {
                pojo.setIsSchedulerOn("0");
            }
            pojo.setDays(days);
            mainList.add(pojo);

            // Sending List of object for parking mode to server
            activateParkingSchedulerRequest(mainList);
        }
    }

    /**
     * Sends mainList in one request and handles the reply through Retrofit's callback, which on
     * Android runs on the main thread. A new OkHttp client and a new Retrofit instance are built
     * for each call.
     */
    private void activateParkingSchedulerRequest(List<ParkingModeSchedulerPojo> mainList) {
        final ProgressDialog mProgressDialog = new ProgressDialog(ParkingModeAdditionalSettingsActivity.this);
        // The user cannot cancel the dialog, so the screen stays blocked until onResponse or
        // onFailure dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.progress_please_wait_));
        mProgressDialog.show();

        // Connecting and reading each give up after 15 seconds, and the call then ends in
        // onFailure.
        OkHttpClient.Builder httpClient =
                new OkHttpClient.Builder()
                        .readTimeout(15, TimeUnit.SECONDS)
                        .connectTimeout(15, TimeUnit.SECONDS);
        Retrofit retrofit_SendParkingModeSchedulerDetails = new Retrofit.Builder()
                .baseUrl(RetrofitGenerator.resolveUrl("https://api.tracking.example:8300/"))
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // Sending request to server for parking mode settings
        RequestInterface request_SendParkingModeSchedulerDetails = retrofit_SendParkingModeSchedulerDetails.create(RequestInterface.class);
        // Only the status code of the reply is used; its body is never read.
        Call<ResponseBody> postResponse_SendParkingModeSchedulerDetails = request_SendParkingModeSchedulerDetails.sendParkingModeSchedulerDetails(mainList);
        postResponse_SendParkingModeSchedulerDetails.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                // The reply can arrive after the activity is gone, so the dialog is dismissed only
                // while the activity still exists.
                if (mProgressDialog.isShowing() && !isDestroyed()) {
                    mProgressDialog.dismiss();
                }

                // 204 is the only code treated as success. It marks the screen saved, greys
                // submit, and starts GetParkingModeAdditionalSettingsTask on the serial executor,
                // which runs queued tasks one at a time in order.
                if (response.code() == 204) {
                    saved = true;
                    submit_Additional_settings.setEnabled(false);
                    submit_Additional_settings.setTextColor(getResources().getColor(R.color.gray));
                    Toast.makeText(ParkingModeAdditionalSettingsActivity.this, getString(R.string.toast_scheduler_successfully_saved), Toast.LENGTH_SHORT).show();

                    new GetParkingModeAdditionalSettingsTask(ParkingModeAdditionalSettingsActivity.this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                } else if (response.code() == 401) {
                    // A 401 hands control to logoutUnauthorizedUser, but only while the activity
                    // still exists.
                    if(!isDestroyed()) {
                        BoltCommonMethods.logoutUnauthorizedUser(ParkingModeAdditionalSettingsActivity.this);
                    }
                }
                else {
                    // Any other code, including other 2xx codes, leaves saved and the button as
                    // they were, so the user can retry.
                    Toast.makeText(ParkingModeAdditionalSettingsActivity.this, getString(R.string.toast_please_try_again), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // Network errors and timeouts end here, and the unsaved state is kept.
                if (mProgressDialog.isShowing() && !isDestroyed()) {
                    mProgressDialog.dismiss();
                }
                Toast.makeText(ParkingModeAdditionalSettingsActivity.this, getString(R.string.toast_please_try_again), Toast.LENGTH_LONG).show();
            }

        });
    }

    @OnClick(R.id.sunday)
    public void onClickSunday() {
        // Each day tap adds the name if absent and removes it if present, so days never holds
        // duplicates from taps. The submit button is re-enabled even when the tap restores the
        // saved selection.
        submit_Additional_settings.setEnabled(true);
        submit_Additional_settings.setTextColor(getResources().getColor(R.color.white));
        saved = false;
        if (days.contains("Sunday")) {
            sunday.setBackgroundColor(Color.TRANSPARENT);
            days.remove("Sunday");
        } else {
            sunday.setBackground(getResources().getDrawable(R.drawable.rounded_corner));
            days.add("Sunday");
        }

    }

    /**
     * The other six day handlers repeat the Sunday pattern with their own name and view. Only the
     * order of the three state lines differs, and that order has no effect.
     */
    @OnClick(R.id.saturday)
    public void onClickSaturday() {
        submit_Additional_settings.setEnabled(true);
        submit_Additional_settings.setTextColor(getResources().getColor(R.color.white));
        saved = false;
        if (days.contains("Saturday")) {
            saturday.setBackgroundColor(Color.TRANSPARENT);
            days.remove("Saturday");
        } else {
            saturday.setBackground(getResources().getDrawable(R.drawable.rounded_corner));
            days.add("Saturday");
        }

    }

    @OnClick(R.id.friday)
    public void onClickFriday() {
        saved = false;
        submit_Additional_settings.setTextColor(getResources().getColor(R.color.white));
        submit_Additional_settings.setEnabled(true);

        if (days.contains("Friday")) {
            friday.setBackgroundColor(Color.TRANSPARENT);
            days.remove("Friday");
        } else {
            friday.setBackground(getResources().getDrawable(R.drawable.rounded_corner));
            days.add("Friday");
        }
    }

    @OnClick(R.id.thursday)
    public void onClickThursday() {
        saved = false;
        submit_Additional_settings.setEnabled(true);
        submit_Additional_settings.setTextColor(getResources().getColor(R.color.white));

        if (days.contains("Thursday")) {
            thursday.setBackgroundColor(Color.TRANSPARENT);
            days.remove("Thursday");
        } else {
            thursday.setBackground(getResources().getDrawable(R.drawable.rounded_corner));
            days.add("Thursday");
        }
    }

    @OnClick(R.id.wednesday)
    public void onClickWednesday() {
        submit_Additional_settings.setEnabled(true);
        saved = false;
        submit_Additional_settings.setTextColor(getResources().getColor(R.color.white));

        if (days.contains("Wednesday")) {
            wednesday.setBackgroundColor(Color.TRANSPARENT);
            days.remove("Wednesday");
        } else {
            wednesday.setBackground(getResources().getDrawable(R.drawable.rounded_corner));
            days.add("Wednesday");
        }
    }

    @OnClick(R.id.tuesday)
    public void onClickTuesday() {
        submit_Additional_settings.setEnabled(true);
        saved = false;
        submit_Additional_settings.setTextColor(getResources().getColor(R.color.white));

        if (days.contains("Tuesday")) {
            tuesday.setBackgroundColor(Color.TRANSPARENT);
            days.remove("Tuesday");
        } else {
            tuesday.setBackground(getResources().getDrawable(R.drawable.rounded_corner));
            days.add("Tuesday");
        }
    }

    @OnClick(R.id.monday)
    public void onClickMonday() {
        submit_Additional_settings.setEnabled(true);
        saved = false;
        submit_Additional_settings.setTextColor(getResources().getColor(R.color.white));

        if (days.contains("Monday")) {
            monday.setBackgroundColor(Color.TRANSPARENT);
            days.remove("Monday");
        } else {
            monday.setBackground(getResources().getDrawable(R.drawable.rounded_corner));
            days.add("Monday");
        }


    }

    // Method for conversion of UTC to local standard time
    public String getUTCToLocalDate(String time) {
        // The time is read on today's date, so today's zone offset is the one applied. Only the
        // clock time is kept, so a shift past midnight wraps:
        // "22:30" UTC in a UTC+05:30 zone gives "04:00". On a parse failure this returns "", which
        // makes the later parse in onCreate throw, so the pickers keep their current time.
        SimpleDateFormat output = new SimpleDateFormat("HH:mm");
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // utcFormat reads the joined date and time as UTC, while output prints them in the device
        // zone; the difference between the two zones is the conversion.
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        output.setTimeZone(TimeZone.getDefault());

        try {
            // Today's date is formatted in the device zone and joined to the time as "yyyy-MM-dd
            // HH:mm", so the daylight-saving offset in force today is the one used.
            Date t = utcFormat.parse(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " " + time);
            return output.format(t);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    // Method for conversion of local standard time to UTC
    public String getLocalToUTCDate(String time) {

        // This is the reverse of getUTCToLocalDate, with the same offset of today and the same wrap
        // at midnight. "04:00" in a UTC+05:30 zone gives "22:30". Any text that does not parse as
        // "HH:mm" comes back as "".
        SimpleDateFormat output = new SimpleDateFormat("HH:mm");
        // output prints in UTC. input below has no zone set, so it reads the text in the device
        // zone, which reverses getUTCToLocalDate.
        output.setTimeZone(TimeZone.getTimeZone("UTC"));

        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        try {
            return output.format(input.parse(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " " + time));

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onBackPressed() {
        // With nothing unsaved, the main screen opens directly.
        if (saved) {
            moveToMainScreen();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.save_or_discard));
            // Because the dialog is cancelable, back or a tap outside it closes the dialog and
            // stays on this screen.
            builder.setCancelable(true);
            builder.setPositiveButton(
                    getString(R.string.save),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Save sends the settings but does not leave the screen. After a 204
                            // reply, saved is true, so the next back press leaves directly.
                            dialog.cancel();
                            submitSettings();
                        }
                    });

            builder.setNegativeButton(
                    getString(R.string.discard),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // Discard leaves without sending the edits.
                            moveToMainScreen();
                        }
                    });

            builder.create().show();
        }
    }

    private void moveToMainScreen() {
        // Opens BoltMainActivity with FLAG_ACTIVITY_NEW_TASK and "fragmentFlag" set to "spy_mode";
        // what that extra selects is up to BoltMainActivity.
        Intent intent = new Intent(ParkingModeAdditionalSettingsActivity.this, BoltMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fragmentFlag", "spy_mode");
        startActivity(intent);
    }
}
