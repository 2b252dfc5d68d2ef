/*
 * Base bridge between a PopWebViewDialog's page and native code. Each bridge method except
 * getUnreadMessage URL-decodes a JSON string from the page and posts its work to the UI thread.
 * callback acts on statusCode: it switches accounts, uploads a named analytics event, cancels or
 * fails. The red-dot methods pass a menu name and a count to a single OnReduceRedDotListener, and
 * the customer-service methods open the Unicorn service screen and report its unread count.
 * setDialog must be called before the page calls back, because every branch that touches the
 * dialog reads mDialog.
 */
package com.zensatra.sdk.classes;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.zensatra.common.log.JLog;
import com.zensatra.common.utils.CacheHelper;
import com.zensatra.common.utils.JsonHelper;
import com.zensatra.sdk.core.JZAPI;
import com.zensatra.sdk.core.JZCore;
import com.zensatra.sdk.core.JZInfo;
import com.zensatra.sdk.entity.DataEntity;
import com.zensatra.sdk.entity.RedDotEntity;
import com.zensatra.sdk.manager.AnalyticsManager;
import com.zensatra.sdk.widget.PopWebViewDialog;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * auth dialog回调
 */
public class PopDialogClass {
    private final static String TAG = "DialogClass";
    /**
     * Protected so that subclasses can reach the activity and the dialog.
     */
    protected Activity mActivity;
    protected PopWebViewDialog mDialog;
    private FrameLayout mWebContainer;

    public PopDialogClass(Activity activity) {
        mActivity = activity;
    }

    public void setDialog(PopWebViewDialog dialog) {
        mDialog = dialog;
    }

    public void setDialog(PopWebViewDialog dialog, FrameLayout frameLayout) {
        mDialog = dialog;
        mWebContainer = frameLayout;
    }

    @JavascriptInterface
    public void callback(final String data) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String deData = URLDecoder.decode(data);
                JLog.d(TAG, "url decode " + deData);
                try {
                    JSONObject dataJson=new JSONObject(deData);
                    // optInt defaults to 0, so a missing or non-numeric statusCode falls to the
                    // default branch and is reported as a failure.
                    int code = dataJson.optInt("statusCode", 0);
                    String rdata = dataJson.optString("data", "");
                    JLog.d(TAG, "" + code);
                    switch (code) {
                        case 202:
                            // The account switch runs only while the dialog is visible. It
                            // dismisses the dialog first, logs out through JZCore, and then passes
                            // the page's data to the optional switch-login listener.
                            if (mDialog.isVisible()) {
                                JLog.d(TAG, "on switch login");
                                mDialog.dismiss();
                                JZCore.getInstance().switchLogout();
                                if (mDialog.getSwitchLoginListener() != null) {
                                    mDialog.getSwitchLoginListener().onLogout(rdata);
                                }
                            }
                            break;
                        case 210:
                            // Event reports leave the dialog open. data is the event name. Device
                            // ids, channel type and game id are always sent, uid only when a user
                            // is logged in, and the report endpoint travels in the map under
                            // "url".
                            if (mDialog.isVisible()) {
                                JLog.d(TAG, "on KBIEvent upload, data: "+rdata);
                                //data为事件名 event_name

                                if(!TextUtils.isEmpty(rdata)) {
                                    HashMap<String, Object> amap = new HashMap<>();
                                    amap.put("event_name", rdata);
                                    amap.put("androidid", CacheHelper.getInstance().getAndroidid());
                                    amap.put("imei", CacheHelper.getInstance().getImei());
                                    amap.put("ctype", JZInfo.getInstance().getChannelInfo().getCtype());
                                    amap.put("gid", JZInfo.getInstance().getInitInfo().getGid());
                                    amap.put("deviceno", CacheHelper.getInstance().getDeviceno());
                                    if (JZInfo.getInstance().getIsLogined())
                                        amap.put("uid", JZInfo.getInstance().getUserInfo().getUid());
                                    amap.put("url", JZAPI.API_REPORT);
                                    AnalyticsManager.KBIEvent(mActivity, amap);
                                }else
                                {
                                    JLog.e(TAG,"KBIEvent params error. data null");
                                }
                            }
                            break;
                        case 301:
                            JLog.d(TAG, "login cancel,dismiss dialog");
                            mDialog.getListener().onCancel(rdata);
                            mDialog.dismiss();
                            break;
                        default:
                            // Any code not listed, 200 included, goes to onFail and closes the
                            // dialog.
                            mDialog.getListener().onFail(rdata);
                            mDialog.dismiss();
                            break;
                    }

                } catch (JSONException e) {
                    // Malformed JSON is only printed, so no listener is called and the dialog
                    // stays open.
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void reduceRedDot(final String data) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String deData = URLDecoder.decode(data);
                JLog.d(TAG, "reduceRedDot>>>>>>>>: " + deData);
                // reduce_num is the amount to take off the menu's red dot; the listener must be
                // set, or the call below throws.
                RedDotEntity.MenusBean redBean=JsonHelper.json2bean(deData,RedDotEntity.MenusBean.class);
                int redNum=redBean.getReduce_num();
                String menu =redBean.getMenu();
                mOnReduceRedDotListener.onDotListener(menu,redNum);
            }
        });
    }

    @JavascriptInterface
    public void getCustomerService(final String data) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String deData = URLDecoder.decode(data);
                JLog.d(TAG, "getCustomerService>>>>>>>>: " + deData);
                DataEntity dataEntity = JsonHelper.json2bean(deData, DataEntity.class);

                //创建会话请求的时候描述的会话来源，用于客服后台区分当前会话来自哪个系统入口,可按需传入
                ConsultSource source = new ConsultSource(null, "示例客服", null);

                // groupId is set only when a group id is given, and that id must parse as a long,
                // or Long.valueOf throws.
                if (!TextUtils.isEmpty(dataEntity.getGroupid())) {
                    JLog.d(TAG, "groupid>>>>>>>>: " + Long.valueOf(dataEntity.getGroupid()));
                    source.groupId = Long.valueOf(dataEntity.getGroupid());
                }

                Unicorn.openServiceActivity(mActivity, "示例客服", source);
                // After the service screen opens, the dialog is told to refresh its service data.
                mDialog.upServiceData();
            }
        });
    }

    @JavascriptInterface
    public int getUnreadMessage() {
        return Unicorn.getUnreadCount();
    }

    @JavascriptInterface
    public void showRedDot(final String data) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String deData = URLDecoder.decode(data);
                JLog.d(TAG, "addRedDot>>>>>>>>: " + deData);
                RedDotEntity.MenusBean redBean=JsonHelper.json2bean(deData,RedDotEntity.MenusBean.class);
                // Unlike reduceRedDot, this passes red_num, the total to display, to
                // onDotAllListener.
                int redNum=redBean.getRed_num();
                String menu =redBean.getMenu();
                mOnReduceRedDotListener.onDotAllListener(menu,redNum);
            }
        });
    }

    /**
     * One listener handles both the decrement and the full count for a menu's red dot;
     * setOnReduceRedDotListener replaces it.
     */
    public interface OnReduceRedDotListener {
        //变更（红点）
        void onDotListener(String menu, int reduceRedDotNum);

        //展示红点
        void onDotAllListener(String menu, int reduceRedDotNum);
    }

    private OnReduceRedDotListener mOnReduceRedDotListener;

    public void setOnReduceRedDotListener(OnReduceRedDotListener listener) {
        mOnReduceRedDotListener = listener;
    }
}
