/*
 * Twelve game callbacks for init, login, switch, pay, logout and exit; login success carries an
 * SDKUser, init and the failures carry a message, and the rest carry nothing.
 */
package com.zensatra.sdk.open;

/**
 * Callbacks the game implements and registers through JZYXSDK.setSDKCallback.
 */
public interface SDKListener {

    void onInitSuccess(String msg);

    void onInitFail(String msg);

    void onLoginSuccess(SDKUser user);

    void onLoginFail(String msg);

    void onLoginCancel();

    void onSwitchSuccess();

    void onPaySuccess();

    void onPayFail(String msg);

    void onPayCancel();

    void onLogoutSuccess();

    void onExitSuccess();

    void onExitCancel();
}
