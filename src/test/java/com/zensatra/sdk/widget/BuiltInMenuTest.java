/*
 * Logs in with init answering an empty fpages, then opens the floating panel. The built-in menu
 * gives two tabs, loaded into the same WebView. The first tab shows the personal index page, and
 * the second shows the customer page with an unread count of 0.
 */
package com.zensatra.sdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import com.zensatra.GameRun;
import com.zensatra.common.widget.tab.JTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class BuiltInMenuTest {

    /** Init without fpages: the panel shows the built-in menu's two tabs and loads their pages. */
    @Test
    public void builtInMenuTabsLoadTheirPages() throws Exception {
        SdkServer.start();
        // An empty fpages makes the panel use its built-in menu.
        SdkServer.settings.setProperty("fpages", "");
        Activity activity = FloatRun.loggedIn("frank").get();
        WebView page = FloatRun.openPanel(activity);
        JTabLayout tabs = FloatRun.tabs(activity);
        assertEquals(2, tabs.getChildCount());
        assertTrue(GameRun.url(page), GameRun.url(page).startsWith("https://h5sdk.sdkhost.example/sdk/personal/index?"));
        // Clicking the second tab loads its page into the same WebView.
        tabs.getBottomItem(1).performClick();
        // the service tab is known by its menu name
        assertTrue(GameRun.url(page), GameRun.url(page).startsWith("https://h5sdk.sdkhost.example/sdk/personal/customer?"));
        // With no unread messages, the service page's unread_num is 0.
        assertEquals("0", FloatRun.query(GameRun.url(page)).get("unread_num"));
    }
}
