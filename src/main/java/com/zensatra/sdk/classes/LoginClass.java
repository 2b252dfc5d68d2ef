/*
 * Bridges a web login dialog to native code. JavaScript calls analytics to report registrations
 * and logins, and callback to report the dialog's outcome. Both decode URL-encoded JSON and read
 * statusCode and data. analytics routes the result to AnalyticsManager and the popup listener,
 * while callback routes it to the dialog's listener and then dismisses the dialog. getInstance
 * keeps one instance per activity and stores that activity in a static context used for login
 * analytics; the popup listener must be set before any registration is reported.
 */
package com.zensatra.sdk.classes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.google.gson.reflect.TypeToken;
import com.zensatra.common.log.JLog;
import com.zensatra.common.utils.JsonHelper;
import com.zensatra.common.utils.Utils;
import com.zensatra.sdk.manager.AnalyticsManager;
import com.zensatra.sdk.manager.PopupManager;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录dialog回调
 */
public class LoginClass extends CenterDialogClass {
    private final static String TAG = "LoginClass";
    private static LoginClass mInstance;
    private static Context mContext;

    public LoginClass(Activity activity) {
        super(activity);
    }

    public static synchronized LoginClass getInstance(Activity activity) {
        if (mInstance == null || mInstance.mActivity != activity) {
            mInstance = new LoginClass(activity);
            // mContext is only updated when a new instance is made, so it always matches the
            // activity of mInstance.
            mContext = activity;
        }
        return mInstance;
    }

    @JavascriptInterface
    public void analytics(String andata) {
        String deData = URLDecoder.decode(andata);
        JLog.d(TAG, " analytics url decode " + deData);
        HashMap<String, Object> map = mGson.fromJson(deData, new TypeToken<HashMap<String, Object>>() {
        }.getType());

        // The status is turned into text and then parsed, so a statusCode of "200" gives 200,
        // while text that is not a plain integer makes parseInt throw.
        int code = Integer.parseInt("" + map.get("statusCode"));
        JLog.d(TAG, "" + map.get("statusCode"));
        if (code == 200) {
            // Only code 200 is processed. data is turned into text and parsed again as a JSON
            // object that holds uid, username and method.
            String data = "" + map.get("data");
            try {
                JSONObject jdata = new JSONObject(data);
                String uid = jdata.optString("uid");
                String name = jdata.optString("username");
                String method = jdata.optString("method");
                HashMap<String, Object> amap=new HashMap<>();
                amap.put("uid", uid);
                // All three registration methods share one shape: status 1 plus a method label
                // ("phone", "auto" or "nomal"). Each also asks the listener to raise the
                // registration popup. A method that matches none of the four branches reports
                // nothing.
                if ("phonereg".equals(method)) {
                    amap.put("status", 1);
                    amap.put("method", "phone");
                    AnalyticsManager.register(amap);
                    //计算游戏内红点数
                    mOnRequestPopupListener.onPopupListener(PopupManager.POPUP_TYPE_REG);
                } else if ("autoreg".equals(method)) {
                    amap.put("status", 1);
                    amap.put("method", "auto");
                    AnalyticsManager.register(amap);
                    //计算游戏内红点数
                    mOnRequestPopupListener.onPopupListener(PopupManager.POPUP_TYPE_REG);
                } else if ("reg".equals(method)) {
                    amap.put("status", 1);
                    amap.put("method", "nomal");
                    AnalyticsManager.register(amap);
                    //计算游戏内红点数
                    mOnRequestPopupListener.onPopupListener(PopupManager.POPUP_TYPE_REG);
                } else if ("login".equals(method)) {
                    // A login reports uid and account name instead, using the stored activity
                    // context.
                    HashMap<String, Object> lmap=new HashMap<>();
                    lmap.put("uid", uid);
                    lmap.put("account", name);
                    AnalyticsManager.login(mContext, lmap);
                }
            } catch (JSONException e) {
                JLog.e(TAG, "analytics error: e[" + e.getMessage() + "]");
            }
        }
    }

    @JavascriptInterface
    public void callback(final String data) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String deData = URLDecoder.decode(data);
                JLog.d(TAG, "callback url decode " + deData);
                HashMap<String, Object> map = mGson.fromJson(deData, new TypeToken<HashMap<String, Object>>() {
                }.getType());
                int code = Integer.parseInt("" + map.get("statusCode"));
                // A missing data field becomes the text "null", because string concatenation
                // renders null that way.
                String result = "" + map.get("data");
                JLog.d(TAG, "" + map.get("statusCode"));
                switch (code) {
                    case 200:
                        // Success is reported, and the dialog dismissed, only while the dialog is
                        // visible, so a hidden dialog ignores a 200. Cancel and failure are
                        // reported and dismissed whether or not it is visible.
                        if (mDialog.isVisible()) {
                            JLog.d(TAG, "login success,dismiss dialog");
                            mDialog.getListener().onSuccess(result);
                            mDialog.dismiss();
                        }
                        break;
                    case 301:
                        JLog.d(TAG, "login cancel,dismiss dialog");
                        mDialog.getListener().onCancel(result);
                        mDialog.dismiss();
                        break;
                    default:
                        mDialog.getListener().onFail(result);
                        mDialog.dismiss();
                        break;
                }
            }
        });
    }

    @JavascriptInterface
    public String getSign(String params) {
        String sign = Utils.formatUrlParam(JsonHelper.json2map(params), "utf-8", true);
        return sign + "+YOUR_APP_SECRET";
    }

    @JavascriptInterface
    public void loadAgreement(final String data) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String url = URLDecoder.decode(data);
                // The decoded text is opened as a URI with ACTION_VIEW, so the system picks the
                // app that shows the agreement.
                Uri uri = Uri.parse(url);
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        });
    }

    /**
     * The owner implements this to show a popup of the given PopupManager type; only one listener
     * is kept, and each call to the setter replaces the last.
     */
    public interface OnRequestPopupListener {
        void onPopupListener(int popupType);
    }

    private OnRequestPopupListener mOnRequestPopupListener;

    public void setOnRequestPopupListener(OnRequestPopupListener listener) {
        mOnRequestPopupListener = listener;
    }
}
