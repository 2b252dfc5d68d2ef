/*
 * Sends SDK lifecycle and game events to every plugin in the "analytics" category that
 * PluginCenter has loaded, and puts three of those events (KBI event, pay request, pay ended)
 * behind a server check first. Each public event method calls exe, which looks up the analytics
 * plugins and hands the action name and params to PluginExecutor; the name of the last plugin
 * called is kept for getData. The three checked methods post uid, channel type, game id and
 * template id to the analytics API and pass the event to plugins only when the reply allows it. A
 * reply that turns an interface off is cached per user, so later calls skip the request. All state
 * is static, and register, destroy and the HTTP posts read mContext, so setContext must run before
 * them.
 */
package com.zensatra.sdk.manager;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.zensatra.common.log.JLog;
import com.zensatra.common.net.HttpClient;
import com.zensatra.common.net.HttpClientError;
import com.zensatra.common.utils.CacheHelper;
import com.zensatra.sdk.core.JZAPI;
import com.zensatra.sdk.core.JZInfo;
import com.zensatra.sdk.plugin.Plugin;
import com.zensatra.sdk.plugin.PluginAnalytics;
import com.zensatra.sdk.plugin.PluginCenter;
import com.zensatra.sdk.plugin.PluginExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsManager implements IManager {

    public static final String TAG = "AnalyticsManager";

    /**
     * Set once, on the first getInstance call, and used only to register this manager and load
     * plugins.
     */
    public static Context sContext;
    /**
     * Set only by setContext; the context-less exe overload, destroy and every HTTP post read it.
     */
    public static Context mContext;

    private static boolean mIsReport = true;
    public static AnalyticsManager mInstance;

    /**
     * Overwritten on each plugin dispatch, so it holds the last plugin reached by the latest exe;
     * it stays empty until the first dispatch, and getData returns null until then.
     */
    private static String mPluginName = "";
    /**
     * Interface ids are sent as "interface_id", must match the id in the server reply, and form
     * part of each on/off cache key.
     */
    private static int KBIEVENT = 1;
    private static int PAYREQUEST = 2;
    private static int PAYENDED = 3;
    /**
     * Placed between the uid and the interface id in every on/off cache key.
     */
    private static String I_MASK = "307315";

    @Override
    public void destroy() {
        // Clearing the singleton makes the next getInstance build a new manager and call
        // PluginCenter.load again.
        mInstance = null;
        PluginCenter.destroyAll(mContext);
    }

    /**
     * Only the first call uses its context argument: it stores it, registers the manager with
     * SDKManager under this class name and loads plugins. Later calls return the same instance and
     * ignore the argument.
     */
    public static synchronized AnalyticsManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AnalyticsManager();
            sContext = context;

            SDKManager.getInstance(sContext).addManage(AnalyticsManager.class.getName(), mInstance);

            PluginCenter.load(sContext);
        }

        return mInstance;
    }

    public static void setContext(Context context) {
        mContext = context;
    }

    public static void setIsReport(boolean isReport) {
        mIsReport = isReport;
    }

    private static void exe(Context context, String action, HashMap<String, Object> params) {
        exeAnalytics(context, action, params);
    }

    /**
     * Uses mContext instead of a caller's context, so it depends on setContext having been called.
     */
    private static void exe(String action, HashMap<String, Object> params) {
        exeAnalytics(mContext, action, params);
    }

    /**
     * Every non-null plugin gets the same action and params object, in list order. A null or empty
     * list only logs an error and dispatches nothing.
     */
    private static void exeAnalytics(Context context, String action, HashMap<String, Object> params) {
        ArrayList<Plugin> plugins = PluginCenter.pluginsWithCategory(context, "analytics");
        if (plugins != null && !plugins.isEmpty()) {
            for (Plugin plugin : plugins) {
                if (plugin != null) {
                    PluginExecutor.execute(context, plugin.getName(context), action, params, null);
                    // Runs after each execute, so with several plugins the last one in the list is
                    // the one getData reads from.
                    mPluginName = plugin.getName(context);
                }
            }
        } else {
            JLog.e(TAG, "cant find plugins analytics");
        }
    }

    public static void ApplicationOnCreate(Context context, HashMap<String, Object> params) {
        exe(context, "ApplicationOnCreate", params);
    }

    public static void PreInit(Context context, HashMap<String, Object> params) {
        exe(context, "PreInit", params);
    }


    /**
     * 带闪屏界面初始化
     *
     * @param context 上下文
     * @param params  初始化参数
     */
    public static void SplashOnCreate(Context context, HashMap<String, Object> params) {
        exe(context, "SplashOnCreate", params);
    }

    public static void SplashResume(Context context) {
        exe(context, "SplashResume", null);
    }

    public static void SplashPause(Context context) {
        exe(context, "SplashPause", null);
    }

    public static void init(Context context, HashMap<String, Object> params) {
        exe(context, "init", params);
    }

    public static void register(HashMap<String, Object> params) {
        exe("register", params);
    }

    public static void login(Context context, HashMap<String, Object> params) {
        exe(context, "login", params);
    }

    /**
     * Returns silently when the template id is not positive, and logs and returns when no user is
     * logged in. params must be non-null because containsKey is called on it. Plugins get
     * "KBIEvent" only after a 200 reply whose data matches interface 1, has onoff true and has
     * rules.is_submit true.
     */
    public static void KBIEvent(final Context context, final HashMap<String, Object> params) {
        int template_id = JZInfo.getInstance().getInitInfo().getTemplate_id();
        if (template_id > 0) {
            String url = JZAPI.API_ANALYTICS;
            Map<String, Object> map = new HashMap<>();
            map.put("interface_id", KBIEVENT);
            String uid;
            String event_name = "";
            if (JZInfo.getInstance().getIsLogined() && JZInfo.getInstance().getUserInfo() != null) {
                uid = JZInfo.getInstance().getUserInfo().getUid();
            } else {
                JLog.e(TAG, "analytics KBIEvent error not login");
                return;
            }
            if (params.containsKey("event_name")) {
                // The key suffix is the event name as text. For example, event_name "level_up"
                // gives the key uid + I_MASK + "1" + "level_up"; with no event_name the key ends
                // at "1".
                event_name = event_name + params.get("event_name");
            }
            // Defaults to true, so the first call for a given user and event always posts to the
            // server.
            boolean isOn = CacheHelper.getInstance().getAnalyticsInterfaceOnoff(uid + I_MASK + KBIEVENT + event_name, true);
            if (isOn) {
                map.put("uid", uid);
                map.put("ctype", JZInfo.getInstance().getChannelInfo().getCtype());
                map.put("gid", JZInfo.getInstance().getSdkInfo().getGid());
                map.put("template_id", JZInfo.getInstance().getInitInfo().getTemplate_id());
                if (params.containsKey("event_name")) {
                    map.put("event_name", "" + params.get("event_name"));
                }
                // The reply is handled on the listener; params and context are captured, so
                // changes the caller makes to params before the reply arrives are what the plugins
                // see.
                HttpClient.getInstance().httpPost(mContext, url, map, new HttpClient.HttpResponseListener() {
                    @Override
                    public void onSucceed(Object data) {
                        try {
                            // A reply body that is not valid JSON throws JSONException and ends at
                            // the catch below with only a log.
                            JSONObject json = new JSONObject((String) data);
                            JLog.d(TAG, "KBIEvent: json:" + json);
                            // A missing statusCode becomes 0 and takes the outer else branch; any
                            // positive code other than 200 is logged with the server message.
                            int code = json.optInt("statusCode", 0);
                            String msg = json.optString("message");
                            if (code > 0) {
                                if (code != 200) {
                                    JLog.e(TAG, "KBIEvent: http error: " + msg);
                                } else {
                                    JSONObject anData = json.optJSONObject("data");
                                    if (anData != null) {
                                        int interface_id = anData.optInt("interface_id", 0);
                                        if (interface_id == KBIEVENT) {
                                            // optBoolean defaults to false, so a missing onoff
                                            // field counts as off and the event is cached as
                                            // disabled.
                                            boolean onoff = anData.optBoolean("onoff", false);
                                            if (onoff) {
                                                JSONObject rules = anData.optJSONObject("rules");
                                                if (rules != null) {
                                                    boolean is_submit = rules.optBoolean("is_submit", false);
                                                    if (is_submit) {
                                                        exe(context, "KBIEvent", params);
                                                    }
                                                }
                                            } else {
                                                // Only a named event is cached as off; an unnamed
                                                // KBI event will be posted again on the next call.
                                                if (params.containsKey("event_name")) {
                                                    String en = "" + params.get("event_name");
                                                    // With this key stored as false, the check above
                                                    // returns false and later calls for this user and
                                                    // event skip the request.
                                                    CacheHelper.getInstance().setAnalyticsInterfaceOnoff(uid + I_MASK + KBIEVENT + en, false);
                                                }
                                            }
                                        } else {
                                            JLog.e(TAG, "analytics interface id error: KBIEvent != " + interface_id);
                                        }
                                    } else {
                                        JLog.e(TAG, "KBIEvent: params error: " + json);
                                    }
                                }
                            } else {
                                JLog.e(TAG, "KBIEvent: http error: " + msg);
                            }
                        } catch (JSONException e) {
                            JLog.e(TAG, "KBIEvent json error ", e);
                        }
                    }

                    @Override
                    public void onFailed(HttpClientError error) {
                        JLog.e(TAG, "KBIEvent error: " + error.messages);
                    }
                });
            }
        }
    }

    /**
     * Follows the same path as KBIEvent, but its cache key has no event name, so one off reply
     * disables pay-request reporting for the whole user. It forwards "payRequest" only when onoff
     * and rules.is_submit are both true.
     */
    public static void payRequest(final Context context, final HashMap<String, Object> params) {
        int template_id = JZInfo.getInstance().getInitInfo().getTemplate_id();
        if (template_id > 0) {
            String url = JZAPI.API_ANALYTICS;
            Map<String, Object> map = new HashMap<>();
            map.put("interface_id", PAYREQUEST);
            String uid;
            if (JZInfo.getInstance().getIsLogined() && JZInfo.getInstance().getUserInfo() != null) {
                uid = JZInfo.getInstance().getUserInfo().getUid();
            } else {
                JLog.e(TAG, "analytics payRequest error not login");
                return;
            }
            boolean isOn = CacheHelper.getInstance().getAnalyticsInterfaceOnoff(uid + I_MASK + PAYREQUEST, true);
            if (isOn) {
                map.put("uid", uid);
                map.put("ctype", JZInfo.getInstance().getChannelInfo().getCtype());
                map.put("gid", JZInfo.getInstance().getSdkInfo().getGid());
                map.put("template_id", JZInfo.getInstance().getInitInfo().getTemplate_id());
                HttpClient.getInstance().httpPost(mContext, url, map, new HttpClient.HttpResponseListener() {
                    @Override
                    public void onSucceed(Object data) {
                        try {
                            JSONObject json = new JSONObject((String) data);
                            JLog.d(TAG, "onActivityResult: json:" + json);
                            int code = json.optInt("statusCode", 0);
                            String msg = json.optString("message");
                            if (code > 0) {
                                if (code != 200) {
                                    JLog.e(TAG, "payRequest: http error: " + msg);
                                } else {
                                    JSONObject anData = json.optJSONObject("data");
                                    if (anData != null) {
                                        int interface_id = anData.optInt("interface_id", 0);
                                        if (interface_id == PAYREQUEST) {
                                            boolean onoff = anData.optBoolean("onoff", false);
                                            if (onoff) {
                                                JSONObject rules = anData.optJSONObject("rules");
                                                if (rules != null) {
                                                    boolean is_submit = rules.optBoolean("is_submit", false);
                                                    if (is_submit) {
                                                        exe(context, "payRequest", params);
                                                    }
                                                }
                                            } else {
                                                // A missing or false onoff caches the interface as
                                                // off for this uid.
                                                CacheHelper.getInstance().setAnalyticsInterfaceOnoff(uid + I_MASK + PAYREQUEST, false);
                                            }
                                        } else {
                                            JLog.e(TAG, "analytics interface id error: payRequest != " + interface_id);
                                        }
                                    } else {
                                        JLog.e(TAG, "payRequest: params error: " + json);
                                    }
                                }
                            } else {
                                JLog.e(TAG, "payRequest: http error: " + msg);
                            }
                        } catch (JSONException e) {
                            JLog.e(TAG, "payRequest json error ", e);
                        }
                    }

                    @Override
                    public void onFailed(HttpClientError error) {
                        JLog.e(TAG, "payRequest error: " + error.messages);
                    }
                });
            }
        }
    }

    /**
     * Unlike the other two checked methods, almost every outcome forwards "paySuccess" to plugins.
     * This includes no login, a non-positive template id, a cached off switch, HTTP failure, bad
     * JSON, a non-200 or missing status, a wrong interface id, onoff false, missing rules, and
     * is_submit true. Only onoff true with rules.is_submit false sends a "pay_refuse" report
     * instead.
     */
    public static void pay(final Context context, final HashMap<String, Object> params) {
        int template_id = JZInfo.getInstance().getInitInfo().getTemplate_id();
        if (template_id > 0) {
            String url = JZAPI.API_ANALYTICS;
            Map<String, Object> map = new HashMap<>();
            map.put("interface_id", PAYENDED);
            String uid;
            if (JZInfo.getInstance().getIsLogined() && JZInfo.getInstance().getUserInfo() != null) {
                uid = JZInfo.getInstance().getUserInfo().getUid();
            } else {
                JLog.e(TAG, "analytics pay error not login");
                // A logged-out user still gets the event forwarded; only the server check is
                // skipped.
                exe(context, "paySuccess", params);
                return;
            }
            boolean isOn = CacheHelper.getInstance().getAnalyticsInterfaceOnoff(uid + I_MASK + PAYENDED, true);
            if (isOn) {
                map.put("uid", uid);
                map.put("ctype", JZInfo.getInstance().getChannelInfo().getCtype());
                map.put("gid", JZInfo.getInstance().getSdkInfo().getGid());
                map.put("template_id", JZInfo.getInstance().getInitInfo().getTemplate_id());
                HttpClient.getInstance().httpPost(mContext, url, map, new HttpClient.HttpResponseListener() {
                    @Override
                    public void onSucceed(Object data) {
                        try {
                            JSONObject json = new JSONObject((String) data);
                            JLog.d(TAG, "onActivityResult: json:" + json);
                            int code = json.optInt("statusCode", 0);
                            String msg = json.optString("message");
                            if (code > 0) {
                                if (code != 200) {
                                    exe(context, "paySuccess", params);
                                    JLog.e(TAG, "analytics pay: http error: " + msg);
                                } else {
                                    JSONObject anData = json.optJSONObject("data");
                                    if (anData != null) {
                                        int interface_id = anData.optInt("interface_id", 0);
                                        if (interface_id == PAYENDED) {
                                            // Defaults here are true, the opposite of the other
                                            // two methods, so a missing field leans toward
                                            // forwarding.
                                            boolean onoff = anData.optBoolean("onoff", true);
                                            if (!onoff) {
                                                exe(context, "paySuccess", params);
                                                // The event is forwarded first, then the switch is
                                                // cached off, so later calls go straight to the
                                                // forwarding else branch at the end without a
                                                // request.
                                                CacheHelper.getInstance().setAnalyticsInterfaceOnoff(uid + I_MASK + PAYENDED, false);
                                            } else {
                                                JSONObject rules = anData.optJSONObject("rules");
                                                if (rules != null) {
                                                    boolean is_submit = rules.optBoolean("is_submit", true);
                                                    if (!is_submit) {
                                                        try {
                                                            // Builds the refusal payload from cached device
                                                            // identifiers, game id, channel type, template id
                                                            // and the caller's "mhtOrderNo" param; putOpt leaves
                                                            // out any null value.
                                                            JSONObject act = new JSONObject();
                                                            act.putOpt("action", "pay_refuse");
                                                            act.putOpt("imei", CacheHelper.getInstance().getImei());
                                                            act.putOpt("oaid", CacheHelper.getInstance().getOaid());
                                                            act.putOpt("androidid", CacheHelper.getInstance().getAndroidid());
                                                            act.putOpt("gid", JZInfo.getInstance().getInitInfo().getGid());
                                                            act.putOpt("deviceno", CacheHelper.getInstance().getDeviceno());
                                                            act.putOpt("ctype", JZInfo.getInstance().getChannelInfo().getCtype());
                                                            act.putOpt("template_id", JZInfo.getInstance().getInitInfo().getTemplate_id());
                                                            act.putOpt("mhtOrderNo", params.get("mhtOrderNo"));

                                                            // Shadows the outer analytics url with the report
                                                            // endpoint; the report is skipped when that endpoint
                                                            // is empty.
                                                            String url = JZAPI.API_REPORT;
                                                            if (!TextUtils.isEmpty(url)) {
                                                                JLog.d(TAG, "url: " + url);
                                                                // The report's result is only logged, and
                                                                // "paySuccess" is not forwarded on this path.
                                                                PluginAnalytics.report(context, url, "pay_refuse", act.toString(), new HttpClient.HttpResponseListener() {
                                                                    @Override
                                                                    public void onSucceed(Object data) {
                                                                        JLog.d(TAG, data + "");
                                                                    }

                                                                    @Override
                                                                    public void onFailed(HttpClientError error) {
                                                                        JLog.e(TAG, "act error: " + error.messages);
                                                                    }
                                                                });
                                                            }

                                                        } catch (JSONException e) {
                                                            JLog.e(TAG, "act report error: ", e);
                                                        }
                                                    } else {
                                                        exe(context, "paySuccess", params);
                                                    }
                                                } else {
                                                    exe(context, "paySuccess", params);
                                                }
                                            }
                                        } else {
                                            exe(context, "paySuccess", params);
                                            JLog.e(TAG, "analytics interface id error: pay != " + interface_id);
                                        }
                                    } else {
                                        exe(context, "paySuccess", params);
                                        JLog.e(TAG, "analytics pay: params error: " + json);
                                    }
                                }
                            } else {
                                exe(context, "paySuccess", params);
                                JLog.e(TAG, "analytics pay: http error: " + msg);
                            }
                        } catch (JSONException e) {
                            exe(context, "paySuccess", params);
                            JLog.e(TAG, "analytics pay json error ", e);
                        }
                    }

                    @Override
                    public void onFailed(HttpClientError error) {
                        exe(context, "paySuccess", params);
                        JLog.e(TAG, "analytics payed error: " + error.messages);
                    }
                });
            } else {
                // The off switch is already cached for this user, so the event is forwarded
                // without asking the server.
                exe(context, "paySuccess", params);
            }
        } else {
            // With no positive template id, no check is made and the event is forwarded directly.
            exe(context, "paySuccess", params);
        }
    }

    /**
     * Reads data from the last plugin that exe reached; returns null if no event has been
     * dispatched yet.
     */
    public static HashMap<String, String> getData(Context context) {
        HashMap<String, String> data = null;
        if (!TextUtils.isEmpty(mPluginName)) {
            data = PluginCenter.getData(context, mPluginName);
        }
        return data;
    }


    public static void logout(Context context, HashMap<String, Object> params) {
        exe(context, "logout", params);
    }

    public static void exitGame(Context context, HashMap<String, Object> params) {
        exe(context, "exitGame", params);
    }

    public static void submitGameInfo(Context context, HashMap<String, Object> params) {
        exe(context, "submitGameInfo", params);
    }

    /**
     * The lifecycle pass-throughs below reach PluginCenter directly and do not filter by the
     * analytics category or update mPluginName.
     */
    public static void pauseAll(Context context) {
        PluginCenter.pluginsPause(context);
    }

    public static void resumeAll(Context context) {
        PluginCenter.pluginsResume(context);
    }

    public static void restartAll(Context context) {
        PluginCenter.pluginsRestart(context);
    }

    public static void startAll(Context context) {
        PluginCenter.pluginsStart(context);
    }

    public static void stopAll(Context context) {
        PluginCenter.pluginsStop(context);
    }

    public static void onNewIntentAll(Intent intent) {
        PluginCenter.newIntentAll(intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        PluginCenter.activityResultAll(requestCode, resultCode, data);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        PluginCenter.configurationChangedAll(newConfig);
    }

    public static void onRestoreInstanceState(Bundle savedInstanceState) {
        PluginCenter.restoreInstanceStateAll(savedInstanceState);
    }

    public static void onSaveInstanceState(Bundle outState) {
        PluginCenter.saveInstanceStateAll(outState);
    }

}
