package app.telvarix.fragments;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TimePicker;
import android.widget.Toast;
import app.telvarix.MarkerAnimations;
import app.telvarix.OneDayDecorator;
import app.telvarix.R;
import app.telvarix.activity.BoltMainActivity;
import app.telvarix.boltPojos.BoltDevicePathPojo;
import app.telvarix.boltPojos.BoltReportPathPojo;
import app.telvarix.boltPojos.TrackerData;
import app.telvarix.helper.BoltCommonMethods;
import app.telvarix.interfaces.LatLngInterpolator;
import app.telvarix.interfaces.RequestInterface;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;
import app.telvarix.retrofit.ResponseModel;
import app.telvarix.retrofit.RetrofitGenerator;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BoltMapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, OnRangeSelectedListener {

    /**
     * Static, so markers are shared across instances. Keys are device ids, the same ids as in
     * getSelectedDeviceIdList.
     */
    public static HashMap<Integer, Marker> markerSet;
    private GoogleMap mMap;
    private Polyline mPolyline;
    private Dialog dialog;
    private boolean isShowPath, isTrailing, isShowPathDaily;
    private Context mContext;
    private ProgressDialog pd;
    private SessionManager mSessionManager;

    ArrayList<LatLng> latLngArray;

    /**
     * Both maps are keyed by device id. They are replaced, not cleared, when trails are turned
     * off.
     */
    private HashMap<Integer, ArrayList<LatLng>> trailingLatlngHashMap;
    private HashMap<Integer, Polyline> trailingPolylineHashMap;

    private FloatingActionButton fabTrailing, fabTrailingMultiple, fabDailyPath, fabIgnitionPath;

    /**
     * The dates stay empty until a range is chosen. The times default to the whole day in HH:mm.
     */
    private String dateFrom = "", dateTo = "", startTime = "00:00", endTime = "23:59";

    private Calendar calendar;


    /**
     * Builds and shows the playback dialog. On confirm it requests the path for the chosen range
     * and times.
     */
    private void showDateSelectionDialog() {
        dialog = new Dialog(mContext);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_date);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();

        MaterialCalendarView materialCalendarView = dialog.findViewById(R.id.calendarView);

        final TimePicker playbackTimePickerStart = dialog.findViewById(R.id.timePicker_playbackStart);
        final TimePicker playbackTimePickerEnd = dialog.findViewById(R.id.timePicker_playbackEnd);

        playbackTimePickerStart.setIs24HourView(true);
        playbackTimePickerEnd.setIs24HourView(true);

        BoltCommonMethods.setTimePickerTextColor(playbackTimePickerStart, getResources().getColor(R.color.black));
        BoltCommonMethods.setTimePickerTextColor(playbackTimePickerEnd, getResources().getColor(R.color.black));

        // setHour and setMinute exist only from API 23. On older devices the pickers keep their
        // own initial time, but startTime and endTime still hold 00:00 and 23:59 until the user
        // moves a picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            playbackTimePickerStart.setHour(00);
            playbackTimePickerStart.setMinute(00);

            playbackTimePickerEnd.setHour(23);
            playbackTimePickerEnd.setMinute(59);
        }

        // The listeners are attached after the initial setHour and setMinute calls, so those calls
        // never overwrite startTime or endTime.
        playbackTimePickerStart.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                String minString, hourString;

                // Zero-pads to HH:mm, e.g. hour 7, minute 5 gives "07:05". The "00:00" default
                // check in getPlaybackPath relies on this exact format.
                if (minute < 10)
                    minString = "0" + minute;
                else
                    minString = String.valueOf(minute);

                if (hourOfDay < 10)
                    hourString = "0" + hourOfDay;
                else
                    hourString = String.valueOf(hourOfDay);

                startTime = hourString + ":" + minString;
            }
        });

        playbackTimePickerEnd.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                String minString, hourString;

                if (minute < 10)
                    minString = "0" + minute;
                else
                    minString = String.valueOf(minute);

                if (hourOfDay < 10)
                    hourString = "0" + hourOfDay;
                else
                    hourString = String.valueOf(hourOfDay);

                endTime = hourString + ":" + minString;
            }
        });

        RadioGroup rgCalendarType = dialog.findViewById(R.id.radioGroup_calendarType);
        // Only range selection is offered here, so the calendar-type choice is hidden.
        rgCalendarType.setVisibility(View.GONE);

        View tvConfirmDate = dialog.findViewById(R.id.text_confirmDate);

        tvConfirmDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both ends of a range must be chosen before the request is made. Until then the
                // dialog stays open.
                if (dateFrom.equals("") || dateTo.equals(""))
                    Toast.makeText(mContext, "Please select date.", Toast.LENGTH_SHORT).show();
                else {
                    dialog.dismiss();

                    getPlaybackPath();
                }
            }
        });

        // calendar must be set before the dialog opens. Selection is limited to dates from
        // calendar up to today.
        materialCalendarView.state().edit()
                .setMinimumDate(calendar.getTime())
                .setMaximumDate(Calendar.getInstance().getTime())
                .commit();

        materialCalendarView.setSelectionColor(getResources().getColor(R.color.lightGreen));
        // Range selections are delivered to this fragment's onRangeSelected.
        materialCalendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE);
        materialCalendarView.addDecorator(new OneDayDecorator());
        materialCalendarView.setOnRangeSelectedListener(this);
    }

    /**
     * Clears any drawn path, then requests the playback path for the session dates combined with
     * the picked times.
     */
    private void getPlaybackPath() {
        clearPolyLine();

        // One ProgressDialog is reused across playback requests. The isShowing check keeps a
        // second request from showing it twice.
        if (pd == null)
            pd = new ProgressDialog(mContext);

        pd.setMessage(getString(R.string.progress_please_wait_));
        if (!pd.isShowing())
            pd.show();

        // These locals shadow the dateFrom and dateTo fields. The request takes its dates from the
        // session, and the fields only decide whether the confirm button accepts the dialog.
        String dateFrom = mSessionManager.getSelectedDateFrom();
        String dateTo = mSessionManager.getSelectedDateTo();

        String dateTimeFrom;
        String dateTimeTo;

        // Both branches give the same string for the defaults ("00:00" becomes " 00:00:00"). A
        // picked 07:05 becomes dateFrom + " 07:05:00".
        if (startTime.equals("00:00")) {
            dateTimeFrom = dateFrom + " 00:00:00";
        } else {
            dateTimeFrom = dateFrom + " " + startTime + ":00";
        }

        // The end bound always has seconds set to 00, so the default "23:59" stops at 23:59:00 and
        // leaves out the last 59 seconds of the day.
        if (endTime.equals("23:59")) {
            dateTimeTo = dateTo + " 23:59:00";
        } else {
            dateTimeTo = dateTo + " " + endTime + ":00";
        }

        // Input and output use the same pattern, so only the zone changes. The server gets UTC
        // strings.
        String fromUTC = BoltCommonMethods.convertDateISTToUTC(dateTimeFrom, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss");

        String toUTC = BoltCommonMethods.convertDateISTToUTC(dateTimeTo, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss");

        // Only the first selected device is queried, so the selection list must not be empty.
        RetrofitGenerator.createWithAuthenticationForTrack(RequestInterface.class, mSessionManager.getUsername(), mSessionManager.getPassword())
                .getPlaybackPath(
                        mSessionManager.getSelectedDeviceIdList().get(0),
                        fromUTC,
                        toUTC,
                        "1"
                ).enqueue(new Callback<ResponseModel<List<BoltReportPathPojo>>>() {
            @Override
            public void onResponse(Call<ResponseModel<List<BoltReportPathPojo>>> call, Response<ResponseModel<List<BoltReportPathPojo>>> response) {
                // On 200 this branch leaves pd open, while every other outcome dismisses it here.
                // The code assumes response.body() is non-null.
                if (response.code() == 200) {
                    // The flag is static on the activity, so it is set on every outcome of the
                    // request.
                    BoltMainActivity.isPlaybackVisible = true;

                    updateUiForPlayback(response.body().getData());
                } else if (response.code() == 204) {
                    if (pd.isShowing())
                        pd.dismiss();

                    BoltMainActivity.isPlaybackVisible = false;
                    Toast.makeText(mContext, getString(R.string.toast_path_not_available), Toast.LENGTH_SHORT).show();
                } else {
                    if (pd.isShowing())
                        pd.dismiss();

                    BoltMainActivity.isPlaybackVisible = false;
                    Toast.makeText(mContext, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseModel<List<BoltReportPathPojo>>> call, Throwable t) {
                if (pd.isShowing())
                    pd.dismiss();

                BoltMainActivity.isPlaybackVisible = false;
                Toast.makeText(mContext, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showPath() {
        if (mSessionManager.isInternetAvailable()) {
            getPathForDevice(true);
        } else {
            Toast.makeText(mContext, getString(R.string.toast_please_check_internet_conn), Toast.LENGTH_SHORT).show();

            // With no connection no request is sent, and the toggle is turned back off so the icon
            // shows the path as hidden.
            isShowPath = false;
            fabIgnitionPath.setImageResource(R.drawable.ic__hidepath);
        }
    }

    private void showPathDaily() {
        if (mSessionManager.isInternetAvailable()) {
            getPathForDeviceDaily(true);
        } else {
            Toast.makeText(mContext, getString(R.string.toast_please_check_internet_conn), Toast.LENGTH_SHORT).show();

            // Same reset as showPath, but for the daily path toggle.
            isShowPathDaily = false;
            fabDailyPath.setImageResource(R.drawable.ic_daily_hidepath);
        }
    }

    /**
     * mPolyline is nulled after removal, so calling this again is harmless. latLngArray must
     * already be non-null.
     */
    private void clearPolyLine() {
        if (mPolyline != null) {
            mPolyline.remove();
            mPolyline = null;
        }

        if (latLngArray.size() > 0) {
            latLngArray.clear();
        }
    }

    /**
     * With one selected device only that device's trail is removed. Otherwise the device ids
     * stored in Realm are walked. Both maps are replaced afterwards, even if nothing was drawn.
     */
    private void clearTrailingPolyLine() {
        isTrailing = false;
        fabTrailing.setTitle(getString(R.string.text_show_trail));
        fabTrailing.setImageResource(R.drawable.ic_trailing_off);

        if (trailingPolylineHashMap.size() > 0) {
            if (mSessionManager.getSelectedDeviceIdList().size() == 1) {
                if (trailingPolylineHashMap.containsKey(mSessionManager.getSelectedDeviceIdList().get(0))) {
                    Polyline mPolyline = trailingPolylineHashMap.get(mSessionManager.getSelectedDeviceIdList().get(0));

                    if (mPolyline != null)
                        mPolyline.remove();
                }
            } else {
                for (TrackerData data : RealmManager.getInstance().getAllData()) {
                    if (trailingPolylineHashMap.containsKey(data.getDeviceid())) {
                        Polyline mPolyline = trailingPolylineHashMap.get(data.getDeviceid());

                        if (mPolyline != null)
                            mPolyline.remove();
                    }
                }
            }
        }

        trailingPolylineHashMap = new HashMap<>();
        trailingLatlngHashMap = new HashMap<>();
    }

    /**
     * Same teardown as clearTrailingPolyLine, but it resets the multiple-trail button.
     */
    private void clearTrailingPolyLineMultiple() {
        isTrailing = false;
        fabTrailingMultiple.setTitle(getString(R.string.text_show_trail));
        fabTrailingMultiple.setImageResource(R.drawable.ic_trailing_off);

        if (trailingPolylineHashMap.size() > 0) {
            if (mSessionManager.getSelectedDeviceIdList().size() == 1) {
                if (trailingPolylineHashMap.containsKey(mSessionManager.getSelectedDeviceIdList().get(0))) {
                    Polyline mPolyline = trailingPolylineHashMap.get(mSessionManager.getSelectedDeviceIdList().get(0));

                    if (mPolyline != null)
                        mPolyline.remove();
                }
            } else {
                for (TrackerData data : RealmManager.getInstance().getAllData()) {
                    if (trailingPolylineHashMap.containsKey(data.getDeviceid())) {
                        Polyline mPolyline = trailingPolylineHashMap.get(data.getDeviceid());

                        if (mPolyline != null)
                            mPolyline.remove();
                    }
                }
            }
        }

        trailingPolylineHashMap = new HashMap<>();
        trailingLatlngHashMap = new HashMap<>();
    }

    /**
     * A new non-cancelable dialog is created per call. It is shown only when showProgress is true.
     */
    private void getPathForDevice(boolean showProgress) {
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(getString(R.string.progress_please_wait_));
        progressDialog.setCancelable(false);

        if (showProgress)
            progressDialog.show();

        RetrofitGenerator.createWithAuthenticationForTrack(RequestInterface.class, mSessionManager.getUsername(), mSessionManager.getPassword())
                .getDevicePath(String.valueOf(mSessionManager.getSelectedDeviceIdList().get(0)))
                .enqueue(new Callback<ResponseModel<List<BoltDevicePathPojo>>>() {
                    @Override
                    public void onResponse(Call<ResponseModel<List<BoltDevicePathPojo>>> call, Response<ResponseModel<List<BoltDevicePathPojo>>> response) {
                        // The dialog is dismissed only while the fragment is visible. If the
                        // fragment is hidden, the non-cancelable dialog stays open.
                        if (progressDialog.isShowing() && isVisible())
                            progressDialog.dismiss();

                        if (response.code() == 200) {
                            // Old points are dropped before refilling. Double.parseDouble throws
                            // on null or non-numeric coordinates, which ends this callback before
                            // the path is drawn.
                            latLngArray.clear();

                            for (int i = 0; i < response.body().getData().size(); i++) {
                                latLngArray.add(new LatLng(Double.parseDouble(response.body().getData().get(i).getLatitude()), Double.parseDouble(response.body().getData().get(i).getLongitude())));
                            }

                            drawPathLineOnMap(latLngArray);

                            // The marker animates only if it exists and the path has at least two
                            // points. It moves to the last point returned.
                            if (markerSet.containsKey(mSessionManager.getSelectedDeviceIdList().get(0)) && latLngArray.size() > 1) {
                                LatLngInterpolator latLngInterpolator = new LatLngInterpolator.Spherical();

                                MarkerAnimations.animateMarkerToICS(markerSet.get(mSessionManager.getSelectedDeviceIdList().get(0)), latLngArray.get(latLngArray.size() - 1), latLngInterpolator);

                                // Keeps the current zoom and centres on the last path point.
                                CameraPosition cameraPosition = new CameraPosition.Builder()
                                        .target(latLngArray.get(latLngArray.size() - 1))
                                        .zoom(mMap.getCameraPosition().zoom)
                                        .build();

                                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                            }
                        } else if (response.code() == 204) {
                            Toast.makeText(mContext, getString(R.string.toast_path_not_available), Toast.LENGTH_SHORT).show();
                            isShowPath = false;
                            fabIgnitionPath.setImageResource(R.drawable.ic__hidepath);
                            clearPolyLine();
                        } else if (response.code() == 401) {
                            BoltCommonMethods.logoutUnauthorizedUser(mContext);
                        } else {
                            Toast.makeText(mContext, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                            isShowPath = false;
                            fabIgnitionPath.setImageResource(R.drawable.ic__hidepath);
                            clearPolyLine();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseModel<List<BoltDevicePathPojo>>> call, Throwable t) {
                        if (progressDialog.isShowing() && isVisible())
                            progressDialog.dismiss();

                        Toast.makeText(mContext, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                        isShowPath = false;
                        fabIgnitionPath.setImageResource(R.drawable.ic__hidepath);
                        clearPolyLine();
                    }
                });
    }

    /**
     * Mirrors getPathForDevice, but uses the daily endpoint and the daily path flag and button.
     */
    private void getPathForDeviceDaily(boolean showProgress) {
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(getString(R.string.progress_please_wait_));
        progressDialog.setCancelable(false);

        if (showProgress)
            progressDialog.show();

        RetrofitGenerator.createWithAuthenticationForTrack(RequestInterface.class, mSessionManager.getUsername(), mSessionManager.getPassword())
                .getDevicePathDaily(String.valueOf(mSessionManager.getSelectedDeviceIdList().get(0)), "1").enqueue(new Callback<ResponseModel<List<BoltDevicePathPojo>>>() {
            @Override
            public void onResponse(Call<ResponseModel<List<BoltDevicePathPojo>>> call, Response<ResponseModel<List<BoltDevicePathPojo>>> response) {
                if (progressDialog.isShowing() && isVisible())
                    progressDialog.dismiss();

                if (response.code() == 200) {
                    latLngArray.clear();

                    for (int i = 0; i < response.body().getData().size(); i++) {
                        latLngArray.add(new LatLng(Double.parseDouble(response.body().getData().get(i).getLatitude()), Double.parseDouble(response.body().getData().get(i).getLongitude())));
                    }

                    drawPathLineOnMap(latLngArray);

                    if (markerSet.containsKey(mSessionManager.getSelectedDeviceIdList().get(0)) && latLngArray.size() > 1) {
                        LatLngInterpolator latLngInterpolator = new LatLngInterpolator.Spherical();

                        MarkerAnimations.animateMarkerToICS(markerSet.get(mSessionManager.getSelectedDeviceIdList().get(0)), latLngArray.get(latLngArray.size() - 1), latLngInterpolator);

                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(latLngArray.get(latLngArray.size() - 1))
                                .zoom(mMap.getCameraPosition().zoom)
                                .build();

                        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                    }
                } else if (response.code() == 204) {
                    Toast.makeText(mContext, getString(R.string.toast_path_not_available), Toast.LENGTH_SHORT).show();
                    isShowPathDaily = false;
                    fabDailyPath.setImageResource(R.drawable.ic_daily_hidepath);
                    clearPolyLine();
                } else if (response.code() == 401) {
                    BoltCommonMethods.logoutUnauthorizedUser(mContext);
                } else {
                    Toast.makeText(mContext, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                    isShowPathDaily = false;
                    fabDailyPath.setImageResource(R.drawable.ic_daily_hidepath);
                    clearPolyLine();
                }
            }

            @Override
            public void onFailure(Call<ResponseModel<List<BoltDevicePathPojo>>> call, Throwable t) {
                if (progressDialog.isShowing() && isVisible())
                    progressDialog.dismiss();

                Toast.makeText(mContext, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                isShowPathDaily = false;
                fabDailyPath.setImageResource(R.drawable.ic_daily_hidepath);
                clearPolyLine();
            }
        });
    }
}
