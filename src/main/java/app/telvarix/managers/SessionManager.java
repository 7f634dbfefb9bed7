/*
 * Keeps the logged-in user's session, the current selections and device state, and app settings in
 * one private SharedPreferences file. getInstance hands out a single shared instance per
 * application context. Each setter writes its key (or a few keys together) through apply, and each
 * getter reads it back with a fixed default, so values outlive the process until clearSharedPref
 * wipes them. Lists of ids, names and the branch tree are held as Gson JSON strings and decoded on
 * each read into new lists, which callers change and then write back. The branch tree stored by
 * saveSubUsers feeds the lookups that turn selected branch names into device ids, while network
 * state lives only in memory.
 */
package app.telvarix.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.telvarix.boltPojos.SubUserPojo;
import app.telvarix.boltPojos.SubuserDetails;

/**
 * The user's session and app settings, kept in SharedPreferences. Lists are stored as JSON.
 */
public class SessionManager {

    /**
     * The file name and each key string below are what identify stored values on disk; changing a
     * string makes values saved under the old one unreachable, and the getter then returns its
     * default.
     */
    private static final String PREF_NAME = "bolt_session";

    private static final String KEY_USER_ID = "userId";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_NAME = "name";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_COUNTRY_CODE = "countryCode";
    private static final String KEY_LOGIN_COOKIE = "loginCookie";
    private static final String KEY_LOGIN_TYPE = "loginType";
    private static final String KEY_GCM_TOKEN = "gcmToken";
    private static final String KEY_GROUP_ID = "groupId";
    private static final String KEY_COMPLETE_LOGIN = "completeLogin";

    private static final String KEY_DEVICE_COUNT = "deviceCount";
    private static final String KEY_DEVICE_ID_LIST = "deviceIdList";
    private static final String KEY_SOCKET_UPDATED_LIST = "socketUpdatedDeviceIdList";
    private static final String KEY_SUB_USERS = "subUsers";
    private static final String KEY_SELECTED_BRANCHES = "selectedBranchList";
    private static final String KEY_SELECTED_DEVICE_IDS = "selectedDeviceIdList";
    private static final String KEY_SELECTED_DEVICE_ID = "selectedDeviceId";
    private static final String KEY_SELECTED_DATE_FROM = "selectedDateFrom";
    private static final String KEY_SELECTED_DATE_TO = "selectedDateTo";
    private static final String KEY_VEHICLE_STATE = "vehicleStateSelected";
    private static final String KEY_MULTIPLE_SELECTION = "multipleSelectionAllowed";
    private static final String KEY_DEVICE_TASK_RUNNING = "deviceTaskRunning";
    private static final String KEY_FROM_FRAGMENT = "fromFragment";

    private static final String KEY_ACTIVATED_GEOFENCES = "activatedGeofenceIdList";
    private static final String KEY_ALL_GEOFENCES_SELECTED = "allGeofencesSelected";

    private static final String KEY_IMMOBILIZED_LIST = "immobilizedVehicleList";
    private static final String KEY_IMMOBILIZED_FAILURE_LIST = "immobilizedFailureList";
    private static final String KEY_PARKING_MODE_IDS = "parkingModeDeviceIdList";
    private static final String KEY_PARKING_MODE_ACTIVE = "parkingModeActive";
    private static final String KEY_PARKING_MODE_OPEN = "parkingModeOpen";
    private static final String KEY_SPY_MODE = "spyModeState";
    private static final String KEY_AC_STATE = "acState";
    private static final String KEY_DOOR_STATE = "doorState";
    private static final String KEY_SIREN_STATE = "sirenState";

    private static final String KEY_MARKER_LABEL = "markerLabelVisible";
    private static final String KEY_MARKER_CLUSTER = "showMarkerCluster";
    private static final String KEY_ONLINE_COLOR = "onlineVehicleColorCode";
    private static final String KEY_COLOR_SEEK_BAR = "colorSeekBarPosition";
    private static final String KEY_LAST_MAP_UPDATE = "lastMapUpdateTimeInMillis";
    private static final String KEY_READY_STATUS = "readyStatus";
    private static final String KEY_PATH_SIZE = "pathSize";
    private static final String KEY_POSITION = "position";
    private static final String KEY_STOP_DURATION = "stopDurationReport";
    private static final String KEY_SHOW_LOAD_UNLOAD = "showLoadUnload";
    private static final String KEY_LANGUAGE = "languagePreference";
    private static final String KEY_LAST_CONFIG_REQUEST = "lastConfigRequestTime";
    private static final String KEY_APP_STORE_VERSION = "currentAppVersionOnAppStore";
    private static final String KEY_FORCED_UPDATE_VERSION = "forcedUpdateVersion";
    private static final String KEY_LOW_VOLUME_ALERT_SHOWN = "lowVolumeAlertShown";

    private static final String KEY_TRACEABLE = "traceable";
    private static final String KEY_GENERATED_CODE = "generatedCode";
    private static final String KEY_SHARED_VEHICLE_NAME = "sharedVehicleName";

    private static final String KEY_NOTIFICATION_CHOICE = "notificationChoice";
    private static final String KEY_NOTIFICATION_SOUND_URI = "notificationSoundUri";
    private static final String KEY_NOTIFICATION_TONE_SILENT = "notificationToneSilent";
    private static final String KEY_CURRENT_NOTIFICATION_SOUND = "currentNotificationSound";
    private static final String KEY_NEW_NOTIFICATION_TYPE = "newNotificationType";
    private static final String KEY_LAST_NOTIFICATION_DEVICE = "lastNotificationDeviceName";
    private static final String KEY_PROMOTION_IMAGE = "promotionImagePath";
    private static final String KEY_PROMOTION_MESSAGE = "promotionInfoMessage";
    private static final String KEY_PROMOTION_TITLE = "promotionInfoTitle";
    private static final String KEY_PROMOTION_RECEIVED = "promotionTypeNotificationReceived";
    private static final String KEY_SELECTED_IMAGE = "selectedImageString";

    /**
     * Gson needs the full generic type to build lists with the right element type, since
     * ArrayList<Integer>.class cannot be written; each anonymous TypeToken subclass captures that
     * type once for all reads.
     */
    private static final Type INT_LIST = new TypeToken<ArrayList<Integer>>() {
    }.getType();
    private static final Type STRING_LIST = new TypeToken<ArrayList<String>>() {
    }.getType();
    private static final Type SUB_USER_LIST = new TypeToken<ArrayList<SubUser>>() {
    }.getType();

    /**
     * Replaced, not reset, when getInstance sees a different application context.
     */
    private static SessionManager instance;

    /**
     * Only compared in getInstance, to tell whether the cached instance belongs to the current
     * application.
     */
    private final Context mContext;
    private final SharedPreferences mPreferences;
    private final Gson gson = new Gson();
    // Connectivity is not kept across starts: it begins as the system reports it, then follows
    // the InternetStatus events.
    private volatile boolean internetAvailable;

    /**
     * Connectivity is read once here so isInternetAvailable has a value before the first status
     * update arrives through setInternetAvailable.
     */
    private SessionManager(Context context) {
        mContext = context;
        // MODE_PRIVATE limits the file to this app's own user id.
        mPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        internetAvailable = isNetworkConnected(context);
    }

    /**
     * Synchronized so two threads asking at once cannot each build an instance. The application
     * context is preferred so the cached instance never holds an activity; when
     * getApplicationContext returns null the given context is used as is. The cache check compares
     * references, so a different application object yields a new instance that reads the same
     * preference file.
     */
    public static synchronized SessionManager getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // One per application; a new application (as in a fresh test run) gets a new one.
        if (instance == null || instance.mContext != appContext) {
            instance = new SessionManager(appContext);
        }
        return instance;
    }

    /**
     * Returns false when no ConnectivityManager is returned or there is no active network;
     * otherwise it returns whether that network reports itself connected.
     */
    private static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    private String getString(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    /**
     * apply updates the in-memory map at once, so a get right after sees the new value, while the
     * disk write happens in the background and its outcome is not reported here. The other put
     * helpers behave the same way.
     */
    private void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    private void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    private void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    /**
     * A missing key gives "", which Gson turns into null, and malformed JSON throws a
     * JsonSyntaxException, a RuntimeException caught here; both cases end as a new empty list, so
     * callers never receive null. Example: stored "[12,40]" gives [12, 40], stored "abc" gives [].
     * Each call decodes a new list, so changing it alters nothing stored until it is written back.
     */
    private ArrayList<Integer> getIntList(String key) {
        ArrayList<Integer> list = null;
        try {
            list = gson.fromJson(getString(key, ""), INT_LIST);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return list == null ? new ArrayList<Integer>() : list;
    }

    /**
     * Same decoding as getIntList for string arrays: stored ["North"] gives a one-element list,
     * and missing or malformed data gives an empty list.
     */
    private ArrayList<String> getStringList(String key) {
        ArrayList<String> list = null;
        try {
            list = gson.fromJson(getString(key, ""), STRING_LIST);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return list == null ? new ArrayList<String>() : list;
    }

    /**
     * Clears the session on login and logout. The push token, the language and the parking mode
     * flag belong to the install, not to the user, and are kept.
     */
    public void clearSharedPref() {
        // The three kept values are read before the edit because clear wipes them. Since
        // getLanguagePreference defaults to "en", a language that was never set is stored as "en"
        // afterwards, and a missing token is stored as "".
        String token = getGCMToken();
        String language = getLanguagePreference();
        boolean parkingModeOpen = isParkingModeOpened();
        // Within one Editor, Android applies clear before any put whatever the call order, so the
        // three puts survive the clear in this single apply.
        mPreferences.edit()
                .clear()
                .putString(KEY_GCM_TOKEN, token)
                .putString(KEY_LANGUAGE, language)
                .putBoolean(KEY_PARKING_MODE_OPEN, parkingModeOpen)
                .apply();
    }

    // ---------------------------------------------------------------- user

    public String getUserId() {
        return getString(KEY_USER_ID, "");
    }

    public void setUserId(String userId) {
        putString(KEY_USER_ID, userId);
    }

    public String getUsername() {
        return getString(KEY_USERNAME, "");
    }

    public void saveUsername(String username) {
        putString(KEY_USERNAME, username);
    }

    public String getPassword() {
        return getString(KEY_PASSWORD, "");
    }

    public void setPassword(String password) {
        putString(KEY_PASSWORD, password);
    }

    public String getName() {
        return getString(KEY_NAME, "");
    }

    public void setName(String name) {
        putString(KEY_NAME, name);
    }

    public String getEmail() {
        return getString(KEY_EMAIL, "");
    }

    public void setEmail(String email) {
        putString(KEY_EMAIL, email);
    }

    public String getCountryCode() {
        return getString(KEY_COUNTRY_CODE, "");
    }

    public void saveCountryCode(String countryCode) {
        putString(KEY_COUNTRY_CODE, countryCode);
    }

    public String getLoginCookie() {
        return getString(KEY_LOGIN_COOKIE, "");
    }

    public void setLoginCookie(String loginCookie) {
        putString(KEY_LOGIN_COOKIE, loginCookie);
    }

    public String getLoginType() {
        return getString(KEY_LOGIN_TYPE, "");
    }

    public String getGCMToken() {
        // Survives clearSharedPref; "" until saveGCMToken is first called.
        return getString(KEY_GCM_TOKEN, "");
    }

    public void saveGCMToken(String token) {
        putString(KEY_GCM_TOKEN, token);
    }

    public void saveGroupId(String groupId) {
        putString(KEY_GROUP_ID, groupId);
    }

    public boolean isCompleteLogin() {
        // False until setIsCompleteLogin(true), and false again after clearSharedPref.
        return mPreferences.getBoolean(KEY_COMPLETE_LOGIN, false);
    }

    public void setIsCompleteLogin(boolean completeLogin) {
        putBoolean(KEY_COMPLETE_LOGIN, completeLogin);
    }

    // ---------------------------------------------------------------- devices

    public int getDeviceCount() {
        // Written only by saveDeviceIdArrayList together with the id list, so it matches that
        // list's size; 0 before the first save and after a clear.
        return mPreferences.getInt(KEY_DEVICE_COUNT, 0);
    }

    public ArrayList<Integer> getDeviceIdArrayList() {
        return getIntList(KEY_DEVICE_ID_LIST);
    }

    /**
     * Stores the ids of the trackers now held in Realm, and their count.
     */
    public void saveDeviceIdArrayList() {
        // The list and its count go into one editor so both change together. The ids are whatever
        // RealmManager holds at the moment of the call, so this has to run after the tracker data
        // is stored there.
        ArrayList<Integer> ids = RealmManager.getInstance().getDeviceIdListFromTrackerData();
        mPreferences.edit()
                .putString(KEY_DEVICE_ID_LIST, gson.toJson(ids))
                .putInt(KEY_DEVICE_COUNT, ids.size())
                .apply();
    }

    public boolean isDeviceTaskRunning() {
        return mPreferences.getBoolean(KEY_DEVICE_TASK_RUNNING, false);
    }

    /**
     * Stored on disk, so a true written before the process ended still reads as true on the next
     * start until it is set false or cleared.
     */
    public void setDeviceTaskRunning(boolean running) {
        putBoolean(KEY_DEVICE_TASK_RUNNING, running);
    }

    /**
     * Ids of trackers changed by the live connection since the last bulk address refresh.
     */
    public ArrayList<Integer> getSocketUpdatedArrayList() {
        return getIntList(KEY_SOCKET_UPDATED_LIST);
    }

    public void saveSocketUpdatedDeviceIdList(Integer deviceId) {
        // Read, add and write back: a duplicate id leaves the stored list untouched. Example: [5,
        // 9] plus 9 stays [5, 9]; plus 7 it becomes [5, 9, 7].
        ArrayList<Integer> ids = getSocketUpdatedArrayList();
        if (!ids.contains(deviceId)) {
            ids.add(deviceId);
            putString(KEY_SOCKET_UPDATED_LIST, gson.toJson(ids));
        }
    }

    public void clearSocketUpdatedDeviceIdList() {
        // Writes "[]" rather than removing the key; either way the getter returns an empty list.
        putString(KEY_SOCKET_UPDATED_LIST, gson.toJson(new ArrayList<Integer>()));
    }

    public ArrayList<Integer> getSelectedDeviceIdList() {
        // Decoded from whatever saveSelectedDeviceIdList stored; text that is not a JSON array of
        // integers reads back as an empty list.
        return getIntList(KEY_SELECTED_DEVICE_IDS);
    }

    /**
     * @param selectedIdsJson a JSON array of device ids, e.g. "[12,40]"
     */
    public void saveSelectedDeviceIdList(String selectedIdsJson) {
        // Stored as given without parsing, so its format is only checked when
        // getSelectedDeviceIdList reads it.
        putString(KEY_SELECTED_DEVICE_IDS, selectedIdsJson);
    }

    public int getSelectedDeviceId() {
        // 0 when no device was selected or after clearSharedPref.
        return mPreferences.getInt(KEY_SELECTED_DEVICE_ID, 0);
    }

    public void setSelectedDeviceId(int deviceId) {
        putInt(KEY_SELECTED_DEVICE_ID, deviceId);
    }

    public String getSelectedDateFrom() {
        return getString(KEY_SELECTED_DATE_FROM, "");
    }

    public void saveSelectedDateFrom(String dateFrom) {
        putString(KEY_SELECTED_DATE_FROM, dateFrom);
    }

    public String getSelectedDateTo() {
        return getString(KEY_SELECTED_DATE_TO, "");
    }

    public void saveSelectedDateTo(String dateTo) {
        putString(KEY_SELECTED_DATE_TO, dateTo);
    }

    /**
     * 1 all, 2 active, 3 inactive, 4 offline.
     */
    public int getVehicleStateSelected() {
        // Defaults to 1, the "all" filter, so a new session shows every vehicle.
        return mPreferences.getInt(KEY_VEHICLE_STATE, 1);
    }

    public void setVehicleStateSelected(int vehicleState) {
        putInt(KEY_VEHICLE_STATE, vehicleState);
    }

    public boolean isMultipleSelectionAllowed() {
        return mPreferences.getBoolean(KEY_MULTIPLE_SELECTION, false);
    }

    public void setIsMultipleSelectionAllowed(boolean allowed) {
        putBoolean(KEY_MULTIPLE_SELECTION, allowed);
    }

    public boolean isFromFragment() {
        return mPreferences.getBoolean(KEY_FROM_FRAGMENT, false);
    }

    public void setFromFragment(boolean fromFragment) {
        putBoolean(KEY_FROM_FRAGMENT, fromFragment);
    }

    // ---------------------------------------------------------------- users under the login (branches)

    /**
     * Stores the users under the logged-in user (their parent and their device ids).
     */
    public void saveSubUsers(List<SubuserDetails> subUsers) {
        // Each entry is copied into the private SubUser form, so the stored JSON depends only on
        // that class's four fields. The device id list is copied rather than shared, and a null
        // list is stored as empty so later reads can iterate it without a null check. Any earlier
        // tree under the key is replaced, not merged.
        ArrayList<SubUser> users = new ArrayList<>();
        for (SubuserDetails details : subUsers) {
            SubUser user = new SubUser();
            user.userId = details.getUserId();
            user.userName = details.getUserName();
            user.parentId = details.getParentId();
            user.deviceIds = details.getDeviceIds() == null ? new ArrayList<Integer>() : new ArrayList<Integer>(details.getDeviceIds());
            users.add(user);
        }
        putString(KEY_SUB_USERS, gson.toJson(users));
    }

    private ArrayList<SubUser> getSubUsers() {
        // Missing or unreadable JSON gives an empty tree, so every lookup built on it returns
        // empty results instead of failing.
        ArrayList<SubUser> users = null;
        try {
            users = gson.fromJson(getString(KEY_SUB_USERS, ""), SUB_USER_LIST);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return users == null ? new ArrayList<SubUser>() : users;
    }

    private static boolean isTopUser(SubUser user, ArrayList<SubUser> users) {
        // A user counts as top when it has no parent, its parent is "0", or its parent id matches
        // no stored user, so branches whose parent lies outside the stored tree still appear at
        // the root. Example: with users 1 (parent "0") and 2 (parent "7"), both are top because no
        // user 7 is stored, while a user 3 with parent "1" is not.
        if (TextUtils.isEmpty(user.parentId) || user.parentId.equals("0")) {
            return true;
        }
        for (SubUser other : users) {
            if (user.parentId.equals(other.userId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Ids of the users under the logged-in user; empty when the login has no branches.
     */
    public ArrayList<String> getIdsAgainstSuperUsers() {
        // Keeps every stored user id except null ones and the logged-in user's own, so the login
        // is never listed as its own branch; order follows the stored tree.
        ArrayList<String> ids = new ArrayList<>();
        String ownId = getUserId();
        for (SubUser user : getSubUsers()) {
            if (user.userId != null && !user.userId.equals(ownId)) {
                ids.add(user.userId);
            }
        }
        return ids;
    }

    /**
     * The users directly under the given user id; "0" gives the users at the top of the tree.
     */
    public ArrayList<SubUserPojo> getSubUserListFromId(String id) {
        ArrayList<SubUser> users = getSubUsers();
        ArrayList<SubUserPojo> children = new ArrayList<>();
        for (SubUser user : users) {
            // For "0" the top test is used, which also picks up users whose parent is unknown; for
            // any other id only an exact parentId match counts, so grandchildren are left out.
            // Example: users 1 (parent "0"), 2 (parent "1") and 3 (parent "2"); id "1" gives only
            // user 2.
            boolean child = id.equals("0") ? isTopUser(user, users) : id.equals(user.parentId);
            if (child) {
                children.add(new SubUserPojo(user.userId, user.userName));
            }
        }
        return children;
    }

    /**
     * User names of the selected branches.
     */
    public ArrayList<String> getSelectedBranchList() {
        // These names are matched against stored user names in getDeviceIdListAgainstUsernameList,
        // so they only select devices when saved exactly as they appear in the tree.
        return getStringList(KEY_SELECTED_BRANCHES);
    }

    public void saveSelectedBranchList(ArrayList<String> userNames) {
        putString(KEY_SELECTED_BRANCHES, gson.toJson(userNames));
    }

    public String getSelectedBranchesUserNameString() {
        // Example: North and South give "North, South"; no selection gives "".
        return TextUtils.join(", ", getSelectedBranchList());
    }

    /**
     * Device ids (as text) of the selected branches and of every user below them.
     */
    public ArrayList<String> getDeviceIdListAgainstUsernameList() {
        // Works in two passes: first each selected branch and all users below it are collected by
        // user id, then those users' device ids are gathered without repeats, in tree order.
        // Example: users 1 "A" (parent "0", devices [10]), 2 "B" (parent "1", devices [20, 10])
        // and 3 "C" (parent "0", devices [30]); selecting A collects users 1 and 2 and returns
        // "10", "20", the second 10 being skipped. An empty selection gives an empty list.
        ArrayList<String> selected = getSelectedBranchList();
        ArrayList<SubUser> users = getSubUsers();
        ArrayList<String> userIds = new ArrayList<>();
        for (SubUser user : users) {
            if (selected.contains(user.userName)) {
                addWithDescendants(user.userId, users, userIds);
            }
        }
        ArrayList<String> deviceIds = new ArrayList<>();
        for (SubUser user : users) {
            if (userIds.contains(user.userId) && user.deviceIds != null) {
                for (Integer deviceId : user.deviceIds) {
                    if (!deviceIds.contains(String.valueOf(deviceId))) {
                        deviceIds.add(String.valueOf(deviceId));
                    }
                }
            }
        }
        return deviceIds;
    }

    /**
     * Depth-first walk down the parentId links. The contains check stops a user being added twice,
     * which also ends the recursion if the stored links loop back on themselves; a null id adds
     * nothing.
     */
    private static void addWithDescendants(String userId, ArrayList<SubUser> users, ArrayList<String> userIds) {
        if (userId == null || userIds.contains(userId)) {
            return;
        }
        userIds.add(userId);
        for (SubUser user : users) {
            if (userId.equals(user.parentId)) {
                addWithDescendants(user.userId, users, userIds);
            }
        }
    }

    /**
     * Gson writes and reads these fields by name, so renaming one makes trees stored earlier read
     * back with that field null.
     */
    private static class SubUser {
        String userId;
        String userName;
        String parentId;
        ArrayList<Integer> deviceIds;
    }

    // ---------------------------------------------------------------- geofences

    public ArrayList<Integer> getActivatedGeofenceIdList() {
        return getIntList(KEY_ACTIVATED_GEOFENCES);
    }

    public void saveActivatedGeofenceIdList(ArrayList<Integer> geofenceIds) {
        // A null list is written as JSON null, which reads back as an empty list.
        putString(KEY_ACTIVATED_GEOFENCES, gson.toJson(geofenceIds));
    }

    public boolean isAllGeofencesSelected() {
        return mPreferences.getBoolean(KEY_ALL_GEOFENCES_SELECTED, false);
    }

    public void setSelectAllGeofenceSet(boolean allSelected) {
        putBoolean(KEY_ALL_GEOFENCES_SELECTED, allSelected);
    }

    // ---------------------------------------------------------------- immobilizer, parking (spy) mode, alarms

    /**
     * JSON array of the immobilized device ids, e.g. "[12,40]"; "" when none was stored.
     */
    public String getImmobilizedVehicleList() {
        // Returned as raw text without decoding, unlike the id lists read through getIntList.
        return getString(KEY_IMMOBILIZED_LIST, "");
    }

    public void setImmobilizedVehicleList(String immobilizedIdsJson) {
        putString(KEY_IMMOBILIZED_LIST, immobilizedIdsJson);
    }

    public String getImmobilizedFailureList() {
        return getString(KEY_IMMOBILIZED_FAILURE_LIST, "");
    }

    public void setImmobilizedFailureList(String failureIdsJson) {
        putString(KEY_IMMOBILIZED_FAILURE_LIST, failureIdsJson);
    }

    public ArrayList<Integer> getParkingModeActivatedDeviceIdList() {
        return getIntList(KEY_PARKING_MODE_IDS);
    }

    public void addDeviceIdForParkingMode(int deviceId) {
        // Duplicates are ignored, so each device id appears at most once, and the list is only
        // rewritten when it changes.
        ArrayList<Integer> ids = getParkingModeActivatedDeviceIdList();
        if (!ids.contains(deviceId)) {
            ids.add(deviceId);
            putString(KEY_PARKING_MODE_IDS, gson.toJson(ids));
        }
    }

    public void emptyParkingModeList() {
        // Writes "[]", which reads back as an empty list.
        putString(KEY_PARKING_MODE_IDS, gson.toJson(new ArrayList<Integer>()));
    }

    public void setParkingModeActive(boolean active) {
        putBoolean(KEY_PARKING_MODE_ACTIVE, active);
    }

    public boolean isParkingModeOpened() {
        // Kept by clearSharedPref, so it carries over from one login to the next.
        return mPreferences.getBoolean(KEY_PARKING_MODE_OPEN, false);
    }

    public void setParkingModeOpen(boolean open) {
        putBoolean(KEY_PARKING_MODE_OPEN, open);
    }

    public boolean getSpyModeState() {
        return mPreferences.getBoolean(KEY_SPY_MODE, false);
    }

    public void setSpyModeState(boolean spyMode) {
        putBoolean(KEY_SPY_MODE, spyMode);
    }

    public boolean isAcSate() {
        return mPreferences.getBoolean(KEY_AC_STATE, false);
    }

    public void setAcState(boolean acState) {
        putBoolean(KEY_AC_STATE, acState);
    }

    public boolean isDoorState() {
        return mPreferences.getBoolean(KEY_DOOR_STATE, false);
    }

    public void setDoorState(boolean doorState) {
        putBoolean(KEY_DOOR_STATE, doorState);
    }

    public boolean isSirenSate() {
        return mPreferences.getBoolean(KEY_SIREN_STATE, false);
    }

    public void setSirenState(boolean sirenState) {
        putBoolean(KEY_SIREN_STATE, sirenState);
    }

    // ---------------------------------------------------------------- map and app settings

    public boolean isMarkerLabelVisible() {
        return mPreferences.getBoolean(KEY_MARKER_LABEL, false);
    }

    public void setIsMarkerLabelVisible(boolean visible) {
        putBoolean(KEY_MARKER_LABEL, visible);
    }

    public boolean shouldShowMarkerCluster() {
        return mPreferences.getBoolean(KEY_MARKER_CLUSTER, false);
    }

    public void setShowMarkerCluster(boolean showCluster) {
        putBoolean(KEY_MARKER_CLUSTER, showCluster);
    }

    /**
     * 0 when no colour was chosen (the icon keeps its own green).
     */
    public int getOnlineVehicleColorCode() {
        return mPreferences.getInt(KEY_ONLINE_COLOR, 0);
    }

    public void saveOnlineVehicleColorCode(int colorCode) {
        putInt(KEY_ONLINE_COLOR, colorCode);
    }

    public int getColorSeekBarPosition() {
        return mPreferences.getInt(KEY_COLOR_SEEK_BAR, 0);
    }

    public void saveColorSeekBarPosition(int position) {
        putInt(KEY_COLOR_SEEK_BAR, position);
    }

    public long getLastMapUpdateTimeInMillis() {
        // 0 means no map update has been recorded since install or the last clear.
        return mPreferences.getLong(KEY_LAST_MAP_UPDATE, 0);
    }

    public void saveLastMapUpdateTimeInMillis(long timeInMillis) {
        putLong(KEY_LAST_MAP_UPDATE, timeInMillis);
    }

    public void setReadyStatus(boolean ready) {
        putBoolean(KEY_READY_STATUS, ready);
    }

    public void savePathSize(int pathSize) {
        putInt(KEY_PATH_SIZE, pathSize);
    }

    public void savePosition(int position) {
        putInt(KEY_POSITION, position);
    }

    /**
     * Minimum stop length in minutes for reports and playback, as text.
     */
    public String getStopDurationReport() {
        // Defaults to "5" minutes; the value is stored and returned as text without checking, so
        // whatever is saved comes back unchanged.
        return getString(KEY_STOP_DURATION, "5");
    }

    public void saveStopDurationReport(String minutes) {
        putString(KEY_STOP_DURATION, minutes);
    }

    public boolean shouldShowLoadUnload() {
        return mPreferences.getBoolean(KEY_SHOW_LOAD_UNLOAD, false);
    }

    public void setShowLoadUnload(boolean showLoadUnload) {
        putBoolean(KEY_SHOW_LOAD_UNLOAD, showLoadUnload);
    }

    public boolean isInternetAvailable() {
        // Holds only what the constructor's system check and later setInternetAvailable calls set;
        // it is never written to disk, so a new instance starts again from the system check.
        return internetAvailable;
    }

    public void setInternetAvailable(boolean available) {
        internetAvailable = available;
    }

    public String getLanguagePreference() {
        // "en" when unset; clearSharedPref keeps this value.
        return getString(KEY_LANGUAGE, "en");
    }

    public void saveLanguagePreference(String language) {
        putString(KEY_LANGUAGE, language);
    }

    public long getLastConfigRequestTime() {
        // 0 when never saved or after clearSharedPref, since this key is not among those kept.
        return mPreferences.getLong(KEY_LAST_CONFIG_REQUEST, 0);
    }

    public void saveLastConfigRequestTime(long timeInMillis) {
        putLong(KEY_LAST_CONFIG_REQUEST, timeInMillis);
    }

    public int getCurrentAppVersionOnAppStore() {
        // 0 when no store version was saved; cleared with the session.
        return mPreferences.getInt(KEY_APP_STORE_VERSION, 0);
    }

    public void saveCurrentAppVersionOnAppStore(int versionCode) {
        putInt(KEY_APP_STORE_VERSION, versionCode);
    }

    public int getForcedUpdateVersion() {
        // 0 when no forced version was saved; cleared with the session.
        return mPreferences.getInt(KEY_FORCED_UPDATE_VERSION, 0);
    }

    public void saveForcedUpdateVersion(int versionCode) {
        putInt(KEY_FORCED_UPDATE_VERSION, versionCode);
    }

    /**
     * Whether the low-volume alert was already shown since login.
     */
    public boolean getLowVolumeVisibility() {
        // False again after clearSharedPref, since this key is not among those it keeps.
        return mPreferences.getBoolean(KEY_LOW_VOLUME_ALERT_SHOWN, false);
    }

    public void saveLowVolumeAlertShown(boolean shown) {
        putBoolean(KEY_LOW_VOLUME_ALERT_SHOWN, shown);
    }

    // ---------------------------------------------------------------- live sharing

    /**
     * Id (as text) of the shared device; "" when nothing is shared.
     */
    public String getTraceable() {
        return getString(KEY_TRACEABLE, "");
    }

    public void saveTraceable(String deviceId) {
        putString(KEY_TRACEABLE, deviceId);
    }

    public String getGeneratedCode() {
        return getString(KEY_GENERATED_CODE, "");
    }

    public void saveGeneratedCode(String code) {
        putString(KEY_GENERATED_CODE, code);
    }

    public String getSharedVehicleName() {
        return getString(KEY_SHARED_VEHICLE_NAME, "");
    }

    public void saveSharedVehicleName(String name) {
        putString(KEY_SHARED_VEHICLE_NAME, name);
    }

    public void resetSharedVehicleName() {
        // Writes "" instead of removing the key, so getSharedVehicleName returns the same "" as
        // when nothing was saved.
        putString(KEY_SHARED_VEHICLE_NAME, "");
    }

    // ---------------------------------------------------------------- notifications and promotions

    public boolean getNotificationChoice() {
        // Defaults to true, so notifications start enabled for a new session and again after
        // clearSharedPref.
        return mPreferences.getBoolean(KEY_NOTIFICATION_CHOICE, true);
    }

    public void setNotificationChoice(boolean enabled) {
        putBoolean(KEY_NOTIFICATION_CHOICE, enabled);
    }

    /**
     * The alert tone picked in the settings; "" for the default tone (or silence, see
     * isNotificationToneSilent).
     */
    public String getNotificationSoundUri() {
        return getString(KEY_NOTIFICATION_SOUND_URI, "");
    }

    public void setNotificationSoundUri(String uri) {
        putString(KEY_NOTIFICATION_SOUND_URI, uri);
    }

    public boolean isNotificationToneSilent() {
        // Stored apart from the sound URI, so an empty URI alone cannot tell the default tone from
        // silence; both values are needed.
        return mPreferences.getBoolean(KEY_NOTIFICATION_TONE_SILENT, false);
    }

    public void setNotificationToneSilent(boolean silent) {
        putBoolean(KEY_NOTIFICATION_TONE_SILENT, silent);
    }

    /**
     * The app's own alarm sound (a resource URI); "" until one was set.
     */
    public String getCurrentNotificationSound() {
        return getString(KEY_CURRENT_NOTIFICATION_SOUND, "");
    }

    public void setCurrentNotificationSound(String uri) {
        putString(KEY_CURRENT_NOTIFICATION_SOUND, uri);
    }

    /**
     * A pending alert ("SpyMode", "PowerCut", "SOS"); "" when none.
     */
    public String getNewNotificationType() {
        return getString(KEY_NEW_NOTIFICATION_TYPE, "");
    }

    public void setNewNotificationType(String type) {
        putString(KEY_NEW_NOTIFICATION_TYPE, type);
    }

    public String getLastNotificationDeviceName() {
        return getString(KEY_LAST_NOTIFICATION_DEVICE, "");
    }

    public void setLastNotificationDeviceName(String deviceName) {
        putString(KEY_LAST_NOTIFICATION_DEVICE, deviceName);
    }

    public String getPromotionImagePath() {
        return getString(KEY_PROMOTION_IMAGE, "");
    }

    public void savePromotionImagePath(String path) {
        putString(KEY_PROMOTION_IMAGE, path);
    }

    public String getPromotionInfoMessage() {
        return getString(KEY_PROMOTION_MESSAGE, "");
    }

    public void savePromotionInfoMessage(String message) {
        putString(KEY_PROMOTION_MESSAGE, message);
    }

    public String getPromotionInfoTitle() {
        return getString(KEY_PROMOTION_TITLE, "");
    }

    public void savePromotionInfoTitle(String title) {
        putString(KEY_PROMOTION_TITLE, title);
    }

    public boolean isPromotionTypeNotificationReceived() {
        // False until set, and false again after clearSharedPref.
        return mPreferences.getBoolean(KEY_PROMOTION_RECEIVED, false);
    }

    public void setIsPromotionTypeNotificationReceived(boolean received) {
        putBoolean(KEY_PROMOTION_RECEIVED, received);
    }

    /**
     * The image shown full screen (a path on the image host, or a full URL).
     */
    public String getSelectedImageString() {
        return getString(KEY_SELECTED_IMAGE, "");
    }

    public void saveSelectedImageString(String image) {
        putString(KEY_SELECTED_IMAGE, image);
    }
}
