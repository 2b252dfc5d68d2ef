// Stand-in for the WeChat OpenSDK's ConstantsAPI: a plain stand-in; no real service is reached.
package com.tencent.mm.opensdk.constants;

/** The request and response type numbers that WXEntryActivity switches on. */
public final class ConstantsAPI {

    public static final int COMMAND_SENDAUTH = 1;
    public static final int COMMAND_GETMESSAGE_FROM_WX = 3;
    public static final int COMMAND_SHOWMESSAGE_FROM_WX = 4;

    private ConstantsAPI() {
    }
}
