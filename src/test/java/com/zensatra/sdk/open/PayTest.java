/*
 * Runs one pay end to end for a logged-in player. JZYXSDK.pay opens the pay page with the order
 * and session fields in its query, and analytics reports the pay request. The page's 200 answer
 * hands the server order's tn to the billing plugin. Its paid answer closes the page, tells the
 * game, stores the order number on the user, and sends the pay popup, the paySuccess report and
 * the GDT purchase event. Player drives the pages and posts forms, and SdkServer records each
 * request for the checks.
 */
package com.zensatra.sdk.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.qq.gdt.action.GDTAction;
import com.zensatra.GameRun;
import com.zensatra.sdk.core.JZAPI;
import com.zensatra.sdk.core.JZInfo;
import com.zensatra.sdk.entity.UserEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /** A logged-in player pays 6 on the pay page; the billing plugin, set by the test, answers paid; GDT hears of the purchase once it is paid. */
    @Test
    public void payRunsFromPageToBillingAndPopup() throws Exception {
        // install has to run before the first pay, so that the pay bridge picks up the test's
        // plugin. respCode 00 makes that plugin answer paid.
        Player.Billing.install();
        Player.Billing.respCode = "00";
        SdkServer.start();
        SdkServer.settings.setProperty("template_id", "1"); // analytics asks the server before payRequest
        Activity activity = Player.loggedIn("payer");
        UserEntity user = JZInfo.getInstance().getUserInfo();

        JZYXSDK.pay(Player.order(6));
        String url = GameRun.url(Player.page(activity));
        assertTrue(url, url.startsWith(JZAPI.API_PAY + "?"));
        for (String field : new String[] {"uid=" + user.getUid(), "token=" + user.getToken(), "money=6", "pid=p1",
                "pname=gems", "sid=s1", "sname=server1", "rid=r1", "gid=1001"}) {
            // Wrapping the query in & on both sides makes each field match only as a whole pair,
            // so money=6 cannot match money=60.
            assertTrue(url, ("&" + url.substring(url.indexOf('?') + 1) + "&").contains("&" + field + "&"));
        }
        GameRun.idleUntil(() -> Player.request("log/report", "data", "GDTAdvert_payRequest") != null);
        assertNotNull(SdkServer.requests.toString(), Player.request("log/report", "data", "GDTAdvert_payRequest"));
        String purchase = "ActionUtils.onPurchase(normal, gems, p1, 1, normal, CNY, 600, true)";
        // Before the billing answer the purchase event must be absent; it is only expected once
        // the pay is paid.
        assertFalse(GDTAction.calls.toString(), GDTAction.calls.contains(purchase));

        JSONObject order = Player.payOrder(activity, "0");
        GameRun.idleUntil(() -> Player.heard().contains("onPaySuccess"));
        // The plugin got the tn from the server's order, so the page's order reached billing
        // unchanged.
        assertEquals(order.getString("tn"), Player.Billing.tns.get(0));
        assertEquals("onPaySuccess", Player.lastHeard());
        assertNull(Player.page(activity));
        String orderNo = order.getString("mhtOrderNo");
        assertEquals(orderNo, user.getMhtOrderNo());
        // The popup and the paySuccess report are sent asynchronously, so both are waited for
        // before their params are read.
        GameRun.idleUntil(() -> Player.request("sdk/popups", "order_id", orderNo) != null
                && Player.request("log/report", "data", "GDTAdvert_paySuccess") != null);
        assertEquals("pay", Player.request("sdk/popups", "order_id", orderNo).params.get("event_name"));
        assertTrue(Player.request("log/report", "data", "GDTAdvert_paySuccess").params.get("data").contains(orderNo));
        assertTrue(GDTAction.calls.toString(), GDTAction.calls.contains(purchase));
    }
}
