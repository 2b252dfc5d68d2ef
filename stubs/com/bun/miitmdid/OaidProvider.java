package com.bun.miitmdid;

import android.content.Context;

/**
 * Stand-in for MSA's OAID device-identifier SDK (com.bun.miitmdid), which no registry serves.
 * It reports the OAID held in the Java system property "oaid", and none when that is unset.
 */
public final class OaidProvider {
    public static final String PROPERTY_OAID = "oaid";
    public static final int RESULT_OK = 0;
    public static final int RESULT_NOT_LOADED = 1;

    private static volatile boolean sLoaded = false;

    private OaidProvider() {
    }

    /** Loads the SDK; true once it is loaded. */
    public static boolean load(Context context) {
        if (context != null) {
            sLoaded = true;
        }
        return sLoaded;
    }

    /**
     * Asks for the device ids. When loaded, the listener hears the result before this returns
     * RESULT_OK; otherwise it hears nothing and RESULT_NOT_LOADED comes back.
     */
    public static int requestIds(Context context, IdsListener listener) {
        if (!sLoaded || context == null) {
            return RESULT_NOT_LOADED;
        }
        String oaid = System.getProperty(PROPERTY_OAID, "");
        listener.onIdsResult(!oaid.isEmpty(), oaid);
        return RESULT_OK;
    }

    public interface IdsListener {
        /** supported is false, and oaid empty, when the device has no OAID. */
        void onIdsResult(boolean supported, String oaid);
    }
}
