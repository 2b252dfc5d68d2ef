package com.zensatra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/** Runs the game the way a player does: launcher intent, the H5 pages' bridges, the server stand-in. */
public final class GameRun {

    private GameRun() {
    }

    /** Starts the server stand-in and the manifest's launcher activity. */
    public static ActivityController<? extends Activity> launch() throws Exception {
        SdkServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup();
    }

    public static void grantPermissions(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** The dialog fragment shown under the tag BaseDialogFragment gives it (its class name). */
    public static Fragment dialog(Activity activity, String tag) {
        activity.getFragmentManager().executePendingTransactions();
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** The system WebView inside a view tree (the X5 stand-in holds one). */
    public static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String url(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Acts as the page: calls method(args) on the bridge the page knows under that name. */
    public static Object page(WebView webView, String bridge, String method, String... args) throws Exception {
        Object target = shadowOf(webView).getJavascriptInterface(bridge);
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method m = target.getClass().getMethod(method, types);
        Object result = m.invoke(target, (Object[]) args);
        idle();
        return result;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (server answers arrive on it), at most 10 s. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
    }

    /** Answers the activity's pending permission request as the system does: all granted or all refused. */
    public static void answerPermissions(Activity activity, boolean grant) {
        answerPermissions(activity, grant ? null : java.util.Collections.emptyList());
    }

    /** Answers the pending permission request: those in granted (all when null) granted, the rest refused. */
    public static void answerPermissions(Activity activity, List<String> granted) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            if (granted == null || granted.contains(names[i])) {
                grantPermissions(names[i]);
            } else {
                results[i] = android.content.pm.PackageManager.PERMISSION_DENIED;
            }
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        idle();
    }

    /** Packs text into the app's package file as META-INF/data, as channel packaging does. */
    public static void channelData(String text) throws java.io.IOException {
        java.io.File apk = java.io.File.createTempFile("channel", ".apk");
        apk.deleteOnExit();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(apk))) {
            zip.putNextEntry(new java.util.zip.ZipEntry("META-INF/data"));
            zip.write(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();
    }

    /** Launches the app and accepts the privacy page (301) with the permissions granted: init runs. */
    public static Activity start() throws Exception {
        Activity activity = launch().get();
        grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        page(centerPage(activity), "initdlg", "callback",
                "{\"statusCode\":\"301\",\"data\":\"\"}");
        return activity;
    }

    /** The page in the CenterWebViewDialog on screen (login, privacy...), or null. */
    public static WebView centerPage(Activity activity) {
        Fragment shown = dialog(activity, "CenterWebViewDialog");
        return shown == null ? null : webView(shown.getView());
    }

    /** Whether the SDK's floating icon is on screen. */
    public static boolean iconShown(Activity activity) {
        View icon = activity.getWindow().getDecorView().findViewById(
                activity.getResources().getIdentifier("jz_float", "id", activity.getPackageName()));
        return icon != null && icon.isShown();
    }

    /** What the game's callback heard so far (MainActivity's log lines), oldest first. */
    public static List<String> heard() {
        List<String> heard = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity")) {
            heard.add(item.msg);
        }
        return heard;
    }

    /** Acts as the login page's form: posts account/login and gives the answer's data object. */
    public static String account(String username, String password) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("jzyx.api") + "account/login").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("username=" + username + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return answer.substring(answer.indexOf("\"data\":") + 7, answer.lastIndexOf('}'));
    }

    /** The login page's answer to its bridge: {"statusCode":"code","data":data}. */
    public static String answer(String code, String data) {
        return "{\"statusCode\":\"" + code + "\",\"data\":" + data + "}";
    }
    /** What an earlier run left in the SDK's cache: the account, its uid and token, auto-login on. */
    public static void cachedSession(String uid, String token, String account, boolean switched) {
        RuntimeEnvironment.getApplication().getSharedPreferences("jzyx_cache", 0).edit().putString("uid", uid)
                .putString("token", token).putString("account", account).putBoolean("isAutoLogin", true)
                .putBoolean("isSwitch", switched).commit();
    }
}
