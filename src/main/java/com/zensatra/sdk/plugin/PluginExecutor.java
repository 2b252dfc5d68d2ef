/*
 * Looks up a loaded plugin by name and calls one of its methods, chosen by name at run time,
 * through reflection with the fixed parameters (Context, HashMap, executeCallback). A plugin that
 * is not registered, a missing method, and a method that throws or cannot be reached are each
 * logged and swallowed. The caller gets no result or exception, so it cannot tell a skipped action
 * from one that ran.
 */
package com.zensatra.sdk.plugin;

import android.content.Context;

import com.zensatra.common.log.JLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 按插件名和方法名执行插件事件
 */
public class PluginExecutor {
    private static final String TAG = "PluginExecutor";

    /**
     * 调用插件的 action(Context, HashMap, executeCallback)；插件未加载或没有该方法时跳过
     */
    public static void execute(Context context, String pluginName, String action, HashMap data, executeCallback callback) {
        // A null plugin counts as not loaded: the call is logged as an error and dropped.
        Plugin plugin = PluginCenter.getPlugin(pluginName);
        if (plugin == null) {
            JLog.e(TAG, "plugin not loaded: " + pluginName);
            return;
        }
        Method method;
        try {
            // getMethod sees public methods only, inherited ones included, and the parameter types
            // must match exactly. A plugin method declared with Map instead of HashMap will not
            // match, so the action is skipped with only a debug line.
            method = plugin.getClass().getMethod(action, Context.class, HashMap.class, executeCallback.class);
        } catch (NoSuchMethodException e) {
            JLog.d(TAG, pluginName + " has no action: " + action);
            return;
        }
        try {
            // The method's return value is discarded.
            method.invoke(plugin, context, data, callback);
        } catch (InvocationTargetException e) {
            // The wrapper holds what the plugin method itself threw, so its cause is logged rather
            // than the reflection exception.
            JLog.e(TAG, pluginName + " " + action + " error: ", e.getCause());
        } catch (IllegalAccessException e) {
            // Raised when reflection may not call the method; it is logged and not rethrown.
            JLog.e(TAG, pluginName + " " + action + " error: ", e);
        }
    }

    //插件事件的回调，由调用方传入
    public interface executeCallback {
    }
}
