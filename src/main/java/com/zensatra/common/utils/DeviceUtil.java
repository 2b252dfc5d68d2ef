/*
 * Reads device facts from Build, TelephonyManager, secure settings and display metrics for the
 * rest of the SDK. The string getters turn null into "" through nonNull. Those that call system
 * services catch exceptions and log them, so callers get "" instead of an exception. The screen
 * size is the width and height in pixels from the current display metrics.
 */
package com.zensatra.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zensatra.common.log.JLog;

/**
 * Device facts sent with init and analytics. Each answers "" when the value is not to be had.
 */
public class DeviceUtil {

    private static final String TAG = "DeviceUtil";

    /**
     * The SIM operator's MCC+MNC, e.g. "46000".
     */
    public static String getOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing telephony service and a null operator both give "".
            return tm == null ? "" : nonNull(tm.getSimOperator());
        } catch (Exception e) {
            JLog.e(TAG, "getOperator failed", e);
            return "";
        }
    }

    public static String getOS() {
        // A release of "13" gives "Android 13". A null release would give "Android null".
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * The IMEI when READ_PHONE_STATE is granted and the system still hands it out (not from
     * Android 10 on for ordinary apps); "" otherwise.
     */
    @SuppressWarnings("deprecation")
    public static String getDeviceNo(Context context) {
        // Without the permission the method returns "" before touching telephony. The catch below
        // still covers systems that refuse the IMEI even with the permission granted.
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            // getImei exists from Android 8 on; older systems use getDeviceId instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return nonNull(tm.getImei());
            }
            return nonNull(tm.getDeviceId());
        } catch (Exception e) {
            JLog.e(TAG, "getDeviceNo: " + e);
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        try {
            // ANDROID_ID comes from secure settings and needs no permission.
            return nonNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            JLog.e(TAG, "getAndroidId failed", e);
            return "";
        }
    }

    public static String getPhoneModel() {
        return nonNull(Build.MODEL);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
