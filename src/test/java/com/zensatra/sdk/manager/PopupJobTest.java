/*
 * Follows one session through five events (init, registration, a role level-up, a paid order and a
 * later login). After each event it checks the sdk/popups request SdkServer got, its event name
 * and fields, and that the popup dialog opened and closes on a 501 answer. The first popup is also
 * checked for its sign, its page address, its bridge and a window size taken from the size
 * settings.
 */
package com.zensatra.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebView;

import com.zensatra.GameRun;
import com.zensatra.sdk.classes.ActiveDialogClass;
import com.zensatra.sdk.open.JZYXSDK;
import com.zensatra.sdk.open.RoleExtraData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class PopupJobTest {

    /**
     * A game's run: init (6), a registration through the login page (5 once the page closes, no 4),
     * role data (3), a paid order (2) and a later auto login (4) each post sdk/popups, show the
     * answered page in ActiveDialog with the "android" bridge, and 501 closes it.
     */
    @Test
    public void eachEventPostsItsPopupAndShowsIt() throws Exception {
        GameSteps.paidBilling();
        // size_x 40 and size_y 80 become 0.4 and 0.8 of the screen's width and height;
        // popups_template_id 7 comes back as the request's template_id.
        Activity activity = GameSteps.start("popup.is_show", "true", "popup.size_x", "40", "popup.size_y", "80",
                "popups_template_id", "7");
        Fragment popup = GameSteps.popup(activity);
        Map<String, String> sent = GameSteps.last("sdk/popups");
        assertEquals("init", sent.get("event_name"));
        assertEquals("1001", sent.get("gid"));
        assertEquals("7", sent.get("template_id"));
        // The sign is recomputed here from the same fields and must match the one sent.
        assertEquals(sign(sent), sent.get("sign"));
        WebView page = GameRun.webView(popup.getView());
        assertTrue(GameRun.url(page), GameRun.url(page).startsWith(System.getProperty("jzyx.api") + "sdk/popup/page?"));
        assertTrue(shadowOf(page).getJavascriptInterface("android") instanceof ActiveDialogClass);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams lp = ((DialogFragment) popup).getDialog().getWindow().getAttributes();
        // Truncated like the code under test: for a width of 320 pixels, (int)(320 * 0.4f) is 128.
        assertEquals((int) (metrics.widthPixels * 0.4f), lp.width);
        assertEquals((int) (metrics.heightPixels * 0.8f), lp.height);
        close(activity, popup);

        // A new username signs up; that popup comes once the login page closes.
        GameSteps.login(activity, "newplayer");
        close(activity, GameSteps.popup(activity));
        assertEquals("reg", GameSteps.last("sdk/popups").get("event_name"));
        // Two requests so far, init and reg: the registration posts no separate login popup.
        assertEquals(2, GameSteps.count("sdk/popups"));

        RoleExtraData role = new RoleExtraData();
        // Data type 5 is the one that posts levelup, carrying the role id.
        role.setDataType(5);
        role.setRoleID("r1");
        role.setRoleLevel("2");
        JZYXSDK.submitExtraData(role);
        close(activity, GameSteps.popup(activity));
        assertEquals("levelup", GameSteps.last("sdk/popups").get("event_name"));
        assertEquals("r1", GameSteps.last("sdk/popups").get("role_id"));

        String order = GameSteps.pay(activity, 6);
        close(activity, GameSteps.popup(activity));
        assertEquals("pay", GameSteps.last("sdk/popups").get("event_name"));
        // The order_id sent with the popup must occur in the order the server created.
        assertTrue(order.contains(GameSteps.last("sdk/popups").get("order_id")));

        // Logging in again uses the session left by the first login and posts the login popup, the
        // fifth request.
        JZYXSDK.logout();
        JZYXSDK.login();
        close(activity, GameSteps.popup(activity));
        assertEquals("login", GameSteps.last("sdk/popups").get("event_name"));
        assertEquals(5, GameSteps.count("sdk/popups"));
    }

    /**
     * Answers 501 through the popup's bridge; page idles the main looper, so the dialog should
     * already be gone.
     */
    private static void close(Activity activity, Fragment popup) throws Exception {
        GameSteps.redirect(popup, "501", "{}");
        assertNull(GameRun.dialog(activity, PopupManager.POPUP_DIALOG_MARK));
    }

    /** The sign of a popup request: MD5 of its other fields, sorted and URL-encoded, with the secret. */
    private static String sign(Map<String, String> sent) throws Exception {
        // TreeMap sorts the fields by key, so the text does not depend on the map's order.
        StringJoiner text = new StringJoiner("&");
        for (Map.Entry<String, String> e : new TreeMap<>(sent).entrySet()) {
            if (!e.getKey().equals("sign")) {
                // Values are URL-encoded, so a value "a b" enters the text as "a+b".
                text.add(e.getKey() + "=" + URLEncoder.encode(e.getValue(), "utf-8"));
            }
        }
        // The secret string is appended after the last pair, with no separator, before hashing.
        byte[] md5 = MessageDigest.getInstance("MD5").digest((text + "YOUR_SIGN_SECRET").getBytes(StandardCharsets.UTF_8));
        // Pads to 32 lowercase hex digits, keeping the leading zeros that BigInteger drops.
        return String.format("%032x", new BigInteger(1, md5));
    }
}
