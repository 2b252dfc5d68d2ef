/*
 * Builds an embedded com.tencent.smtt WebView inside a caller-supplied container and routes its
 * page navigation. A Builder collects the activity, the container and optional layouts.
 * Construction stacks the web view and a hidden loading overlay in a FrameLayout, attaches it to
 * the container, applies settings and installs the clients. The client shows the overlay while a
 * page loads and passes every non-empty URL to handleThirdApp. That method opens the Alipay or
 * WeChat pay apps, or offers a download page when they are missing; it loads http(s) URLs in place
 * and swallows all other schemes.
 */
package com.zensatra.common.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zensatra.common.log.JLog;
import com.zensatra.common.utils.InflaterUtils;
import com.zensatra.common.utils.JZDialog;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class JZWebView {

    private static String TAG = "JZWebView";

    private WebView mWebView;

    private Activity mActivity;

    private int mErrorLayoutId;

    private View mProgressLayout;

    private int mLoadingProgressLayoutId;

    /**
     * Copied from the Builder, which defaults it to true; it decides whether page start and finish
     * toggle the overlay.
     */
    private final boolean mIsShowProgress;

    public static class Builder {
        private Activity activity;
        private ViewGroup mWebContainer;
        private int errorLayoutId;
        private boolean mIsShowProgress = true;
        private int loadingProgressLayoutId;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * Required: the constructor adds its layout to this container without a null check, so
         * building without calling this throws.
         */
        public Builder setWebContainer(@NonNull ViewGroup webContainer) {
            if (webContainer == null) {
                throw new NullPointerException("Web Container can not be null");
            }
            this.mWebContainer = webContainer;
            return this;
        }

        public Builder setErrorLayoutId(int errorLayoutId) {
            this.errorLayoutId = errorLayoutId;
            return this;
        }

        public Builder setProgressShow(boolean isShowProgress) {
            this.mIsShowProgress = isShowProgress;
            return this;
        }

        public Builder setLoadingProgressLayoutId(int loadingProgressLayoutId) {
            this.loadingProgressLayoutId = loadingProgressLayoutId;
            return this;
        }

        /**
         * Each call creates and attaches a new web view, so calling it twice adds two views to the
         * container.
         */
        public JZWebView getJZWebView() {
            return new JZWebView(this);
        }
    }

    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Field initializers run before this body, so mWebViewClient already exists when it is
     * installed at the end.
     */
    private JZWebView(Builder builder) {
        this.mActivity = builder.activity;
        this.mErrorLayoutId = builder.errorLayoutId;
        this.mLoadingProgressLayoutId = builder.loadingProgressLayoutId;
        this.mIsShowProgress = builder.mIsShowProgress;

        FrameLayout parentLayout = new FrameLayout(mActivity);

        if (this.mWebView == null) {
            this.mWebView = new WebView(mActivity);
        }

        parentLayout.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout
                .LayoutParams.MATCH_PARENT));

        // 加载提示界面
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        // A layout id of 0 means none was set, so the default layout is found by name at runtime;
        // the overlay is added after the web view so it draws on top.
        mProgressLayout = inflater.inflate(mLoadingProgressLayoutId == 0 ? InflaterUtils.getLayout(mActivity, "jzyx_loading_layout") : mLoadingProgressLayoutId, null);
        mProgressLayout.setVisibility(View.GONE);
        parentLayout.addView(mProgressLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        builder.mWebContainer.addView(parentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        initWebSetting();
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                JLog.d(TAG, "onReceivedTitle:" + title);
            }
        });
        mWebView.setWebViewClient(mWebViewClient);
    }

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            JLog.d(TAG, "shouldOverrideUrlLoading:" + url);
            // An empty URL is left to the web view, while a finishing or absent activity makes the
            // method return true, which blocks the navigation.
            if (TextUtils.isEmpty(url)) {
                return false;
            } else if (mActivity != null && !mActivity.isFinishing()) {
                return handleThirdApp(view, mActivity, url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The overlay is shown only when progress display is enabled, and onPageFinished hides
            // it under the same condition.
            if (mIsShowProgress) {
                mProgressLayout.setVisibility(View.VISIBLE);
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            JLog.d(TAG, "onPageFinished:" + url);
            super.onPageFinished(view, url);
            if (mIsShowProgress) {
                mProgressLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            JLog.d(TAG, errorCode + "\n" + description + "\n" + failingUrl);
        }
    };

    /**
     * Returns true on every path, so the web view never loads a non-empty URL on its own; http(s)
     * pages are loaded explicitly, and other schemes are dropped.
     */
    private boolean handleThirdApp(WebView view, final Activity activity, String url) {
        if (url.startsWith("alipays") || url.startsWith("alipay")) {
            if (hasPackage(activity, "com.eg.android.AlipayGphone")) {
                startActivity(activity, url);
            } else {
                JZDialog.showBtnTwoDialog(activity, true, activity.getString(InflaterUtils.getIdByName(activity, "string", "no_alipay_client")), activity.getString(InflaterUtils.getIdByName(activity, "string", "install")), activity.getString(InflaterUtils.getIdByName(activity, "string", "cancel")), new JZDialog.OnButtonListener() {
                    @Override
                    public void onPositive(String msg) {
                        startActivity(activity, "https://d.alipay.com");
                    }

                    @Override
                    public void onCancel(String msg) {

                    }

                    @Override
                    public void onDismiss() {

                    }
                });
            }
            return true;
        } else if (url.startsWith("weixin://wap/pay?")) {
            if (hasPackage(activity, "com.tencent.mm")) {
                startActivity(activity, url);
            } else {
                JZDialog.showBtnTwoDialog(activity, true, activity.getString(InflaterUtils.getIdByName(activity, "string", "no_wx_client")), activity.getString(InflaterUtils.getIdByName(activity, "string", "install")), activity.getString(InflaterUtils.getIdByName(activity, "string", "cancel")), new JZDialog.OnButtonListener() {
                    @Override
                    public void onPositive(String msg) {
                        startActivity(activity, "https://weixin.qq.com/cgi-bin/readtemplate?t=w_down");
                    }

                    @Override
                    public void onCancel(String msg) {
                    }

                    @Override
                    public void onDismiss() {

                    }
                });
            }
            return true;
        } else if (url.startsWith("http") || url.startsWith("https")) {
            view.loadUrl(url);
            return true;
        }
        return true;
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not installed, and that
     * exception becomes false.
     */
    private boolean hasPackage(Context context, String targetPackageName) {
        if (context == null || TextUtils.isEmpty(targetPackageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(targetPackageName, PackageManager.GET_GIDS);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the intent; any failure, such as no
     * app handling the URI, is swallowed and the user sees nothing.
     */
    private void startActivity(Context context, String targetUrl) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(targetUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // 防止没有安装的情况
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebSetting() {

        WebSettings webSetting = mWebView.getSettings();

        //是否使用支持js
        webSetting.setJavaScriptEnabled(true);
        // 设置是否使用内容URL访问Web视图中的内容提供商
        webSetting.setAllowContentAccess(true);
        // 设置WebView是否支持文件访问
        webSetting.setAllowFileAccess(true);
        // 设置Web视图是否能够使用uri从文件访问内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Only applied on API 16 and above; file pages may still load, but scripts in them
            // cannot read other file URLs.
            webSetting.setAllowFileAccessFromFileURLs(false);
        }
        // 是否支持插件，如flash
        webSetting.setPluginState(WebSettings.PluginState.ON);
        // 此处为启动应用缓存
        webSetting.setAppCacheEnabled(true);

        JLog.i("databasepath", webSetting.getDatabasePath());
        // 不保存表单数据
        webSetting.setSaveFormData(false);
        // Together with overview mode, this makes pages lay out at their declared viewport width
        // and zoom out to fit the screen.
        webSetting.setUseWideViewPort(true);
        // 缩小内容以适应屏幕宽度
        webSetting.setLoadWithOverviewMode(true);
        // 缩放操作
        webSetting.setSupportZoom(false);

        // Sits under the app's private files directory, so it is removed with the app's data.
        String cacheDirPath = mActivity.getFilesDir().getAbsolutePath() + "/jzwebcache";
        webSetting.setDatabaseEnabled(true);
        JLog.i("cachePath", cacheDirPath);
        webSetting.setAppCachePath(cacheDirPath);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        //图片自动加载
        webSetting.setLoadsImagesAutomatically(true);
        // 支持通过JS打开新窗口
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        // DOM存储API 是否启用
        webSetting.setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 混合内容使用兼容模式
            webSetting.setMixedContentMode(2);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // 不需要用户手势来播放媒体
            webSetting.setMediaPlaybackRequiresUserGesture(false);
        }

        // Renders the web view on a hardware layer.
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * Entry point for the Builder; the null check enforces the annotation at runtime.
     */
    public static Builder with(@NonNull Activity activity) {

        if (activity == null) {
            throw new NullPointerException("activity can not be null .");
        }

        return new Builder(activity);
    }

    /**
     * Shows the overlay whatever the progress setting is; onPageFinished hides it only when
     * mIsShowProgress is true.
     */
    public void showProgress() {
        if (mProgressLayout != null) {
            mProgressLayout.setVisibility(View.VISIBLE);
        }
    }
}
