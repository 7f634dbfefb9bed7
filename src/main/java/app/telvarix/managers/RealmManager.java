/*
 * Single entry point to the local Realm database. One shared instance opens the default Realm
 * once, every write goes through write() as one synchronous transaction, and reads query the same
 * Realm directly. Server lists are stored by methods that delete a whole class and insert it again
 * inside one transaction, so readers never see a half-replaced list. Devices and trackers are
 * linked by device id, and several readers combine them; for example, a device's vehicle state
 * comes from its tracker's last report time and ignition. Time text from the server is turned into
 * epoch ms by parseTime before any comparison.
 */
package app.telvarix.managers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import app.telvarix.boltPojos.BoltFollowersPojo;
import app.telvarix.boltPojos.BoltFuelPojo;
import app.telvarix.boltPojos.ChatPojo;
import app.telvarix.boltPojos.DevicesResponse;
import app.telvarix.boltPojos.GeofenceResponse;
import app.telvarix.boltPojos.ParkingModeSchedulerPojo;
import app.telvarix.boltPojos.SubuserDetails;
import app.telvarix.boltPojos.TrackerData;
import app.telvarix.realmModels.BoltFollowerRealm;
import app.telvarix.realmModels.DeviceNumbersRealm;
import app.telvarix.realmModels.DevicesRealm;
import app.telvarix.realmModels.GeofenceRealm;
import app.telvarix.realmModels.LoadUnloadRealm;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

/**
 * Keeps the app's local data in Realm: devices and their trackers, geofences, sub-users, the live sharing
 * chat and followers, fuel fills, load/unload timings and parking mode schedules.
 */
public class RealmManager {

    /**
     * Time in ms since the last report after which a tracker counts as offline (state 4).
     */
    private static final long ONE_DAY = TimeUnit.DAYS.toMillis(1);
    /**
     * Look-ahead for subscriptions about to expire, and the age after which sent load and unload
     * timings are dropped, in ms.
     */
    private static final long ONE_WEEK = TimeUnit.DAYS.toMillis(7);

    /**
     * Created on first use by getInstance and never reset in this class; getChatMessages uses it
     * too.
     */
    private static RealmManager instance;

    /**
     * Opened once in the constructor and not closed here. Realm instances are confined to the
     * thread that opened them, so this manager must be used from the thread that first called
     * getInstance.
     */
    private final Realm realm;

    private RealmManager() {
        realm = Realm.getDefaultInstance();
    }

    public static synchronized RealmManager getInstance() {
        if (instance == null) {
            instance = new RealmManager();
        }
        return instance;
    }

    /**
     * Runs the change synchronously in a transaction. An exception thrown inside cancels the whole
     * transaction and is passed on to the caller.
     */
    private void write(Realm.Transaction transaction) {
        realm.executeTransaction(transaction);
    }

    public void deleteAllRealm() {
        // Removes the objects of every stored class, all in one transaction.
        write(realm -> realm.deleteAll());
    }

    // ---------------------------------------------------------------- devices and trackers

    /**
     * Replaces the stored devices with the server's list. Each device's settings go to DeviceNumbersRealm, and
     * its tracker is created or updated (name, mobile, vehicle type, status) keeping its last position.
     * Trackers of devices no longer listed are dropped; the order of the list is kept.
     */
    public void saveDeviceList(final List<DevicesResponse> devices) {
        write(realm -> {
            HashMap<Integer, TrackerData> trackers = new HashMap<>();
            for (TrackerData trackerData : realm.where(TrackerData.class).findAll()) {
                trackers.put(trackerData.getDeviceid(), trackerData);
            }
            // Ignition times are not part of the server list. They are read before the delete and
            // written back to each re-created device.
            HashMap<Integer, String> ignitionTimes = new HashMap<>();
            for (DevicesRealm device : realm.where(DevicesRealm.class).findAll()) {
                ignitionTimes.put(device.getId(), device.getLastIgnitionTime());
            }
            // Clearing both classes first drops devices and trackers that the new list no longer
            // contains.
            realm.delete(DevicesRealm.class);
            realm.delete(TrackerData.class);
            for (DevicesResponse response : devices) {
                DevicesRealm device = new DevicesRealm();
                device.setId(response.getId());
                device.setName(response.getName());
                device.setUniqueId(response.getUniqueId());
                device.setStatus(response.getStatus());
                device.setDisabled(response.isDisabled());
                device.setLastUpdate(response.getLastUpdate());
                device.setPositionId(response.getPositionId());
                device.setGroupId(response.getGroupId());
                device.setPhone(response.getPhone());
                device.setModel(response.getModel());
                device.setContact(response.getContact());
                device.setCategory(response.getCategory());
                device.setExpirationTime(response.getExpirationTime());
                // The attributes are stored as their JSON text; a missing object is stored as
                // null.
                device.setAttributes(response.getAttributes() != null ? response.getAttributes().toString() : null);
                // null for a device that was not stored before.
                device.setLastIgnitionTime(ignitionTimes.get(response.getId()));
                realm.insertOrUpdate(device);

                // Settings come from the attributes through the helpers: for example,
                // "overspeedValue": "80.5" gives 80, and a missing "alertNumber" gives empty text.
                JsonObject attributes = response.getAttributes() != null ? response.getAttributes() : new JsonObject();
                realm.insertOrUpdate(new DeviceNumbersRealm(response.getId(),
                        attributeText(attributes, "centerNumber"), attributeText(attributes, "alertNumber"),
                        attributeInt(attributes, "overspeedAlert"), attributeInt(attributes, "vibrationAlert"),
                        attributeInt(attributes, "overspeedValue")));

                TrackerData trackerData = trackers.get(response.getId());
                // A device seen for the first time gets a tracker with empty text fields and an
                // empty geofence id list.
                if (trackerData == null) {
                    trackerData = new TrackerData();
                    trackerData.setDeviceid(response.getId());
                    trackerData.setAddress("");
                    trackerData.setBatteryLevel("");
                    trackerData.setTemperature("");
                    trackerData.setFuel("");
                    trackerData.setHeartRate("");
                    trackerData.setSteps("");
                    trackerData.setImage("");
                    trackerData.setAudio("");
                    trackerData.setGeofenceIds(new ArrayList<Integer>());
                }
                trackerData.setName(response.getName());
                trackerData.setMobile(response.getPhone());
                // The category is mapped to a type code: "Truck" gives 1, and null or an unknown
                // name gives 0.
                trackerData.setVehicleType(vehicleTypeOf(response.getCategory()));
                trackerData.setStatus(response.getStatus());
                trackerData.setDeactivated(response.isDisabled());
                realm.insertOrUpdate(trackerData);
            }
        });
    }

    /**
     * Stores a tracker (its latest position), replacing the one with the same device id.
     */
    public void saveTrackerData(final TrackerData trackerData) {
        // insertOrUpdate copies the object into the Realm; the caller's instance does not become
        // managed.
        write(realm -> realm.insertOrUpdate(trackerData));
    }

    /**
     * The list holds managed objects, not copies. They reflect later writes and can only be read
     * on this Realm's thread.
     */
    public ArrayList<TrackerData> getAllData() {
        return new ArrayList<>(realm.where(TrackerData.class).findAll());
    }

    /**
     * null when no tracker has that device id.
     */
    public TrackerData getTrackerByDeviceId(int deviceId) {
        return realm.where(TrackerData.class).equalTo("deviceid", deviceId).findFirst();
    }

    /**
     * Counts stored devices, not trackers.
     */
    public int getDeviceCount() {
        return (int) realm.where(DevicesRealm.class).count();
    }

    public ArrayList<Integer> getDeviceIdListFromTrackerData() {
        ArrayList<Integer> ids = new ArrayList<>();
        for (TrackerData trackerData : getAllData()) {
            ids.add(trackerData.getDeviceid());
        }
        return ids;
    }

    /**
     * Trackers whose device id (as text) is in the given list, e.g. the devices of the selected branches.
     */
    public ArrayList<TrackerData> getBranchFilteredTrackerList(ArrayList<String> deviceIds) {
        ArrayList<TrackerData> trackers = new ArrayList<>();
        for (TrackerData trackerData : getAllData()) {
            // Ids are compared as text, so "12" matches device 12 but "012" does not.
            if (deviceIds.contains(String.valueOf(trackerData.getDeviceid()))) {
                trackers.add(trackerData);
            }
        }
        return trackers;
    }

    /**
     * Same result as getBranchFilteredTrackerList.
     */
    public ArrayList<TrackerData> getBranchFilteredData(ArrayList<String> deviceIds) {
        return getBranchFilteredTrackerList(deviceIds);
    }

    /**
     * The given trackers in a vehicle state (1 all, 2 active, 3 inactive, 4 offline), limited to the selected
     * device ids when there are any.
     */
    public ArrayList<TrackerData> getFilteredDataFromVehicleState(ArrayList<TrackerData> trackers, int vehicleState,
                                                                  ArrayList<Integer> selectedDeviceIds) {
        ArrayList<TrackerData> filtered = new ArrayList<>();
        for (TrackerData trackerData : trackers) {
            // State 1 keeps every tracker, and an empty selection keeps every device. For example,
            // state 2 with the selection [5] keeps device 5 only if it is active.
            if ((vehicleState == 1 || getVehicleState(trackerData) == vehicleState)
                    && (selectedDeviceIds.isEmpty() || selectedDeviceIds.contains(trackerData.getDeviceid()))) {
                filtered.add(trackerData);
            }
        }
        return filtered;
    }

    /**
     * Returns the trackers whose device id is in the list; getMobilizedTrackerList returns the
     * rest, so the two split all trackers between them.
     */
    public ArrayList<TrackerData> getImmobilizedTrackerList(ArrayList<Integer> immobilizedIds) {
        ArrayList<TrackerData> trackers = new ArrayList<>();
        for (TrackerData trackerData : getAllData()) {
            if (immobilizedIds.contains(trackerData.getDeviceid())) {
                trackers.add(trackerData);
            }
        }
        return trackers;
    }

    public ArrayList<TrackerData> getMobilizedTrackerList(ArrayList<Integer> immobilizedIds) {
        ArrayList<TrackerData> trackers = new ArrayList<>();
        for (TrackerData trackerData : getAllData()) {
            if (!immobilizedIds.contains(trackerData.getDeviceid())) {
                trackers.add(trackerData);
            }
        }
        return trackers;
    }

    /**
     * The first tracker whose device is disabled on the server, or null.
     */
    public TrackerData getDetailsForDeactivatedTracker() {
        // Stops at the first match in stored order.
        for (TrackerData trackerData : getAllData()) {
            if (trackerData.isDeactivated()) {
                return trackerData;
            }
        }
        return null;
    }

    /**
     * 4 offline when the tracker has not reported for a day, else 2 active with ignition on, else 3 inactive.
     */
    private int getVehicleState(TrackerData trackerData) {
        // A missing tracker counts as offline. Example: a last report 25 hours ago gives 4 even
        // with ignition on; one 2 hours ago, with ignition on and the device enabled, gives 2.
        if (trackerData == null || System.currentTimeMillis() - trackerData.getTimeUnix() >= ONE_DAY) {
            return 4;
        }
        // A disabled device with ignition on is inactive, not active.
        if (trackerData.isIgnition() && !trackerData.isDeactivated()) {
            return 2;
        }
        return 3;
    }

    /**
     * The stored devices in a vehicle state (1 all, 2 active, 3 inactive, 4 offline); when branches are
     * selected, only the devices whose id is in deviceIdsOfUsers.
     */
    public RealmList<DevicesRealm> getFilteredDevicesFromVehicleState(int vehicleState, ArrayList<String> selectedBranches,
                                                                      ArrayList<String> deviceIdsOfUsers) {
        RealmList<DevicesRealm> devices = new RealmList<>();
        for (DevicesRealm device : realm.where(DevicesRealm.class).findAll()) {
            // With no branch selected the id filter is skipped; ids are compared as text.
            if (!selectedBranches.isEmpty() && !deviceIdsOfUsers.contains(String.valueOf(device.getId()))) {
                continue;
            }
            // A device without a tracker gets state 4 through getVehicleState's null check, so it
            // is listed only for states 1 and 4.
            if (vehicleState == 1 || getVehicleState(getTrackerByDeviceId(device.getId())) == vehicleState) {
                devices.add(device);
            }
        }
        return devices;
    }

    public DevicesRealm getParticularDeviceData(int deviceId) {
        return realm.where(DevicesRealm.class).equalTo("id", deviceId).findFirst();
    }

    public DevicesResponse getParticularDeviceResponse(int deviceId) {
        DevicesRealm device = getParticularDeviceData(deviceId);
        // null when the device is not stored.
        return device == null ? null : new DevicesResponse(device, null);
    }

    public ArrayList<DevicesResponse> getDeviceArrayList() {
        ArrayList<DevicesResponse> devices = new ArrayList<>();
        for (DevicesRealm device : realm.where(DevicesRealm.class).findAll()) {
            devices.add(new DevicesResponse(device, null));
        }
        return devices;
    }

    /**
     * Devices whose attribute "streaming" is true (or "1"): they can send live video.
     */
    public ArrayList<DevicesResponse> getStreamingDeviceArrayList() {
        ArrayList<DevicesResponse> devices = new ArrayList<>();
        for (DevicesResponse device : getDeviceArrayList()) {
            // A JSON boolean true and a number 1 give the text checked here, as do the strings
            // "true" and "1".
            String streaming = attributeText(device.getAttributes(), "streaming");
            if (streaming.equals("true") || streaming.equals("1")) {
                devices.add(device);
            }
        }
        return devices;
    }

    public DeviceNumbersRealm getParticularInfoDevice(int deviceId) {
        return realm.where(DeviceNumbersRealm.class).equalTo("deviceId", deviceId).findFirst();
    }

    /**
     * The settings of a device when the one asked for ("alertNumber" or "centerNumber") is set; null otherwise.
     */
    public DeviceNumbersRealm getInfomationOfDevice(int deviceId, String requestFor) {
        // Settings are looked up by device id; with no row, the result is null for any request.
        DeviceNumbersRealm numbers = getParticularInfoDevice(deviceId);
        if (numbers == null) {
            return null;
        }
        String value = null;
        if (requestFor.equals("alertNumber")) {
            value = numbers.getAlertNumber();
        } else if (requestFor.equals("centerNumber")) {
            value = numbers.getCenterNumber();
        } else {
            // Any other request name returns the settings without checking a field.
            return numbers;
        }
        // Example: asking for "alertNumber" when it is stored as empty text gives null.
        return value == null || value.isEmpty() ? null : numbers;
    }

    /**
     * Last ignition time of a device as UpdateIgnitionTimeTask stored it, or "N/A".
     */
    public String getDeviceLastIgnitionTime(int deviceId) {
        DevicesRealm device = getParticularDeviceData(deviceId);
        // A missing device, or a null or empty time, reads as "N/A".
        if (device == null || device.getLastIgnitionTime() == null || device.getLastIgnitionTime().isEmpty()) {
            return "N/A";
        }
        return device.getLastIgnitionTime();
    }

    public void saveDeviceLastIgnitionTime(final int deviceId, final String lastIgnitionTime) {
        write(realm -> {
            // The device is looked up inside the transaction; an unknown id changes nothing.
            DevicesRealm device = realm.where(DevicesRealm.class).equalTo("id", deviceId).findFirst();
            if (device != null) {
                device.setLastIgnitionTime(lastIgnitionTime);
                realm.insertOrUpdate(device);
            }
        });
    }

    // ---------------------------------------------------------------- subscriptions

    /**
     * Devices whose subscription has ended: device id → expiry time (epoch ms).
     */
    public HashMap<String, Long> getVehicleSubscriptionExpiryDetails() {
        HashMap<String, Long> expired = new HashMap<>();
        // now is read once, so every device is compared against the same instant.
        long now = System.currentTimeMillis();
        for (DevicesRealm device : realm.where(DevicesRealm.class).findAll()) {
            long expiry = parseTime(device.getExpirationTime());
            // An expiry of 0 means no parsable time, and such a device is never counted as
            // expired.
            if (expiry != 0 && expiry <= now) {
                expired.put(String.valueOf(device.getId()), expiry);
            }
        }
        return expired;
    }

    /**
     * Devices whose subscription ends within the next week: device id → expiry time (epoch ms).
     */
    public HashMap<String, Long> getVehicleSubscriptionAboutToExpire() {
        HashMap<String, Long> aboutToExpire = new HashMap<>();
        long now = System.currentTimeMillis();
        for (DevicesRealm device : realm.where(DevicesRealm.class).findAll()) {
            long expiry = parseTime(device.getExpirationTime());
            // Counts only the window after now and up to one week ahead. An expiry 3 days ahead is
            // included, while one 8 days ahead or already past is not; 0 is excluded by the first
            // test.
            if (expiry > now && expiry - now <= ONE_WEEK) {
                aboutToExpire.put(String.valueOf(device.getId()), expiry);
            }
        }
        return aboutToExpire;
    }

    // ---------------------------------------------------------------- geofences

    /**
     * Replaces the stored geofences with the user's list.
     */
    public void saveUserGeofenceList(final List<GeofenceResponse> geofences) {
        write(realm -> {
            // Deleting first makes the stored set equal the given list, so geofences removed from
            // the list disappear here too.
            realm.delete(GeofenceRealm.class);
            for (GeofenceResponse geofence : geofences) {
                realm.insertOrUpdate(toGeofenceRealm(geofence));
            }
        });
    }

    /**
     * Adds a geofence or replaces the stored one, using the same conversion as the full list.
     */
    public void saveGeofence(final GeofenceResponse geofence) {
        write(realm -> realm.insertOrUpdate(toGeofenceRealm(geofence)));
    }

    public void deleteGeofence(final int geofenceId) {
        write(realm -> {
            // An id that is not stored is ignored.
            GeofenceRealm geofence = realm.where(GeofenceRealm.class).equalTo("id", geofenceId).findFirst();
            if (geofence != null) {
                geofence.deleteFromRealm();
            }
        });
    }

    /**
     * Live results: they update as geofences are written and are tied to this Realm's thread.
     */
    public RealmResults<GeofenceRealm> getGeofenceList() {
        return realm.where(GeofenceRealm.class).findAll();
    }

    public ArrayList<GeofenceResponse> getAllGeofencesList() {
        ArrayList<GeofenceResponse> geofences = new ArrayList<>();
        for (GeofenceRealm geofence : getGeofenceList()) {
            GeofenceResponse response = new GeofenceResponse();
            response.setId(geofence.getId());
            response.setName(geofence.getName());
            response.setDescription(geofence.getDescription());
            response.setArea(geofence.getArea());
            // Only the colour code is restored into the attributes, because toGeofenceRealm keeps
            // no other attribute value.
            response.setAttributes(new GeofenceResponse.Attributes(geofence.getColorCode()));
            geofences.add(response);
        }
        return geofences;
    }

    public ArrayList<Integer> getAllGeofencesIdList() {
        ArrayList<Integer> ids = new ArrayList<>();
        for (GeofenceRealm geofence : getGeofenceList()) {
            ids.add(geofence.getId());
        }
        return ids;
    }

    /**
     * Keeps the stored geofences whose id is in the list, in stored order.
     */
    public List<GeofenceResponse> getListOfActivatedGeofenceResponse(ArrayList<Integer> activatedIds) {
        List<GeofenceResponse> geofences = new ArrayList<>();
        for (GeofenceResponse geofence : getAllGeofencesList()) {
            if (activatedIds.contains(geofence.getId())) {
                geofences.add(geofence);
            }
        }
        return geofences;
    }

    private static GeofenceRealm toGeofenceRealm(GeofenceResponse geofence) {
        // A geofence without attributes is stored with a null colour code.
        return new GeofenceRealm(geofence.getId(), geofence.getName(), geofence.getDescription(), geofence.getArea(),
                geofence.getAttributes() != null ? geofence.getAttributes().getColorCode() : null);
    }

    // ---------------------------------------------------------------- sub-users

    public void saveSubUsers(final ArrayList<SubuserDetails> subUsers) {
        write(realm -> {
            // Replaces the whole sub-user list in one transaction.
            realm.delete(SubuserDetails.class);
            realm.insertOrUpdate(subUsers);
        });
    }

    public ArrayList<SubuserDetails> getSubUsers() {
        return new ArrayList<>(realm.where(SubuserDetails.class).findAll());
    }

    // ---------------------------------------------------------------- live sharing: chat and followers

    /**
     * Chat messages of the sharing session, oldest first.
     */
    public static ArrayList<ChatPojo> getChatMessages() {
        // findAll is not sorted here, so the copy is sorted by timestamp. Equal timestamps keep
        // their relative order because Collections.sort is stable.
        ArrayList<ChatPojo> messages = new ArrayList<>(getInstance().realm.where(ChatPojo.class).findAll());
        Collections.sort(messages, new Comparator<ChatPojo>() {
            @Override
            public int compare(ChatPojo first, ChatPojo second) {
                return Long.compare(first.getTimestamp(), second.getTimestamp());
            }
        });
        return messages;
    }

    public void saveChatMessage(final ChatPojo chatPojo) {
        write(realm -> realm.insertOrUpdate(chatPojo));
    }

    public void clearMessagesList() {
        write(realm -> realm.delete(ChatPojo.class));
    }

    public RealmResults<BoltFollowerRealm> getFollowersList() {
        return realm.where(BoltFollowerRealm.class).findAll();
    }

    public void saveFollower(final BoltFollowersPojo follower) {
        // Only the follower's id and name are stored.
        write(realm -> realm.insertOrUpdate(new BoltFollowerRealm(follower.getId(), follower.getName())));
    }

    /**
     * Unknown ids are ignored.
     */
    public void removeFollower(final String followerId) {
        write(realm -> {
            BoltFollowerRealm follower = realm.where(BoltFollowerRealm.class).equalTo("id", followerId).findFirst();
            if (follower != null) {
                follower.deleteFromRealm();
            }
        });
    }

    public void clearFollowersList() {
        write(realm -> realm.delete(BoltFollowerRealm.class));
    }

    // ---------------------------------------------------------------- fuel

    public void addFuel(final BoltFuelPojo fuelPojo) {
        write(realm -> realm.insertOrUpdate(fuelPojo));
    }

    /**
     * The latest fuel fill the user recorded for the device, or null.
     */
    public BoltFuelPojo getLastFuelEntry(int deviceId, String userId) {
        // A linear scan for the largest timestamp; on a tie, the later entry in result order wins
        // because of >=.
        BoltFuelPojo last = null;
        for (BoltFuelPojo fuelPojo : realm.where(BoltFuelPojo.class).equalTo("deviceId", deviceId)
                .equalTo("userId", userId).findAll()) {
            if (last == null || fuelPojo.getTimestamp() >= last.getTimestamp()) {
                last = fuelPojo;
            }
        }
        return last;
    }

    // ---------------------------------------------------------------- load / unload

    public void addLoadUnloadEntry(final LoadUnloadRealm entry) {
        write(realm -> realm.insertOrUpdate(entry));
    }

    /**
     * The latest load/unload timing of the device, or null.
     */
    public LoadUnloadRealm getLastLoadUnloadEntry(int deviceId) {
        // Same scan as getLastFuelEntry, using the start time.
        LoadUnloadRealm last = null;
        for (LoadUnloadRealm entry : realm.where(LoadUnloadRealm.class).equalTo("deviceId", deviceId).findAll()) {
            if (last == null || entry.getStartTime() >= last.getStartTime()) {
                last = entry;
            }
        }
        return last;
    }

    /**
     * Entries not yet marked sent, as managed objects.
     */
    public ArrayList<LoadUnloadRealm> getUnsentLoadUnloadList() {
        return new ArrayList<>(realm.where(LoadUnloadRealm.class).equalTo("sent", false).findAll());
    }

    public long getUnsentLoadUnloadCount() {
        return realm.where(LoadUnloadRealm.class).equalTo("sent", false).count();
    }

    public void markLoadUnloadSent(final LoadUnloadRealm entry) {
        write(realm -> {
            // The flag is set inside the transaction, so a managed entry may be changed here
            // before it is stored.
            entry.setSent(true);
            realm.insertOrUpdate(entry);
        });
    }

    /**
     * Drops the timings already sent that ended more than a week ago.
     */
    public void deleteOldLoadUnloadData() {
        // The cutoff is taken once, before the transaction. Sent entries whose stop time is more
        // than a week before now are dropped; unsent ones are kept whatever their age.
        final long limit = System.currentTimeMillis() - ONE_WEEK;
        write(realm -> {
            // Copied into a list so that deleting entries does not change the collection being
            // walked.
            for (LoadUnloadRealm entry : new ArrayList<>(realm.where(LoadUnloadRealm.class).equalTo("sent", true).findAll())) {
                if (entry.getStopTime() < limit) {
                    entry.deleteFromRealm();
                }
            }
        });
    }

    // ---------------------------------------------------------------- parking mode scheduler

    /**
     * Replaces the stored parking mode schedules with the server's.
     */
    public void saveParkingModeSchedulerSettings(final List<ParkingModeSchedulerPojo> settings) {
        write(realm -> {
            realm.delete(ParkingModeSchedulerPojo.class);
            for (ParkingModeSchedulerPojo pojo : settings) {
                // A schedule without days is stored with an empty day list.
                if (pojo.getDays() == null) {
                    pojo.setDays(new ArrayList<String>());
                }
                realm.insertOrUpdate(pojo);
            }
        });
    }

    /**
     * A detached copy: the settings screen edits its days before they are saved.
     */
    public ParkingModeSchedulerPojo getParkingModeSchedulerSettings(int deviceId) {
        ParkingModeSchedulerPojo stored = realm.where(ParkingModeSchedulerPojo.class).equalTo("deviceId", deviceId).findFirst();
        if (stored == null) {
            return null;
        }
        // Copied field by field into a new unmanaged object, so changes to it need no transaction
        // and do not reach the stored schedule until it is saved.
        ParkingModeSchedulerPojo copy = new ParkingModeSchedulerPojo();
        copy.setDeviceId(stored.getDeviceId());
        copy.setStartTime(stored.getStartTime());
        copy.setEndTime(stored.getEndTime());
        copy.setIsSchedulerOn(stored.getIsSchedulerOn());
        // The days are copied into a new list as well, cutting the tie to the stored list.
        copy.setDays(new ArrayList<>(stored.getDays()));
        return copy;
    }

    // ---------------------------------------------------------------- helpers

    private static String attributeText(JsonObject attributes, String name) {
        // Missing attributes, and a missing, null or non-primitive value (an object or array), all
        // give empty text.
        if (attributes == null) {
            return "";
        }
        JsonElement value = attributes.get(name);
        return value == null || value.isJsonNull() || !value.isJsonPrimitive() ? "" : value.getAsString();
    }

    private static int attributeInt(JsonObject attributes, String name) {
        try {
            // Parsed as a double, then truncated toward zero: "80.9" gives 80 and "-2.5" gives -2.
            return (int) Double.parseDouble(attributeText(attributes, name));
        } catch (NumberFormatException e) {
            // Empty or non-numeric text, including every missing attribute, gives 0.
            return 0;
        }
    }

    /**
     * Vehicle type from the device category: a number 0-8, or a name.
     */
    private static int vehicleTypeOf(String category) {
        if (category == null) {
            return 0;
        }
        // Lowercased with a fixed locale, so names match the same way whatever the device
        // language.
        switch (category.toLowerCase(Locale.US)) {
            case "1": case "truck":
                return 1;
            case "2": case "bike": case "motorcycle": case "scooter":
                return 2;
            case "3": case "personal": case "person":
                return 3;
            case "4": case "bus":
                return 4;
            case "5": case "train":
                return 5;
            case "6": case "e-rickshaw": case "erickshaw": case "tricycle":
                return 6;
            case "7": case "ambulance":
                return 7;
            case "8": case "tanker":
                return 8;
            // Null, "0" and any value not listed give 0.
            default:
                return 0;
        }
    }

    /**
     * Epoch ms of a server time (ISO 8601, "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" in UTC, or epoch ms); 0 if none.
     */
    private static long parseTime(String text) {
        if (text == null || text.trim().isEmpty()) {
            return 0;
        }
        text = text.trim();
        // Ten or more digits are taken as epoch ms as they stand.
        if (text.matches("\\d{10,}")) {
            return Long.parseLong(text);
        }
        // Order matters: parse() reads from the start of the text and may ignore what follows, so
        // the longer patterns go first; otherwise "yyyy-MM-dd" would match a full timestamp and
        // drop its time. XXX accepts offsets like Z or +05:30, and Z accepts +0530.
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            // A new formatter for each pattern and call, in UTC; strict parsing rejects
            // out-of-range fields such as month 13.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            format.setLenient(false);
            try {
                return format.parse(text).getTime();
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        // No pattern matched; callers treat 0 as no time.
        return 0;
    }
}
