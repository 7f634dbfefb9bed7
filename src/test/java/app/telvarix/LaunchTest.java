/*
 * Checks where the launch screens lead under Robolectric. One test lets the splash's delay run on
 * the paused main looper, then follows it to the start screen and from there to login and to
 * sign-up. The other stores a completed login first and expects the splash to open the main screen
 * directly.
 */
package app.telvarix;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.telvarix.activity.BoltLoginActivity;
import app.telvarix.activity.BoltMainActivity;
import app.telvarix.activity.BoltSignUpOneActivity;
import app.telvarix.activity.BoltStartScreenActivity;
import app.telvarix.activity.SplashActivity;
import app.telvarix.managers.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch: with no completed login, the splash leads to the start screen, which leads on to login or sign-up. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @After
    public void tearDown() throws Exception {
        // Runs after every test, even a failing one, so the second test's completed-login flag is
        // reset before the next test.
        TestSupport.reset();
    }

    @Test
    public void splashLeadsToStartScreenThenLoginOrSignUp() throws Exception {
        SplashActivity splash = TestSupport.launch(SplashActivity.class, null);
        // Nothing has been started yet: with the main looper paused, the splash's hand-over waits
        // for looper time to pass.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // Advancing 2500 ms of main-looper time runs any step posted with a delay up to that
        // length, which is when the splash starts the start screen.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        BoltStartScreenActivity start = TestSupport.follow(splash, BoltStartScreenActivity.class);
        // the splash is done: back from the next screen does not return to it
        assertTrue(splash.isFinishing());

        TestSupport.click(start, R.id.text_startScreenLogin);
        TestSupport.follow(start, BoltLoginActivity.class);
        // A fresh start screen is launched for the sign-up button, so each button is checked from
        // the same starting state.
        start = TestSupport.launch(BoltStartScreenActivity.class, null);
        TestSupport.click(start, R.id.text_startScreenSignUp);
        TestSupport.follow(start, BoltSignUpOneActivity.class);
    }

    @Test
    public void splashOfACompletedLoginOpensTheMainScreenAndCloses() throws Exception {
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).setIsCompleteLogin(true);
        SplashActivity splash = TestSupport.launch(SplashActivity.class, null);
        // No looper time is advanced here: for a completed login the main screen is already
        // started during the launch itself.
        assertEquals(BoltMainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
