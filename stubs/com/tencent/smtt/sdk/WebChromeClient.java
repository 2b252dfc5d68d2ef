// Stands in for the X5 browser core's WebChromeClient: a plain stand-in; WebView calls it from a
// system android.webkit.WebChromeClient. Default bodies match the system client's.
package com.tencent.smtt.sdk;

public class WebChromeClient {

    public void onReceivedTitle(WebView view, String title) {
    }
}
