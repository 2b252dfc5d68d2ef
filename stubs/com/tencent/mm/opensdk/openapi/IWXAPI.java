// Stand-in for the WeChat OpenSDK's IWXAPI: a plain stand-in; no real service is reached.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/** The app's handle on WeChat, made by WXAPIFactory. */
public interface IWXAPI {

    /** Hands a request to WeChat; true when it was taken. */
    boolean sendReq(BaseReq req);

    /** Reads WeChat's answer out of the intent and gives it to the handler; true when there was one. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
