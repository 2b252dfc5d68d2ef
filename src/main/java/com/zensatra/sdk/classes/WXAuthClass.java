/*
 * Gives a web page's JavaScript a bindWeChat call that runs on the UI thread. It reads gparams
 * from the init answer in JZInfo, decodes them and parses them into a map. It then starts the
 * app's own wxapi.WXEntryActivity with appId and appSecret through the dialog's
 * classStartActivityForResult. A missing dialog, gparams or appId is logged, and the call returns
 * without starting anything. getInstance keeps a single cached instance.
 */
package com.zensatra.sdk.classes;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.zensatra.common.log.JLog;
import com.zensatra.common.utils.JsonHelper;
import com.zensatra.common.utils.Utils;
import com.zensatra.sdk.core.JZInfo;

import java.util.Map;

/**
 * 个人中心弹窗回调，增加绑定微信
 */
public class WXAuthClass extends PopDialogClass {
    private static final String TAG = "WXAuthClass";
    //绑定结果经 JZCore.onActivityResult 交给 PopWebViewDialog
    private static final int REQUEST_CODE_BIND = 100;
    private static WXAuthClass mInstance;

    public WXAuthClass(Activity activity) {
        super(activity);
    }

    public static synchronized WXAuthClass getInstance(Activity activity) {
        // A new instance replaces the cached one when none exists or the cached one holds another
        // activity, so a caller never gets an instance bound to an older activity.
        if (mInstance == null || mInstance.mActivity != activity) {
            mInstance = new WXAuthClass(activity);
        }
        return mInstance;
    }

    /**
     * 页面调用绑定微信：以 gparams 中的 appId、appSecret 启动 WXEntryActivity
     */
    @JavascriptInterface
    public void bindWeChat() {
        // JavascriptInterface methods are called on a WebView background thread, so the work is
        // posted to the UI thread before it touches the dialog or starts an activity.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDialog == null) {
                    JLog.e(TAG, "bindWeChat error: dialog null");
                    return;
                }
                String gparams = JZInfo.getInstance().getInitInfo() != null
                        ? JZInfo.getInstance().getInitInfo().getGparams() : null;
                if (TextUtils.isEmpty(gparams)) {
                    JLog.e(TAG, "bindWeChat error: gparams empty");
                    return;
                }
                Map<String, Object> map = JsonHelper.json2map(Utils.decodeToString(gparams));
                if (map == null || map.get("appId") == null) {
                    JLog.e(TAG, "bindWeChat error: no appId in gparams");
                    return;
                }
                Intent intent = new Intent();
                intent.setClassName(mActivity, mActivity.getPackageName() + ".wxapi.WXEntryActivity");
                intent.putExtra("appId", "" + map.get("appId"));
                intent.putExtra("appSecret", "" + map.get("appSecret"));
                JLog.d(TAG, "bindWeChat start auth");
                mDialog.classStartActivityForResult(intent, REQUEST_CODE_BIND);
            }
        });
    }
}
