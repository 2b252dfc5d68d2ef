// Stands in for the X5 browser core's ValueCallback: a plain stand-in; WebView adapts it to the
// system android.webkit.ValueCallback.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
