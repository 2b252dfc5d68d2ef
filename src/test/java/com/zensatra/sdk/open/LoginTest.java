/*
 * Follows a page login. The login page's URL carries game and device data. Its JavaScript
 * interface signs parameters, opens an agreement with ACTION_VIEW and reports registration
 * analytics. Its 200 answer logs the player in. The SDK then caches the account, shows the icon,
 * sends status 1 to user/xt, queries sdk/reddot and sets the Unicorn user.
 */
package com.zensatra.sdk.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.qiyukf.unicorn.api.Unicorn;
import com.qq.gdt.action.GDTAction;
import com.zensatra.GameRun;
import com.zensatra.common.utils.CacheHelper;
import com.zensatra.sdk.core.JZAPI;
import com.zensatra.sdk.core.JZInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.List;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** The game's login after init opens the login page; the page's 200 answer logs the player in. */
    @Test
    public void loginThroughThePage() throws Exception {
        Activity game = GameRun.start();
        GameRun.idleUntil(() -> GameRun.centerPage(game) != null);
        WebView page = GameRun.centerPage(game);
        Uri url = Uri.parse(GameRun.url(page));
        assertTrue(url.toString(), url.toString().startsWith(JZAPI.API_LOGIN + "?"));
        // Expected values, joined: gid 1001, ctype own, sdkver 1.1, ver 2, then the deviceid and
        // deviceno that init stored.
        assertEquals("1001 own 1.1 2 " + JZInfo.getInstance().getInitInfo().getDeviceID() + " "
                        + JZInfo.getInstance().getInitInfo().getDeviceNo(),
                url.getQueryParameter("gid") + " " + url.getQueryParameter("ctype") + " " + url.getQueryParameter("sdkver")
                        + " " + url.getQueryParameter("ver") + " " + url.getQueryParameter("deviceid") + " "
                        + url.getQueryParameter("deviceno"));

        // getSign puts a before b and form-encodes the space in "2 3" as "+"; only the start is
        // checked, so anything after the pairs is left unchecked.
        assertTrue(GameRun.page(page, "login", "getSign", "{\"b\":\"2 3\",\"a\":\"1\"}").toString().startsWith("a=1&b=2+3"));
        String terms = JZAPI.API_JZYX + "user/terms";
        // The page passes the URL encoded, and the opened intent carries it decoded.
        GameRun.page(page, "login", "loadAgreement", URLEncoder.encode(terms, "UTF-8"));
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + terms, opened.getAction() + " " + opened.getData());

        String data = GameRun.account("alice", "pw");
        JSONObject user = new JSONObject(data);
        // An analytics call with a 200 answer records the GDTAction registration call with "nomal"
        // and true.
        GameRun.page(page, "login", "analytics", GameRun.answer("200", data));
        assertTrue(GDTAction.calls.toString(), GDTAction.calls.contains("ActionUtils.onRegister(nomal, true)"));
        GameRun.page(page, "login", "callback", GameRun.answer("200", data));
        // Login's side effects complete later, so the test waits for all three: the Unicorn user,
        // the reddot request and the heartbeat.
        GameRun.idleUntil(() -> Unicorn.getUserInfo() != null && SdkServer.last("sdk/reddot") != null
                && SdkServer.last("user/xt") != null);

        List<String> heard = GameRun.heard();
        assertEquals("onLoginSuccess: uid=" + user.getString("uid") + " token=" + user.getString("token"),
                heard.get(heard.size() - 1));
        assertNull(GameRun.centerPage(game));
        CacheHelper cache = CacheHelper.getInstance();
        assertEquals(user.getString("uid") + " " + user.getString("token") + " alice",
                cache.getUid() + " " + cache.getUserToken() + " " + cache.getAccount());
        assertTrue(GameRun.iconShown(game));
        assertEquals("1", SdkServer.last("user/xt").params.get("status"));
        assertEquals(user.getString("uid"), SdkServer.last("sdk/reddot").params.get("uid"));
        // The Unicorn userId is the uid prefixed with "qy_".
        assertEquals("qy_" + user.getString("uid"), Unicorn.getUserInfo().userId);
    }
}
