/*
 * Launches the app under Robolectric and prints each step to standard output instead of asserting.
 * It prints the launcher activity, the privacy page if one shows, the init request SdkServer got,
 * the lines logged under MainActivity, and the page shown after init.
 */
package com.zensatra.fsqghbb;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.webkit.WebView;

import com.zensatra.GameRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import sdkserver.SdkServer;

/**
 * Starts the app in Robolectric against the server stand-in and prints what shows and what the
 * game hears: `mvn -q test -Dtest=StartApp`. Not one of the tests (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = GameRun.launch().get();
        System.out.println("started: " + activity.getClass().getName());
        Fragment privacy = GameRun.dialog(activity, "CenterWebViewDialog");
        // With no privacy dialog, the permission grant and the 301 answer are skipped and the run
        // goes straight to waiting.
        if (privacy != null) {
            WebView page = GameRun.webView(privacy.getView());
            System.out.println("shows the privacy page: " + GameRun.url(page));
            // Granted before the page answers, so the init that the 301 answer starts finds them
            // granted.
            GameRun.grantPermissions(Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            System.out.println("permissions granted; the page answers 301 (accept)");
            GameRun.page(page, "initdlg", "callback", "{\"statusCode\":\"301\",\"data\":\"\"}");
        }
        // Waits for both the init request and a first game log line; idleUntil gives up after 10 s
        // without failing, so the prints below may show null or nothing.
        GameRun.idleUntil(() -> SdkServer.last("sdk/device/init") != null && !heard().isEmpty());
        System.out.println("init request reached the server: " + SdkServer.last("sdk/device/init"));
        for (ShadowLog.LogItem item : heard()) {
            System.out.println("the game hears " + item.msg);
        }
        // Same tag as the privacy dialog; after init it may hold another page, such as login.
        Fragment login = GameRun.dialog(activity, "CenterWebViewDialog");
        if (login != null) {
            System.out.println("shows: " + GameRun.url(GameRun.webView(login.getView())));
        }
    }

    /**
     * Returns the log items themselves, not their messages as GameRun.heard does.
     */
    private static List<ShadowLog.LogItem> heard() {
        return ShadowLog.getLogsForTag("MainActivity");
    }
}
