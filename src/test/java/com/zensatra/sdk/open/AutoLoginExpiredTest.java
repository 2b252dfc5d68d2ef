/*
 * Seeds a cached session whose token the server refuses and starts the game. It checks that the
 * refused quick login turns auto-login off and opens the login page, and that a later page login
 * still reports the account's uid and newly issued token.
 */
package com.zensatra.sdk.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.zensatra.GameRun;
import com.zensatra.common.utils.CacheHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class AutoLoginExpiredTest {

    /** quickLogin's 300 (session no longer accepted) turns auto-login off and opens the login page. */
    @Test
    public void expiredSessionFallsBackToThePage() throws Exception {
        SdkServer.start();
        JSONObject user = new JSONObject(GameRun.account("dave", "pw"));
        // "tkexpired" is not the token the server issued for dave, so auth/quickLogin refuses it.
        GameRun.cachedSession(user.getString("uid"), "tkexpired", "dave", false);
        Activity game = GameRun.start();
        // Waits for the login page rather than for a callback, because the refused quick login
        // reports nothing to the game.
        GameRun.idleUntil(() -> GameRun.centerPage(game) != null);

        assertNotNull(SdkServer.last("auth/quickLogin"));
        assertFalse(CacheHelper.getInstance().isAutoLogin());
        // Only init success has been heard at this point, with no login failure.
        assertEquals(Arrays.asList("onInitSuccess: {\"msg\":\"success\"}"), GameRun.heard());
        String data = GameRun.account("dave", "pw");
        GameRun.page(GameRun.centerPage(game), "login", "callback", GameRun.answer("200", data));
        // Index 1 is the second event, after init success.
        assertEquals("onLoginSuccess: uid=" + user.getString("uid") + " token=" + new JSONObject(data).getString("token"),
                GameRun.heard().get(1));
    }
}
