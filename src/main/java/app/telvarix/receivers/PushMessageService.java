package app.telvarix.receivers;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import app.telvarix.managers.SessionManager;

/**
 * Receives the server's push messages and keeps what the main screen shows on its next start: an
 * alarm ("SpyMode", "PowerCut", "SOS") with the vehicle's name, or a promotion with its title,
 * message and image path.
 */
public class PushMessageService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String type = data.get("type");
        if (type == null) {
            return;
        }
        SessionManager sessionManager = SessionManager.getInstance(this);
        switch (type) {
            case "SpyMode":
            case "PowerCut":
            case "SOS":
                sessionManager.setNewNotificationType(type);
                sessionManager.setLastNotificationDeviceName(value(data, "deviceName"));
                break;
            case "Promotion":
                sessionManager.savePromotionInfoTitle(value(data, "title"));
                sessionManager.savePromotionInfoMessage(value(data, "message"));
                sessionManager.savePromotionImagePath(value(data, "image"));
                sessionManager.setIsPromotionTypeNotificationReceived(true);
                break;
        }
    }

    private static String value(Map<String, String> data, String key) {
        return data.get(key) == null ? "" : data.get(key);
    }
}
