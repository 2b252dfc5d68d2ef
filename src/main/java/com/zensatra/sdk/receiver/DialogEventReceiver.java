/*
 * Receives broadcasts and tests each intent's action against a fixed open key.
 */
package com.zensatra.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DialogEventReceiver extends BroadcastReceiver {


    final static String DIALOG_EVENT_KEY_OPEN = "open_67RiUa";

    @Override
    public void onReceive(Context context, Intent intent) {
        String actionType = intent.getAction();
        // Comparing from the constant side gives false, not an exception, for a null action.
        boolean open = DIALOG_EVENT_KEY_OPEN.equals(actionType);
    }
}
