package com.zensatra.common.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * SDK log front over android.util.Log. Errors are always written; debug and info lines only while
 * logging is on (setLogOn, which JZYXSDK.init drives from its isDebug flag).
 */
public class JLog {

    private static boolean sLogOn = false;
    private static boolean sLogOnSet = false;

    /**
     * Until setLogOn is called, logging follows the app's debuggable flag.
     */
    public static void setContext(Context context) {
        if (context == null || sLogOnSet) {
            return;
        }
        ApplicationInfo info = context.getApplicationInfo();
        sLogOn = info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void setLogOn(boolean logOn) {
        sLogOn = logOn;
        sLogOnSet = true;
    }

    public static void d(String tag, String msg) {
        if (sLogOn) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (sLogOn) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
