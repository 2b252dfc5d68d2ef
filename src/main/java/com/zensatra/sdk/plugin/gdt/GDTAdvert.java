/*
 * Bridges the plugin host's lifecycle and game events to the GDT action SDK and, alongside, to a
 * report endpoint given at init. ApplicationOnCreate initialises GDTAction from supplied or
 * embedded JSON and sets the static isGDTInited flag. init then builds the shared mReportJson and,
 * only when that flag is set and a url is given, stores mReportUrl and sends an "act" report.
 * register, paySubmit and KBIEvent overwrite the action key of that same object, add their own
 * keys and report it again, so keys from earlier calls stay in later reports. The order needed is
 * ApplicationOnCreate, then init, then the event methods.
 */
package com.zensatra.sdk.plugin.gdt;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zensatra.common.log.JLog;
import com.zensatra.common.net.HttpClient;
import com.zensatra.common.net.HttpClientError;
import com.zensatra.common.utils.Utils;
import com.zensatra.sdk.plugin.PluginAnalytics;
import com.zensatra.sdk.plugin.PluginExecutor;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GDTAdvert extends PluginAnalytics {
    private static final String TAG = "GDTAdvert";
    /**
     * Static, so one ApplicationOnCreate that reaches the SDK init enables the act report for
     * every instance; only init reads it.
     */
    private static boolean isGDTInited = false;

    /**
     * Created in init and then changed in place by register, paySubmit and KBIEvent; while it is
     * null those methods skip their reports.
     */
    private JSONObject mReportJson;
    /**
     * Set only when init sees the flag and a non-empty url; while it is empty, every later report
     * is skipped.
     */
    private String mReportUrl;

    @Override
    public void onCreate(Context context) {
        JLog.d(TAG, "onCreate");
    }


    @Override
    public void analytics(Context context, HashMap data, PluginExecutor.executeCallback callback) {

    }

    @Override
    public void ApplicationOnCreate(Context context, HashMap data, PluginExecutor.executeCallback callback) {
        Log.d("gdt_action", "ApplicationOnCreate");
        Object analytics_data = null;
        JSONObject jsonData = null;
        // The literal string "null" is handled like a missing map, so the embedded
        // AdvPluginContent data is decoded and parsed instead.
        if (data == null || "null".equals(data.get("analytics_data"))) {
            String decoded_data = Utils.decodeToString(AdvPluginContent.getData());
            try {
                analytics_data = new JSONObject(decoded_data);
            } catch (JSONException e) {
                // If parsing fails, analytics_data stays null, the instanceof check below fails
                // and GDTAction is not initialised.
                isGDTInited = false;
                JLog.e(TAG, "ApplicationOnCreate: ", e);
            }
        } else {
            analytics_data = data.get("analytics_data");
        }


        // A value that is not a JSONObject, such as a String, leaves the SDK uninitialised and the
        // flag unchanged.
        if (analytics_data instanceof JSONObject) {
            jsonData = (JSONObject) analytics_data;
            if (null != jsonData) {
                // optString yields an empty string for a missing key, which sends the call to the
                // three-argument init below.
                String UserActionSetID = jsonData.optString("UserActionSetID");
                String AppSecretKey = jsonData.optString("AppSecretKey");
                String ChannelId = jsonData.optString("ChannelId");
                JLog.d(TAG, "UserActionSetID: " + UserActionSetID + " ChannelId: " + ChannelId);
                // The id and the key must both be non-empty to be passed on with the channel;
                // otherwise the SDK is initialised with empty credentials and no channel.
                if (!TextUtils.isEmpty(UserActionSetID) && !TextUtils.isEmpty(AppSecretKey)) {
                    GDTAction.init(context.getApplicationContext(), UserActionSetID, AppSecretKey,ChannelId);
                } else {
                    GDTAction.init(context.getApplicationContext(), "", "");
                }
                // Set after either branch, so the act report in init runs even when empty
                // credentials were used.
                isGDTInited = true;
            } else {
                JLog.e(TAG, "ApplicationOnCreate init GDT error");
            }
        }
    }

    @Override
    public void init(Context context, HashMap data, PluginExecutor.executeCallback callback) {

        if (null != data) {
            Object analytics_data = data.get("analytics_data");
            // Each entry is cast directly to String, so it must be a String or absent.
            String oaid = (String) data.get("oaid");
            String imei = (String) data.get("imei");
            String androidId = (String) data.get("androidid");
            String ctype = (String) data.get("ctype");
            String gid = (String) data.get("gid");
            String url = (String) data.get("url");

            // This block only logs; the analytics JSON is not copied into the report.
            if (analytics_data instanceof JSONObject) {
                JSONObject jsonData = (JSONObject) analytics_data;
                if (null != jsonData) {
                    if (TextUtils.isEmpty(oaid)) {
                        JLog.d(TAG, "jsonData: " + jsonData.optString("appid"));
                    } else {
                        JLog.d(TAG, "oaid: " + oaid);
                    }
                }
            }

            // A fresh object replaces any earlier one and drops keys such as uid or money written
            // by previous events.
            mReportJson = new JSONObject();

            if (isGDTInited) {
                try {
                    mReportJson.putOpt("action", "act");
                    // putOpt skips null values, so identifiers absent from data are left out of
                    // the report rather than written as null.
                    mReportJson.putOpt("imei", imei);
                    mReportJson.putOpt("oaid", oaid);
                    mReportJson.putOpt("androidid", androidId);
                    mReportJson.putOpt("gid", gid);
                    mReportJson.putOpt("ctype", ctype);

                    // Without a url nothing is stored in mReportUrl, so the reg, pay and event
                    // reports are skipped later as well.
                    if (!TextUtils.isEmpty(url)) {
                        mReportUrl = url;
                        JLog.d(TAG, "url: " + url);
                        // The listener only logs the outcome, and callback is never invoked by
                        // this method.
                        report(context, url, "act", mReportJson.toString(), new HttpClient.HttpResponseListener() {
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
            }
        } else {
            JLog.e(TAG, "params null");
        }
    }

    @Override
    public void register(Context context, HashMap data, PluginExecutor.executeCallback callback) {
        if (null != data) {
            JLog.d(TAG, "register: method: " + data.get("method") + " status: " + data.get("status")+" ");
            // The method value is turned into a string, so a missing entry becomes "null", and the
            // success flag is true whatever status holds.
            ActionUtils.onRegister(data.get("method") + "", true);
            GDTAction.setUserUniqueId(data.get("uid") + "");
            // Skipped when init has not yet built the report object.
            if(null != mReportJson){
                try {
                    mReportJson.put("action","reg");
                    // uid stays in mReportJson afterwards, so later pay and event reports carry it
                    // too.
                    mReportJson.put("uid",data.get("uid"));
                    if (!TextUtils.isEmpty(mReportUrl)) {
                        report(context, mReportUrl, "reg", mReportJson.toString(), new HttpClient.HttpResponseListener() {
                            @Override
                            public void onSucceed(Object data) {
                                JLog.d(TAG, data + "");
                            }

                            @Override
                            public void onFailed(HttpClientError error) {
                                JLog.e(TAG, "reg error: " + error.messages);
                            }
                        });
                    }
                } catch (JSONException e) {
                    JLog.e(TAG, "reg report error: ", e);
                }
            }
        }
    }

    @Override
    public void login(Context context, HashMap data, PluginExecutor.executeCallback callback) {
        JLog.d(TAG, "login");
        // Login is sent with an empty method name and a success flag of true.
        ActionUtils.onLogin("", true);
        // A missing uid becomes the string "null" through concatenation and is still passed to
        // setUserUniqueId.
        String uid = "" + data.get("uid");
        GDTAction.setUserUniqueId(uid);
    }

    @Override
    public void logout(Context context, HashMap data, PluginExecutor.executeCallback callback) {
        JLog.d(TAG, "logout");
    }

    @Override
    public void exitGame(Context context, HashMap data, PluginExecutor.executeCallback callback) {
        JLog.d(TAG, "exitGame");
    }

    @Override
    public void payRequest(Context context, HashMap data, PluginExecutor.executeCallback callback) {
        paySubmit("payRequest", context, data, callback);
    }

    /**
     * Shared by payRequest and paySuccess; fromMethod decides whether the SDK purchase is logged
     * and is written into the from_ key.
     */
    private void paySubmit(String fromMethod, Context context, HashMap data, PluginExecutor.executeCallback callback) {
        JLog.d(TAG, fromMethod + ": "
                + "Amount: " + data.get("Amount")
                + "ProductID: " + data.get("ProductID")
                + "ProductName: " + data.get("ProductName")
                + "ProductDesc: " + data.get("ProductDesc")
                + "GameServerId: " + data.get("GameServerId")
                + "GameServerName: " + data.get("GameServerName")
                + "RoleId: " + data.get("RoleId")
                + "RoleName: " + data.get("RoleName")
                + "mhtOrderNo: " + data.get("mhtOrderNo"));

        String product_id = data.get("ProductID") + "";
        String product_name = data.get("ProductName") + "";
        String ProductDesc = data.get("ProductDesc") + "";
        // Amount is read as a whole number; "6" gives temp_amount 6 and currency_amount 600, while
        // "6.5" or a missing value fails to parse and leaves 0.
        String amount = data.get("Amount") + "";
        int temp_amount = 0;
        int currency_amount = 0;
        try {
            temp_amount = Integer.parseInt(amount);
        } catch (NumberFormatException e) {
            JLog.e(TAG, "pay num error: " + e.getMessage());
        }

        if (temp_amount == 0) {
            try {
                temp_amount = Integer.valueOf(amount);
            } catch (NumberFormatException e) {
                JLog.e(TAG, "pay num error: " + e.getMessage());
            }
        }
        // Multiplying by 100 gives the value used for both onPurchase and the money key; amounts
        // above 21474836 overflow int.
        currency_amount = temp_amount * 100;
        // GDT counts a purchase once, when it is paid; the report below goes for both.
        if ("paySuccess".equals(fromMethod))
            ActionUtils.onPurchase("normal", product_name, product_id, 1, "normal", "CNY", currency_amount, true);
        // The pay report is sent for both callers, even when the amount parsed as 0.
        if(null != mReportJson){
            try {
                // from_ tells the two callers apart; a payRequest followed by paySuccess sends two
                // pay reports with the same mhtOrderNo.
                mReportJson.put("from_","GDTAdvert_"+fromMethod);
                mReportJson.put("action","pay");
                mReportJson.put("money",currency_amount);
                mReportJson.put("mhtOrderNo",data.get("mhtOrderNo"));

                if (!TextUtils.isEmpty(mReportUrl)) {
                    JLog.e("testTAG","report: "+mReportJson.toString());
                    report(context, mReportUrl, "pay", mReportJson.toString(), new HttpClient.HttpResponseListener() {
                        @Override
                        public void onSucceed(Object data) {
                            JLog.d(TAG, data + "");
                        }

                        @Override
                        public void onFailed(HttpClientError error) {
                            JLog.e(TAG, "reg error: " + error.messages);
                        }
                    });
                }
            } catch (JSONException e) {
                JLog.e(TAG, "reg report error: ", e);
            }
        }
    }

    @Override
    public void paySuccess(Context context, HashMap data, PluginExecutor.executeCallback callback) {
        paySubmit("paySuccess", context, data, callback);
    }

    @Override
    public void submitGameInfo(Context context, HashMap data, PluginExecutor.executeCallback callback) {
        JLog.d(TAG, "submitGameInfo: "
                + "dataType: " + data.get("dataType")
                + "GameServerId: " + data.get("GameServerId")
                + "GameServerName: " + data.get("GameServerName")
                + "guild: " + data.get("guild")
                + "RoleId: " + data.get("RoleId")
                + "RoleLevel: " + data.get("RoleLevel")
                + "RoleName: " + data.get("RoleName")
                + "totalConSume: " + data.get("totalConSume")
                + "totalRecharge: " + data.get("totalRecharge")
                + "vipLevel: " + data.get("vipLevel"));
        // dataType must be numeric, as Integer.parseInt throws NumberFormatException otherwise and
        // nothing here catches it; values outside 1 to 5 do nothing.
        int submitType = Integer.parseInt(data.get("dataType") + "");
        switch (submitType) {
            case 1://select_server
                ActionUtils.onQuestFinish("1", "game_event", "select_server", 0, "选服", true);
                break;
            case 2://create_char
                ActionUtils.onCreateRole(data.get("RoleName") + "");
                break;
            case 3://enter_game
                ActionUtils.onQuestFinish("3", "game_event", "enter_game", 0, "进入游戏", true);
                break;
            case 4://end_course
                ActionUtils.onQuestFinish("4", "game_event", "end_course", 0, "结束教程", true);
                break;
            case 5://on_level_up
                // RoleLevel must also parse as an int for the level-up event.
                int roleLevel = Integer.parseInt(data.get("RoleLevel") + "");
                ActionUtils.onUpdateLevel(roleLevel);
                break;
        }
    }

    @Override
    public void KBIEvent(Context context, HashMap data, PluginExecutor.executeCallback callback) {
        JLog.d(TAG, "KBIEvent: " + "event_name: " + data.get("event_name"));
        // Only action and event_name are overwritten; other keys from earlier calls such as uid or
        // money remain in this report.
        if (null != data && data.containsKey("event_name")) {
            String event_name = data.get("event_name") + "";
            if (null != mReportJson) {
                try {
                    mReportJson.put("action", "abi_event");
                    mReportJson.put("event_name", event_name);
                    if (!TextUtils.isEmpty(mReportUrl)) {
                        report(context, mReportUrl, "abi_event", mReportJson.toString(), new HttpClient.HttpResponseListener() {
                            @Override
                            public void onSucceed(Object data) {
                                JLog.d(TAG, data + "");
                            }

                            @Override
                            public void onFailed(HttpClientError error) {
                                JLog.e(TAG, "reg error: " + error.messages);
                            }
                        });
                    }
                } catch (JSONException e) {
                    JLog.e(TAG, "reg report error: ", e);
                }
            }
        }
    }

    @Override
    public String getName(Context context) {
        return "gdt";
    }

    @Override
    public int getVersion(Context context) {
        return 6;
    }

    @Override
    public String getCategory(Context context) {
        return "analytics";
    }

    @Override
    public HashMap<String, String> getData(Context context) {
        // Returns null rather than an empty map.
        return null;
    }

    @Override
    public void onPause(Context context) {
        JLog.d(TAG, "onPause");
    }

    @Override
    public void onResume(Context context) {
        JLog.d(TAG, "onResume");
        // Each resume logs START_APP, so every return to the foreground counts as an app start.
        GDTAction.logAction("START_APP");
    }

    /**
     * 添加热启统计
     *
     * @param context
     * @param data
     * @param callback
     */
    public void SplashResume(Context context, HashMap data, PluginExecutor.executeCallback callback) {
        Log.d(TAG, "SplashResume");
        // Logs the same START_APP action as onResume, so a caller that invokes both for one resume
        // records two starts.
        GDTAction.logAction("START_APP");
    }

    @Override
    public void onDestroy(Context context) {
        JLog.d(TAG, "onDestroy");
    }


}
