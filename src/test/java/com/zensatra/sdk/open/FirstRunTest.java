/*
 * Drives a fresh install. The privacy page shows first, and its accept answer (301) stores
 * firstrun false. Device init waits for the permission answer, so sdk/device/init reaches the
 * server and the game logs init success only after permissions are granted.
 */
package com.zensatra.sdk.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.webkit.WebView;

import com.zensatra.GameRun;
import com.zensatra.sdk.core.JZAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    /** First run: the privacy page, its 301 stores firstrun false, permissions granted, gotoGame inits. */
    @Test
    public void acceptedPrivacyAndGrantedPermissionsStartTheGame() throws Exception {
        Activity activity = GameRun.launch().get();
        WebView page = GameRun.webView(GameRun.dialog(activity, "CenterWebViewDialog").getView());
        assertEquals(JZAPI.API_PRIVACY, GameRun.url(page));
        // The page answers through the callback of its initdlg JavaScript interface.
        GameRun.page(page, "initdlg", "callback", "{\"statusCode\":\"301\",\"data\":\"\"}");
        assertFalse(activity.getSharedPreferences("jzgame", Activity.MODE_PRIVATE).getBoolean("firstrun", true));
        // Accepting privacy alone sends no init request yet.
        assertNull(SdkServer.last("sdk/device/init"));
        GameRun.answerPermissions(activity, true);
        // The game logs its callbacks under the MainActivity tag, so its first log line marks
        // init's answer.
        GameRun.idleUntil(() -> !ShadowLog.getLogsForTag("MainActivity").isEmpty());
        assertEquals("fsqghbb", SdkServer.last("sdk/device/init").params.get("gkey"));
        assertEquals("onInitSuccess: {\"msg\":\"success\"}", ShadowLog.getLogsForTag("MainActivity").get(0).msg);
    }
}
