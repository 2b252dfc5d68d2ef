package com.zensatra.sdk.core;

/**
 * Result callback of the SDK's web dialogs (login, pay, privacy and tip dialogs, the panel).
 */
public interface DialogListener {

    void onSuccess(String msg);

    void onFail(String msg);

    void onCancel(String msg);
}
