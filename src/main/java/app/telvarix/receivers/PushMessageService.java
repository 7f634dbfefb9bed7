/*
 * Handles incoming Firebase data messages by their "type" value and keeps nothing in memory: each
 * one writes its fields into SessionManager, where the main screen reads them later, and then
 * posts a notification. Alarm types store the type and device name; "Promotion" stores title,
 * message and image path and sets the promotion flag. Any key that is missing is stored as an
 * empty string instead of null.
 */
package app.telvarix.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import app.telvarix.R;
import app.telvarix.activity.BoltMainActivity;
import app.telvarix.managers.SessionManager;

/**
 * Receives the server's push messages and keeps what the main screen shows on its next start: an
 * alarm ("SpyMode", "PowerCut", "SOS") with the vehicle's name, or a promotion with its title,
 * message and image path. Each also shows a notification whose tap opens the main screen afresh.
 */
public class PushMessageService extends FirebaseMessagingService {

    /**
     * Notification channel id; the same channel serves every type, both alarms and promotions.
     */
    private static final String CHANNEL = "alerts";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String type = data.get("type");
        // A message with no "type" entry is dropped before SessionManager is touched.
        if (type == null) {
            return;
        }
        SessionManager sessionManager = SessionManager.getInstance(this);
        // A type not listed below falls through the switch, so nothing is stored and no
        // notification appears.
        switch (type) {
            case "SpyMode":
            case "PowerCut":
            case "SOS":
                sessionManager.setNewNotificationType(type);
                sessionManager.setLastNotificationDeviceName(value(data, "deviceName"));
                // All three alarm types use notification id 1, so a newer alarm replaces any alarm
                // notification still showing.
                showNotification(1, type, value(data, "deviceName"));
                break;
            case "Promotion":
                sessionManager.savePromotionInfoTitle(value(data, "title"));
                sessionManager.savePromotionInfoMessage(value(data, "message"));
                sessionManager.savePromotionImagePath(value(data, "image"));
                sessionManager.setIsPromotionTypeNotificationReceived(true);
                // Promotions use id 3, so they never replace an alarm notification, only an
                // earlier promotion.
                showNotification(3, value(data, "title"), value(data, "message"));
                break;
        }
    }

    private void showNotification(int id, String title, String text) {
        Intent intent = new Intent(this, BoltMainActivity.class);
        // NEW_TASK with CLEAR_TASK makes the tap drop any existing task and start the main screen
        // on its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O onward; calling createNotificationChannel again with
        // the same id leaves the existing channel as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pIntent);
        manager.notify(id, builder.build());
    }

    private static String value(Map<String, String> data, String key) {
        // Turns a missing key into "", so callers and SessionManager never see null from the
        // message data.
        return data.get(key) == null ? "" : data.get(key);
    }
}
