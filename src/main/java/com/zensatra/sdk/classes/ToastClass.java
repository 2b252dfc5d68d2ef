/*
 * Bridge for a shared web dialog that turns the page's statusCode into listener calls. Codes 200,
 * 201 and 301 all reach onSuccess, but with different values: the page's data, TOAST_DISMISS_QUIT
 * or TOAST_DISMISS_CONFIRM. The listener can use that value to tell how the dialog was closed, and
 * none of these three codes dismisses the dialog here. Any other code cancels and dismisses the
 * dialog.
 */
package com.zensatra.sdk.classes;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.google.gson.reflect.TypeToken;
import com.zensatra.common.log.JLog;

import java.net.URLDecoder;
import java.util.HashMap;

/**
 * 共用dialog回调
 */
public class ToastClass extends CenterDialogClass {
    private static final String TAG="ToastClass";
    private static ToastClass mInstance;

    public ToastClass(Activity activity) {
        super(activity);
    }

    //dismiss=1是做非强制的关弹窗，dismiss=2只能点“确认”，确认的时候网页会回调statusCode 301
    public static final String TOAST_DISMISS_NORMAL = "0";
    public static final String TOAST_DISMISS_QUIT = "1";
    public static final String TOAST_DISMISS_CONFIRM = "2";

    /**
     * Uses the same per-activity caching as the other dialog bridges: a call from a different
     * activity replaces the instance.
     */
    public static synchronized ToastClass getInstance(Activity activity) {
        if (mInstance == null || mInstance.mActivity != activity) {
            mInstance = new ToastClass(activity);
        }
        return mInstance;
    }

    @JavascriptInterface
    public void callback(final String data) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String deData = URLDecoder.decode(data);
                JLog.d(TAG,"url decode " + deData);
                HashMap<String, Object> map = mGson.fromJson(deData, new TypeToken<HashMap<String, Object>>() {
                }.getType());
                // The statusCode text must be a plain integer, or parseInt throws; a missing data
                // field becomes "null" in result.
                int code = Integer.parseInt("" + map.get("statusCode"));
                String result = "" + map.get("data");
                JLog.d(TAG,"" + map.get("statusCode"));
                switch (code) {
                    case 200:
                        // The listener is optional and each branch checks for it, so a dialog
                        // without a listener ignores the success codes.
                        if (mDialog.getListener() != null) {
                            mDialog.getListener().onSuccess(result);
                        }
                        break;
                    case 201:
                        if (mDialog.getListener() != null) {
                            mDialog.getListener().onSuccess(TOAST_DISMISS_QUIT);
                        }
                        break;
                    case 301:
                        JLog.d(TAG,"callback confirm,dismiss dialog");
                        if (mDialog.getListener() != null) {
                            mDialog.getListener().onSuccess(TOAST_DISMISS_CONFIRM);
                        }
                        break;
                    default:
                        if (mDialog.getListener() != null) {
                            // Cancel passes an empty string, and this is the only branch that
                            // dismisses the dialog itself.
                            mDialog.getListener().onCancel("");
                        }
                        mDialog.dismiss();
                        break;
                }
            }
        });
    }
}
