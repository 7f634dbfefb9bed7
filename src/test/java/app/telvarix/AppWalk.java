/*
 * Walks the app the way a user would, under Robolectric and against a local StubServer: splash,
 * start screen, login form, main screen, and then each tab. It prints the class name of every
 * screen and visible fragment it reaches. Each screen is passed through show, which prints its
 * name and returns it, so the next step can use the activity directly. The finally block resets
 * TestSupport and shuts the server down, so a step that fails still releases both.
 */
package app.telvarix;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.telvarix.activity.BoltLoginActivity;
import app.telvarix.activity.BoltMainActivity;
import app.telvarix.activity.BoltStartScreenActivity;
import app.telvarix.activity.SplashActivity;
import app.telvarix.managers.RealmManager;
import telvarix.server.StubServer;

/**
 * The start command (README): starts the backend stand-in, launches SplashActivity and follows the app
 * as a user would, printing each screen it reaches. Not part of the test run: `mvn -q test -Dtest=AppWalk`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppWalk {

    @Test
    public void walk() throws Exception {
        StubServer server = TestSupport.startServer();
        System.out.println("backend stand-in at " + System.getProperty("telvarix.server"));
        try {
            SplashActivity splash = show(TestSupport.launch(SplashActivity.class, null));
            // Moves the main looper's clock on by 2.5 seconds, so any delayed work the splash
            // screen posted runs before the start screen is looked for.
            ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
            BoltStartScreenActivity start = show(TestSupport.follow(splash, BoltStartScreenActivity.class));

            TestSupport.click(start, R.id.text_startScreenLogin);
            BoltLoginActivity login = show(TestSupport.follow(start, BoltLoginActivity.class));
            ((EditText) login.findViewById(R.id.edt_username)).setText("9876543210");
            ((EditText) login.findViewById(R.id.edt_loginPassword)).setText("demo1234");
            System.out.println("  log in as 9876543210");
            TestSupport.click(login, R.id.text_loginSubmit);
            // waitForStart gives back only the intent, so the main screen is launched from it on
            // the next line instead of being followed.
            Intent main = TestSupport.waitForStart(login, BoltMainActivity.class);

            BoltMainActivity mainActivity = show(TestSupport.launch(BoltMainActivity.class, main));
            // The vehicles arrive after the main screen starts. The tabs are clicked only once
            // Realm holds at least one device.
            TestSupport.waitFor(() -> RealmManager.getInstance().getDeviceCount() > 0);
            System.out.println("  vehicles synced: " + RealmManager.getInstance().getDeviceCount());
            int[] tabs = {R.id.img_addOrViewVehiclePage, R.id.img_notificationPage, R.id.img_parkingModeMain,
                    R.id.img_boltToolsPage, R.id.img_mapPage};
            // Each click is followed by the name of whichever fragment is visible at that point.
            for (int tab : tabs) {
                TestSupport.click(mainActivity, tab);
                System.out.println("  tab: " + visibleFragment(mainActivity));
            }
        } finally {
            // TestSupport is reset before the server stops.
            TestSupport.reset();
            server.shutdown();
        }
    }

    /**
     * Generic, so that a launch or follow call can be wrapped inline and its typed result still
     * assigned.
     */
    private static <T extends Activity> T show(T activity) {
        System.out.println("screen: " + activity.getClass().getSimpleName());
        return activity;
    }

    /**
     * Gives the simple name of the first visible support fragment, or "none" when the manager
     * holds no fragment or none is visible.
     */
    private static String visibleFragment(AppCompatActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment.isVisible()) return fragment.getClass().getSimpleName();
        return "none";
    }
}
