/*
 * Base for analytics plugins: each subclass implements one method per event, and each method takes
 * the context, a raw HashMap of event data and a PluginExecutor callback. The static report helper
 * builds a two-entry form of action and data. It posts that form to the given url through the
 * shared HttpClient and hands the answer to the listener.
 */
package com.zensatra.sdk.plugin;

import android.content.Context;

import com.zensatra.common.log.JLog;
import com.zensatra.common.net.HttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计类插件：AnalyticsManager 以方法名分发的事件
 */
public abstract class PluginAnalytics extends Plugin {
    private static final String TAG = "PluginAnalytics";

    /**
     * The data parameters use the raw HashMap type, so keys and values are unchecked and each
     * plugin must cast what it reads.
     */
    public abstract void analytics(Context context, HashMap data, PluginExecutor.executeCallback callback);

    public abstract void ApplicationOnCreate(Context context, HashMap data, PluginExecutor.executeCallback callback);

    public abstract void init(Context context, HashMap data, PluginExecutor.executeCallback callback);

    public abstract void register(Context context, HashMap data, PluginExecutor.executeCallback callback);

    public abstract void login(Context context, HashMap data, PluginExecutor.executeCallback callback);

    public abstract void logout(Context context, HashMap data, PluginExecutor.executeCallback callback);

    public abstract void exitGame(Context context, HashMap data, PluginExecutor.executeCallback callback);

    public abstract void payRequest(Context context, HashMap data, PluginExecutor.executeCallback callback);

    public abstract void paySuccess(Context context, HashMap data, PluginExecutor.executeCallback callback);

    public abstract void submitGameInfo(Context context, HashMap data, PluginExecutor.executeCallback callback);

    public abstract void KBIEvent(Context context, HashMap data, PluginExecutor.executeCallback callback);

    /**
     * 上报一条统计：action 为事件名，data 为事件内容（JSON 文本）
     */
    public static void report(Context context, String url, String action, String data, HttpClient.HttpResponseListener listener) {
        JLog.d(TAG, "report " + action + ": " + data);
        // For action "login" and data {"uid":"1"}, the posted params are action=login and
        // data={"uid":"1"}; the JSON text is passed through without being parsed here.
        Map<String, Object> params = new HashMap<>();
        params.put("action", action);
        params.put("data", data);
        HttpClient.getInstance().httpPost(context, url, params, listener);
    }
}
