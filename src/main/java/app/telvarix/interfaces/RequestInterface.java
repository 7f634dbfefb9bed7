/*
 * Retrofit service declaration for the backend calls. No base URL appears here, so which server a
 * path reaches depends on the Retrofit instance that creates the proxy. Each method only builds a
 * Call; nothing is sent until the caller runs execute or enqueue on it. Responses are either a raw
 * ResponseBody, left for the caller to parse, or a body converted into the typed model named in
 * the signature.
 */
package app.telvarix.interfaces;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.telvarix.boltPojos.BoltBottomSheetPojo;
import app.telvarix.boltPojos.BoltDevicePathPojo;
import app.telvarix.boltPojos.BoltEventReportResponsePojo;
import app.telvarix.boltPojos.BoltReportPathPojo;
import app.telvarix.boltPojos.BoltStopReportPojo;
import app.telvarix.boltPojos.BoltSummaryReportPojo;
import app.telvarix.boltPojos.BoltTripReportPojo;
import app.telvarix.boltPojos.DevicesResponse;
import app.telvarix.boltPojos.GeofenceResponse;
import app.telvarix.boltPojos.LoginSessionResponse;
import app.telvarix.boltPojos.NetworkPojo;
import app.telvarix.boltPojos.ParkingModeSchedulerPojo;
import app.telvarix.retrofit.ResponseModel;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Backend calls. Tracking server (createWithAuthentication): paths without "v1/index.php".
 * App server (createWithoutAuthentication / createWithAuthenticationForTrack, sign-up host):
 * relative to ".../api/v1/index.php/". Scheduler and geolocation have their own base URLs.
 */
public interface RequestInterface {

    // Tracking server
    @FormUrlEncoded
    @POST("session")
    Call<ResponseBody> sessionRequest(@FieldMap Map<String, Object> params);

    /**
     * The two geofence GETs share a path and differ only in the query: geofences of a user versus
     * geofences linked to one device.
     */
    @GET("geofences")
    Call<List<GeofenceResponse>> getUserGeofences(@Query("userId") int userId);

    @GET("geofences")
    Call<List<GeofenceResponse>> getDeviceGeofences(@Query("deviceId") int deviceId);

    /**
     * The GeofenceResponse is sent as the request body, and the created geofence comes back in the
     * same type.
     */
    @POST("geofences")
    Call<GeofenceResponse> addGeofence(@Body GeofenceResponse body);

    /**
     * The id is placed into the path, so 7 gives "geofences/7".
     */
    @DELETE("geofences/{id}")
    Call<ResponseBody> deleteGeofence(@Path("id") int geofenceId);

    /**
     * sendConfiguration and sendCommand post to the same commands/send path; they differ only in
     * the declared body type.
     */
    @POST("commands/send")
    Call<ResponseBody> sendConfiguration(@Body HashMap<String, Object> body);

    /**
     * The device id goes into the path, and the edited device is sent as the body.
     */
    @PUT("devices/{id}")
    Call<ResponseBody> updateBoltTrackerData(@Path("id") int id, @Body DevicesResponse body);

    @GET("devices")
    Call<ResponseBody> getDevices();

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null deviceId sends the
     * request with no deviceId parameter.
     */
    @GET("positions")
    Call<ResponseBody> getPositions(@Query("deviceId") Integer deviceId);

    @POST("commands/send")
    Call<ResponseBody> sendCommand(@Body Map<String, Object> body);

    // App server
    @GET("user/loginInfo")
    Call<ResponseBody> getLoginInfoRequest(@Query("userId") String userId);

    @GET("user/immobilizeParking")
    Call<ResponseBody> getImmobilizeAndParkingModeDevices(@Query("userId") String userId);

    @POST("user/resetPassword")
    Call<ResponseBody> resetPassword(@Body Map<String, String> body);

    @POST("user/register")
    Call<ResponseBody> registerUser(@Body Map<String, String> body);

    @GET("user/find")
    Call<ResponseBody> findUser(@Query("userName") String userName);

    /**
     * All three values are sent as given; any null one is left out of the URL.
     */
    @GET("user/checkEntry")
    Call<ResponseBody> checkUserEntry(@Query("countryCode") String countryCode, @Query("userName") String userName,
                                      @Query("appName") String appName);

    /**
     * Report queries take the device id and the from and to bounds as plain strings; the caller
     * chooses their format.
     */
    @GET("reports/stops")
    Call<ResponseModel<List<BoltStopReportPojo>>> getStopReports(@Query("deviceId") String deviceId, @Query("from") String from,
                                                                 @Query("to") String to);

    @GET("reports/trips")
    Call<ResponseModel<List<BoltTripReportPojo>>> getTripReports(@Query("deviceId") String deviceId, @Query("from") String from,
                                                                 @Query("to") String to);

    /**
     * Here the deviceIds argument, and in getEventReports also types, is each sent as one string
     * parameter, named deviceId and type.
     */
    @GET("reports/summary")
    Call<ResponseModel<List<BoltSummaryReportPojo>>> getSummaryReports(@Query("deviceId") String deviceIds, @Query("from") String from,
                                                                       @Query("to") String to);

    @GET("reports/events")
    Call<ResponseModel<List<BoltEventReportResponsePojo>>> getEventReports(@Query("deviceId") String deviceIds, @Query("from") String from,
                                                                           @Query("to") String to, @Query("type") String types);

    @GET("device/bottomSheet")
    Call<ResponseModel<BoltBottomSheetPojo>> getBottomSheetItems(@Query("deviceId") String deviceId, @Query("date") String date);

    @POST("device/parkingMode")
    Call<ResponseBody> setParkingMode(@Body Map<String, Object> body);

    @GET("device/lastIgnition")
    Call<ResponseBody> getLastIgnitionTimes(@Query("userId") String userId);

    @GET("app/version")
    Call<ResponseBody> getAppVersion(@Query("platform") String platform);

    @GET("user/config")
    Call<ResponseBody> getUserConfig(@Query("userId") String userId);

    /**
     * The list is sent as the request body, serialized by the configured converter.
     */
    @POST("device/loadUnload")
    Call<ResponseBody> sendLoadUnload(@Body List<Map<String, Object>> entries);

    // App server, with the session's credentials
    @POST("user/login")
    Call<ResponseModel<LoginSessionResponse>> sendLoginResponse(@Body Map<String, Object> body);

    /**
     * The given text is sent as the request's Cookie header.
     */
    @GET("user/ids")
    Call<ResponseBody> getUserIds(@Header("Cookie") String loginCookie);

    @POST("device/save")
    Call<ResponseBody> saveDevices(@Body Map<String, Object> body);

    /**
     * The query names sent are from, to and withIgnition; the Java names fromUtc and toUtc do not
     * change what is sent.
     */
    @GET("device/playback")
    Call<ResponseModel<List<BoltReportPathPojo>>> getPlaybackPath(@Query("deviceId") Integer deviceId, @Query("from") String fromUtc,
                                                                  @Query("to") String toUtc, @Query("withIgnition") String withIgnition);

    @GET("device/path")
    Call<ResponseModel<List<BoltDevicePathPojo>>> getDevicePath(@Query("deviceId") String deviceId);

    /**
     * Same path as getDevicePath, with an added daily parameter.
     */
    @GET("device/path")
    Call<ResponseModel<List<BoltDevicePathPojo>>> getDevicePathDaily(@Query("deviceId") String deviceId, @Query("daily") String daily);

    @GET("device/network")
    Call<ResponseModel<NetworkPojo>> getNetworkDetails(@Query("deviceId") String deviceId);

    // Parking scheduler
    @POST("scheduler")
    Call<ResponseBody> sendParkingModeSchedulerDetails(@Body List<ParkingModeSchedulerPojo> body);

    @GET("scheduler")
    Call<List<ParkingModeSchedulerPojo>> getParkingModeSchedulerDetails(@Query("deviceId") String deviceIds);

    // Geolocation
    @POST("geolocate")
    Call<ResponseBody> getLBSLocations(@QueryMap LinkedHashMap<String, String> query, @Body NetworkPojo body);
}
