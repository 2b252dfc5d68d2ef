package com.zensatra.sdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zensatra.GameRun;
import com.zensatra.common.widget.tab.JTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class RedPacketMenuTest {

    /** A channel build whose sdkver's third piece is 8, init without fpages: the built-in red-packet menu; 红包 loads its page. */
    @Test
    public void channelBuildGetsTheRedPacketMenu() throws Exception {
        FloatRun.channelPackage("{\"ctype\":\"ch9\",\"sdkver\":\"1.1.8\",\"os\":\"nvos\",\"ts\":\"0\"}");
        SdkServer.start();
        SdkServer.settings.setProperty("fpages", "");
        Activity activity = FloatRun.loggedIn("hana").get();
        WebView page = FloatRun.openPanel(activity);
        JTabLayout tabs = FloatRun.tabs(activity);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.append(((TextView) ((ViewGroup) tabs.getBottomItem(i).getChildAt(0)).getChildAt(1)).getText()).append(' ');
        }
        // the list is reversed: the first tab is the last entry
        assertEquals("个人 客服 红包 ", titles.toString());
        tabs.getBottomItem(2).performClick();
        assertTrue(GameRun.url(page), GameRun.url(page).startsWith("https://h5sdk.sdkhost.example/hongbao/lists?"));
    }
}
