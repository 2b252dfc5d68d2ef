package com.zensatra.sdk.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.zensatra.GameRun;
import com.zensatra.common.utils.DensityUtil;
import com.zensatra.common.widget.JzFloatLayout;
import com.zensatra.common.widget.tab.JTabLayout;
import com.zensatra.sdk.manager.FloatViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelPackageTest {

    private static final String TAB = "{\"idx\":%d,\"title\":\"t\",\"res\":\"help\",\"menu\":\"%s\",\"url\":\"{base}p%d\"%s}";

    /**
     * A channel build (sdkver x.x.8, cgid) gets the red-packet icon; each tab's page gets the user's
     * and channel's values as selectTab builds them from the tab's params (none, empty, with blanks);
     * the tabs follow their idx, which here starts at 1 and comes out of order.
     */
    @Test
    public void channelIconAndTabParameters() throws Exception {
        FloatRun.channelPackage("{\"ctype\":\"ch9\",\"sdkver\":\"1.1.8\",\"os\":\"nvos\",\"ts\":\"0\",\"cgid\":\"77\",\"ggid\":\"1001\"}");
        SdkServer.start();
        SdkServer.settings.setProperty("fpages", "[" + String.format(TAB, 3, "service", 2, "") + "," + String.format(TAB, 1, "a", 0,
                ",\"params\":{\"gid\":\"\",\"uid\":\"\",\"username\":\"\",\"ctype\":\"\",\"type\":\"t0\",\"x\":\"1\"}")
                + "," + String.format(TAB, 2, "b", 1, ",\"params\":{}") + "]");
        Activity activity = FloatRun.loggedIn("gina").get();
        JzFloatLayout icon = FloatViewManager.getInstance(activity).getJzFloatLayout();
        assertEquals(FloatRun.drawable(activity, "jzyx_icon_float_hb"), shadowOf(icon.getBackground()).getCreatedFromResId());
        assertEquals(DensityUtil.dip2px(activity, 50), icon.getLayoutParams().width);

        WebView page = FloatRun.openPanel(activity);
        JTabLayout tabs = FloatRun.tabs(activity);
        String user = "cgid=77&gid=1001&uid=10001&username=gina";
        // the list is reversed: the first tab is the highest idx (no params, the service tab)
        assertEquals(FloatRun.query("p2?" + user + "&ctype=ch9&type=nvos&new_ver=3&unread_num=0"), FloatRun.query(GameRun.url(page)));
        tabs.getBottomItem(1).performClick();
        assertEquals(FloatRun.query("p1?" + user + "&ctype=ch9&type=nvos"), FloatRun.query(GameRun.url(page)));
        tabs.getBottomItem(2).performClick();
        assertEquals(FloatRun.query("p0?" + user + "&ctype=ch9&type=t0&x=1&new_ver=3"), FloatRun.query(GameRun.url(page)));
    }
}
