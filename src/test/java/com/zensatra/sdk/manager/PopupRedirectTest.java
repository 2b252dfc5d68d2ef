/*
 * Checks three redirect codes a popup page sends through its android bridge. Each code must
 * dismiss the popup and start its target: the panel at a tab, a view intent for an address, or
 * another installed app's launcher activity. The first popup follows login; the others are asked
 * for directly through JZCore.requestPopup.
 */
package com.zensatra.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.zensatra.GameRun;
import com.zensatra.sdk.core.JZCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PopupRedirectTest {

    /** 502 opens the panel at the named tab, 503 the address in the browser, 504 the named app; each closes the popup. */
    @Test
    public void redirectsOpenTheirTargetAndClose() throws Exception {
        Activity activity = GameSteps.start("popup.is_show", "true");
        // The init popup is closed first so the login page can be used.
        GameSteps.redirect(GameSteps.popup(activity), "501", "{}");
        GameSteps.login(activity, "player");

        // The popup that follows login; tap_name service should open the customer tab.
        GameSteps.redirect(GameSteps.popup(activity), "502", "{\"tap_name\":\"service\"}");
        assertNull(GameRun.dialog(activity, PopupManager.POPUP_DIALOG_MARK));
        // Advances the main looper's clock by 500 ms so delayed tasks posted up to then run before
        // the panel is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Fragment panel = GameRun.dialog(activity, "tab_dialog");
        String tab = GameRun.url(GameRun.webView(panel.getView()));
        assertTrue(tab, tab.startsWith(System.getProperty("jzyx.api") + "sdk/personal/customer?"));
        ((android.app.DialogFragment) panel).dismiss();

        // Asks for a popup directly, with the event code that a later login uses.
        JZCore.getInstance().requestPopup(4);
        GameSteps.redirect(GameSteps.popup(activity), "503", "{\"url\":\"https://example.com/gift?id=1\"}");
        assertNull(GameRun.dialog(activity, PopupManager.POPUP_DIALOG_MARK));
        // Robolectric records the started intent instead of opening a browser, so its action and
        // data can be read.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/gift?id=1", browser.getDataString());

        ComponentName other = new ComponentName("com.example.other", "com.example.other.Main");
        // Registers another app with a main launcher filter so the package manager can resolve a
        // launch intent for its package.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(other, launcher);
        JZCore.getInstance().requestPopup(4);
        GameSteps.redirect(GameSteps.popup(activity), "504", "{\"apk\":\"com.example.other\"}");
        assertNull(GameRun.dialog(activity, PopupManager.POPUP_DIALOG_MARK));
        assertEquals(other, shadowOf(activity).getNextStartedActivity().getComponent());
    }
}
