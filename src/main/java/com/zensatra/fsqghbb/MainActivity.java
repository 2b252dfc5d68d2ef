/*
 * Connects the game activity to JZYXSDK. gotoGame registers one SDKListener and then starts init,
 * and a successful init starts login from inside that callback. All the other callbacks only log
 * what they receive. Each lifecycle, result, intent, configuration and state override calls super
 * first, then passes the same arguments to the matching JZYXSDK method.
 */
package com.zensatra.fsqghbb;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.zensatra.sdk.open.JZYXSDK;
import com.zensatra.sdk.open.SDKListener;
import com.zensatra.sdk.open.SDKUser;
import com.zensatra.sdk.open.SplashActivity;

/**
 * 游戏入口：闪屏（隐私协议、权限）之后初始化 SDK，初始化成功后登录
 */
public class MainActivity extends SplashActivity {
    private static final String TAG = "MainActivity";
    private static final String GAME_ID = "1001";
    private static final String GAME_KEY = "fsqghbb";

    @Override
    public void gotoGame() {
        // The listener is registered before init is called, so the init result has a listener to
        // reach.
        JZYXSDK.setSDKCallback(new SDKListener() {
            @Override
            public void onInitSuccess(String data) {
                Log.i(TAG, "onInitSuccess: " + data);
                // Login is started only here, so a failed init never leads to login. onInitFail
                // just logs.
                JZYXSDK.login();
            }

            @Override
            public void onInitFail(String msg) {
                Log.i(TAG, "onInitFail: " + msg);
            }

            @Override
            public void onLoginSuccess(SDKUser user) {
                Log.i(TAG, "onLoginSuccess: uid=" + user.getUid() + " token=" + user.getToken());
            }

            @Override
            public void onLoginFail(String msg) {
                Log.i(TAG, "onLoginFail: " + msg);
            }

            @Override
            public void onLoginCancel() {
                Log.i(TAG, "onLoginCancel");
            }

            @Override
            public void onSwitchSuccess() {
                Log.i(TAG, "onSwitchSuccess");
            }

            @Override
            public void onPaySuccess() {
                Log.i(TAG, "onPaySuccess");
            }

            @Override
            public void onPayFail(String msg) {
                Log.i(TAG, "onPayFail: " + msg);
            }

            @Override
            public void onPayCancel() {
                Log.i(TAG, "onPayCancel");
            }

            @Override
            public void onLogoutSuccess() {
                Log.i(TAG, "onLogoutSuccess");
            }

            @Override
            public void onExitSuccess() {
                Log.i(TAG, "onExitSuccess");
            }

            @Override
            public void onExitCancel() {
                Log.i(TAG, "onExitCancel");
            }
        });
        // GAME_ID and GAME_KEY go in as fixed strings. The final true is passed through to
        // JZYXSDK, which decides what it means.
        JZYXSDK.init(this, GAME_ID, GAME_KEY, true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // In every override the SDK hook runs after super, so the activity's own handling has
        // finished before the SDK sees the event.
        JZYXSDK.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        JZYXSDK.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JZYXSDK.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JZYXSDK.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        JZYXSDK.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JZYXSDK.onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded whatever its requestCode, so this activity does no filtering
        // and the SDK sees all of them.
        JZYXSDK.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        JZYXSDK.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The SDK gets the same Configuration object after the activity has handled it.
        JZYXSDK.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The SDK receives the Bundle after the activity has written to it. Android hands the
        // saved Bundle back through onRestoreInstanceState, which forwards it the same way.
        JZYXSDK.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        JZYXSDK.onRestoreInstanceState(savedInstanceState);
    }
}
