/*
 * Gets the device OAID through OaidProvider and passes it to an AppIdsUpdater. preLoad loads the
 * library under a class lock and returns early once it has loaded. init loads the library on
 * demand and then requests the ids. It reports the oaid when it is supported and an empty string
 * otherwise.
 */
package com.zensatra.sdk.helper;

import android.content.Context;

import com.bun.miitmdid.OaidProvider;
import com.zensatra.common.log.JLog;

/**
 * 移动安全联盟 OAID 获取
 */
public class OAIDSDKHelper {
    private static final String TAG = "OAIDSDKHelper";
    /**
     * isLoaded stays false when load fails or throws, so a later preLoad or init tries the load
     * again.
     */
    private static boolean isLoaded = false;

    private final AppIdsUpdater mIdsUpdater;

    public OAIDSDKHelper(AppIdsUpdater callback) {
        mIdsUpdater = callback;
    }

    //预加载 OAID SDK
    public static synchronized void preLoad(Context context) {
        if (isLoaded) {
            return;
        }
        try {
            isLoaded = OaidProvider.load(context);
        } catch (Throwable e) {
            JLog.e(TAG, "preLoad error: ", e);
        }
        JLog.d(TAG, "preLoad: " + isLoaded);
    }

    public static boolean isLibraryLoaded() {
        return isLoaded;
    }

    /**
     * 获取设备 id，结果（无 OAID 时为空串）经 AppIdsUpdater 回调
     */
    public void init(Context context) {
        if (!isLoaded) {
            preLoad(context);
        }
        int code = OaidProvider.requestIds(context, new OaidProvider.IdsListener() {
            @Override
            public void onIdsResult(boolean supported, String oaid) {
                JLog.d(TAG, "supported: " + supported);
                report(supported ? oaid : "");
            }
        });
        // A non-OK request code reports an empty string straight away, so the updater is told even
        // when the request was refused.
        if (code != OaidProvider.RESULT_OK) {
            JLog.e(TAG, "get oaid error, code: " + code);
            report("");
        }
    }

    private void report(String oaid) {
        if (mIdsUpdater != null) {
            mIdsUpdater.onIdsValid(oaid);
        }
    }

    public interface AppIdsUpdater {
        void onIdsValid(String oaid);
    }
}
