/*
 * Caches a session for erin with the switched flag on, then starts the game. The game shows the
 * login page without calling auth/quickLogin. After one page login the flag is cleared, so a
 * logout and login go through quickLogin with the new token and show no page.
 */
package com.zensatra.sdk.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.zensatra.GameRun;
import com.zensatra.common.utils.CacheHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class SwitchedTest {

    /** A switched account does not auto-login until it logs in through the page once. */
    @Test
    public void switchedFlagBlocksAutoLoginUntilAPageLogin() throws Exception {
        SdkServer.start();
        JSONObject user = new JSONObject(GameRun.account("erin", "pw"));
        // The last argument turns the switched flag on for the cached session.
        GameRun.cachedSession(user.getString("uid"), user.getString("token"), "erin", true);
        Activity game = GameRun.start();
        GameRun.idleUntil(() -> GameRun.centerPage(game) != null);
        assertNull(SdkServer.last("auth/quickLogin"));

        String data = GameRun.account("erin", "pw");
        GameRun.page(GameRun.centerPage(game), "login", "callback", GameRun.answer("200", data));
        assertFalse(CacheHelper.getInstance().isSwitched());
        JZYXSDK.logout();
        JZYXSDK.login();
        // The fourth heard message is the quick login's success after logout.
        GameRun.idleUntil(() -> GameRun.heard().size() == 4);
        assertEquals("onLoginSuccess: uid=" + user.getString("uid") + " token=" + new JSONObject(data).getString("token"),
                GameRun.heard().get(3));
        // quickLogin sends the page login's token, not the one cached before start.
        assertEquals(new JSONObject(data).getString("token"), SdkServer.last("auth/quickLogin").params.get("access_token"));
        assertNull(GameRun.centerPage(game));
    }
}
