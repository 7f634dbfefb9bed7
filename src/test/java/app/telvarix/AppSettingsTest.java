/*
 * Robolectric tests of the app settings screen and the marker colour screen, checking each choice
 * in SessionManager, on the StubServer and in the screens that read it back. setUp makes the
 * session look logged in as the seeded user before any screen opens, and the push and map tests
 * depend on those credentials matching the server. Popups, confirmation dialogs and the ringtone
 * picker are driven through Robolectric's shadows, and the map tests open the real main screen and
 * inspect its markers and cluster manager. Private helpers near the end look up popup rows, answer
 * dialogs, read labels and reach into the map fragment.
 */
package app.telvarix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatImageView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Locale;

import app.telvarix.activity.BoltAppSettingsActivity;
import app.telvarix.activity.BoltMainActivity;
import app.telvarix.activity.ChangeVehicleColorActivity;
import app.telvarix.activity.SplashActivity;
import app.telvarix.fragments.BoltMapFragment;
import app.telvarix.managers.SessionManager;
import telvarix.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app settings screen (BoltAppSettingsActivity) and the marker colour screen, and what the app does with them. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    /**
     * The seeded account; its password "demo1234" is also what setUp stores in the session.
     */
    private static final String USER = "9876543210";

    private StubServer server;
    private SessionManager session;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, so changes such as the edited password below do not leak into
        // other tests.
        server = TestSupport.startServer();
        context = RuntimeEnvironment.getApplication();
        session = SessionManager.getInstance(context);
        // Credentials the settings screen uses for its server calls; the push test breaks them on
        // the server side on purpose.
        session.saveUsername(USER);
        session.setPassword("demo1234");
        session.setUserId("1");
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
        server.shutdown();
    }

    @Test
    public void chosenLanguageIsStoredAndTheAppStartsInIt() throws Exception {
        BoltAppSettingsActivity screen = TestSupport.launch(BoltAppSettingsActivity.class, null);
        TestSupport.click(screen, R.id.languagePopup);
        // Choosing English asks nothing, which the missing dialog shows.
        popupItem(R.id.english).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        TestSupport.click(screen, R.id.languagePopup);
        popupItem(R.id.hindi).performClick();
        // Hindi needs a confirmation; once it is accepted the code is stored and the main screen
        // is started again.
        answer(true);
        assertEquals("hi", session.getLanguagePreference());
        // The label is set just before the switch, in the language of the time.
        assertEquals("Hindi", text(screen, R.id.text_language));
        assertEquals(BoltMainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // A new start of the app: the splash screen puts the stored language in place.
        Locale.setDefault(Locale.ENGLISH);
        context.getResources().getConfiguration().setLocale(Locale.ENGLISH);
        TestSupport.launch(SplashActivity.class, null);
        // The splash screen has to set both the configuration's locale and the JVM default.
        assertEquals("hi", context.getResources().getConfiguration().locale.getLanguage());
        assertEquals("hi", Locale.getDefault().getLanguage());
        // The main screen's texts are then Hindi: its map tab reads "मैप".
        assertEquals("मैप", context.getString(R.string.text_tab_map));
    }

    @Test
    public void pushOffSendsAnEmptyTokenAndAFailedCallPutsTheSwitchBack() throws Exception {
        BoltAppSettingsActivity screen = TestSupport.launch(BoltAppSettingsActivity.class, null);
        ToggleButton push = screen.findViewById(R.id.img_notiSwitch);
        // Push is on by default for a fresh session.
        assertTrue(push.isChecked());
        TestSupport.click(screen, R.id.img_notiSwitch);
        // Saying no keeps the switch on and sends nothing; the user record still has no token
        // property at all.
        answer(false);
        assertTrue(push.isChecked());
        assertNull(server.user(USER).get("token"));

        TestSupport.click(screen, R.id.img_notiSwitch);
        answer(true);
        TestSupport.waitForToast(screen.getString(R.string.toast_notification_turned_off));
        // Turning push off sends an empty token, not a removed one, and stores false locally.
        assertEquals("", server.user(USER).get("token").getAsString());
        assertFalse(session.getNotificationChoice());
        assertFalse(push.isChecked());

        // Changing the password on the server makes the stored credentials fail, so the next call
        // is refused.
        server.user(USER).addProperty("password", "changed");
        TestSupport.click(screen, R.id.img_notiSwitch);
        answer(true);
        TestSupport.waitForToast(screen.getString(R.string.toast_request_failed_try_again));
        // After the failed call the switch goes back to off and the server still holds the empty
        // token.
        assertFalse(push.isChecked());
        assertEquals("", server.user(USER).get("token").getAsString());
        // the refused "on" is not stored: the next visit still shows push off
        assertFalse(session.getNotificationChoice());
    }

    @Test
    public void stopDurationUnderFiveMinutesOrEmptyIsRefused() throws Exception {
        BoltAppSettingsActivity screen = TestSupport.launch(BoltAppSettingsActivity.class, null);
        // With nothing stored the duration is 5 minutes.
        assertEquals("5 mins", text(screen, R.id.text_selectedDuration));
        TestSupport.click(screen, R.id.layout_setStopDurationReportLimit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText minutes = dialog.findViewById(R.id.edt_stopDurationUpdateReport);
        // A single space counts as empty.
        minutes.setText(" ");
        dialog.findViewById(R.id.btn_updateStopDurationSave).performClick();
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.toast_field_cannot_be_empty)));
        minutes.setText("4");
        dialog.findViewById(R.id.btn_updateStopDurationSave).performClick();
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.toast_duration_more_than_five_mins)));
        // 4 is refused with the five-minute toast, and the stored value stays "5".
        assertEquals("5", session.getStopDurationReport());

        minutes.setText("12");
        dialog.findViewById(R.id.btn_updateStopDurationSave).performClick();
        // 12 is stored as text, the label gets " mins" added, and the dialog closes on save.
        assertEquals("12", session.getStopDurationReport());
        assertEquals("12 mins", text(screen, R.id.text_selectedDuration));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void alertToneVolumeAndPreview() throws Exception {
        BoltAppSettingsActivity screen = TestSupport.launch(BoltAppSettingsActivity.class, null);
        TestSupport.click(screen, R.id.text_selectedTone);
        // Tapping the tone label starts the system ringtone picker for a result.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());

        // An OK result with no picked URI means silent.
        shadowOf(screen).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent());
        assertTrue(session.isNotificationToneSilent());
        assertEquals(screen.getString(R.string.text_silent), text(screen, R.id.text_selectedTone));
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // Registers the URI with a 1000 ms duration and no preparation delay so Robolectric's
        // MediaPlayer can load the picked tone.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(screen).receiveResult(picker, android.app.Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        // A picked URI clears the silent flag and is stored as its string form.
        assertFalse(session.isNotificationToneSilent());
        assertEquals(tone.toString(), session.getNotificationSoundUri());

        TestSupport.click(screen, R.id.volumeLevelLayout);
        popupItem(R.id.highVolume).performClick();
        // The "High" row sets the music stream on the device itself; nothing is stored in the
        // session for it.
        assertEquals(15, ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("High", text(screen, R.id.text_volumeLevel));

        ImageView play = screen.findViewById(R.id.ic_playSound);
        // The play button is a toggle whose icon shows what the next tap does: pause while a tone
        // plays.
        TestSupport.click(screen, R.id.ic_playSound);
        assertEquals(R.drawable.ic_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        TestSupport.click(screen, R.id.ic_playSound);
        assertEquals(R.drawable.ic_play, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void chosenMarkerColourIsStoredAndShown() throws Exception {
        BoltAppSettingsActivity settings = TestSupport.launch(BoltAppSettingsActivity.class, null);
        TestSupport.click(settings, R.id.img_vehicleColor);
        ChangeVehicleColorActivity colours = TestSupport.follow(settings, ChangeVehicleColorActivity.class);
        ((SeekBar) colours.findViewById(R.id.colorSeekBar)).setProgress(35);
        TestSupport.click(colours, R.id.setPreferences);
        // Saving starts the main screen and stores both the colour and the seek position that
        // produced it.
        assertEquals(BoltMainActivity.class.getName(), shadowOf(colours).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Color.parseColor("#FF6E00D4"), session.getOnlineVehicleColorCode());
        assertEquals(35, session.getColorSeekBarPosition());

        settings = TestSupport.launch(BoltAppSettingsActivity.class, null);
        // The settings icon is drawn in the stored colour; the centre pixel is checked because the
        // icon's edges may be transparent.
        Bitmap preview = ((BitmapDrawable) ((AppCompatImageView) settings.findViewById(R.id.img_vehicleColor)).getDrawable()).getBitmap();
        assertEquals(Color.parseColor("#FF6E00D4"), preview.getPixel(preview.getWidth() / 2, preview.getHeight() / 2));
        colours = TestSupport.launch(ChangeVehicleColorActivity.class, null);
        // The colour screen restores the bar from the stored position.
        assertEquals(35, ((SeekBar) colours.findViewById(R.id.colorSeekBar)).getProgress());
    }

    @Test
    public void savingTheMarkerColourUnchangedKeepsIt() throws Exception {
        // Seeds a colour and a position that differ from the defaults.
        session.saveOnlineVehicleColorCode(Color.parseColor("#FF4400E6"));
        session.saveColorSeekBarPosition(55);
        ChangeVehicleColorActivity colours = TestSupport.launch(ChangeVehicleColorActivity.class, null);
        // Saving without moving the bar must keep the seeded values rather than write a default.
        TestSupport.click(colours, R.id.setPreferences);
        assertEquals(Color.parseColor("#FF4400E6"), session.getOnlineVehicleColorCode());
        assertEquals(55, session.getColorSeekBarPosition());
    }

    @Test
    public void markerLabelsAndClustersAreStoredAndChangeTheMap() throws Exception {
        BoltAppSettingsActivity screen = TestSupport.launch(BoltAppSettingsActivity.class, null);
        // Each click flips a toggle that starts off, so both settings end up on.
        TestSupport.click(screen, R.id.toggle_showMarkerLabel);
        TestSupport.click(screen, R.id.toggle_showMarkerCluster);
        assertTrue(session.isMarkerLabelVisible());
        assertTrue(session.shouldShowMarkerCluster());

        BoltMainActivity main = openMap();
        Marker car = vehicleMarker(main, "MH12 AB 1234");
        int plainHeight = AppCompatResources.getDrawable(context, R.drawable.ic_car).getIntrinsicHeight();
        // With labels on, the vehicle's icon bitmap is taller than the bare car drawable, which
        // shows the label was drawn into it.
        assertTrue(car.getIcon().getBitmap().getHeight() > plainHeight);
        // With clustering on, the vehicle's marker belongs to the fragment's cluster manager
        // collection.
        assertTrue(clusterManager(main).getMarkerCollection().getMarkers().contains(car));

        screen = TestSupport.launch(BoltAppSettingsActivity.class, null);
        // The label toggle is restored as on when the screen opens again; clicking both then turns
        // them off and stores false.
        assertTrue(((ToggleButton) screen.findViewById(R.id.toggle_showMarkerLabel)).isChecked());
        TestSupport.click(screen, R.id.toggle_showMarkerLabel);
        TestSupport.click(screen, R.id.toggle_showMarkerCluster);
        assertFalse(session.isMarkerLabelVisible());
        assertFalse(session.shouldShowMarkerCluster());
    }

    /** The main screen as a completed login opens it; waits until the map shows the vehicles. */
    private BoltMainActivity openMap() throws Exception {
        // A server session cookie plus a completed-login flag let the main screen skip the login
        // screen.
        session.setLoginCookie(server.sessionCookie(USER) + "; Path=/");
        session.setIsCompleteLogin(true);
        Intent intent = new Intent(context, BoltMainActivity.class);
        intent.putExtra("FIRST_TIME", true);
        BoltMainActivity main = TestSupport.launch(BoltMainActivity.class, intent);
        // map() is null until the map fragment is attached; the && keeps vehicleMarker from
        // running on a null map.
        TestSupport.waitFor(() -> map(main) != null && vehicleMarker(main, "MH12 AB 1234") != null);
        return main;
    }

    private static BoltMapFragment fragment(BoltMainActivity main) {
        // The map fragment is found by its "map" tag in the main screen's fragment manager.
        return (BoltMapFragment) main.getSupportFragmentManager().findFragmentByTag("map");
    }

    private static GoogleMap map(BoltMainActivity main) {
        SupportMapFragment mapFragment = (SupportMapFragment) fragment(main).getChildFragmentManager().findFragmentById(R.id.map1);
        // Null until the child map fragment exists, so callers can poll on it.
        return mapFragment == null ? null : mapFragment.getMap();
    }

    private static Marker vehicleMarker(BoltMainActivity main, String name) {
        // Only markers whose snippet mentions "deviceId" count, so another marker with the same
        // title is not taken for the vehicle.
        for (Marker marker : map(main).getMarkers())
            if (name.equals(marker.getTitle()) && marker.getSnippet() != null && marker.getSnippet().contains("deviceId"))
                return marker;
        return null;
    }

    private static ClusterManager<?> clusterManager(BoltMainActivity main) throws Exception {
        // Reads the fragment's private cluster manager by name, so renaming that field breaks this
        // helper.
        Field field = BoltMapFragment.class.getDeclaredField("mClusterManager");
        field.setAccessible(true);
        return (ClusterManager<?>) field.get(fragment(main));
    }

    private static TextView popupItem(int id) {
        // Takes the most recent popup shown in the application and fails at once if none was
        // shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        return popup.getContentView().findViewById(id);
    }

    private static void answer(boolean yes) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Presses the positive or negative button of the latest alert dialog.
        alert.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the main looper so work posted by the button handler completes before the test goes
        // on.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads a TextView's current text as a String.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
