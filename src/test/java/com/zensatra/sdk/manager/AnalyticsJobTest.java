/*
 * Runs a whole session with template_id 3 and checks two records: the calls GDTAction.calls
 * logged, in order, and the action of each log/report request SdkServer received. Billing is set
 * to answer paid before launch so the order completes. The test then logs in, opens the panel,
 * submits role data of types 2 and 5, pays, logs out and back in. Last, it cycles the activity's
 * lifecycle and checks the lifecycle lines the plugin logs.
 */
package com.zensatra.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.qq.gdt.action.GDTAction;
import com.zensatra.GameRun;
import com.zensatra.sdk.core.JZCore;
import com.zensatra.sdk.core.JZInfo;
import com.zensatra.sdk.open.JZYXSDK;
import com.zensatra.sdk.open.RoleExtraData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobTest {

    /**
     * A game's run with template_id 3: the GDT stand-in hears of the start, a registration, the panel's
     * event, role data, a paid order (6 yuan: 600 fen, one purchase once paid), a later login and the
     * activity's lifecycle; GDTAdvert reports act, reg, abi_event and pay (asked and paid) to log/report.
     */
    @Test
    public void eventsReachGdtAndItsReports() throws Exception {
        // Must run before launch: paidBilling replaces the billing instance before its first use.
        GameSteps.paidBilling();
        ActivityController<? extends Activity> game = GameSteps.launch("template_id", "3");
        Activity activity = game.get();
        // Start-up should end with START_APP; clearing afterwards makes the later list begin at
        // registration.
        assertEquals("GDTAction.logAction(START_APP)", GDTAction.calls.get(GDTAction.calls.size() - 1));
        GDTAction.calls.clear();

        GameSteps.login(activity, "player");
        // Read after login; the same uid is expected in both setUserUniqueId records and in the
        // pay report.
        String uid = JZInfo.getInstance().getUserInfo().getUid();
        JZCore.getInstance().dialogOpen();
        // Waits for the abi_event report so that it lands before the pay reports in the order
        // checked below.
        GameRun.idleUntil(() -> reports().contains("abi_event"));
        // Type 2 should give onCreateRole(hero) and type 5 onUpdateLevel(12).
        for (int type : new int[] {2, 5}) {
            RoleExtraData role = new RoleExtraData();
            role.setDataType(type);
            role.setRoleName("hero");
            role.setRoleLevel("12");
            JZYXSDK.submitExtraData(role);
        }
        String order = GameSteps.pay(activity, 6);
        // Waits for three analytics requests and five reports (act, reg, abi_event and two pay)
        // before logging out.
        GameRun.idleUntil(() -> GameSteps.count("analytics") == 3 && reports().size() == 5);
        JZYXSDK.logout();
        JZYXSDK.login();
        GameRun.idleUntil(() -> JZInfo.getInstance().getIsLogined());
        // The 6 given to pay shows as 600, with product name gems and id p1.
        String purchase = "ActionUtils.onPurchase(normal, gems, p1, 1, normal, CNY, 600, true)";
        assertEquals(List.of("ActionUtils.onRegister(nomal, true)", "GDTAction.setUserUniqueId(" + uid + ")",
                "ActionUtils.onCreateRole(hero)", "ActionUtils.onUpdateLevel(12)", purchase,
                "ActionUtils.onLogin(, true)", "GDTAction.setUserUniqueId(" + uid + ")"), GDTAction.calls);
        assertEquals(List.of("act", "reg", "abi_event", "pay", "pay"), reports());
        String paid = GameSteps.last("log/report").get("data");
        // The order number is cut from the first "JZ" up to the quote before ,"tn; for an order
        // holding "JZ42","tn that gives JZ42.
        assertTrue(paid, paid.contains("\"uid\":\"" + uid + "\"") && paid.contains("\"money\":600")
                && paid.contains(order.substring(order.indexOf("JZ"), order.indexOf("\",\"tn"))));

        GDTAction.calls.clear();
        // Clears the log so only the lifecycle lines below are compared.
        ShadowLog.clear();
        game.pause().stop().restart().resume();
        assertEquals(List.of("GDTAction.logAction(START_APP)", "GDTAction.logAction(START_APP)"), GDTAction.calls);
        List<String> plugin = new ArrayList<>();
        ShadowLog.getLogsForTag("Plugin").forEach(l -> plugin.add(l.msg));
        // No lines are expected for pause or resume, only stop, restart and start.
        assertEquals(List.of("GDTAdvert onStop", "GDTAdvert onRestart", "GDTAdvert onStart"), plugin);
    }

    /** The actions of the reports log/report got, oldest first. */
    private static List<String> reports() {
        List<String> actions = new ArrayList<>();
        // Held under the list's monitor, the same lock GameSteps.count takes, while its entries
        // are read.
        synchronized (SdkServer.requests) {
            SdkServer.requests.stream().filter(r -> r.path.equals("log/report")).forEach(r -> actions.add(r.params.get("action")));
        }
        return actions;
    }
}
