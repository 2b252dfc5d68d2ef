/*
 * Checks login's refusals in order. Login before any init, and login before init's answer, both
 * fail with "fail,not init". The login page's answers 301, 500, and a 200 with an empty token each
 * end with no player logged in. The final check compares the whole heard list, so it also fixes
 * the order of events.
 */
package com.zensatra.sdk.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.zensatra.GameRun;
import com.zensatra.common.utils.CacheHelper;
import com.zensatra.sdk.classes.ToastClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginAnswersTest {

    /** Login before init fails, before any init too; the page's cancel (301), other codes and empty credentials do not log in. */
    @Test
    public void loginBeforeInitAndPageAnswersOtherThanSuccess() throws Exception {
        // a game that logs in before it ever called init
        List<String> early = new ArrayList<>();
        // Records each method with its first argument; early collects what the game hears before
        // launch.
        JZYXSDK.setSDKCallback((SDKListener) Proxy.newProxyInstance(SDKListener.class.getClassLoader(),
                new Class<?>[] {SDKListener.class}, (proxy, method, args) -> early.add(method.getName() + ": " + args[0])));
        JZYXSDK.login();
        // Init has never been called at this point.
        assertEquals(Arrays.asList("onLoginFail: fail,not init"), early);

        // After launch, events are checked through GameRun.heard().
        Activity game = GameRun.launch().get();
        GameRun.grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // the privacy page accepted: the game calls init; login before init's answer is handled
        ((ToastClass) shadowOf(GameRun.centerPage(game)).getJavascriptInterface("initdlg"))
                .callback("{\"statusCode\":\"301\",\"data\":\"\"}");
        // The privacy answer started init, but init has not been answered, so login still fails.
        JZYXSDK.login();
        assertEquals(Arrays.asList("onLoginFail: fail,not init"), GameRun.heard());

        // Waits for the login page to open.
        GameRun.idleUntil(() -> GameRun.centerPage(game) != null);
        // A 301 answer is a cancel and reports onLoginCancel.
        GameRun.page(GameRun.centerPage(game), "login", "callback", GameRun.answer("301", "\"\""));
        JZYXSDK.login();
        GameRun.idleUntil(() -> GameRun.centerPage(game) != null);
        // The data "busy" of a 500 answer becomes the failure message.
        GameRun.page(GameRun.centerPage(game), "login", "callback", GameRun.answer("500", "\"busy\""));
        JZYXSDK.login();
        GameRun.idleUntil(() -> GameRun.centerPage(game) != null);
        // A 200 answer with an empty token reports "onLoginFail: fail".
        GameRun.page(GameRun.centerPage(game), "login", "callback",
                GameRun.answer("200", "{\"uid\":\"10009\",\"token\":\"\",\"username\":\"x\",\"method\":\"login\"}"));

        assertEquals(Arrays.asList("onLoginFail: fail,not init", "onInitSuccess: {\"msg\":\"success\"}", "onLoginCancel",
                "onLoginFail: busy", "onLoginFail: fail"), GameRun.heard());
        // No page left open, no login and an empty cached uid: none of the answers stored an
        // account.
        assertNull(GameRun.centerPage(game));
        assertFalse(JZYXSDK.isLogin());
        assertEquals("", CacheHelper.getInstance().getUid());
    }
}
