// Stand-in for com.freshchat.consumer.sdk.FreshchatUser (Freshchat SDK): the chatting user's details.
package com.freshchat.consumer.sdk;

public class FreshchatUser {

    private String firstName;
    private String phoneCountryCode;
    private String phone;

    public FreshchatUser setFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    public FreshchatUser setPhone(String countryCode, String phone) {
        this.phoneCountryCode = countryCode;
        this.phone = phone;
        return this;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getPhone() {
        return phone;
    }
}
