// Stand-in for com.freshchat.consumer.sdk.Freshchat (Freshchat SDK): the support chat service is not
// here. It keeps the configuration, user, push token and sent messages in memory, and records that
// the conversations screen was asked for instead of opening one.
package com.freshchat.consumer.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Freshchat {

    private static Freshchat instance;

    private FreshchatConfig config;
    private FreshchatUser user = new FreshchatUser();
    private FreshchatNotificationConfig notificationConfig;
    private String pushRegistrationToken;
    private final List<FreshchatMessage> sentMessages = new ArrayList<>();
    private int conversationsShown;

    private Freshchat() {
    }

    public static synchronized Freshchat getInstance(Context context) {
        if (instance == null) {
            instance = new Freshchat();
        }
        return instance;
    }

    public void init(FreshchatConfig config) {
        this.config = config;
    }

    public FreshchatUser getUser() {
        return user;
    }

    public void setUser(FreshchatUser user) {
        this.user = user;
    }

    public void setNotificationConfig(FreshchatNotificationConfig notificationConfig) {
        this.notificationConfig = notificationConfig;
    }

    public void setPushRegistrationToken(String token) {
        this.pushRegistrationToken = token;
    }

    public static void sendMessage(Context context, FreshchatMessage message) {
        getInstance(context).sentMessages.add(message);
    }

    public static void showConversations(Context context) {
        getInstance(context).conversationsShown++;
    }

    public List<FreshchatMessage> getSentMessages() {
        return sentMessages;
    }

    public int getConversationsShown() {
        return conversationsShown;
    }
}
