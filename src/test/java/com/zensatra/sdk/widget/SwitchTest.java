/*
 * Checks the 202 "switch" callback from the panel. It logs out, closes the panel, returns the
 * dragged icon to its starting position and hides it. The next login then goes through the login
 * page rather than signing in on its own.
 */
package com.zensatra.sdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.zensatra.GameRun;
import com.zensatra.common.widget.JzFloatLayout;
import com.zensatra.sdk.manager.FloatViewManager;
import com.zensatra.sdk.open.JZYXSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class SwitchTest {

    /** 202 from the panel: logged out for a switch, so the next login shows the login page. */
    @Test
    public void panelSwitchLogsOutAndBlocksAutoLogin() throws Exception {
        SdkServer.start();
        Activity activity = FloatRun.loggedIn("mona").get();
        JzFloatLayout icon = FloatViewManager.getInstance(activity).getJzFloatLayout();
        View floatView = (View) icon.getParent();
        float startY = icon.getY();
        // Dragging 200 pixels down moves the icon, so the later check proves the switch really
        // reset it.
        FloatRun.touch(icon, MotionEvent.ACTION_DOWN, 10, 30);
        FloatRun.touch(icon, MotionEvent.ACTION_MOVE, 10, 230);
        FloatRun.touch(icon, MotionEvent.ACTION_UP, 10, 230);
        assertTrue(icon.getY() > startY);

        // Status 202 from the panel's page triggers the switch.
        GameRun.page(FloatRun.openPanel(activity), "android", "callback", "{\"statusCode\":\"202\",\"data\":\"switch\"}");
        assertNull(GameRun.dialog(activity, "tab_dialog"));
        assertFalse(JZYXSDK.isLogin());
        assertEquals(startY, icon.getY(), 0);
        assertEquals(View.GONE, floatView.getVisibility());

        JZYXSDK.login();
        GameRun.idle();
        // The login dialog shows the "/s/a?" login page, so no automatic login happened.
        assertTrue(GameRun.url(FloatRun.page(activity, "CenterWebViewDialog")).contains("/s/a?"));
        FloatRun.login(activity, "nina");
        // The red-dot request after this login carries uid 10002, and the icon shows again.
        assertEquals("10002", SdkServer.last("sdk/reddot").params.get("uid"));
        assertEquals(View.VISIBLE, floatView.getVisibility());
    }
}
