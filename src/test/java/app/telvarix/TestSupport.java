package app.telvarix;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import io.realm.Realm;
import telvarix.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the backend stand-in started in-process, a clean process state per test, and
 * waiting for the app's background work while the main looper runs, as on a phone.
 */
public final class TestSupport {

    static {
        // On a phone Retrofit delivers callbacks on the main thread; it decides that from the VM's name.
        System.setProperty("java.vm.name", "Dalvik");
    }

    private static final List<ActivityController<?>> started = new ArrayList<>();

    private TestSupport() {
    }

    /** Starts the backend stand-in and points the app's servers at it. */
    public static StubServer startServer() throws Exception {
        StubServer server = new StubServer();
        server.start();
        return server;
    }

    /** Starts the backend stand-in on the seed as the test changes it. */
    public static StubServer startServer(Consumer<JsonObject> change) throws Exception {
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(seed);
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        StubServer server = new StubServer(file);
        server.start();
        return server;
    }

    /** Ends the started activities and clears the process-wide state: EventBus, the Realm store. */
    public static void reset() throws Exception {
        for (ActivityController<?> controller : started) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
        started.clear();
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The live share's singletons hold the last application's session and the in-memory database.
        for (Class<?> single : new Class<?>[]{app.telvarix.helper.BoltFirebaseHandler.class,
                com.google.firebase.database.FirebaseDatabase.class, com.google.firebase.auth.FirebaseAuth.class}) {
            instance = single.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> r.deleteAll());
        }
    }

    /** Fetches the vehicles as the main screen does and waits until the app has taken them in. */
    public static void syncDevices() throws Exception {
        final boolean[] done = {false};
        new app.telvarix.networks.GetDevicesTask(RuntimeEnvironment.getApplication(), showLoader -> done[0] = true)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        waitFor(() -> done[0]);
    }

    /** Launches an activity as the system would (create, start, resume, visible). */
    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = intent == null
                ? Robolectric.buildActivity(cls) : Robolectric.buildActivity(cls, intent);
        started.add(controller);
        return controller.setup().get();
    }

    /** Launches the activity that the given activity started last, with that intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) fail("no activity started from " + from.getClass().getSimpleName());
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return launch(expected, next);
    }

    /** Runs the main looper until the condition holds (background calls answer meanwhile), at most 20 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("condition not met in time");
            Thread.sleep(10);
        }
    }

    /** Waits until the activity has started the given activity (other starts, e.g. permission requests, pass); returns its intent. */
    public static Intent waitForStart(Activity from, Class<?> expected) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> {
            for (Intent intent = shadowOf(from).getNextStartedActivity(); intent != null && next[0] == null;
                 intent = shadowOf(from).getNextStartedActivity())
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(expected.getName()))
                    next[0] = intent;
            return next[0] != null;
        });
        return next[0];
    }

    /** Waits for a toast with the given text. */
    public static void waitForToast(String text) throws Exception {
        waitFor(() -> ShadowToast.showedToast(text));
    }

    /** The rows a list shows, laid out as on a phone screen. */
    public static List<View> rows(Activity activity, int listId) {
        ViewGroup list = activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(list.getChildAt(i));
        return rows;
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
