/*
 * Runs a WeChat sign-in round trip inside a short-lived activity. onCreate builds the IWXAPI from
 * the "appId" intent extra and sends a SendAuth request. WeChat's reply comes back as a new
 * intent, which onNewIntent hands to the API so that it calls onReq or onResp on this activity.
 * onResp turns the outcome into a toast, and on success into result code 200 carrying the auth
 * code; both callbacks finish the activity.
 */
package com.zensatra.fsqghbb.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static String TAG = "MicroMsg.WXEntryActivity";
    private IWXAPI api;
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mContext = this;
        // The portrait lock is requested on every API level except Android 8.0 (O), where the
        // orientation is left unset.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The API has to be created here because onNewIntent uses it; a missing "appId" extra
        // passes null as the app id.
        api = WXAPIFactory.createWXAPI(this, getIntent().getStringExtra("appId"), true);

        //给微信终端请求接口
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo,snsapi_friend,snsapi_message,snsapi_contact";
        req.state = "jzsdk_wx";

        // The launching intent itself is never passed to handleIntent, so only intents that arrive
        // later through onNewIntent are dispatched.
        api.sendReq(req);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see WeChat's reply rather than the launching
        // intent; handleIntent then dispatches it to onReq or onResp.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                break;
            default:
                break;
        }
        // No request type is acted on; every request just closes the activity.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // Only a SendAuth response yields a result; an ERR_OK reply of any other type
                // finishes without setting one.
                if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    SendAuth.Resp ar = (SendAuth.Resp) resp;
                    String code = ar.code;

                    Intent intent = new Intent();
                    intent.putExtra("code", code);
                    // The caller reads the one-time auth code from the "code" extra under result
                    // code 200; the error branches set no result at all.
                    setResult(200, intent);
                    Toast.makeText(this, "授权成功", Toast.LENGTH_SHORT).show();
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(this, "取消授权", Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(this, "授权已拒绝", Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                Toast.makeText(this, "不支持授权", Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
                break;
        }
        finish();
    }
}
