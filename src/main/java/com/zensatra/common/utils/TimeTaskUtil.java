/*
 * Schedules and cancels repeated service starts through AlarmManager. startPollingService builds
 * an Intent for the service with an action and extras, wraps it in a PendingIntent keyed by
 * requestCode, and sets a repeating wake-up alarm on elapsed time. stopPollingService rebuilds the
 * same Intent to find that PendingIntent and cancel it. Both calls must use the same service,
 * action and requestCode, or the stop finds nothing.
 */
package com.zensatra.common.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.zensatra.common.log.JLog;

/**
 * Starts a service again and again through AlarmManager.
 */
public class TimeTaskUtil {

    private static final String TAG = "TimeTaskUtil";

    private final AlarmManager mAlarmManager;

    public TimeTaskUtil(Context context) {
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Starts service with action and extras every intervalSeconds, the first time one interval
     * from now. The same requestCode and action replace an earlier schedule.
     */
    public void startPollingService(Context context, Class<?> service, String action, int requestCode,
                                    int intervalSeconds, Bundle extras) {
        Intent intent = new Intent(context, service);
        intent.setAction(action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent that already exists.
        // FLAG_IMMUTABLE is required on Android 12 and later.
        PendingIntent pi = PendingIntent.getService(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The 1000L makes this a long multiplication, so 3600 s gives 3600000 ms without int
        // overflow.
        long intervalMs = intervalSeconds * 1000L;
        // Elapsed time counts from boot, including sleep, and the WAKEUP type wakes the device.
        // The first start comes one interval after this call.
        mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + intervalMs, intervalMs, pi);
        JLog.d(TAG, "polling " + service.getSimpleName() + " every " + intervalSeconds + "s");
    }

    public void stopPollingService(Context context, Class<?> service, int requestCode, String action) {
        Intent intent = new Intent(context, service);
        intent.setAction(action);
        // FLAG_NO_CREATE returns null when nothing matches, so stopping a schedule that was never
        // started only logs. Extras play no part in the match, so none are needed here.
        PendingIntent pi = PendingIntent.getService(context, requestCode, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pi != null) {
            mAlarmManager.cancel(pi);
            // Canceling the PendingIntent itself too means a later lookup with FLAG_NO_CREATE
            // returns null.
            pi.cancel();
        }
        JLog.d(TAG, "stop polling " + service.getSimpleName());
    }
}
