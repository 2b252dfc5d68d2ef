// Stand-in for the WeChat OpenSDK's IWXAPIEventHandler: a plain stand-in; no real service is reached.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/** Receives what IWXAPI.handleIntent finds in an intent. */
public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
