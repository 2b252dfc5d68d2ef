/*
 * Checks that pay and role data need both a finished init and a login. Player.start leaves init's
 * answer pending, so the first pay is refused at once. After the login page shows, the test checks
 * that a pay and a role submit leave no trace: no callback, no page change, no user/rd request and
 * no GDT call.
 */
package com.zensatra.sdk.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.qq.gdt.action.GDTAction;
import com.zensatra.GameRun;
import com.zensatra.sdk.core.JZInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class NotLoggedInTest {

    /** Pay before init fails; pay and role data without a login do nothing. */
    @Test
    public void payAndRoleDataNeedInitAndLogin() throws Exception {
        Activity activity = Player.start(); // init asked for, its answer not yet taken
        // Init's answer is still queued, so the inited flag is false and pay fails synchronously
        // with the not-init message.
        assertFalse(JZInfo.getInstance().getIsInited());
        JZYXSDK.pay(Player.order(6));
        assertEquals("onPayFail: fail,not init", Player.lastHeard());

        // Idling until the login page shows lets init finish. The heard count taken after this is
        // the baseline the silent pay and role submit must not change.
        GameRun.idleUntil(() -> Player.page(activity) != null && GameRun.url(Player.page(activity)).contains("/s/a?"));
        int heard = Player.heard().size();
        JZYXSDK.pay(Player.order(6));
        RoleExtraData role = new RoleExtraData();
        role.setDataType(3);
        role.setRoleID("r1");
        int gdtCalls = GDTAction.calls.size();
        JZYXSDK.submitExtraData(role);
        // The sleep and idle give any background request or posted callback time to land, so a
        // late one would still fail the checks below.
        Thread.sleep(300);
        GameRun.idle();
        assertEquals(heard, Player.heard().size());
        assertTrue(GameRun.url(Player.page(activity)).contains("/s/a?")); // still the login page
        assertNull(SdkServer.last("user/rd"));
        assertEquals(GDTAction.calls.toString(), gdtCalls, GDTAction.calls.size());
    }
}
