// Stand-in for the WeChat OpenSDK's BaseResp: a plain stand-in; no real service is reached.
package com.tencent.mm.opensdk.modelbase;

/** WeChat's answer to a request: an error code (ErrCode) and the type of the request answered. */
public abstract class BaseResp {

    /** The result codes WXEntryActivity tells apart. */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
        int ERR_UNSUPPORT = -5;
    }

    public int errCode;

    public abstract int getType();
}
