/*
 * Follows the heartbeat alarm: login schedules a repeating wakeup alarm, a confirmed exit sends
 * status 0 to user/xt and removes the alarm, and a new login schedules exactly one again.
 */
package com.zensatra.sdk.open;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.DialogInterface;
import android.os.SystemClock;

import com.zensatra.GameRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HeartBeatAlarmTest {

    /** The polling alarm: every 60 s from login on; exit cancels it (offline); a new login sets it again. */
    @Test
    public void alarmSetOnLoginCancelledOnExit() throws Exception {
        Activity activity = Player.loggedIn("alarm");
        ShadowAlarmManager.ScheduledAlarm alarm = HeartBeatTest.alarms(activity).get(0);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        assertEquals(60000, alarm.interval);
        // The trigger time is now plus 60000 ms, within 5000 ms; for example, an elapsedRealtime
        // of 100 expects about 60100.
        assertEquals(SystemClock.elapsedRealtime() + 60000, alarm.triggerAtTime, 5000);

        JZYXSDK.gameExit();
        // gameExit asks for confirmation, and the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for the single status "0" report orders the checks below after the exit has
        // finished.
        GameRun.idleUntil(() -> HeartBeatTest.statuses("0") == 1);
        assertEquals("onExitSuccess", Player.lastHeard());
        assertEquals(1, HeartBeatTest.statuses("0"));
        assertEquals(0, HeartBeatTest.alarms(activity).size());

        JZYXSDK.login();
        Player.logIn(activity, "alarm");
        // Exactly one alarm: logging in again does not add a second.
        assertEquals(1, HeartBeatTest.alarms(activity).size());
    }
}
