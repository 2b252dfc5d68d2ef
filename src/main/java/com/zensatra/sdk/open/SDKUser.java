package com.zensatra.sdk.open;

/**
 * The logged-in user handed to the game on login.
 */
public class SDKUser {

    private String uid;
    private String token;

    public SDKUser(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
