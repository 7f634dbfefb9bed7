package app.telvarix.networks;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.telvarix.boltPojos.BoltStopReportPojo;
import app.telvarix.boltPojos.BoltTripReportPojo;
import app.telvarix.boltPojos.GeofenceResponse;
import app.telvarix.boltPojos.LoginSessionResponse;
import app.telvarix.boltPojos.ParkingModeSchedulerPojo;
import app.telvarix.interfaces.RequestInterface;
import app.telvarix.retrofit.ResponseModel;
import app.telvarix.retrofit.RetrofitGenerator;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import retrofit2.Response;
import telvarix.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Every side of RequestInterface against the backend stand-in, on the JVM. */
public class BackendContractTest {

    private static final String USER = "9876543210";
    private static final String PASSWORD = "demo1234";

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void loginChainAndDevices() throws Exception {
        assertTrue(RetrofitGenerator.resolveUrl("https://api.tracking.example:8300/").endsWith("/"));

        Map<String, Object> login = new HashMap<>();
        login.put("userName", USER);
        login.put("password", PASSWORD);
        login.put("token", "t");
        login.put("deviceType", "ANDROID");
        Response<ResponseModel<LoginSessionResponse>> loginResponse =
                RetrofitGenerator.createWithoutAuthentication(RequestInterface.class).sendLoginResponse(login).execute();
        assertEquals("91", loginResponse.body().getData().getAttributes().getCountryCode());
        login.put("password", "wrong");
        assertEquals(401, RetrofitGenerator.createWithoutAuthentication(RequestInterface.class).sendLoginResponse(login).execute().code());

        Map<String, Object> session = new HashMap<>();
        session.put("email", USER);
        session.put("password", PASSWORD);
        Response<okhttp3.ResponseBody> sessionResponse = track().sessionRequest(session).execute();
        assertEquals(200, sessionResponse.code());
        String cookie = sessionResponse.headers().get("Set-Cookie");
        assertTrue(cookie.startsWith("JSESSIONID="));
        assertEquals(401, RetrofitGenerator.createWithAuthentication(RequestInterface.class, USER, "bad").getDevices().execute().code());

        JsonObject ids = body(RetrofitGenerator.createWithAuthenticationForTrack(RequestInterface.class, USER, PASSWORD).getUserIds(cookie).execute());
        assertEquals("2", ids.getAsJsonArray("data").get(0).getAsJsonObject().get("userId").getAsString());
        assertEquals(3, new JsonParser().parse(track().getDevices().execute().body().string()).getAsJsonArray().size());

        CountDownLatch pushed = new CountDownLatch(2);
        List<String> messages = new ArrayList<>();
        WebSocket socket = new OkHttpClient().newWebSocket(new Request.Builder()
                .url(RetrofitGenerator.resolveUrl(RetrofitGenerator.SOCKET_URL)).header("Cookie", cookie.split(";")[0]).build(),
                new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        messages.add(text);
                        pushed.countDown();
                        if (pushed.getCount() == 1)
                            server.addPosition(1, 18.55, 73.88, 20, true);
                    }
                });
        assertTrue(pushed.await(5, TimeUnit.SECONDS));
        assertTrue(messages.get(1).contains("\"ignitionOn\""));
        socket.close(1000, null);
    }

    @Test
    public void reportsCommandsGeofencesScheduler() throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        RequestInterface app = RetrofitGenerator.createWithoutAuthentication(RequestInterface.class);
        List<BoltTripReportPojo> trips = app.getTripReports("1", today, today).execute().body().getData();
        assertTrue(trips.size() >= 1);
        Response<ResponseModel<List<BoltStopReportPojo>>> stops = app.getStopReports("1", "2000-01-01", "2000-01-02").execute();
        assertEquals(204, stops.code());
        assertEquals(204, RetrofitGenerator.createWithAuthenticationForTrack(RequestInterface.class, USER, PASSWORD)
                .getPlaybackPath(1, "2000-01-01 00:00:00", "2000-01-01 23:59:00", "1").execute().code());

        HashMap<String, Object> command = new HashMap<>();
        command.put("deviceId", 2);
        command.put("type", "engineStop");
        assertEquals(200, track().sendConfiguration(command).execute().code());
        assertTrue(server.immobilizedDevices().contains(2));
        assertTrue(body(app.getImmobilizeAndParkingModeDevices("1").execute()).toString().contains("\"owlMode\":[2]"));

        GeofenceResponse geofence = new GeofenceResponse();
        geofence.setName("Depot");
        geofence.setArea("CIRCLE (19.06 72.879, 200)");
        int id = track().addGeofence(geofence).execute().body().getId();
        Map<String, Object> link = new HashMap<>();
        link.put("deviceId", 2);
        link.put("geofenceId", id);
        assertEquals(204, track().linkGeofence(link).execute().code());
        assertEquals(1, track().getDeviceGeofences(2).execute().body().size());
        assertEquals(204, track().deleteGeofence(id).execute().code());

        ParkingModeSchedulerPojo scheduler = new ParkingModeSchedulerPojo();
        scheduler.setDeviceId(1);
        scheduler.setStartTime("18:30");
        scheduler.setEndTime("02:30");
        scheduler.setIsSchedulerOn("1");
        List<ParkingModeSchedulerPojo> list = new ArrayList<>();
        list.add(scheduler);
        RequestInterface schedulerApi = RetrofitGenerator.createForScheduler(RequestInterface.class);
        assertEquals(204, schedulerApi.sendParkingModeSchedulerDetails(list).execute().code());
        assertEquals("18:30", schedulerApi.getParkingModeSchedulerDetails("1").execute().body().get(0).getStartTime());

        String otp = body(app.checkUserEntry("91", "9000000001", "app").execute()).get("data").getAsString();
        assertEquals(otp, server.otp("9000000001"));
        Map<String, String> register = new HashMap<>();
        register.put("userName", "9000000001");
        register.put("password", "secret1");
        register.put("countryCode", "91");
        register.put("otp", otp);
        assertEquals("success", body(app.registerUser(register).execute()).get("status").getAsString());
        Map<String, String> reset = new HashMap<>();
        reset.put("userId", "999");
        reset.put("password", "x");
        assertEquals(204, app.resetPassword(reset).execute().code());
    }

    private RequestInterface track() {
        return RetrofitGenerator.createWithAuthentication(RequestInterface.class, USER, PASSWORD);
    }

    private static JsonObject body(Response<okhttp3.ResponseBody> response) throws Exception {
        return new JsonParser().parse(response.body().string()).getAsJsonObject();
    }
}
