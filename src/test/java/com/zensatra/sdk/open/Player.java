package com.zensatra.sdk.open;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.webkit.WebView;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.zensatra.GameRun;
import com.zensatra.sdk.classes.ToastClass;
import com.zensatra.sdk.core.JZInfo;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import sdkserver.SdkServer;

/** A player of the game: starts it, logs in through the login page, answers the pay page. */
final class Player {

    private Player() {
    }

    /** The game started with the permissions granted and the privacy page accepted: init asked for. */
    static Activity start() throws Exception {
        GameRun.grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity activity = GameRun.launch().get();
        WebView privacy = page(activity);
        // the page's accept, without idling: init's answer is left for the caller to take
        ((ToastClass) shadowOf(privacy).getJavascriptInterface("initdlg")).callback("{\"statusCode\":\"301\",\"data\":\"\"}");
        return activity;
    }

    /** Started, inited, and logged in as user through the login page, its form answered by the server. */
    static Activity loggedIn(String user) throws Exception {
        Activity activity = start();
        logIn(activity, user);
        return activity;
    }

    /** Answers the login page the game shows (if it logs in by itself, nothing is to answer). */
    static void logIn(Activity activity, String user) throws Exception {
        int logins = count("onLoginSuccess");
        GameRun.idleUntil(() -> JZYXSDK.isLogin() || (page(activity) != null && GameRun.url(page(activity)).contains("/s/a?")));
        if (!JZYXSDK.isLogin()) {
            JSONObject account = post("account/login", "username=" + user + "&password=pw");
            GameRun.page(page(activity), "login", "callback", "{\"statusCode\":\"200\",\"data\":" + account + "}");
        }
        GameRun.idleUntil(() -> count("onLoginSuccess") > logins);
    }

    /** The page in the centre dialog shown now, or null. */
    static WebView page(Activity activity) {
        Fragment dialog = GameRun.dialog(activity, "CenterWebViewDialog");
        return dialog == null ? null : GameRun.webView(dialog.getView());
    }

    /** What the game has heard on its callback, oldest first. */
    static List<String> heard() {
        List<String> heard = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity")) {
            heard.add(item.msg);
        }
        return heard;
    }

    static int count(String prefix) {
        return (int) heard().stream().filter(m -> m.startsWith(prefix)).count();
    }

    static String lastHeard() {
        List<String> heard = heard();
        return heard.get(heard.size() - 1);
    }

    /** Posts a form to the server as a page's form does; the answer's data. */
    static JSONObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("jzyx.api") + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
    }

    static PayParams order(int price) {
        PayParams p = new PayParams();
        p.setPrice(price);
        p.setProductId("p1");
        p.setProductName("gems");
        p.setServerId("s1");
        p.setServerName("server1");
        p.setRoleId("r1");
        p.setRoleName("hero");
        return p;
    }

    /** The pay page answers code with data (URL-encoded, as the page sends it). */
    static void payPage(Activity activity, String code, String data) throws Exception {
        GameRun.idle(); // the page answers once shown
        GameRun.page(page(activity), "ipaynow", "callback",
                URLEncoder.encode("{\"statusCode\":\"" + code + "\",\"data\":" + data + "}", "UTF-8"));
    }

    /** The pay page's 200: an order the server made for the player, with dialog_attr. */
    static JSONObject payOrder(Activity activity, String dialogAttr) throws Exception {
        JSONObject order = post("pay/order", "uid=" + JZInfo.getInstance().getUserInfo().getUid() + "&money=6");
        payPage(activity, "200", order.put("dialog_attr", dialogAttr).toString());
        return order;
    }

    static SdkServer.Request request(String path, String key, String value) {
        synchronized (SdkServer.requests) {
            for (int i = SdkServer.requests.size() - 1; i >= 0; i--) {
                SdkServer.Request r = SdkServer.requests.get(i);
                if (r.path.equals(path) && String.valueOf(r.params.get(key)).contains(value)) {
                    return r;
                }
            }
        }
        return null;
    }

    /** The billing stand-in as a test makes it answer: respCode, or unpaid when null. */
    static final class Billing extends IpaynowPlugin {
        static volatile String respCode;
        static final List<String> tns = new ArrayList<>();

        /** Before the pay bridge first asks for the plugin. */
        static void install() throws Exception {
            Field f = IpaynowPlugin.class.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, new Billing());
        }

        @Override
        protected ResponseParams answer(String tn) {
            tns.add(tn);
            ResponseParams params = super.answer(tn);
            if (respCode != null) {
                params.respCode = respCode;
            }
            return params;
        }
    }
}
