// Stand-in for the WeChat OpenSDK's BaseReq: a plain stand-in; no real service is reached.
package com.tencent.mm.opensdk.modelbase;

/** A request to or from WeChat; getType() is one of the ConstantsAPI commands. */
public abstract class BaseReq {

    public abstract int getType();
}
