// Stand-in for com.freshchat.consumer.sdk.FreshchatConfig (Freshchat SDK): the app's chat account.
package com.freshchat.consumer.sdk;

public class FreshchatConfig {

    private final String appId;
    private final String appKey;

    public FreshchatConfig(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }
}
