/*
 * Walks the floating panel through one logged-in session. A login popup opens the panel at its
 * service tab, and tab clicks change the page. The page's "android" bridge is then called for
 * badges, customer-service chat, event reporting and WeChat binding. A 202 callback ends the
 * session with a logout. Each step reuses the same activity and panel page, so later steps rely on
 * the panel that earlier ones left open.
 */
package com.zensatra.sdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.qiyukf.unicorn.api.Unicorn;
import com.zensatra.GameRun;
import com.zensatra.common.widget.tab.JTabLayout;
import com.zensatra.fsqghbb.wxapi.WXEntryActivity;
import com.zensatra.sdk.manager.FloatViewManager;
import com.zensatra.sdk.open.JZYXSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PanelTest {

    /** A popup opens the panel at a tab; tabs load their pages; the page's "android" bridge. */
    @Test
    public void panelJob() throws Exception {
        SdkServer.start();
        // These settings are set before login, and the steps below expect the "active_dialog"
        // popup to appear after it.
        SdkServer.settings.setProperty("template_id", "1");
        SdkServer.settings.setProperty("popup.is_show", "true");
        SdkServer.settings.setProperty("tip_status", "000100");
        Activity activity = FloatRun.loggedIn("carol").get();
        List<String> logouts = new ArrayList<>();
        // Collects each value passed to the switch-login callback, so the final 202 can be checked
        // to deliver exactly "bye".
        JZYXSDK.setSwitchLoginCallback(logouts::add);
        View floatView = (View) FloatViewManager.getInstance(activity).getJzFloatLayout().getParent();
        TextView iconDot = FloatViewManager.getInstance(activity).getTextView();

        // the login popup's page asks for the panel at its service tab
        GameRun.idleUntil(() -> FloatRun.page(activity, "active_dialog") != null);
        // A 502 answer with tap_name "service" opens the panel at the tab whose page's last path
        // segment is "customer".
        GameRun.page(FloatRun.page(activity, "active_dialog"), "android", "redirect",
                "{\"statusCode\":\"502\",\"data\":{\"tap_name\":\"service\"}}");
        // The panel is looked up only after the main looper has run 500 ms of posted work.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        WebView page = FloatRun.page(activity, "tab_dialog");
        assertEquals(View.GONE, floatView.getVisibility());
        assertEquals("customer", FloatRun.query(GameRun.url(page)).get(""));
        JTabLayout tabs = FloatRun.tabs(activity);
        tabs.getBottomItem(0).performClick();
        assertEquals("index", FloatRun.query(GameRun.url(page)).get(""));

        // On each bottom item, child 1 is its badge TextView; item 1 is the service tab here.
        TextView serviceBadge = (TextView) tabs.getBottomItem(1).getChildAt(1);
        // showRedDot sets the badge to 4 and turns on the icon's dot; reduceRedDot of 1 then
        // leaves 4 - 1 = 3.
        GameRun.page(page, "android", "showRedDot", "{\"menu\":\"service\",\"red_num\":4}");
        assertEquals("4", serviceBadge.getText().toString());
        assertEquals(View.VISIBLE, iconDot.getVisibility());
        GameRun.page(page, "android", "reduceRedDot", "{\"menu\":\"service\",\"reduce_num\":1}");
        assertEquals("3", serviceBadge.getText().toString());

        // The groupid arrives as the string "321" and is recorded as the long 321 on the opened
        // consult source.
        GameRun.page(page, "android", "getCustomerService", "{\"groupid\":\"321\"}");
        assertEquals(321L, Unicorn.getOpenedSource().groupId);
        // GameRun.page returns the bridge method's answer, here the chat's unread count.
        assertEquals(Unicorn.getUnreadCount(), GameRun.page(page, "android", "getUnreadMessage"));

        // Status 210 reports its data as an event. The test waits for a log/report request that
        // mentions "open_gift", then reads the analytics request's event_name.
        GameRun.page(page, "android", "callback", "{\"statusCode\":\"210\",\"data\":\"open_gift\"}");
        GameRun.idleUntil(() -> SdkServer.last("log/report").params.toString().contains("open_gift"));
        assertEquals("open_gift", SdkServer.last("analytics").params.get("event_name"));

        // bindWeChat starts an activity for result with request code 100. The test runs
        // WXEntryActivity on that intent with errCode 0 and code "wxcode1", then hands its result
        // back to the game activity.
        GameRun.page(page, "android", "bindWeChat");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, started.intent).setup()
                .newIntent(new Intent().putExtra("errCode", 0).putExtra("code", "wxcode1")).get();
        shadowOf(activity).receiveResult(started.intent, shadowOf(wx).getResultCode(), shadowOf(wx).getResultIntent());
        // Evaluated JavaScript on the page signals that the binding answer has come back.
        GameRun.idleUntil(() -> shadowOf(page).getLastEvaluatedJavascript() != null);
        assertEquals("wxcode1", SdkServer.last("auth/binding").params.get("code"));
        assertEquals(1, shadowOf(page).getReloadInvocations());
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("\"绑定成功\""));

        ((DialogFragment) GameRun.dialog(activity, "tab_dialog")).dismiss();
        // Idling lets the dismissal run, and then the icon shows again.
        GameRun.idle();
        assertEquals(View.VISIBLE, floatView.getVisibility());

        // A fresh panel gets status 202. Its data goes to the switch-login callback, the player is
        // logged out, and the panel closes.
        GameRun.page(FloatRun.openPanel(activity), "android", "callback", "{\"statusCode\":\"202\",\"data\":\"bye\"}");
        assertEquals(List.of("bye"), logouts);
        assertFalse(JZYXSDK.isLogin());
        assertNull(GameRun.dialog(activity, "tab_dialog"));
    }
}
