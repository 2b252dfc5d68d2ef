package com.zensatra.sdk.manager;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.webkit.WebView;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.zensatra.GameRun;
import com.zensatra.sdk.core.JZInfo;
import com.zensatra.sdk.open.JZYXSDK;
import com.zensatra.sdk.open.PayParams;

import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import sdkserver.SdkServer;

/** Steps of a game run shared by the popup and analytics tests: start, log in, popups, a paid billing answer. */
final class GameSteps {

    private GameSteps() {
    }

    /** Starts the server (settings are "key", "value" pairs), the app, accepts the privacy page and waits for init. */
    static Activity start(String... settings) throws Exception {
        return launch(settings).get();
    }

    static ActivityController<? extends Activity> launch(String... settings) throws Exception {
        SdkServer.start();
        for (int i = 0; i < settings.length; i += 2) {
            SdkServer.settings.setProperty(settings[i], settings[i + 1]);
        }
        ActivityController<? extends Activity> game = GameRun.launch();
        Activity activity = game.get();
        GameRun.grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Fragment privacy = GameRun.dialog(activity, "CenterWebViewDialog");
        GameRun.page(GameRun.webView(privacy.getView()), "initdlg", "callback", "{\"statusCode\":\"301\",\"data\":\"\"}");
        GameRun.idleUntil(() -> JZInfo.getInstance().getIsInited() && centerPage(activity) != null);
        return game;
    }

    /** The page of the CenterWebViewDialog on screen (login, pay), or null. */
    static WebView centerPage(Activity activity) {
        Fragment login = GameRun.dialog(activity, "CenterWebViewDialog");
        return login == null ? null : GameRun.webView(login.getView());
    }

    /** Posts a form to the server as a page does; returns the answer's data object. */
    static String post(String path, String form) throws Exception {
        SdkServer.start();
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("jzyx.api") + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return answer.substring(answer.indexOf("\"data\":") + 7, answer.length() - 1);
        }
    }

    /** Acts as the login page: signs in (or up) with the form, reports it, and answers 200. */
    static void login(Activity activity, String username) throws Exception {
        String data = post("account/login", "username=" + username + "&password=pw");
        WebView page = centerPage(activity);
        GameRun.page(page, "login", "analytics", "{\"statusCode\":\"200\",\"data\":" + data + "}");
        GameRun.page(page, "login", "callback", "{\"statusCode\":\"200\",\"data\":" + data + "}");
        GameRun.idleUntil(() -> JZInfo.getInstance().getIsLogined());
    }

    /** The game pays price for product "p1" (role "r1") and the pay page answers with the server's order; returns it. */
    static String pay(Activity activity, int price) throws Exception {
        PayParams pay = new PayParams();
        pay.setPrice(price);
        pay.setProductId("p1");
        pay.setProductName("gems");
        pay.setRoleId("r1");
        JZYXSDK.pay(pay);
        GameRun.idle();
        String order = post("pay/order", "uid=" + JZInfo.getInstance().getUserInfo().getUid() + "&money=" + price);
        GameRun.page(centerPage(activity), "ipaynow", "callback", "{\"statusCode\":\"200\",\"data\":" + order + "}");
        return order;
    }

    /** The popup that shows next (waits for its answer), or null. */
    static Fragment popup(Activity activity) throws Exception {
        GameRun.idleUntil(() -> GameRun.dialog(activity, PopupManager.POPUP_DIALOG_MARK) != null);
        return GameRun.dialog(activity, PopupManager.POPUP_DIALOG_MARK);
    }

    /** Acts as the popup's page: redirect(code, data). */
    static void redirect(Fragment popup, String code, String data) throws Exception {
        GameRun.page(GameRun.webView(popup.getView()), "android", "redirect",
                "{\"statusCode\":\"" + code + "\",\"data\":" + data + "}");
    }

    /** The number of requests to path so far. */
    static long count(String path) {
        synchronized (SdkServer.requests) {
            return SdkServer.requests.stream().filter(r -> r.path.equals(path)).count();
        }
    }

    static Map<String, String> last(String path) {
        SdkServer.Request r = SdkServer.last(path);
        return r == null ? null : r.params;
    }

    /** Makes the billing stand-in answer every pay as paid (test code only), before its first use. */
    static void paidBilling() throws Exception {
        java.lang.reflect.Field f = IpaynowPlugin.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, new IpaynowPlugin() {
            @Override
            protected ResponseParams answer(String tn) {
                ResponseParams params = new ResponseParams();
                params.respCode = "00";
                return params;
            }
        });
    }
}
