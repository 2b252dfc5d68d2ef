/*
 * Drives a logged-in game and checks when AnalyticsManager's KBIEvent, payRequest and pay reach
 * the plugin, as recorded in GDTAction.calls, and when they first ask SdkServer's analytics path.
 * The test changes template_id on the shared JZInfo and the properties in SdkServer.settings
 * partway through the run. The ask helper ties each call to one new analytics request and one new
 * log line under AnalyticsManager.TAG.
 */
package com.zensatra.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.qq.gdt.action.GDTAction;
import com.zensatra.GameRun;
import com.zensatra.sdk.core.JZInfo;
import com.zensatra.sdk.open.JZYXSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsGatingTest {

    /**
     * The record expected for a pay with Amount 6; the amount shows up there as 600.
     */
    private static final String PURCHASE = "ActionUtils.onPurchase(normal, null, null, 1, normal, CNY, 600, true)";
    /**
     * Kept in a field so the lambdas handed to ask can reach it.
     */
    private Activity activity;

    /**
     * template_id 0: only pay reaches the plugin, unasked. Above 0 the server decides: onoff false
     * drops KBIEvent and payRequest (pay still goes) and caches the switch off per user (and event
     * name), so those are not asked again; is_submit false drops them too and turns pay into a
     * pay_refuse report.
     */
    @Test
    public void theServersAnswerGatesTheEventsAndItsSwitchIsCached() throws Exception {
        activity = GameSteps.start();
        GameSteps.login(activity, "player");
        // Drops records made during start and login, so only the three calls below are compared.
        GDTAction.calls.clear();
        AnalyticsManager.KBIEvent(activity, event("lv"));
        AnalyticsManager.payRequest(activity, amount("6"));
        AnalyticsManager.pay(activity, amount(6));
        assertEquals(List.of(PURCHASE), GDTAction.calls);
        assertEquals(0, GameSteps.count("analytics"));

        // Set directly on JZInfo's init info so no second init is needed; the server then answers
        // onoff false.
        JZInfo.getInstance().getInitInfo().setTemplate_id(3);
        SdkServer.settings.setProperty("analytics.onoff", "false");
        ask(() -> AnalyticsManager.KBIEvent(activity, event("lv")));
        ask(() -> AnalyticsManager.payRequest(activity, amount("6")));
        ask(() -> AnalyticsManager.pay(activity, amount(6)));
        // Two purchases: pay still reaches the plugin with onoff false, while KBIEvent and
        // payRequest do not.
        assertEquals(List.of(PURCHASE, PURCHASE), GDTAction.calls);
        // None of these three asks again, because the switch for this user is now cached.
        AnalyticsManager.KBIEvent(activity, event("lv"));
        AnalyticsManager.payRequest(activity, amount("6"));
        AnalyticsManager.pay(activity, amount(6));
        ask(() -> AnalyticsManager.KBIEvent(activity, event("other")));
        assertEquals("other", GameSteps.last("analytics").get("event_name"));
        // Worked count: 3 asks above, none from the cached repeats, 1 for the new event name
        // "other", giving 4.
        assertEquals(4, GameSteps.count("analytics"));
        // The third purchase comes from the pay above, which did not ask the server.
        assertEquals(List.of(PURCHASE, PURCHASE, PURCHASE), GDTAction.calls);

        // Switching to a second user means the switches cached for "player" no longer apply, so
        // each call asks again.
        JZYXSDK.switchLogin();
        JZYXSDK.login();
        GameRun.idle();
        GameSteps.login(activity, "second");
        GDTAction.calls.clear();
        SdkServer.settings.setProperty("analytics.onoff", "true");
        SdkServer.settings.setProperty("analytics.is_submit", "false");
        ask(() -> AnalyticsManager.KBIEvent(activity, event("lv")));
        ask(() -> AnalyticsManager.payRequest(activity, amount("6")));
        HashMap<String, Object> paid = amount(6);
        // Gives the pay a known order number so the pay_refuse report can be checked for it.
        paid.put("mhtOrderNo", "JZ1");
        ask(() -> AnalyticsManager.pay(activity, paid));
        // The refusal goes out as its own log/report request after the analytics answer, so the
        // test waits for it separately.
        GameRun.idleUntil(() -> "pay_refuse".equals(GameSteps.last("log/report").get("action")));
        assertTrue(GameSteps.last("log/report").get("data").contains("\"mhtOrderNo\":\"JZ1\""));
        assertEquals(List.of(), GDTAction.calls);
    }

    /** Runs call, which must ask the server once, and waits for the answer to be handled. */
    private void ask(Runnable call) throws Exception {
        // Both counters are taken before the call so the checks below see only what this call
        // caused.
        long asked = GameSteps.count("analytics");
        int answered = ShadowLog.getLogsForTag(AnalyticsManager.TAG).size();
        call.run();
        // A new line under the manager's tag is the sign that the answer was handled; after 10 s
        // without one, idleUntil returns and the count check decides.
        GameRun.idleUntil(() -> ShadowLog.getLogsForTag(AnalyticsManager.TAG).size() > answered);
        assertEquals(asked + 1, GameSteps.count("analytics"));
    }

    private static HashMap<String, Object> event(String name) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("event_name", name);
        return params;
    }

    /**
     * Object, because payRequest is given the String "6" and pay the Integer 6.
     */
    private static HashMap<String, Object> amount(Object amount) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Amount", amount);
        return params;
    }
}
