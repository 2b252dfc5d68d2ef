// Stand-in for GDT's (Tencent ad attribution) GDTAction: a plain stand-in; no real service is reached.
package com.qq.gdt.action;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Ad attribution entry point. Nothing is sent: every call of GDTAction and ActionUtils is kept in
 * {@link #calls} as readable text, e.g. "GDTAction.init(setId, key, channel)" or
 * "ActionUtils.onRegister(phone, true)", in the order made.
 */
public final class GDTAction {

    /** The calls made so far, oldest first. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private GDTAction() {
    }

    public static void init(Context context, String userActionSetId, String appSecretKey,
                            String channelId) {
        record("GDTAction.init", userActionSetId, appSecretKey, channelId);
    }

    public static void init(Context context, String userActionSetId, String appSecretKey) {
        record("GDTAction.init", userActionSetId, appSecretKey);
    }

    public static void setUserUniqueId(String userId) {
        record("GDTAction.setUserUniqueId", userId);
    }

    public static void logAction(String actionType) {
        record("GDTAction.logAction", actionType);
    }

    /** Adds "name(arg1, arg2, ...)" to calls. */
    static void record(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(args[i]);
        }
        calls.add(sb.append(')').toString());
    }
}
