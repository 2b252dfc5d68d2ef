// Stand-in for GDT's (Tencent ad attribution) ActionUtils: a plain stand-in; no real service is reached.
package com.qq.gdt.action;

/** The standard in-game actions; each call is kept in GDTAction.calls. */
public final class ActionUtils {

    private ActionUtils() {
    }

    public static void onRegister(String method, boolean success) {
        GDTAction.record("ActionUtils.onRegister", method, success);
    }

    public static void onLogin(String method, boolean success) {
        GDTAction.record("ActionUtils.onLogin", method, success);
    }

    /** value is in the currency's smallest unit (fen for CNY). */
    public static void onPurchase(String type, String name, String id, int num, String channel,
                                  String currency, int value, boolean success) {
        GDTAction.record("ActionUtils.onPurchase", type, name, id, num, channel, currency, value,
                success);
    }

    public static void onQuestFinish(String id, String type, String name, int number, String desc,
                                     boolean success) {
        GDTAction.record("ActionUtils.onQuestFinish", id, type, name, number, desc, success);
    }

    public static void onCreateRole(String roleName) {
        GDTAction.record("ActionUtils.onCreateRole", roleName);
    }

    public static void onUpdateLevel(int level) {
        GDTAction.record("ActionUtils.onUpdateLevel", level);
    }
}
