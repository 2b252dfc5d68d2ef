// Stand-in for the WeChat OpenSDK's WXAPIFactory: a plain stand-in; no real service is reached.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * Makes the IWXAPI. The stand-in's api talks to no WeChat app:
 * <ul>
 * <li>sendReq keeps the request; {@link #getSentReq()} gives the last one sent (and getSentAppId() its app id).</li>
 * <li>handleIntent reads the answer as plain intent extras, as the WeChat app would send it:
 * {@link #EXTRA_ERR_CODE} "errCode" (int, a BaseResp.ErrCode value) and {@link #EXTRA_CODE} "code"
 * (String, the auth code). It hands a SendAuth.Resp with them to the handler's onResp and returns
 * true; an intent without "errCode" is not an answer and gives false.</li>
 * </ul>
 */
public final class WXAPIFactory {

    /** Intent extra: the error code (int). */
    public static final String EXTRA_ERR_CODE = "errCode";
    /** Intent extra: the auth code (String). */
    public static final String EXTRA_CODE = "code";

    private static BaseReq sentReq;
    private static String sentAppId;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(appId);
    }

    /** The last request any api sent, or null. */
    public static synchronized BaseReq getSentReq() {
        return sentReq;
    }

    /** The app id of the api that sent the last request, or null. */
    public static synchronized String getSentAppId() {
        return sentAppId;
    }

    private static final class Api implements IWXAPI {
        private final String appId;

        Api(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null) {
                return false;
            }
            synchronized (WXAPIFactory.class) {
                sentReq = req;
                sentAppId = appId;
            }
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
            resp.code = intent.getStringExtra(EXTRA_CODE);
            handler.onResp(resp);
            return true;
        }
    }
}
