/*
 * Checks how the panel's tab badges and the icon's dot follow red-dot counts. The server's counts
 * apply when the panel opens, the page bridge's showRedDot then sets a count and reduceRedDot
 * subtracts from it. A badge is hidden at 0, while the icon's dot stays until every count is 0.
 */
package com.zensatra.sdk.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zensatra.GameRun;
import com.zensatra.common.widget.tab.JTabLayout;
import com.zensatra.sdk.manager.FloatViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class RedDotTest {

    /** Tab badges: set on opening (service: unread count), reduce, refresh, hidden at 0; then the icon's dot. */
    @Test
    public void redDotCounting() throws Exception {
        SdkServer.start();
        // The service count of 2 here is not what its badge shows on opening: that badge is GONE.
        SdkServer.settings.setProperty("reddot.menus",
                "[{\"menu\":\"service\",\"red_num\":2},{\"menu\":\"personal\",\"red_num\":1}]");
        Activity activity = FloatRun.loggedIn("kate").get();
        TextView iconDot = FloatViewManager.getInstance(activity).getTextView();
        WebView page = FloatRun.openPanel(activity);
        JTabLayout tabs = FloatRun.tabs(activity);
        // Item 0 is personal and item 1 is service, and each item's child 1 is its badge.
        TextView personal = (TextView) tabs.getBottomItem(0).getChildAt(1);
        TextView service = (TextView) tabs.getBottomItem(1).getChildAt(1);
        assertEquals("1", personal.getText().toString());
        assertEquals(View.GONE, service.getVisibility());

        // 5 minus 2 gives "3".
        dot(page, "showRedDot", "service", "red_num", 5);
        assertEquals("5", service.getText().toString());
        dot(page, "reduceRedDot", "service", "reduce_num", 2);
        assertEquals("3", service.getText().toString());
        // showRedDot replaces the count rather than adding to it: 3 becomes 1, not 4.
        dot(page, "showRedDot", "service", "red_num", 1);
        assertEquals("1", service.getText().toString());
        // Service reaches 1 - 1 = 0 and its badge hides, but personal still holds 1, so the icon's
        // dot stays.
        dot(page, "reduceRedDot", "service", "reduce_num", 1);
        assertEquals(View.GONE, service.getVisibility());
        assertEquals(View.VISIBLE, iconDot.getVisibility());
        // With personal at 0 too, every count is 0 and the icon's dot becomes INVISIBLE, not GONE.
        dot(page, "reduceRedDot", "personal", "reduce_num", 1);
        assertEquals(View.GONE, personal.getVisibility());
        assertEquals(View.INVISIBLE, iconDot.getVisibility());
    }

    /**
     * Builds the bridge JSON with num as a bare JSON number; for example, dot(page,
     * "reduceRedDot", "service", "reduce_num", 2) sends {"menu":"service","reduce_num":2}.
     */
    private static void dot(WebView page, String method, String menu, String key, int num) throws Exception {
        GameRun.page(page, "android", method, "{\"menu\":\"" + menu + "\",\"" + key + "\":" + num + "}");
    }
}
