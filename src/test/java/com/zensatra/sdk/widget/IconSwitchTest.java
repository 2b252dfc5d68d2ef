/*
 * Logs the same player in twice to check when drag-to-hide is allowed, as getShowHide reports it.
 * The first login has no red dot, but hide_day has not passed. The second has hide_day 0, but a
 * red dot shows. Only when the panel's reduceRedDot brings the last count to 0 does hiding become
 * allowed.
 */
package com.zensatra.sdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zensatra.GameRun;
import com.zensatra.common.widget.JzFloatLayout;
import com.zensatra.sdk.manager.FloatViewManager;
import com.zensatra.sdk.open.JZYXSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class IconSwitchTest {

    /** Drag-to-hide needs hide_day passed and no red dot; the panel's counts switch the dot. */
    @Test
    public void iconDotAndDragToHide() throws Exception {
        SdkServer.start();
        SdkServer.settings.setProperty("reddot.is_show_red", "0");
        SdkServer.settings.setProperty("reddot.menus", "[{\"menu\":\"personal\",\"red_num\":0}]");
        Activity activity = FloatRun.loggedIn("lena").get();
        FloatViewManager manager = FloatViewManager.getInstance(activity);
        JzFloatLayout icon = manager.getJzFloatLayout();
        // first game: hide_day has not passed since the icon first showed
        assertEquals(View.INVISIBLE, manager.getTextView().getVisibility());
        // With getShowHide false, a drag ends without hiding the icon.
        assertFalse(icon.getShowHide());
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        FloatRun.touch(icon, MotionEvent.ACTION_DOWN, 10, 30);
        FloatRun.touch(icon, MotionEvent.ACTION_MOVE, 100, 120);
        FloatRun.touch(icon, MotionEvent.ACTION_UP, 100, 120);
        // The hidden area, the last child of the decor view, is GONE after the drag, so releasing
        // did not offer to hide.
        assertEquals(View.GONE, decor.getChildAt(decor.getChildCount() - 1).getVisibility());

        // hide_day passed, but a red dot shows
        SdkServer.settings.setProperty("reddot.hide_day", "0");
        SdkServer.settings.setProperty("reddot.is_show_red", "1");
        SdkServer.settings.setProperty("reddot.menus", "[{\"menu\":\"personal\",\"red_num\":1}]");
        // The SDK login reopens the login dialog, and FloatRun.login waits for its "/s/a?" page
        // before it posts the form.
        JZYXSDK.switchLogin();
        JZYXSDK.login();
        FloatRun.login(activity, "lena");
        // A count of 1 makes the icon's dot visible and keeps hiding off, even though hide_day is
        // 0.
        assertEquals(View.VISIBLE, manager.getTextView().getVisibility());
        assertFalse(icon.getShowHide());

        // the page clears the last count
        GameRun.page(FloatRun.openPanel(activity), "android", "reduceRedDot", "{\"menu\":\"personal\",\"reduce_num\":1}");
        assertEquals(View.INVISIBLE, manager.getTextView().getVisibility());
        assertTrue(icon.getShowHide());
    }
}
