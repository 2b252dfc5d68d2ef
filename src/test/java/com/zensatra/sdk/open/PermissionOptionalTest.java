/*
 * Starts the game with a channel data file and checks two things. A declined privacy page plus a
 * partly granted permission set still init the game exactly once. The channel's fields also reach
 * the device init request, JZInfo and CacheHelper. The privacy page is answered through its
 * initdlg bridge, and the permission answer goes through GameRun.
 */
package com.zensatra.sdk.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.app.Activity;
import android.webkit.WebView;

import com.zensatra.GameRun;
import com.zensatra.common.utils.CacheHelper;
import com.zensatra.sdk.core.JZInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Map;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PermissionOptionalTest {

    /**
     * A channel's META-INF/data: agreement force makes a declined privacy page and a partial grant
     * start the game once; its ctype, ts, os, version, cgid (other than ggid) and ggkey replace the defaults.
     */
    @Test
    public void channelDataNotMandatoryStartsTheGameWithItsFields() throws Exception {
        GameRun.channelData("{\"ctype\":\"hw\",\"sdkver\":\"1.1.8\",\"ts\":\"1700000000\",\"os\":\"nvandroid\","
                + "\"ggid\":\"1001\",\"cgid\":\"2002\",\"ggkey\":\"gk\",\"agreement\":\"force\"}");
        Activity activity = GameRun.launch().get();
        WebView page = GameRun.webView(GameRun.dialog(activity, "CenterWebViewDialog").getView());
        // Status 201 is the declining answer; the dialog still closes, and firstrun is not written
        // to the jzgame preferences.
        GameRun.page(page, "initdlg", "callback", "{\"statusCode\":\"201\",\"data\":\"\"}");
        assertNull(GameRun.dialog(activity, "CenterWebViewDialog"));
        assertFalse(activity.getSharedPreferences("jzgame", Activity.MODE_PRIVATE).contains("firstrun"));
        // The oaid property is set before the permission answer, so init's reply carries it, as
        // the heard message checks.
        System.setProperty("oaid", InitRun.OAID);
        // Only the phone permission is granted, yet no hint dialog follows, unlike the refused
        // case in mandatory mode.
        GameRun.answerPermissions(activity, Arrays.asList(Manifest.permission.READ_PHONE_STATE));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        GameRun.idleUntil(() -> GameRun.centerPage(activity) != null);
        assertEquals("[onInitSuccess: {\"oaid\":\"" + InitRun.OAID + "\",\"msg\":\"success\"}]", GameRun.heard().toString());
        // Exactly one device init request shows that the decline and the partial grant did not
        // each start init.
        assertEquals(1, SdkServer.requests.stream().filter(r -> r.path.equals("sdk/device/init")).count());
        Map<String, String> sent = SdkServer.last("sdk/device/init").params;
        // The channel's ts and os reach the server under pk_ts and type.
        assertEquals("hw 1700000000 nvandroid", sent.get("ctype") + " " + sent.get("pk_ts") + " " + sent.get("type"));
        assertEquals("1.1.8", JZInfo.getInstance().getChannelInfo().getVer());
        // CacheHelper holds the channel's cgid 2002, not its ggid 1001.
        assertEquals("2002 gk", CacheHelper.getInstance().getCgid() + " " + CacheHelper.getInstance().getGgkey());
    }
}
