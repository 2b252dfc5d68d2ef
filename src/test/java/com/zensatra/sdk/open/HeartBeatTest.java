/*
 * Follows the heartbeat from login to logout. Login sends status 1 to user/xt and schedules an
 * alarm whose intent starts TimeService, and each TimeService start sends another beat. Role data
 * and a finished pay both refresh the stored timestamp, and logout sends status 0 and cancels the
 * alarm. HeartBeatAlarmTest reuses statuses and alarms.
 */
package com.zensatra.sdk.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zensatra.GameRun;
import com.zensatra.sdk.Service.TimeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class HeartBeatTest {

    /**
     * Counts user/xt requests whose status parameter matches; after login and one TimeService run,
     * statuses("1") is 2.
     */
    static int statuses(String status) {
        // Holds the list's monitor for the whole stream, so a request added meanwhile cannot
        // disturb the count.
        synchronized (SdkServer.requests) {
            return (int) SdkServer.requests.stream()
                    .filter(r -> r.path.equals("user/xt") && status.equals(r.params.get("status"))).count();
        }
    }

    /**
     * Reads the alarms that the shadow AlarmManager holds for the activity's context.
     */
    static List<ShadowAlarmManager.ScheduledAlarm> alarms(Activity activity) {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** Login starts the heartbeat, TimeService beats, role data and pay refresh it, logout ends it. */
    @Test
    public void heartbeatRunsFromLoginToLogout() throws Exception {
        Activity activity = Player.loggedIn("beats");
        GameRun.idleUntil(() -> statuses("1") == 1);
        assertEquals(1, alarms(activity).size());
        // Unwraps the alarm's PendingIntent to its saved intent, so the test can start the same
        // service itself.
        Intent beat = shadowOf(alarms(activity).get(0).operation).getSavedIntent();
        assertEquals(TimeService.class.getName(), beat.getComponent().getClassName());

        // Robolectric does not fire the alarm, so the service is built and started by hand with
        // that intent.
        Robolectric.buildService(TimeService.class, beat).create().startCommand(0, 1);
        GameRun.idleUntil(() -> statuses("1") == 2);
        assertEquals(2, statuses("1"));

        SharedPreferences beats = activity.getSharedPreferences("jz_heartbeattask", Context.MODE_PRIVATE);
        // Zeroing the timestamp lets the following wait detect a fresh write.
        beats.edit().putLong("timestamp", 0).commit();
        RoleExtraData role = new RoleExtraData();
        role.setDataType(1);
        JZYXSDK.submitExtraData(role);
        // submitExtraData with data type 1 writes a new timestamp.
        GameRun.idleUntil(() -> beats.getLong("timestamp", 0) > 0);
        assertTrue(beats.getLong("timestamp", 0) > 0);
        beats.edit().putLong("timestamp", 0).commit();
        JZYXSDK.pay(Player.order(6));
        Player.payPage(activity, "301", "\"\"");
        // Checked with no further wait, after the pay page's 301 answer has been handled.
        assertTrue(beats.getLong("timestamp", 0) > 0);

        JZYXSDK.logout();
        GameRun.idleUntil(() -> statuses("0") == 1);
        assertEquals(1, statuses("0"));
        assertEquals(0, alarms(activity).size());
    }
}
