/*
 * Seeds a cached session holding the token the server issued, starts the game, and checks that the
 * SDK logs in through auth/quickLogin with that token without opening the login page.
 */
package com.zensatra.sdk.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zensatra.GameRun;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

    /** A session cached by an earlier run logs in through auth/quickLogin, with no login page. */
    @Test
    public void cachedSessionLogsInWithoutThePage() throws Exception {
        SdkServer.start();
        JSONObject user = new JSONObject(GameRun.account("bob", "pw"));
        GameRun.cachedSession(user.getString("uid"), user.getString("token"), "bob", false);
        Activity game = GameRun.start();
        // Two events are expected, init success then login success; waiting on the count does not
        // depend on timing.
        GameRun.idleUntil(() -> GameRun.heard().size() == 2);

        assertEquals("onLoginSuccess: uid=" + user.getString("uid") + " token=" + user.getString("token"),
                GameRun.heard().get(1));
        // The cached token is sent as access_token.
        assertEquals(user.getString("token"), SdkServer.last("auth/quickLogin").params.get("access_token"));
        // No page is open, so the login needed no player input.
        assertNull(GameRun.centerPage(game));
        assertTrue(JZYXSDK.isLogin());
    }
}
