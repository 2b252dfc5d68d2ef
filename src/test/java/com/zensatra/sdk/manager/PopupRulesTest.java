package com.zensatra.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zensatra.GameRun;
import com.zensatra.sdk.classes.LoginClass;
import com.zensatra.sdk.core.JZCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PopupRulesTest {

    private Activity activity;

    /**
     * tip_status "010101": only pay (2), login (4) and init (6) ask the server. times "2": before
     * login every event shares one count per install, also for a request answered after the login;
     * after login each user and event has its own, also when two answers are in flight at once.
     */
    @Test
    public void flagsChooseTheEventsAndTimesCountsPerUserAndEvent() throws Exception {
        GameSteps.post("account/login", "username=player&password=pw");
        activity = GameSteps.start("popup.is_show", "true", "popup.times", "2", "tip_status", "010101");
        assertShows(true);
        assertEquals("init", GameSteps.last("sdk/popups").get("event_name"));
        assertShows(6, true);
        assertShows(6, false);
        assertShows(2, false);
        assertEquals("pay", GameSteps.last("sdk/popups").get("event_name"));
        for (int type : new int[] {1, 3, 5}) {
            JZCore.getInstance().requestPopup(type);
        }

        // the player logs in on the page while the init popup's answer waits on the main looper
        String account = GameSteps.post("account/login", "username=player&password=pw");
        int before = answered();
        JZCore.getInstance().requestPopup(6);
        long end = System.currentTimeMillis() + 10000;
        while ((GameSteps.count("sdk/popups") < 5 || shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        ((LoginClass) shadowOf(GameSteps.centerPage(activity)).getJavascriptInterface("login"))
                .callback("{\"statusCode\":\"200\",\"data\":" + account + "}");
        GameRun.idleUntil(() -> answered() == before + 2);
        assertShows(true);
        assertEquals("login", GameSteps.last("sdk/popups").get("event_name"));
        assertEquals(6, GameSteps.count("sdk/popups"));
        assertShows(4, true);
        assertShows(4, false);
        assertShows(2, true);

        int answered = answered();
        JZCore.getInstance().requestPopup(6);
        JZCore.getInstance().requestPopup(4);
        GameRun.idleUntil(() -> answered() == answered + 2);
        assertShows(true);
        assertNull(GameRun.dialog(activity, PopupManager.POPUP_DIALOG_MARK));
    }

    private void assertShows(int type, boolean shows) throws Exception {
        int answered = answered();
        JZCore.getInstance().requestPopup(type);
        GameRun.idleUntil(() -> answered() > answered);
        assertShows(shows);
    }

    /** Whether the popup shows now; closes it. */
    private void assertShows(boolean shows) throws Exception {
        if (!shows) {
            assertNull(GameRun.dialog(activity, PopupManager.POPUP_DIALOG_MARK));
            return;
        }
        android.app.Fragment popup = GameSteps.popup(activity);
        assertNotNull(popup);
        GameSteps.redirect(popup, "501", "{}");
    }

    /** The popup answers PopupManager has handled (its log of each). */
    private static int answered() {
        return (int) ShadowLog.getLogsForTag(PopupManager.TAG).stream().filter(l -> l.msg.startsWith("data:")).count();
    }
}
