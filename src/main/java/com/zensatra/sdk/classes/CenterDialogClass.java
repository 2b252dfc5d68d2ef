/*
 * Holds the activity, a Gson instance and the dialog for subclasses; mDialog stays null until
 * setDialog is called, so subclasses must check it.
 */
package com.zensatra.sdk.classes;

import android.app.Activity;

import com.google.gson.Gson;
import com.zensatra.sdk.widget.CenterWebViewDialog;

/**
 * 居中弹窗 JS 回调的基类
 */
public class CenterDialogClass {
    protected Activity mActivity;
    protected CenterWebViewDialog mDialog;
    protected Gson mGson;

    public CenterDialogClass(Activity activity) {
        mActivity = activity;
        mGson = new Gson();
    }

    public void setDialog(CenterWebViewDialog dialog) {
        mDialog = dialog;
    }
}
