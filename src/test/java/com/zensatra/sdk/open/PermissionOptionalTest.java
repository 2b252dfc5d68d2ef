package com.zensatra.sdk.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.webkit.WebView;

import com.zensatra.GameRun;
import com.zensatra.common.utils.CacheHelper;
import com.zensatra.sdk.core.JZInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PermissionOptionalTest {

    /**
     * A channel's META-INF/data: agreement force makes a declined privacy page and refused permissions
     * still start the game; its ctype, ts, os, version, cgid (other than ggid) and ggkey replace the defaults.
     */
    @Test
    public void channelDataNotMandatoryStartsTheGameWithItsFields() throws Exception {
        GameRun.channelData("{\"ctype\":\"hw\",\"sdkver\":\"1.1.8\",\"ts\":\"1700000000\",\"os\":\"nvandroid\","
                + "\"ggid\":\"1001\",\"cgid\":\"2002\",\"ggkey\":\"gk\",\"agreement\":\"force\"}");
        Activity activity = GameRun.launch().get();
        WebView page = GameRun.webView(GameRun.dialog(activity, "CenterWebViewDialog").getView());
        GameRun.page(page, "initdlg", "callback", "{\"statusCode\":\"201\",\"data\":\"\"}");
        assertNull(GameRun.dialog(activity, "CenterWebViewDialog"));
        assertFalse(activity.getSharedPreferences("jzgame", Activity.MODE_PRIVATE).contains("firstrun"));
        GameRun.answerPermissions(activity, false);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        GameRun.idleUntil(() -> !ShadowLog.getLogsForTag("MainActivity").isEmpty());
        assertEquals("onInitSuccess: {\"msg\":\"success\"}", ShadowLog.getLogsForTag("MainActivity").get(0).msg);
        Map<String, String> sent = SdkServer.last("sdk/device/init").params;
        assertEquals("hw 1700000000 nvandroid", sent.get("ctype") + " " + sent.get("pk_ts") + " " + sent.get("type"));
        assertEquals("1.1.8", JZInfo.getInstance().getChannelInfo().getVer());
        assertEquals("2002 gk", CacheHelper.getInstance().getCgid() + " " + CacheHelper.getInstance().getGgkey());
    }
}
