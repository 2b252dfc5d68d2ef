// Stands in for the X5 browser core's WebView: a plain stand-in that hands the work to the system
// WebView, as X5 does when its core is absent. The system WebView is this layout's child at index 0.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.widget.FrameLayout;

public class WebView extends FrameLayout {

    private final android.webkit.WebView mSystemWebView;
    private final WebSettings mSettings;

    public WebView(Context context) {
        super(context);
        mSystemWebView = new android.webkit.WebView(context);
        addView(mSystemWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mSettings = new WebSettings(mSystemWebView.getSettings());
    }

    public void loadUrl(String url) {
        mSystemWebView.loadUrl(url);
    }

    public void reload() {
        mSystemWebView.reload();
    }

    public void addJavascriptInterface(Object object, String name) {
        mSystemWebView.addJavascriptInterface(object, name);
    }

    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        mSystemWebView.evaluateJavascript(script,
                resultCallback == null ? null : resultCallback::onReceiveValue);
    }

    public WebSettings getSettings() {
        return mSettings;
    }

    /** The layer type goes to the system WebView, which draws the page. */
    @Override
    public void setLayerType(int layerType, Paint paint) {
        mSystemWebView.setLayerType(layerType, paint);
    }

    /** Installs a system client that calls the given client with this WebView. */
    public void setWebViewClient(final WebViewClient client) {
        if (client == null) {
            mSystemWebView.setWebViewClient(new android.webkit.WebViewClient());
            return;
        }
        mSystemWebView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return client.shouldOverrideUrlLoading(WebView.this, url);
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                client.onPageStarted(WebView.this, url, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                client.onPageFinished(WebView.this, url);
            }

            @Override
            public void onReceivedError(android.webkit.WebView view, int errorCode, String description,
                    String failingUrl) {
                client.onReceivedError(WebView.this, errorCode, description, failingUrl);
            }
        });
    }

    /** Installs a system chrome client that calls the given client with this WebView. */
    public void setWebChromeClient(final WebChromeClient client) {
        if (client == null) {
            mSystemWebView.setWebChromeClient(null);
            return;
        }
        mSystemWebView.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                client.onReceivedTitle(WebView.this, title);
            }
        });
    }
}
