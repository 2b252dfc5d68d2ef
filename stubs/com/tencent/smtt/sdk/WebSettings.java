// Stands in for the X5 browser core's WebSettings: a plain stand-in that hands each call to the
// system WebView's settings. Calls the system no longer has (app cache, gone in API 33) do nothing.
package com.tencent.smtt.sdk;

public class WebSettings {

    public static final int LOAD_DEFAULT = android.webkit.WebSettings.LOAD_DEFAULT;

    public enum PluginState {
        ON
    }

    private final android.webkit.WebSettings mSystem;

    WebSettings(android.webkit.WebSettings system) {
        mSystem = system;
    }

    public void setJavaScriptEnabled(boolean flag) {
        mSystem.setJavaScriptEnabled(flag);
    }

    public void setAllowContentAccess(boolean allow) {
        mSystem.setAllowContentAccess(allow);
    }

    public void setAllowFileAccess(boolean allow) {
        mSystem.setAllowFileAccess(allow);
    }

    public void setAllowFileAccessFromFileURLs(boolean flag) {
        mSystem.setAllowFileAccessFromFileURLs(flag);
    }

    public void setPluginState(PluginState state) {
        mSystem.setPluginState(android.webkit.WebSettings.PluginState.valueOf(state.name()));
    }

    /** The system dropped the app cache (API 33): nothing to do. */
    public void setAppCacheEnabled(boolean flag) {
    }

    /** The system dropped the app cache (API 33): nothing to do. */
    public void setAppCachePath(String appCachePath) {
    }

    public String getDatabasePath() {
        return mSystem.getDatabasePath();
    }

    public void setSaveFormData(boolean save) {
        mSystem.setSaveFormData(save);
    }

    public void setUseWideViewPort(boolean use) {
        mSystem.setUseWideViewPort(use);
    }

    public void setLoadWithOverviewMode(boolean overview) {
        mSystem.setLoadWithOverviewMode(overview);
    }

    public void setSupportZoom(boolean support) {
        mSystem.setSupportZoom(support);
    }

    public void setDatabaseEnabled(boolean flag) {
        mSystem.setDatabaseEnabled(flag);
    }

    public void setCacheMode(int mode) {
        mSystem.setCacheMode(mode);
    }

    public void setLoadsImagesAutomatically(boolean flag) {
        mSystem.setLoadsImagesAutomatically(flag);
    }

    public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
        mSystem.setJavaScriptCanOpenWindowsAutomatically(flag);
    }

    public void setDomStorageEnabled(boolean flag) {
        mSystem.setDomStorageEnabled(flag);
    }

    public void setMixedContentMode(int mode) {
        mSystem.setMixedContentMode(mode);
    }

    public void setMediaPlaybackRequiresUserGesture(boolean require) {
        mSystem.setMediaPlaybackRequiresUserGesture(require);
    }
}
