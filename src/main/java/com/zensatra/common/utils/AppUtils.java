/*
 * Ends the app. exitApp finishes and removes each task that ActivityManager lists for this app,
 * then kills its own process.
 */
package com.zensatra.common.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import com.zensatra.common.log.JLog;

/**
 * App-wide actions.
 */
public class AppUtils {

    private static final String TAG = "AppUtils";

    /**
     * Finishes every task of this app and ends its process.
     */
    public static void exitApp(Application application) {
        try {
            ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                // getAppTasks lists only this app's tasks. finishAndRemoveTask also takes each one
                // out of recents.
                for (ActivityManager.AppTask task : am.getAppTasks()) {
                    task.finishAndRemoveTask();
                }
            }
        } catch (Exception e) {
            // A failure here is only logged, so the process is killed anyway.
            JLog.e(TAG, "exitApp: finish tasks failed", e);
        }
        Process.killProcess(Process.myPid());
    }
}
