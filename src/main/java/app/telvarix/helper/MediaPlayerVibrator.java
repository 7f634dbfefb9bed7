/*
 * Plays the configured tone through one shared MediaPlayer and, for alarms, also vibrates in a
 * repeating pattern. getInstance keeps one instance per application context. start always calls
 * stop first, so at most one player and one vibration are active at a time, and stop releases
 * both. The tone URI is looked up again on every start from the settings held by SessionManager,
 * so a changed setting takes effect on the next start.
 */
package app.telvarix.helper;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import java.io.IOException;

import app.telvarix.managers.SessionManager;

/**
 * Sounds the alert tone chosen in the settings (the app's own alarm sound by default). An alarm
 * loops and vibrates until stop(); a preview plays the tone once.
 */
public class MediaPlayerVibrator {

    /**
     * Waveform timings in ms: no delay, vibrate 800, pause 600; the repeat index 0 given to
     * vibrate loops the whole pattern until cancel.
     */
    private static final long[] VIBRATION_PATTERN = {0, 800, 600};

    private static MediaPlayerVibrator instance;

    private final Context mContext;
    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;

    private MediaPlayerVibrator(Context context) {
        mContext = context;
    }

    public static synchronized MediaPlayerVibrator getInstance(Context context) {
        // Uses the given context only when it has no application context.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A call with a different application context replaces the shared instance.
        if (instance == null || instance.mContext != appContext) {
            instance = new MediaPlayerVibrator(appContext);
        }
        return instance;
    }

    private Uri getToneUri() {
        SessionManager sessionManager = SessionManager.getInstance(mContext);
        // A tone URI saved in the settings wins over the current notification sound, which wins
        // over the bundled raw resource.
        if (!sessionManager.getNotificationSoundUri().equals("")) {
            return Uri.parse(sessionManager.getNotificationSoundUri());
        }
        if (!sessionManager.getCurrentNotificationSound().equals("")) {
            return Uri.parse(sessionManager.getCurrentNotificationSound());
        }
        return Uri.parse("android.resource://" + mContext.getPackageName() + "/raw/spymode_sound");
    }

    /**
     * @param isAlarm true for an alert (loops, vibrates), false to preview the tone once
     */
    public synchronized void start(boolean isAlarm) {
        // Releases any earlier player and cancels any vibration, so repeated starts do not stack.
        stop();
        // The silent setting skips only the sound; an alarm still vibrates below.
        if (!SessionManager.getInstance(mContext).isNotificationToneSilent()) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(isAlarm ? AudioAttributes.USAGE_ALARM : AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build());
                mediaPlayer.setDataSource(mContext, getToneUri());
                mediaPlayer.setLooping(isAlarm);
                // Synchronous prepare: the tone is loaded on the calling thread before playback
                // starts.
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException | IllegalStateException | IllegalArgumentException | SecurityException e) {
                e.printStackTrace();
                // A failed player is released and cleared so that stop() does not act on it.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        if (isAlarm) {
            vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null && vibrator.hasVibrator()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createWaveform(VIBRATION_PATTERN, 0));
                } else {
                    vibrator.vibrate(VIBRATION_PATTERN, 0);
                }
            }
        }
    }

    public synchronized void stop() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }
}
