// Stands in for the X5 browser core's QbSdk: a plain stand-in that hands the work to the system
// WebView. The X5 core is never present, so init always reports the system WebView is used.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class QbSdk {

    /** Told when the (absent) core and the WebView layer have finished initialising. */
    public interface PreInitCallback {
        void onViewInitFinished(boolean isX5Core);

        void onCoreInitFinished();
    }

    // Settings are kept as given; nothing here downloads or loads a core.
    private static boolean sDownloadWithoutWifi;
    private static final Map<String, Object> sTbsSettings = new HashMap<>();

    public static void setDownloadWithoutWifi(boolean downloadWithoutWifi) {
        sDownloadWithoutWifi = downloadWithoutWifi;
    }

    public static void initTbsSettings(Map<String, Object> settings) {
        if (settings != null) {
            sTbsSettings.putAll(settings);
        }
    }

    /** Reports on the main thread: core init done, then the view runs without the X5 core. */
    public static void initX5Environment(Context context, final PreInitCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        });
    }
}
