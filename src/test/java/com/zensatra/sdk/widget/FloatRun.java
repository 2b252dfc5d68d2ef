package com.zensatra.sdk.widget;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.qiyukf.unicorn.api.Unicorn;
import com.zensatra.GameRun;
import com.zensatra.common.widget.tab.JTabLayout;
import com.zensatra.sdk.manager.FloatViewManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The game started, its privacy page accepted and a player logged in through the login page. */
final class FloatRun {

    private FloatRun() {
    }

    /** Launches the game, accepts the privacy page and logs user in; the red-dot answer is handled. */
    static ActivityController<? extends Activity> loggedIn(String user) throws Exception {
        ActivityController<? extends Activity> game = GameRun.launch();
        Activity activity = game.get();
        GameRun.grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        GameRun.page(page(activity, "CenterWebViewDialog"), "initdlg", "callback", "{\"statusCode\":\"301\",\"data\":\"\"}");
        login(activity, user);
        return game;
    }

    /** Acts as the login page: its form logs in at the server, then it hands the answer to the bridge. */
    static void login(Activity activity, String user) throws Exception {
        GameRun.idleUntil(() -> {
            WebView page = page(activity, "CenterWebViewDialog");
            return page != null && GameRun.url(page).contains("/s/a?");
        });
        HttpURLConnection form = (HttpURLConnection) new URL(System.getProperty("jzyx.api") + "account/login").openConnection();
        form.setDoOutput(true);
        form.getOutputStream().write(("username=" + user + "&password=pw").getBytes(StandardCharsets.UTF_8));
        String answer = new String(form.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        String data = answer.substring(answer.indexOf("\"data\":") + 7, answer.length() - 1);
        // the SDK (re)adds its unread listener when it has handled the red-dot answer
        Unicorn.getListeners().forEach(l -> Unicorn.addUnreadCountChangeListener(l, false));
        GameRun.page(page(activity, "CenterWebViewDialog"), "login", "callback", "{\"statusCode\":\"200\",\"data\":" + data + "}");
        GameRun.idleUntil(() -> !Unicorn.getListeners().isEmpty());
    }

    /** The WebView of the dialog shown under tag, or null. */
    static WebView page(Activity activity, String tag) {
        Fragment dialog = GameRun.dialog(activity, tag);
        return dialog == null || dialog.getView() == null ? null : GameRun.webView(dialog.getView());
    }

    /** Taps the floating icon: the panel opens. */
    static WebView openPanel(Activity activity) {
        FloatViewManager.getInstance(activity).getJzFloatLayout().performClick();
        GameRun.idle();
        return page(activity, "tab_dialog");
    }

    static int drawable(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
    }

    static JTabLayout tabs(Activity activity) {
        return GameRun.dialog(activity, "tab_dialog").getView()
                .findViewById(activity.getResources().getIdentifier("popTabBar", "id", activity.getPackageName()));
    }

    /** The query's parameters, and under "" the page's last path segment. */
    static Map<String, String> query(String url) {
        Map<String, String> query = new TreeMap<>();
        Uri uri = Uri.parse(url);
        query.put("", uri.getLastPathSegment());
        for (String name : uri.getQueryParameterNames()) {
            query.put(name, uri.getQueryParameter(name));
        }
        return query;
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        GameRun.idle();
    }

    /** The package as a channel build makes it: META-INF/data holds the channel's JSON. */
    static void channelPackage(String data) throws Exception {
        Path apk = Files.createTempFile("channel", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk.toFile()))) {
            zip.putNextEntry(new ZipEntry("META-INF/data"));
            zip.write(data.getBytes(StandardCharsets.UTF_8));
        }
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.toString();
    }
}
