/*
 * Static helpers used across the app, plus one instance method that needs a stored context.
 * Distances and headings use spherical formulas on a 6371 km Earth. The time helpers build a new
 * formatter on each call and convert between UTC text and device-local text; getUnix feeds
 * getTimeDifference. Both marker bitmap builders share one drawing routine and differ only in
 * caption text and box colour. The vehicle search dialog returns the tapped tracker through a
 * delegate, which is how BoltNotificationFragment sets its filter.
 */
package app.telvarix.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.telvarix.R;
import app.telvarix.activity.BoltStartScreenActivity;
import app.telvarix.boltPojos.TrackerData;
import app.telvarix.interfaces.SearchItemSelectedDelegate;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;

/**
 * Shared helpers: map geometry, time formats, marker bitmaps, dialogs and the forced logout.
 * Server times ("yyyy-MM-dd HH:mm:ss") are UTC; the user sees device-local time.
 */
public class BoltCommonMethods {

    /**
     * Mean Earth radius, so getDistanceBtwLatLng returns kilometres.
     */
    private static final double EARTH_RADIUS_KM = 6371.0;
    /**
     * One knot is 1.852 km/h; for example, 10 knots gives 18.52 km/h.
     */
    private static final double KNOTS_TO_KMPH = 1.852;
    /**
     * 86,400,000 ms. getVehicleState treats a vehicle as inactive once its last report is at least
     * this old.
     */
    private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * Only hideKeyboard uses this; the static helpers take their context as a parameter.
     */
    private Context mContext;

    public BoltCommonMethods(Context context) {
        mContext = context;
    }

    /**
     * Unwraps nested ContextWrappers until it reaches an Activity. It returns null when the chain
     * ends without one, for example for an application context.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Hides the soft keyboard of the activity this helper was made with.
     */
    public void hideKeyboard() {
        Activity activity = findActivity(mContext);
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view still supplies a window token, so the keyboard
            // can be hidden anyway.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // ---------------------------------------------------------------- map geometry

    /**
     * Great-circle distance in kilometres.
     */
    public static double getDistanceBtwLatLng(LatLng from, LatLng to) {
        // Haversine formula. Example: two points one degree of latitude apart on the same meridian
        // give a = sin²(0.0087266) and asin(0.0087266) × 2 × 6371, about 111.19 km.
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Rounding can push sqrt(a) just past 1 for nearly opposite points; the clamp keeps asin
        // from returning NaN.
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /**
     * Heading from begin to end in degrees clockwise from north (0..360); NaN when both points are
     * the same, as there is no direction then.
     */
    public static float getBearing(LatLng begin, LatLng end) {
        // Only exactly equal coordinates count as the same point; any tiny difference still yields
        // a heading.
        if (begin.latitude == end.latitude && begin.longitude == end.longitude) {
            return Float.NaN;
        }
        double lat1 = Math.toRadians(begin.latitude);
        double lat2 = Math.toRadians(end.latitude);
        double dLng = Math.toRadians(end.longitude - begin.longitude);
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        double bearing = Math.toDegrees(Math.atan2(y, x));
        // atan2 gives -180..180 degrees; adding 360 and taking the remainder maps it to 0..360.
        // Example: from (0, 0) to (0, -1), y is negative and x is 0, so atan2 gives -90, and (-90
        // + 360) % 360 = 270, due west.
        return (float) ((bearing + 360) % 360);
    }

    /**
     * Moves the marker to the position over half a second.
     */
    public static void changePositionSmoothly(final Marker marker, final LatLng newPosition) {
        if (marker == null || newPosition == null) {
            return;
        }
        final LatLng startPosition = marker.getPosition();
        // Runs on the main looper, since map markers must be changed on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        final long start = SystemClock.uptimeMillis();
        final long duration = 500;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // t grows linearly from 0 to 1 over 500 ms and is capped at 1, so the last frame
                // lands exactly on newPosition. At 250 ms t is 0.5 and the marker sits halfway.
                float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / (float) duration);
                double lat = startPosition.latitude + (newPosition.latitude - startPosition.latitude) * t;
                double lng = startPosition.longitude + (newPosition.longitude - startPosition.longitude) * t;
                marker.setPosition(new LatLng(lat, lng));
                if (t < 1f) {
                    // Re-posts about every 16 ms (roughly 60 frames a second) until t reaches 1,
                    // then stops posting.
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    /**
     * Draws arrows along the path, turned in the direction of travel; about twenty for a long path.
     */
    public static void addDirectionMarker(ArrayList<LatLng> path, Bitmap arrowBitmap, GoogleMap map) {
        if (path == null || path.size() < 2 || arrowBitmap == null || map == null) {
            return;
        }
        // Spaces the arrows so that at most about 20 are drawn. Example: 100 points gives step 5
        // and arrows at indices 5, 10 … 95, which is 19 arrows. 10 points gives step 1 and an
        // arrow on each point after the first.
        int step = Math.max(1, path.size() / 20);
        for (int i = step; i < path.size(); i += step) {
            float bearing = getBearing(path.get(i - 1), path.get(i));
            // Repeated points have no heading, so no arrow is drawn there.
            if (Float.isNaN(bearing)) {
                continue;
            }
            // A flat marker lies on the map and turns with it. The centre anchor makes the
            // rotation turn the arrow about its middle, on the path point.
            map.addMarker(new MarkerOptions()
                    .position(path.get(i))
                    .icon(BitmapDescriptorFactory.fromBitmap(arrowBitmap))
                    .rotation(bearing)
                    .flat(true)
                    .anchor(0.5f, 0.5f));
        }
    }

    /**
     * The street address at the position, or "" when the geocoder has none.
     */
    public static String getAddressFromPosition(LatLng position, Context context) {
        try {
            // Geocoder.getFromLocation blocks until it answers, and only the first result is used.
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(position.latitude, position.longitude, 1);
            if (addresses == null || addresses.isEmpty()) {
                return "";
            }
            Address address = addresses.get(0);
            ArrayList<String> lines = new ArrayList<>();
            // getMaxAddressLineIndex is -1 when the address has no lines, so the loop does not run
            // and the result is "".
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                lines.add(address.getAddressLine(i));
            }
            return TextUtils.join(", ", lines);
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return "";
        }
    }

    // ---------------------------------------------------------------- time

    private static SimpleDateFormat format(String pattern, TimeZone timeZone) {
        // A new formatter for every call means no SimpleDateFormat, which is not thread-safe, is
        // shared between threads. Locale.ENGLISH keeps month and day names and digits independent
        // of the device language.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(timeZone);
        return format;
    }

    /**
     * Re-formats a server time (UTC) in device-local time; the text is returned as is when it does
     * not parse.
     */
    public static String convertChinaTime(String time, String inputPattern, String outputPattern) {
        try {
            // Example with pattern "HH:mm" on a device at UTC+5:30: "10:00" is read as UTC and
            // printed as "15:30". Null or unreadable text is returned unchanged, which may be
            // null.
            Date date = format(inputPattern, TimeZone.getTimeZone("UTC")).parse(time);
            return format(outputPattern, TimeZone.getDefault()).format(date);
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
            return time;
        }
    }

    /**
     * Formats epoch milliseconds, in UTC when inUtc, else in device-local time.
     */
    public static String convertDate(long timeInMillis, String pattern, boolean inUtc) {
        TimeZone timeZone = inUtc ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault();
        return format(pattern, timeZone).format(new Date(timeInMillis));
    }

    /**
     * Re-formats a device-local time as UTC, as the server expects it.
     */
    public static String convertDateISTToUTC(String time, String inputPattern, String outputPattern) {
        try {
            // The reverse of convertChinaTime. On a device at UTC+5:30, "15:30" in pattern "HH:mm"
            // becomes "10:00". Unreadable text is returned unchanged.
            Date date = format(inputPattern, TimeZone.getDefault()).parse(time);
            return format(outputPattern, TimeZone.getTimeZone("UTC")).format(date);
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
            return time;
        }
    }

    /**
     * Epoch milliseconds of a server time (UTC); 0 when it does not parse.
     */
    public static long getUnix(String time, String pattern) {
        try {
            // 0 stands both for failure and for the epoch itself; getTimeDifference treats 0 as
            // unknown.
            return format(pattern, TimeZone.getTimeZone("UTC")).parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * How long ago a server time ("yyyy-MM-dd HH:mm:ss", UTC) was, e.g. "2 days 3 hrs",
     * "1 hr 5 mins", "4 mins".
     */
    public static String getTimeDifference(String time) {
        long then = getUnix(time, "yyyy-MM-dd HH:mm:ss");
        if (then == 0) {
            return "N/A";
        }
        // Negative differences (times in the future) are clamped to 0, so they read "0 mins".
        long minutesAgo = Math.max(0, (System.currentTimeMillis() - then) / 60000);
        long days = minutesAgo / (24 * 60);
        long hours = (minutesAgo / 60) % 24;
        long minutes = minutesAgo % 60;
        // Example: 1565 minutes ago gives days 1, hours (1565 / 60 = 26) % 24 = 2 and minutes 5,
        // so "1 day 2 hrs"; minutes are dropped once there is a day. 65 minutes gives "1 hr 5
        // mins", and exactly 60 gives "1 hr".
        if (days > 0) {
            return plural(days, "day", "days") + (hours > 0 ? " " + plural(hours, "hr", "hrs") : "");
        }
        if (hours > 0) {
            return plural(hours, "hr", "hrs") + (minutes > 0 ? " " + plural(minutes, "min", "mins") : "");
        }
        return plural(minutes, "min", "mins");
    }

    private static String plural(long value, String one, String many) {
        // Only a value of exactly 1 takes the singular, so 0 reads "0 mins".
        return value + " " + (value == 1 ? one : many);
    }

    public static double convertKnotsToKmph(double knots) {
        return knots * KNOTS_TO_KMPH;
    }

    // ---------------------------------------------------------------- marker bitmaps

    /**
     * The icon with a rounded caption box above it.
     */
    private static Bitmap drawCaptionAbove(Context context, Bitmap icon, String caption, int boxColor) {
        // Sizes are in dp scaled by screen density: 12 dp bold white text, 4 dp padding and corner
        // radius, 2 dp gap above the icon. At density 2, a caption 50 px wide gives a box 66 px
        // wide.
        float density = context.getResources().getDisplayMetrics().density;
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(12 * density);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        String text = caption == null ? "" : caption;
        Rect textBounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();

        int padding = Math.round(4 * density);
        int gap = Math.round(2 * density);
        int boxWidth = Math.round(textPaint.measureText(text)) + 2 * padding;
        int boxHeight = Math.round(metrics.descent - metrics.ascent) + 2 * padding;
        // The bitmap is as wide as the wider of icon and box, and both are centred horizontally; a
        // null caption draws an empty box two paddings wide.
        int width = Math.max(icon.getWidth(), boxWidth);
        int height = boxHeight + gap + icon.getHeight();

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boxPaint.setColor(boxColor);
        float boxLeft = (width - boxWidth) / 2f;
        canvas.drawRoundRect(new RectF(boxLeft, 0, boxLeft + boxWidth, boxHeight), 4 * density, 4 * density, boxPaint);
        // ascent is negative, so the baseline at padding - ascent puts the top of the text exactly
        // one padding below the box's top.
        canvas.drawText(text, boxLeft + padding, padding - metrics.ascent, textPaint);
        canvas.drawBitmap(icon, (width - icon.getWidth()) / 2f, boxHeight + gap, null);
        return result;
    }

    /**
     * A stop marker: the icon with the stop's duration written above it.
     */
    public static Bitmap makeBitmap(Context context, String text, Bitmap icon) {
        // The first two hex digits of the colour are its alpha, so the caption box is partly
        // see-through.
        return drawCaptionAbove(context, icon, text, Color.parseColor("#CCF39C12"));
    }

    /**
     * A vehicle marker: the icon with the vehicle's name above it.
     */
    public static Bitmap getMarkerIconWithLabel(Context context, Bitmap icon, TrackerData trackerData) {
        // trackerData must not be null; a null name only leaves the caption empty.
        return drawCaptionAbove(context, icon, trackerData.getName(), Color.parseColor("#CC333333"));
    }

    // ---------------------------------------------------------------- vehicles

    /**
     * The vehicle's state as the user reads it: deactivated, inactive (no report for a day),
     * running, idle (ignition on, standing) or stopped.
     */
    public static String getVehicleState(TrackerData trackerData, Context context) {
        // The order of the checks decides the state. Deactivated wins over inactive, and inactive
        // over the ignition states. For example, ignition on at speed 40 with the last report 25
        // hours old reads inactive, while ignition on at speed 0 reads idle.
        if (trackerData.isDeactivated()) {
            return context.getString(R.string.text_state_deactivated);
        }
        if (System.currentTimeMillis() - trackerData.getTimeUnix() >= ONE_DAY_MILLIS) {
            return context.getString(R.string.text_tracker_inactive);
        }
        if (trackerData.isIgnition()) {
            if (trackerData.getSpeed() > 0) {
                return context.getString(R.string.text_state_running);
            }
            return context.getString(R.string.text_idle_state_tracker);
        }
        return context.getString(R.string.text_state_stopped);
    }

    /**
     * Device ids of the vehicles whose subscription has expired (the keys of the expiry details).
     */
    public static ArrayList<Integer> getSubscriptionExpiredVehicleIds(HashMap<String, Long> expiryDetails) {
        // The map's values are not read; keys that are not integers are skipped. The order follows
        // HashMap iteration, not the ids.
        ArrayList<Integer> ids = new ArrayList<>();
        if (expiryDetails == null) {
            return ids;
        }
        for (String deviceId : expiryDetails.keySet()) {
            try {
                ids.add(Integer.parseInt(deviceId));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return ids;
    }

    /**
     * Lists the vehicles with a search box; a tap reports the vehicle to the delegate.
     */
    public static void showSearchVehcleDialog(Context context, final ArrayList<TrackerData> trackers,
                                              final SearchItemSelectedDelegate delegate) {
        final Dialog dialog = new Dialog(context);
        dialog.setTitle(R.string.text_select_vehicle);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(context);
        title.setText(R.string.text_select_vehicle);
        title.setTextSize(18);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        layout.addView(title);

        EditText searchText = new EditText(context);
        searchText.setSingleLine(true);
        searchText.setHint(R.string.text_search_vehicle_hint);
        layout.addView(searchText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // shownTrackers and shownNames are parallel lists, cleared and refilled together on each
        // keystroke. Row position in the list therefore always indexes the same tracker. The
        // adapter was given shownNames itself, so refilling that list and calling
        // notifyDataSetChanged updates the rows.
        final ArrayList<TrackerData> shownTrackers = new ArrayList<>(trackers);
        final ArrayList<String> shownNames = new ArrayList<>();
        for (TrackerData trackerData : shownTrackers) {
            shownNames.add(trackerData.getName());
        }
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, shownNames);
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Matching is a case-insensitive substring test, so an empty query shows every
                // tracker. A null name is matched and shown as "".
                String query = s.toString().trim().toLowerCase(Locale.getDefault());
                shownTrackers.clear();
                shownNames.clear();
                for (TrackerData trackerData : trackers) {
                    String name = trackerData.getName() == null ? "" : trackerData.getName();
                    if (name.toLowerCase(Locale.getDefault()).contains(query)) {
                        shownTrackers.add(trackerData);
                        shownNames.add(name);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes before the delegate runs, so the caller can start its own
                // work, such as a new request, with the dialog already gone.
                dialog.dismiss();
                delegate.onItemSelected(shownTrackers.get(position));
            }
        });

        dialog.setContentView(layout);
        dialog.show();
    }

    // ---------------------------------------------------------------- app

    /**
     * The server no longer accepts the login: the session and stored data are cleared as on
     * logout, and the start screen opens as the only screen.
     */
    public static void logoutUnauthorizedUser(Context context) {
        // The session and the local store are wiped before the start screen opens. NEW_TASK lets a
        // non-activity context start it, and CLEAR_TASK removes the existing screens so Back
        // cannot return to them.
        SessionManager.getInstance(context).clearSharedPref();
        RealmManager.getInstance().deleteAllRealm();
        Intent intent = new Intent(context, BoltStartScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Colours every text of the picker (hours, minutes, separators).
     */
    public static void setTimePickerTextColor(TimePicker timePicker, int color) {
        setTextColor(timePicker, color);
    }

    /**
     * Walks the whole view tree. TextViews are coloured directly. NumberPicker has its own
     * setTextColor only from API 29 (Q), so on older versions its inner edit text, a TextView
     * child, is coloured by the recursion.
     */
    private static void setTextColor(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof android.widget.NumberPicker && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            ((android.widget.NumberPicker) view).setTextColor(color);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setTextColor(group.getChildAt(i), color);
            }
        }
    }

    /**
     * Support chat goes through Freshchat when the app has a Freshchat account configured;
     * otherwise (keys empty or left as the "YOUR_FRESHCHAT_..." placeholders) the help screen is used.
     */
    public static boolean shouldUseFreshChat(Context context) {
        // Both configured strings must be non-empty and neither may start with "YOUR_". If either
        // check fails, the method returns false.
        String appId = context.getString(R.string.fresh_chat_app_id);
        String appKey = context.getString(R.string.fresh_chat_app_key);
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)
                && !appId.startsWith("YOUR_") && !appKey.startsWith("YOUR_");
    }

    /**
     * Returns the app's own package name unchanged; no check is made.
     */
    public static String checkAppandReturnPackageName(Context context) {
        return context.getPackageName();
    }
}
