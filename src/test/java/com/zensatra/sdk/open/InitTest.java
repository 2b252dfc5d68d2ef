/*
 * Tests SDK init against SdkServer: success with default channel values, refused or incomplete
 * answers, channel data that is not JSON, the emulator check, and tip levels 1, 2, 3 and 5. Each
 * test changes SdkServer.settings. @Before saves them and clears recorded requests, and @After
 * restores them, resets loginOnInit and dismisses any tip page left open. InitRun plays the game's
 * side and records what the callback hears.
 */
package com.zensatra.sdk.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.webkit.WebView;

import com.zensatra.GameRun;
import com.zensatra.common.utils.CacheHelper;
import com.zensatra.sdk.core.JZAPI;
import com.zensatra.sdk.core.JZInfo;
import com.zensatra.sdk.manager.AnalyticsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.util.Map;
import java.util.Properties;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
    /**
     * Copy of the server settings taken before each test.
     */
    private Properties saved;
    private Activity activity;

    @Before
    public void startServer() {
        SdkServer.start();
        // Cleared so that last() and request counts see only this test's requests.
        SdkServer.requests.clear();
        // The clone is a separate Properties, so a test's setProperty calls leave this copy as it
        // was.
        saved = (Properties) SdkServer.settings.clone();
    }

    @After
    public void restore() {
        // A static flag that would otherwise make later tests log in from onInitSuccess.
        InitRun.loginOnInit = false;
        // Clearing before putAll removes keys a test added as well as restoring changed ones.
        SdkServer.settings.clear();
        SdkServer.settings.putAll(saved);
        // Dismisses a tip page still on the activity, then idles so the dismissal completes.
        DialogFragment tip = activity == null ? null : (DialogFragment) GameRun.dialog(activity, "CenterWebViewDialog");
        if (tip != null) {
            tip.dismiss();
            GameRun.idle();
        }
    }

    /** Init without channel data: the defaults go out, the game hears oaid and msg, the deviceno is cached. */
    @Test
    public void initSucceedsAndCachesTheDeviceno() throws Exception {
        activity = InitRun.init();
        assertEquals("[onInitSuccess: {\"oaid\":\"" + InitRun.OAID + "\",\"msg\":\"success\"}]", InitRun.heard.toString());
        Map<String, String> sent = SdkServer.last("sdk/device/init").params;
        // Joined into one string so one assertion shows all five values; with no channel data,
        // ctype is "own" and pk_ts is 0.
        assertEquals("1001 fsqghbb own 0 " + InitRun.OAID, sent.get("gid") + " " + sent.get("gkey") + " "
                + sent.get("ctype") + " " + sent.get("pk_ts") + " " + sent.get("oaid"));
        // With no channel data, the channel version is "1.1".
        assertEquals("1.1", JZInfo.getInstance().getChannelInfo().getVer());
        String deviceno = JZInfo.getInstance().getInitInfo().getDeviceNo();
        // On failure, the message is the deviceno itself.
        assertTrue(deviceno, deviceno.startsWith("DN"));
        assertEquals(deviceno, CacheHelper.getInstance().getDeviceno());
        assertEquals(InitRun.OAID, JZYXSDK.getOaid());
        assertSame(activity, AnalyticsManager.mContext);
        // Init was called with true as its last argument, and the application reports mandatory.
        assertTrue(JZYXApplication.getApplication().isMandatory());
        // The init popup request follows the init answer, so the test waits for it.
        GameRun.idleUntil(() -> SdkServer.last("sdk/popups") != null);
        assertEquals("init", SdkServer.last("sdk/popups").params.get("event_name"));
    }

    /** A status other than 200, and an answer without deviceid or deviceno, fail init. */
    @Test
    public void refusedOrIncompleteAnswersFailInit() throws Exception {
        // A game key the server does not accept yields a status other than 200.
        SdkServer.settings.setProperty("game.key", "another");
        InitRun.init();
        assertEquals("[onInitFail: false]", InitRun.heard.toString());
        SdkServer.settings.setProperty("game.key", "");
        // The second case drops the key override and asks for an answer without device fields.
        SdkServer.settings.setProperty("devices", "false");
        activity = InitRun.init();
        assertEquals("[onInitFail: false]", InitRun.heard.toString());
        // Both failed inits reached the server as sdk/device/init requests.
        assertEquals(2, SdkServer.requests.stream().filter(r -> r.path.equals("sdk/device/init")).count());
    }

    /**
     * Channel data that is not JSON, on the process's first init: no channel info, init succeeds, its
     * popup shows, and the game's login through the page goes through with its auto-login check.
     */
    @Test
    public void unreadableChannelDataStillInits() throws Exception {
        GameRun.channelData("not json");
        // Clearing channel info makes this init read the channel data as on the first init.
        JZInfo.getInstance().setChannelInfo(null);
        SdkServer.settings.setProperty("popup.is_show", "true");
        InitRun.loginOnInit = true;
        activity = InitRun.init();
        assertEquals("[onInitSuccess: {\"oaid\":\"" + InitRun.OAID + "\",\"msg\":\"success\"}]", InitRun.heard.toString());
        // With popup.is_show true, the init popup appears as active_dialog.
        GameRun.idleUntil(() -> GameRun.dialog(activity, "active_dialog") != null);
        // Without channel info, ctype is sent empty instead of "own".
        assertEquals("", SdkServer.last("sdk/popups").params.get("ctype"));
        // loginOnInit made the game log in from onInitSuccess, so the login page is open; its 200
        // answer with a new account logs in.
        GameRun.page(GameRun.centerPage(activity), "login", "callback", GameRun.answer("200", GameRun.account("ida", "pw")));
        // The login is followed by the auth/quickLogin request checked below.
        GameRun.idleUntil(() -> SdkServer.last("auth/quickLogin") != null);
        assertTrue(InitRun.heard.get(1), InitRun.heard.get(1).startsWith("onLoginSuccess"));
        assertEquals("", SdkServer.last("auth/quickLogin").params.get("ctype"));
        JZYXSDK.logout();
    }

    /** ischeck 1 on an emulator: the emulator dialog and onInitFail. */
    @Test
    public void emulatorIsRefusedWhenTheServerChecks() throws Exception {
        // Fingerprint of an emulator build, set on ShadowBuild.
        ShadowBuild.setFingerprint("generic/sdk_gphone64_x86_64/emu64x:15/AE3A.240806.005/12228598:user/release-keys");
        // ischeck 1 makes the server ask for the emulator check.
        SdkServer.settings.setProperty("ischeck", "1");
        activity = InitRun.init();
        // The game hears the refusal reason as the failure argument.
        assertEquals("[onInitFail: not support simulator]", InitRun.heard.toString());
        GameRun.idle();
        // The dialog is looked up only after a further idle.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("本游戏不支持在模拟器上运行", shadowOf(dialog).getMessage().toString());
    }

    /** tips 2: the tip page and onInitFail; an empty message leaves it, "1" exits. */
    @Test
    public void tip2FailsInitAndExitsOnOne() throws Exception {
        // With tips 2, init fails and the tip page shows.
        SdkServer.settings.setProperty("tips", "2");
        activity = InitRun.init();
        assertEquals("[onInitFail: strong tips,init fail]", InitRun.heard.toString());
        WebView page = GameRun.webView(GameRun.dialog(activity, "CenterWebViewDialog").getView());
        assertTrue(GameRun.url(page), GameRun.url(page).startsWith(JZAPI.API_JZYX + "sdk/tips?"));
        // A 200 answer with empty data leaves the page, and the game hears nothing more.
        GameRun.page(page, "initdlg", "callback", "{\"statusCode\":\"200\",\"data\":\"\"}");
        assertEquals(1, InitRun.heard.size());
        // Status 201 ends with onExitSuccess.
        GameRun.page(page, "initdlg", "callback", "{\"statusCode\":\"201\",\"data\":\"\"}");
        assertEquals("onExitSuccess", InitRun.heard.get(1));
    }

    /** tips 3: a page that cannot be closed and onInitFail; only "1" exits. */
    @Test
    public void tip3FailsInitAndExitsOnlyOnOne() throws Exception {
        SdkServer.settings.setProperty("tips", "3");
        activity = InitRun.init();
        assertEquals("[onInitFail: strong tips,init fail]", InitRun.heard.toString());
        DialogFragment tip = (DialogFragment) GameRun.dialog(activity, "CenterWebViewDialog");
        // Not cancelable, so the player cannot dismiss the tip.
        assertFalse(tip.isCancelable());
        WebView page = GameRun.webView(tip.getView());
        // A 301 answer here neither closes it nor reaches the game.
        GameRun.page(page, "initdlg", "callback", "{\"statusCode\":\"301\",\"data\":\"\"}");
        assertEquals(1, InitRun.heard.size());
        GameRun.page(page, "initdlg", "callback", "{\"statusCode\":\"201\",\"data\":\"\"}");
        assertEquals("onExitSuccess", InitRun.heard.get(1));
    }

    /** tips 1, and a game that logs in on onInitSuccess: the game hears success and its login keeps the tip page up. */
    @Test
    public void tip1ThenTheGamesLoginKeepsTheTipPage() throws Exception {
        SdkServer.settings.setProperty("tips", "1");
        InitRun.loginOnInit = true;
        activity = InitRun.init();
        assertEquals("[onInitSuccess: {\"oaid\":\"" + InitRun.OAID + "\",\"msg\":\"success\"}]", InitRun.heard.toString());
        // After the game's login, the tip page and not the login page is on top.
        assertTrue(GameRun.url(GameRun.centerPage(activity)).startsWith(JZAPI.API_JZYX + "sdk/tips?"));
    }

    /** tips 5 with firstrun stored true: after the page's "2" the game hears onInitSuccess once and its login page shows. */
    @Test
    public void tip5ConfirmedThenTheLoginPageShows() throws Exception {
        SdkServer.settings.setProperty("tips", "5");
        // Stores firstrun true before init.
        RuntimeEnvironment.getApplication().getSharedPreferences("jzgame", 0).edit().putBoolean("firstrun", true).commit();
        InitRun.loginOnInit = true;
        activity = InitRun.init();
        assertTrue(GameRun.url(GameRun.centerPage(activity)).startsWith(JZAPI.API_JZYX + "sdk/tips?"));
        // The tip page's 301; the test then waits for the next page.
        GameRun.page(GameRun.centerPage(activity), "initdlg", "callback", "{\"statusCode\":\"301\",\"data\":\"\"}");
        GameRun.idleUntil(() -> GameRun.centerPage(activity) != null);
        // onInitSuccess is still the only event: it was heard once.
        assertEquals(1, InitRun.heard.size());
        // The page that follows is the login page.
        assertTrue(GameRun.url(GameRun.centerPage(activity)).startsWith(JZAPI.API_LOGIN));
    }
}
