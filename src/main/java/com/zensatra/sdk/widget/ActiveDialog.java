/*
 * Shows a centered dialog fragment whose layout holds a WebView that loads a given URL. The static
 * factory builds the dialog, records it in a static field and applies the size scales, centering
 * and outside-cancel setting, but does not show it. When the view is created, the window is made
 * non-focusable until it is shown. At that point focus is restored and fullscreen immersive flags
 * hide the status and navigation bars. initView then creates the WebView in the layout's
 * container, links the bridge object to this dialog, exposes it to page scripts and loads the URL.
 */
package com.zensatra.sdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.zensatra.common.log.JLog;
import com.zensatra.common.utils.InflaterUtils;
import com.zensatra.common.widget.JZWebView;
import com.zensatra.common.widget.dialog.BaseDialogFragment;
import com.zensatra.common.widget.dialog.ViewHandlerListener;
import com.zensatra.sdk.classes.ActiveDialogClass;
import com.zensatra.sdk.open.JZYXApplication;
import com.tencent.smtt.sdk.WebView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressLint("ValidFragment")
public class ActiveDialog extends BaseDialogFragment<ActiveDialog> {

    public static final String TAG = "ActiveDialog";
    private WebView mWebView;
    private String mUrl;

    /**
     * Holds the most recently created dialog; each call to newInstance replaces it.
     */
    private static ActiveDialog activeDialog;

    public static ActiveDialog newInstance(Context context, String url, float width_scale, float height_scale,
                                           boolean cancelOutside) {
        JLog.d(TAG,url);
        activeDialog = new ActiveDialog(url);
        activeDialog.setWidthScale(width_scale);
        activeDialog.setHeightScale(height_scale);
        activeDialog.setKeepWidthScale(true);
        activeDialog.setKeepHeightScale(true);
        activeDialog.setGravity(Gravity.CENTER);
        activeDialog.setCancelableOutside(cancelOutside);
        return activeDialog;
    }

    public ActiveDialog(String url) {
        this.mUrl = url;
    }

    @Override
    protected int layoutRes() {
        // Resolves the layout resource by name from the application context rather than from this
        // fragment's context.
        return InflaterUtils.getLayout(JZYXApplication.getApplication(),"jzyx_active_layout");
    }

    @Nullable
    @Override
    protected View layoutView() {
        return null;
    }

    @Nullable
    @Override
    protected ViewHandlerListener viewHandler() {
        return null;
    }



    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        // The window stays non-focusable while it is being shown, so showing the dialog does not
        // take focus; the show listener clears the flag afterwards.
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // Plain immersive mode: an edge swipe brings the bars back and clears these hide
                // flags, and they stay visible until the flags are set again.
                int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE;
                getDialog().getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void initView(@NotNull View view) {
        FrameLayout webParent = view.findViewById(InflaterUtils.getIdByName(mContext,"id","web_parent"));
        mWebView = JZWebView.with(getActivity()).setWebContainer(webParent).getJZWebView().getWebView();
        ActiveDialogClass dialogClass = ActiveDialogClass.getInstance(getActivity());
        dialogClass.setDialog(this);
        // Page scripts reach the bridge object under the name android.
        mWebView.addJavascriptInterface(dialogClass,"android");
        mWebView.loadUrl(mUrl);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDismiss(@NotNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
