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
        Plugin plugin = PluginCenter.getPlugin(pluginName);
        if (plugin == null) {
            JLog.e(TAG, "plugin not loaded: " + pluginName);
            notify(callback, false);
            return;
        }
        Method method;
        try {
            method = plugin.getClass().getMethod(action, Context.class, HashMap.class, executeCallback.class);
        } catch (NoSuchMethodException e) {
            JLog.d(TAG, pluginName + " has no action: " + action);
            notify(callback, false);
            return;
        }
        try {
            method.invoke(plugin, context, data, callback);
            notify(callback, true);
        } catch (InvocationTargetException e) {
            JLog.e(TAG, pluginName + " " + action + " error: ", e.getCause());
            notify(callback, false);
        } catch (IllegalAccessException e) {
            JLog.e(TAG, pluginName + " " + action + " error: ", e);
            notify(callback, false);
        }
    }

    private static void notify(executeCallback callback, boolean executed) {
        if (callback != null) {
            callback.onResult(executed);
        }
    }

    public interface executeCallback {
        //executed 为 true 表示插件执行了该事件
        void onResult(boolean executed);
    }
}
