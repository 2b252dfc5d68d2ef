/*
 * Walks one session through login, logout, login again, switchLogin and both exit choices. After
 * each step it checks the last heard callback, isLogin, the floating icon and the status of the
 * newest user/xt heartbeat. The helpers always read the newest heartbeat from SdkServer and the
 * newest message from GameRun.heard, so each check sees only the latest state, not the history.
 */
package com.zensatra.sdk.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.qq.gdt.action.GDTAction;
import com.zensatra.GameRun;
import com.zensatra.common.utils.CacheHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /** isLogin, logout, login again, switchLogin (next login shows the page), gameExit's two buttons. */
    @Test
    public void logoutSwitchAndExit() throws Exception {
        Activity game = GameRun.start();
        GameRun.idleUntil(() -> GameRun.centerPage(game) != null);
        GameRun.page(GameRun.centerPage(game), "login", "callback", GameRun.answer("200", GameRun.account("carol", "pw")));
        // Wait for auto-login to be cached and the online heartbeat to arrive. After logout, login
        // then succeeds without showing the page.
        GameRun.idleUntil(() -> CacheHelper.getInstance().isAutoLogin() && heartbeat("1"));
        assertTrue(JZYXSDK.isLogin());

        JZYXSDK.logout();
        GameRun.idleUntil(() -> heartbeat("0"));
        assertEquals("onLogoutSuccess", last());
        assertFalse(JZYXSDK.isLogin());
        assertFalse(GameRun.iconShown(game));
        assertTrue(heartbeat("0"));
        // The offline heartbeat carries the cached uid.
        assertEquals(CacheHelper.getInstance().getUid(), SdkServer.last("user/xt").params.get("uid"));
        JZYXSDK.login();
        GameRun.idleUntil(() -> last().startsWith("onLoginSuccess") && heartbeat("1"));
        assertTrue(JZYXSDK.isLogin() && GameRun.iconShown(game));

        // switchLogin answers at once and ends the login; the next login shows the page instead of
        // logging in by itself.
        JZYXSDK.switchLogin();
        assertEquals("onSwitchSuccess", last());
        assertFalse(JZYXSDK.isLogin());
        JZYXSDK.login();
        GameRun.idleUntil(() -> GameRun.centerPage(game) != null);
        assertNotNull(GameRun.centerPage(game));
        String data = GameRun.account("carol", "pw");
        // The page's analytics call fires GDT's login event on its own, before the callback
        // completes the login.
        GameRun.page(GameRun.centerPage(game), "login", "analytics", GameRun.answer("200", data));
        assertTrue(GDTAction.calls.toString(), GDTAction.calls.contains("ActionUtils.onLogin(, true)"));
        GameRun.page(GameRun.centerPage(game), "login", "callback", GameRun.answer("200", data));
        assertTrue(last().startsWith("onLoginSuccess"));
        GameRun.idleUntil(() -> heartbeat("1"));

        JZYXSDK.gameExit();
        // Cancel leaves the session logged in; only the confirm button below sends the offline
        // heartbeat and hides the icon.
        exitDialog(DialogInterface.BUTTON_NEGATIVE, "取消");
        assertEquals("onExitCancel", last());
        assertTrue(JZYXSDK.isLogin());
        JZYXSDK.gameExit();
        exitDialog(DialogInterface.BUTTON_POSITIVE, "退出");
        GameRun.idleUntil(() -> heartbeat("0"));
        assertEquals("onExitSuccess", last());
        assertTrue(heartbeat("0"));
        assertFalse(JZYXSDK.isLogin() || GameRun.iconShown(game));
    }

    /**
     * Checks the latest alert's message and the chosen button's label together, clicks it, then
     * idles so the click's callback is heard.
     */
    private static void exitDialog(int which, String label) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出游戏？ " + label, shadowOf(dialog).getMessage() + " " + dialog.getButton(which).getText());
        dialog.getButton(which).performClick();
        GameRun.idle();
    }

    /** The last heartbeat the server got has this status (1 online, 0 offline). */
    private static boolean heartbeat(String status) {
        // With no heartbeat yet it returns false for either status.
        return SdkServer.last("user/xt") != null && status.equals(SdkServer.last("user/xt").params.get("status"));
    }

    /**
     * Reads the last index, so an empty heard list throws instead of returning null.
     */
    private static String last() {
        List<String> heard = GameRun.heard();
        return heard.get(heard.size() - 1);
    }
}
