/*
 * Lets a web page in a popup trigger native actions through a JavaScript bridge. getInstance keeps
 * one object per activity and replaces it when a different activity asks. redirect moves its work
 * to the UI thread, decodes and parses the page's JSON, and chooses an action by its statusCode.
 * It then dismisses whichever dialog fragment is registered under the popup tag.
 */
package com.zensatra.sdk.classes;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.zensatra.common.log.JLog;
import com.zensatra.common.utils.JsonHelper;
import com.zensatra.common.utils.Utils;
import com.zensatra.common.widget.dialog.BaseDialogFragment;
import com.zensatra.sdk.core.JZCore;
import com.zensatra.sdk.entity.ActiveEntity;
import com.zensatra.sdk.manager.PopupManager;

import java.net.URLDecoder;

/**
 * 活动类dialog回调
 */
public class ActiveDialogClass {
    private static String TAG = "ActiveDialogClass";
    private static ActiveDialogClass mInstance;

    private final Activity mActivity;
    private BaseDialogFragment mDialogFragment;

    public ActiveDialogClass(Activity activity) {
        mActivity = activity;
    }

    /**
     * Synchronized so that concurrent callers for the same activity share one instance; a new
     * activity replaces the cached one, and with it any dialog set earlier.
     */
    public static synchronized ActiveDialogClass getInstance(Activity activity) {
        if (mInstance == null || mInstance.mActivity != activity) {
            mInstance = new ActiveDialogClass(activity);
        }
        return mInstance;
    }

    public void setDialog(BaseDialogFragment dialogFragment) {
        mDialogFragment = dialogFragment;
    }

    @JavascriptInterface
    public void redirect(final String data) {
        // Bridge methods are called off the main thread, so starting activities and dismissing
        // fragments is posted to the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String deData = URLDecoder.decode(data);
                ActiveEntity activeEntity = JsonHelper.json2bean(deData,ActiveEntity.class);
                ActiveEntity.DataBean bean = activeEntity.getData();
                String code = activeEntity.getStatusCode();
                // statusCode must be present, because a switch on a null String throws. Example:
                // {"statusCode":"503","data":{"url":"..."}} opens that URL with ACTION_VIEW.
                // Unknown codes do nothing before the dismiss.
                switch (code) {
                    case "501":
                        //礼包，无需处理
                        break;
                    case "502":
                        //处理打开ball操作
                        String tapName=bean.getTap_name();
                        JZCore.getInstance().openFloatView(tapName);
                        break;
                    case "503":
                        String url=bean.getUrl();
                        Uri uri = Uri.parse(url);
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        break;
                    case "504":
                        String apk=bean.getApk();
                        Utils.startPackageName(mActivity,apk);
                        break;
                    default:
                        break;
                }
                //处理完后关闭dialog
                Fragment fragment = mActivity.getFragmentManager().findFragmentByTag(PopupManager.POPUP_DIALOG_MARK);
                if (fragment != null) {
                    ((DialogFragment) fragment).dismiss();
                    JLog.d(TAG, "callback url decode " + deData + ">>>>>>>>mDialogFragment:" + fragment.getTag());
                }
            }
        });
    }

}
