package app.telvarix.networks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.telvarix.eventBus.SocketToTracker;
import app.telvarix.eventBus.TaskToOwlActivity;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;
import telvarix.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device tasks and the live socket against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TrackerTasksTest {

    private StubServer server;
    private SessionManager session;
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        session = SessionManager.getInstance(context);
        session.saveUsername("9876543210");
        session.setPassword("demo1234");
        session.setUserId("1");
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        SocketConnection.getInstance().disconnectSocket();
        server.shutdown();
    }

    @Subscribe
    public void onEvent(SocketToTracker event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(TaskToOwlActivity event) {
        events.add(event);
    }

    @Test
    public void devicesThenLiveUpdates() throws Exception {
        final int[] count = {-1};
        new GetDevicesTask(RuntimeEnvironment.getApplication(), showLoader -> count[0] = session.getDeviceCount())
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        waitFor(() -> count[0] >= 0);
        assertEquals(3, count[0]);
        assertEquals(3, RealmManager.getInstance().getDeviceCount());
        assertEquals(18.542, RealmManager.getInstance().getTrackerByDeviceId(1).getLatitude(), 1e-6);
        assertEquals(1, ((SocketToTracker) events.get(0)).getUpdateType());

        session.setLoginCookie(server.sessionCookie("9876543210") + "; Path=/");
        SocketConnection.getInstance().connectSocket(session);
        waitFor(() -> server.openSockets() == 1 && events.size() >= 2);
        server.addPosition(2, 19.07, 72.88, 10, true);
        waitFor(() -> RealmManager.getInstance().getTrackerByDeviceId(2).getLatitude() == 19.07);
        SocketToTracker last = (SocketToTracker) events.get(events.size() - 1);
        assertEquals(2, last.getUpdateType());
        assertEquals(Integer.valueOf(2), last.getChangedIds().get(0));

        final boolean[] done = {false};
        new OwlModeOnOffRequest(RuntimeEnvironment.getApplication(), 1, "engineStop", () -> done[0] = true).execute();
        waitFor(() -> done[0]);
        assertTrue(server.immobilizedDevices().contains(1));
        assertEquals("[1]", session.getImmobilizedVehicleList());
    }

    private interface Condition {
        boolean holds();
    }

    private static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.holds(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.holds());
    }
}
