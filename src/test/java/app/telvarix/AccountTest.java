/*
 * Robolectric tests that drive the account screens through their real views against a StubServer
 * started fresh for each test, then check the toasts, the started intents, the server's stored
 * user records and SessionManager. Each flow walks screen to screen: TestSupport.follow opens the
 * activity the previous one started, and waitForStart hands back the started intent so its extras
 * can be checked. Field checks are run in the order the screens apply them, with each input fixed
 * before the next error is expected. The seeded user 9876543210 with password demo1234 is the
 * existing account that the login, duplicate-signup and reset cases rely on.
 */
package app.telvarix;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.telvarix.activity.BoltForgotPasswordActivity;
import app.telvarix.activity.BoltLoginActivity;
import app.telvarix.activity.BoltMainActivity;
import app.telvarix.activity.BoltResetPasswordActivity;
import app.telvarix.activity.BoltSignUpOneActivity;
import app.telvarix.activity.BoltSignupTwoActivity;
import app.telvarix.activity.BoltStartScreenActivity;
import app.telvarix.boltPojos.SubuserDetails;
import app.telvarix.eventBus.InternetStatus;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;
import telvarix.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs against the backend stand-in: sign up, log in, reset the password; and the checks they make. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Created in setUp and shut down in tearDown, so user records and OTPs from one test never
     * reach another.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        // Clears TestSupport's shared state before the server goes down, so the next test starts
        // with an empty session.
        TestSupport.reset();
        server.shutdown();
    }

    @Test
    public void signUpThroughBothStepsThenLogIn() throws Exception {
        // Starts at the start screen so the test also covers the sign-up link, not just the
        // sign-up screen.
        BoltStartScreenActivity start = TestSupport.launch(BoltStartScreenActivity.class, null);
        TestSupport.click(start, R.id.text_startScreenSignUp);
        BoltSignUpOneActivity one = TestSupport.follow(start, BoltSignUpOneActivity.class);
        type(one, R.id.edt_SignUpUsername, "9000000001");
        type(one, R.id.edt_signupPassword, "secret12");
        type(one, R.id.edt_signupConfirmPassword, "secret12");
        TestSupport.click(one, R.id.signupSubmit);

        // Step one should ask the server for an OTP and pass it on in the intent; the test
        // compares the intent's value with the OTP the server recorded for this number.
        Intent next = TestSupport.waitForStart(one, BoltSignupTwoActivity.class);
        assertNotNull(server.otp("9000000001"));
        assertEquals(server.otp("9000000001"), next.getStringExtra("otpReceived"));
        // The country code is not typed anywhere, so "91" is the value the screen adds by itself.
        assertEquals("91", next.getStringExtra("countryCode"));
        BoltSignupTwoActivity two = TestSupport.launch(BoltSignupTwoActivity.class, next);

        // wrong() always gives a code that differs from the real one, so this attempt must fail.
        type(two, R.id.edt_signupOtp, wrong(server.otp("9000000001")));
        TestSupport.click(two, R.id.text_verifyOtp);
        assertTrue(ShadowToast.showedToast(two.getString(R.string.toast_invalid_otp)));
        // A rejected OTP starts no activity, and the server still holds no account for the number.
        assertNull(shadowOf(two).peekNextStartedActivity());
        assertNull(server.user("9000000001"));

        // The same screen is reused after the failure, so a wrong first attempt does not block a
        // correct second one.
        type(two, R.id.edt_signupOtp, server.otp("9000000001"));
        TestSupport.click(two, R.id.text_verifyOtp);
        TestSupport.waitForToast(two.getString(R.string.toast_registration_successful));
        BoltLoginActivity login = TestSupport.follow(two, BoltLoginActivity.class);
        JsonObject user = server.user("9000000001");
        // The server must hold the password and country code exactly as entered in step one.
        assertEquals("secret12", user.get("password").getAsString());
        assertEquals("91", user.get("countryCode").getAsString());

        // The fresh account's password must work straight away, and the session's user id has to
        // match the id the server gave it.
        logIn(login, "9000000001", "secret12");
        TestSupport.waitForStart(login, BoltMainActivity.class);
        SessionManager session = SessionManager.getInstance(login);
        assertTrue(session.isCompleteLogin());
        assertEquals(user.get("id").getAsString(), session.getUserId());
    }

    @Test
    public void signUpChecks() throws Exception {
        // Each click below fixes the previous error and expects the next one, which fixes the
        // order of the checks: empty username, bad username, empty password, short password,
        // mismatch.
        BoltSignUpOneActivity one = TestSupport.launch(BoltSignUpOneActivity.class, null);
        TestSupport.click(one, R.id.signupSubmit);
        assertTrue(ShadowToast.showedToast(one.getString(R.string.toast_username_cannot_be_empty)));

        // Nine digits gives the username error, and the ten-digit number on the next step passes
        // it.
        type(one, R.id.edt_SignUpUsername, "987654321");
        TestSupport.click(one, R.id.signupSubmit);
        assertEquals(one.getString(R.string.toast_check_username), ShadowToast.getTextOfLatestToast());

        type(one, R.id.edt_SignUpUsername, "9000000002");
        TestSupport.click(one, R.id.signupSubmit);
        assertEquals(one.getString(R.string.toast_password_cannot_empty), ShadowToast.getTextOfLatestToast());
        // Three characters are too short; "secret12", eight characters, passes the length check.
        type(one, R.id.edt_signupPassword, "abc");
        TestSupport.click(one, R.id.signupSubmit);
        assertEquals(one.getString(R.string.toast_min_password_length), ShadowToast.getTextOfLatestToast());
        type(one, R.id.edt_signupPassword, "secret12");
        type(one, R.id.edt_signupConfirmPassword, "secret13");
        TestSupport.click(one, R.id.signupSubmit);
        assertEquals(one.getString(R.string.toast_passwordNotMatch), ShadowToast.getTextOfLatestToast());
        // None of the refused attempts may start a screen or make the server send an OTP.
        assertNull(shadowOf(one).peekNextStartedActivity());
        assertNull(server.otp("9000000002"));

        // A user the server holds already is sent to login.
        type(one, R.id.edt_SignUpUsername, "9876543210");
        type(one, R.id.edt_signupConfirmPassword, "secret12");
        TestSupport.click(one, R.id.signupSubmit);
        TestSupport.waitForToast(one.getString(R.string.toast_user_already_exist));
        TestSupport.waitForStart(one, BoltLoginActivity.class);
        // A duplicate number is caught before any OTP is created for it.
        assertNull(server.otp("9876543210"));
    }

    @Test
    public void logInAsSeededUserFillsTheSessionAndOpensMain() throws Exception {
        BoltStartScreenActivity start = TestSupport.launch(BoltStartScreenActivity.class, null);
        TestSupport.click(start, R.id.text_startScreenLogin);
        BoltLoginActivity login = TestSupport.follow(start, BoltLoginActivity.class);
        // Logs in as the seeded account from the start screen's login link.
        logIn(login, "9876543210", "demo1234");

        Intent main = TestSupport.waitForStart(login, BoltMainActivity.class);
        // A completed login opens the main screen with FIRST_TIME true and CLEAR_TOP, which
        // removes the login screens below it.
        assertTrue(main.getBooleanExtra("FIRST_TIME", false));
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        SessionManager session = SessionManager.getInstance(login);
        assertTrue(session.isCompleteLogin());
        assertEquals("1", session.getUserId());
        // Profile fields, credentials and cookie are all copied from the server's reply into
        // SessionManager.
        assertEquals("Demo Fleet", session.getName());
        assertEquals("fleet@demo.example", session.getEmail());
        assertEquals("91", session.getCountryCode());
        assertEquals("9876543210", session.getUsername());
        assertEquals("demo1234", session.getPassword());
        assertTrue(session.getLoginCookie().startsWith("JSESSIONID="));
        assertTrue(session.isDoorState());
        // The account's sub-users are written to Realm; the second entry is user 2, whose parent
        // is user 1, the logged-in user.
        ArrayList<SubuserDetails> subUsers = RealmManager.getInstance().getSubUsers();
        assertEquals(2, subUsers.size());
        assertEquals("2", subUsers.get(1).getUserId());
        assertEquals("1", subUsers.get(1).getParentId());
        // The push token reached the app server with the login.
        assertEquals(session.getGCMToken(), server.user("9876543210").get("token").getAsString());
    }

    @Test
    public void logInChecks() throws Exception {
        BoltLoginActivity login = TestSupport.launch(BoltLoginActivity.class, null);
        // Clears any start left over from launching, so later peek calls see only what these
        // attempts start.
        shadowOf(login).clearNextStartedActivities();
        // Same order of checks as sign-up: empty, short username, empty password, short password.
        TestSupport.click(login, R.id.text_loginSubmit);
        assertTrue(ShadowToast.showedToast(login.getString(R.string.toast_username_cannot_be_empty)));
        logIn(login, "987", "demo1234");
        assertEquals(login.getString(R.string.toast_check_username), ShadowToast.getTextOfLatestToast());
        logIn(login, "9876543210", "");
        assertEquals(login.getString(R.string.toast_password_cannot_empty), ShadowToast.getTextOfLatestToast());
        logIn(login, "9876543210", "demo");
        assertEquals(login.getString(R.string.toast_min_password_length), ShadowToast.getTextOfLatestToast());

        // Posting the offline event by hand stands for the broadcast; the screen then refuses
        // before making any network call.
        EventBus.getDefault().post(new InternetStatus(false, "Internet Not Available!"));
        logIn(login, "9876543210", "demo1234");
        assertEquals(login.getString(R.string.toast_no_internet_connection), ShadowToast.getTextOfLatestToast());
        // Back online, so the next attempt really reaches the server.
        EventBus.getDefault().post(new InternetStatus(true, "Internet Available"));

        // A wrong password of valid length gets a server refusal: a toast, no new screen, and no
        // completed login.
        logIn(login, "9876543210", "wrong123");
        TestSupport.waitForToast(login.getString(R.string.toast_check_your_credentials));
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertFalse(SessionManager.getInstance(login).isCompleteLogin());
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() throws Exception {
        BoltLoginActivity login = TestSupport.launch(BoltLoginActivity.class, null);
        TestSupport.click(login, R.id.text_forgotPassword);
        BoltForgotPasswordActivity forgot = TestSupport.follow(login, BoltForgotPasswordActivity.class);
        // Forgot-password looks the number up and passes the server's id for it ("1") on to the
        // reset screen.
        type(forgot, R.id.edt_forgotUsername, "9876543210");
        TestSupport.click(forgot, R.id.text_forgotSubmit);

        Intent next = TestSupport.waitForStart(forgot, BoltResetPasswordActivity.class);
        assertEquals("1", next.getStringExtra("userID"));
        BoltResetPasswordActivity reset = TestSupport.launch(BoltResetPasswordActivity.class, next);
        type(reset, R.id.edt_resetPassword, "fresh567");
        type(reset, R.id.edt_resetConfirmPassword, "fresh567");
        TestSupport.click(reset, R.id.img_resetSubmit);
        TestSupport.waitForToast(reset.getString(R.string.toast_password_reset_success));
        login = TestSupport.follow(reset, BoltLoginActivity.class);
        // The server now holds the new password, so the old one must fail and the new one must log
        // in.
        assertEquals("fresh567", server.user("9876543210").get("password").getAsString());

        logIn(login, "9876543210", "demo1234");
        TestSupport.waitForToast(login.getString(R.string.toast_check_your_credentials));
        logIn(login, "9876543210", "fresh567");
        TestSupport.waitForStart(login, BoltMainActivity.class);
        assertTrue(SessionManager.getInstance(login).isCompleteLogin());
    }

    @Test
    public void resetPasswordChecks() throws Exception {
        BoltForgotPasswordActivity forgot = TestSupport.launch(BoltForgotPasswordActivity.class, null);
        TestSupport.click(forgot, R.id.text_forgotSubmit);
        // An empty username is refused locally; an unknown number is refused by the server, and
        // neither starts the reset screen.
        assertTrue(ShadowToast.showedToast(forgot.getString(R.string.toast_username_cannot_be_empty)));
        type(forgot, R.id.edt_forgotUsername, "9000000009");
        TestSupport.click(forgot, R.id.text_forgotSubmit);
        TestSupport.waitForToast(forgot.getString(R.string.toast_user_does_not_exist));
        assertNull(shadowOf(forgot).peekNextStartedActivity());

        // A user id the server does not hold (204).
        BoltResetPasswordActivity reset = TestSupport.launch(BoltResetPasswordActivity.class,
                new Intent().putExtra("userID", "77"));
        type(reset, R.id.edt_resetPassword, "fresh567");
        type(reset, R.id.edt_resetConfirmPassword, "fresh568");
        TestSupport.click(reset, R.id.img_resetSubmit);
        // Different passwords give the same valid-password toast that other password errors use.
        assertEquals(reset.getString(R.string.toast_enter_valid_password), ShadowToast.getTextOfLatestToast());
        // A password changed after it was confirmed no longer matches.
        type(reset, R.id.edt_resetConfirmPassword, "fresh567");
        type(reset, R.id.edt_resetPassword, "fresh569");
        // Clears the toast record, because the expected text equals the previous toast; the check
        // then proves a new toast appeared.
        ShadowToast.reset();
        TestSupport.click(reset, R.id.img_resetSubmit);
        assertEquals(reset.getString(R.string.toast_enter_valid_password), ShadowToast.getTextOfLatestToast());
        type(reset, R.id.edt_resetPassword, "fresh567");
        // Both fields now match, so the request goes out and the server's answer for the unknown
        // id is shown; no screen is started.
        TestSupport.click(reset, R.id.img_resetSubmit);
        TestSupport.waitForToast(reset.getString(R.string.toast_user_not_exist_activate_account_first));
        assertNull(shadowOf(reset).peekNextStartedActivity());

        // The reset screen blocks Back with a toast and stays open.
        reset.onBackPressed();
        assertEquals(reset.getString(R.string.toast_you_cant_go_back), ShadowToast.getTextOfLatestToast());
        assertFalse(reset.isFinishing());
    }

    /**
     * Fills both fields and submits; each call replaces whatever text the fields held before.
     */
    private static void logIn(BoltLoginActivity login, String username, String password) {
        type(login, R.id.edt_username, username);
        type(login, R.id.edt_loginPassword, password);
        TestSupport.click(login, R.id.text_loginSubmit);
    }

    /**
     * Sets the text directly, without key events, so any watcher on the field still fires but no
     * keyboard is involved.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns a six-digit code that always differs from the given one: "111111" if the real code
     * is "000000", otherwise "000000".
     */
    private static String wrong(String otp) {
        return otp.equals("000000") ? "111111" : "000000";
    }
}
