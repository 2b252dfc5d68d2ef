package com.zensatra.sdk.open;

/**
 * Told when the user logs out from the SDK's panel.
 */
public interface SwitchLoginCallback {

    void onLogout(String msg);
}
