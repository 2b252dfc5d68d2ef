/*
 * Shows a centered dialog fragment that hosts a WebView and exposes a caller-supplied bridge
 * object to its page scripts under a name the caller chooses. newInstance keeps one static dialog:
 * it builds the dialog on the first call with the activity's fragment manager, and shows it
 * whenever it is not already added. onDismiss clears the static, so the next call builds a fresh
 * dialog. The type decides both cancelability and the window size read from dimension resources in
 * onStart. Loaded URLs get the cached cgid appended, and when the view is destroyed a registration
 * popup may be requested.
 */
package com.zensatra.sdk.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.zensatra.common.log.JLog;
import com.zensatra.common.utils.CacheHelper;
import com.zensatra.common.utils.DensityUtil;
import com.zensatra.common.utils.InflaterUtils;
import com.zensatra.common.widget.JZWebView;
import com.zensatra.common.widget.dialog.BaseDialogFragment;
import com.zensatra.common.widget.dialog.ViewHandlerListener;
import com.zensatra.sdk.classes.CenterDialogClass;
import com.zensatra.sdk.core.DialogListener;
import com.zensatra.sdk.core.JZCore;
import com.zensatra.sdk.core.JZInfo;
import com.zensatra.sdk.entity.InitEntity;
import com.zensatra.sdk.manager.PopupManager;
import com.zensatra.sdk.open.JZYXApplication;
import com.tencent.smtt.sdk.WebView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 功能描述：居中显示的WebVIew对话框
 */
@SuppressLint("ValidFragment")
public class CenterWebViewDialog extends BaseDialogFragment<CenterWebViewDialog> {

    public static final String TAG = "CenterWebDialog";

    /**
     * Single live dialog shared by all newInstance calls; it is null when no dialog has been built
     * or the last one was dismissed.
     */
    private static CenterWebViewDialog centerWebViewDialog;
    private FrameLayout webContainer;
    /*对话框类型，是大窗,还是小窗*/
    public final static int DIALOG_TYPE1 = 1;
    /**
     * Type 2 is the larger window that cannot be cancelled; every other value uses the normal size
     * and the default cancel settings.
     */
    public final static int DIALOG_TYPE2 = 2;
    public final static int DIALOG_TYPE3 = 3;
    private WebView mWebView;
    private final CenterDialogClass mDialogClass;
    /**
     * Name under which page scripts reach mDialogClass.
     */
    private final String mMethod;
    private String mUrl;
    private int mType;

    //初始化对话框
    public final static String WEB_TYPE_INITDLG = "initdlg";
    //登录
    public final static String WEB_TYPE_LOGIN = "login";
    public final static String WEB_TYPE_IPAYNOW = "ipaynow";
    private DialogListener mListener;

    public CenterWebViewDialog(String url, CenterDialogClass dialogClass, String method, int type) {
        this.mDialogClass = dialogClass;
        this.mMethod = method;
        this.mType = type;
        this.mUrl = url;
    }

    /**
     * If a dialog already exists, its URL, bridge, method and type are kept and these arguments
     * are ignored; for example, a second call while the first dialog is open returns that same
     * dialog without showing it again.
     */
    public static CenterWebViewDialog newInstance(Activity activity, String url, CenterDialogClass dialogClass, String method, int type) {
        if (centerWebViewDialog == null) {
            centerWebViewDialog = new CenterWebViewDialog(url, dialogClass, method, type);
            centerWebViewDialog.setFragmentManager(activity.getFragmentManager());
        }
        if (!centerWebViewDialog.isAdded()) {
            centerWebViewDialog.show();
        }
        return centerWebViewDialog;
    }


    @Override
    protected int layoutRes() {
        return InflaterUtils.getIdByName(JZYXApplication.getApplication(),"layout","jzyx_center_webview_dialog");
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
        // Set before the base class processes the view, so a type 2 dialog is made non-cancelable
        // both overall and for touches outside it.
        if (mType == DIALOG_TYPE2) {
            setCancelableAll(false);
            setCancelableOutside(false);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizing happens in onStart, after the dialog window exists, by overwriting the window's
        // layout params.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        float dp_h,dp_w;
        if (mType != DIALOG_TYPE2) {
            dp_h = JZYXApplication.getApplication().getResources().getDimension(InflaterUtils.getIdByName(JZYXApplication.getApplication(), "dimen", "jzyx_center_dialog_h"));
            dp_w = JZYXApplication.getApplication().getResources().getDimension(InflaterUtils.getIdByName(JZYXApplication.getApplication(),"dimen","jzyx_center_dialog_w"));
        } else {
            dp_h = JZYXApplication.getApplication().getResources().getDimension(InflaterUtils.getIdByName(JZYXApplication.getApplication(), "dimen", "jzyx_larger_center_dialog_h"));
            dp_w = JZYXApplication.getApplication().getResources().getDimension(InflaterUtils.getIdByName(JZYXApplication.getApplication(),"dimen","jzyx_larger_center_dialog_w"));
        }
        lp.gravity = Gravity.CENTER;
        // The dimension value read from resources is passed through dip2px before it is used as
        // the window height and width.
        lp.height = DensityUtil.dip2px(JZYXApplication.getApplication(), dp_h);
        lp.width = DensityUtil.dip2px(JZYXApplication.getApplication(), dp_w);
        window.setAttributes(lp);

    }

    @Override
    public void initView(@NotNull View view) {
        webContainer = view.findViewById(InflaterUtils.getIdByName(mContext,"id","center_webView_layout"));
        initWebView();
        mDialogClass.setDialog(this);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs once the dialog's view is gone: if the init info marks registration popups, the
        // popup request is posted to the main thread, which defers it until after the current
        // teardown.
        InitEntity initInfo = JZInfo.getInstance().getInitInfo();
        if (initInfo != null && initInfo.getReg_popup() == PopupManager.POPUP_TYPE_REG) {
            new Handler(getActivity().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    JZCore.getInstance().requestPopup(PopupManager.POPUP_TYPE_REG);
                }
            });
        }
    }

    @Override
    public void onDismiss(@NotNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the static lets the next newInstance call build a new dialog with its new
        // arguments.
        centerWebViewDialog = null;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {

        // mContext must be an Activity here, or the cast throws ClassCastException.
        mWebView =  JZWebView.with((Activity) mContext).setWebContainer(webContainer).getJZWebView().getWebView();
        mWebView.addJavascriptInterface(mDialogClass, mMethod);
        loadPageUrl(mUrl);
    }

    public void loadPageUrl(String url) {
        String cgid = CacheHelper.getInstance().getCgid();

        if (!TextUtils.isEmpty(cgid)) {
            // The cgid is appended with an ampersand, so the URL is expected to carry a query
            // already; for example, "page?a=1" with cgid "42" becomes "page?a=1&cgid=42".
            url = url + "&cgid=" + cgid;
        } else {
            // Without a cgid, the URL loads unchanged.
            JLog.d(TAG,"cgid is null");
        }
        mWebView.loadUrl(url);
    }


    /**
     * Holds a listener that other code reads back through getListener.
     */
    public void setListener(DialogListener listener) {
        mListener = listener;
    }

    public DialogListener getListener() {
        return mListener;
    }


}
