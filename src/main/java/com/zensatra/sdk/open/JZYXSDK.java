/*
 * Static facade the game calls. It expects a listener registered through setSDKCallback first;
 * init then optionally requests runtime permissions and writes SDK and channel info into JZInfo
 * and CacheHelper before starting JZCore with that listener. The remaining methods forward
 * activity lifecycle events and account actions such as login, switch, pay, logout and exit to
 * JZCore. The account actions only log and return when no listener is set. Shared static state is
 * the listener, a stored context, and a plugin channel from analytics data that overrides the
 * channel type in the meta info.
 */
package com.zensatra.sdk.open;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.zensatra.common.log.JLog;
import com.zensatra.common.permissions.OnPermission;
import com.zensatra.common.permissions.XXPermissions;
import com.zensatra.common.utils.CacheHelper;
import com.zensatra.common.utils.FileUtil;
import com.zensatra.sdk.core.JZAPI;
import com.zensatra.sdk.core.JZCore;
import com.zensatra.sdk.core.JZInfo;
import com.zensatra.sdk.entity.ChannelEntity;
import com.zensatra.sdk.entity.SDKEntity;
import com.zensatra.sdk.manager.AnalyticsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class JZYXSDK {
    public static final String TAG = "JZYXSDK";

    /**
     * Must be set before init or any guarded call, and every guarded method passes this same
     * listener into JZCore.
     */
    private static SDKListener mListener;
    private static volatile JZYXSDK instance;
    /**
     * Static, and assigned only when a non-empty plugin channel is found, so a value from an
     * earlier doInit survives later calls.
     */
    private static String mPluginChannel;
    /**
     * init always overwrites this context, while hasPermission and showPermissionDialog fill it
     * only when it is still null; doInit reads it instead of its own parameter.
     */
    private static Context sContext;

    public static void init(Context context, String gameId, String gameKey) {
        init(context, gameId, gameKey, false);
    }

    /**
     * Without a listener, init returns before it stores the context or applies the log settings,
     * so setSDKCallback has to come first.
     */
    public static void init(Context context, String gameId, String gameKey, boolean isDebug) {
        if (mListener == null) {
            JLog.e(TAG, "setSDKCallback pls");
            return;
        }
        sContext = context;
        JLog.setContext(context);
        JLog.setLogOn(isDebug);
        String[] permissions = new String[]{
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        // mustPermissions is empty, so containsAll in noPermission is true for any denied list, and
        // every denial reports onInitFail.
        final List<String> mustPermissions = new ArrayList<>();
        // The permission prompt runs only when isMandatory is true and at least one of the three
        // permissions is missing. Otherwise doInit runs directly, even with permissions denied in
        // non-mandatory mode. context must be an Activity because of the cast.
        if (JZYXApplication.getApplication().isMandatory() && !hasPermission(context, permissions)) {
            XXPermissions.with((Activity) context)
                    .permission(permissions)
                    .request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {
                            // Only a full grant continues to doInit; a partial grant reports
                            // onInitFail and init stops there.
                            if (isAll) {
                                doInit(context, gameId, gameKey, isDebug);
                            } else {
                                mListener.onInitFail("未获取到授权，初始化失败");
                            }
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {
                            if (denied.containsAll(mustPermissions)) {
                                mListener.onInitFail("未获取到授权，初始化失败");
                            }
                        }
                    });
        } else {
            doInit(context, gameId, gameKey, isDebug);
        }


    }

    /**
     * Builds SDK and channel info, then hands mListener to JZCore.init. That call is outside the
     * try, so it still runs when the channel JSON fails to parse, with whatever was set before the
     * failure.
     */
    private static void doInit(Context context, String gameId, String gameKey, boolean isDebug) {

        try {
            JZCore.getInstance().setContext(sContext);
            // SDK info is set only once, so later init calls with different ids keep the first
            // gameId and gameKey.
            if (JZInfo.getInstance().getSdkInfo() == null) {
                SDKEntity sdkEntity = new SDKEntity();
                sdkEntity.setGid(gameId);
                sdkEntity.setGkey(gameKey);
                JZInfo.getInstance().setSdkInfo(sdkEntity);
            }
            String channelStr = FileUtil.getMetaInfStr(sContext, "data");
            HashMap<String, String> pluginMap = AnalyticsManager.getData(sContext);
            // A non-empty plugin channel from analytics data takes precedence over the JSON ctype
            // below.
            if (null != pluginMap && !pluginMap.isEmpty()) {
                if (!TextUtils.isEmpty(pluginMap.get("channel"))) {
                    mPluginChannel = pluginMap.get("channel");
                }
            }
            if (!TextUtils.isEmpty(channelStr)) {
                JSONObject channelJson = new JSONObject(channelStr);
                ChannelEntity channelEntity = new ChannelEntity();

                if (TextUtils.isEmpty(mPluginChannel)) {
                    // optString returns an empty string for a missing key, so absent fields become
                    // "" rather than raising an exception.
                    channelEntity.setCtype(channelJson.optString("ctype"));
                } else {
                    channelEntity.setCtype(mPluginChannel);
                }
                channelEntity.setAdvertData(channelJson.optString("advert_data"));
                channelEntity.setVer(channelJson.optString("sdkver"));
                channelEntity.setTs(channelJson.optString("ts"));
                channelEntity.setGos(channelJson.optString("os"));
                JZInfo.getInstance().setChannelInfo(channelEntity);
                // Example: cgid "12" with ggid "12" stores ""; cgid "34" with ggid "12" stores
                // "34"; no cgid key stores "".
                if (channelJson.has("cgid")) {
                    String ggid = channelJson.optString("ggid");
                    String cgid = channelJson.optString("cgid");
                    if (TextUtils.equals(ggid, cgid)) {
                        CacheHelper.getInstance().setCgid("");
                    } else {
                        CacheHelper.getInstance().setCgid(cgid);
                    }
                } else {
                    CacheHelper.getInstance().setCgid("");
                }
                CacheHelper.getInstance().setGgkey(channelJson.optString("ggkey"));
            } else {
                // Without meta info, the channel type falls back to "own" unless a plugin channel
                // exists, the version to the default API version and ts to "0". Both cached ids
                // are set to empty strings.
                ChannelEntity channelEntity = new ChannelEntity();
                if (TextUtils.isEmpty(mPluginChannel)) {
                    channelEntity.setCtype("own");
                } else {
                    channelEntity.setCtype(mPluginChannel);
                }
                channelEntity.setAdvertData("");
                channelEntity.setVer(JZAPI.API_VERSION_DEFAULT);
                channelEntity.setTs("0");
                JZInfo.getInstance().setChannelInfo(channelEntity);
                CacheHelper.getInstance().setCgid("");
                CacheHelper.getInstance().setGgkey("");
            }
        } catch (Exception e) {
            JLog.e(TAG, "Json fail: " + e.getMessage());
        }
        JZCore.getInstance().init(mListener);
    }


    public static void setSDKCallback(SDKListener listener) {
        mListener = listener;
    }

    //自动切换回调
    public static void setSwitchLoginCallback(SwitchLoginCallback listener) {
        JZCore.getInstance().setSwitchLoginCallback(listener);
    }

    //activity onpause
    public static void onPause(Context context) {
        // The context argument is not used here. This and the lifecycle methods that follow only
        // forward to the matching JZCore method.
        JZCore.getInstance().onPause();
    }

    //activity onresume
    public static void onResume(Context context) {
        JZCore.getInstance().onResume();
    }

    //activity ondestroy
    public static void onDestroy(Context context) {
        JZCore.getInstance().onDestroy();
    }

    //activity onrestart
    public static void onRestart(Context context) {
        JZCore.getInstance().onRestart();
    }

    //activity onstop
    public static void onStop(Context context) {
        JZCore.getInstance().onStop();
    }

    //activity onstart
    public static void onStart(Context context) {
        JZCore.getInstance().onStart();
    }

    public static void onNewIntent(Intent intent) {
        JZCore.getInstance().onNewIntent(intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        JZCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        JZCore.getInstance().onConfigurationChanged(newConfig);
    }

    public static void onRestoreInstanceState(Bundle savedInstanceState) {
        JZCore.getInstance().onRestoreInstanceState(savedInstanceState);
    }


    /**
     * 保存当前activity状态
     *
     * @param outState
     */
    public static void onSaveInstanceState(Bundle outState) {
        JZCore.getInstance().onSaveInstanceState(outState);
    }


    /**
     * Like switchLogin, pay, logout and gameExit below, this logs and returns when no listener is
     * set, so the caller receives no failure callback.
     */
    public static void login() {
        if (mListener == null) {
            JLog.e(TAG, "setSDKCallback pls");
            return;
        }
        JZCore.getInstance().login(mListener);
    }

    /**
     * Reads the login flag straight from JZInfo with no listener check.
     */
    public static boolean isLogin() {
        return JZInfo.getInstance().getIsLogined();
    }


    public static void switchLogin() {
        if (mListener == null) {
            JLog.e(TAG, "setSDKCallback pls");
            return;
        }
        JZCore.getInstance().switchLogin(mListener);
    }

    public static void pay(PayParams payParams) {
        if (mListener == null) {
            JLog.e(TAG, "setSDKCallback pls");
            return;
        }
        JZCore.getInstance().pay(payParams, mListener);
    }

    public static void logout() {
        if (mListener == null) {
            JLog.e(TAG, "setSDKCallback pls");
            return;
        }
        JZCore.getInstance().logout(mListener);
    }

    public static void gameExit() {
        if (mListener == null) {
            JLog.e(TAG, "setSDKCallback pls");
            return;
        }
        JZCore.getInstance().exitGame(mListener);
    }

    /**
     * 用户进入游戏提交角色数据
     */
    public static void submitExtraData(RoleExtraData extraData) {
        // Unlike the account actions, this has no listener check and forwards to JZCore even
        // before init.
        JZCore.getInstance().submitGameInfo(extraData);
    }

    public static String getOaid() {
        return JZCore.getInstance().getOaid();
    }

    /**
     * Besides checking, this records context as sContext when none is stored yet.
     */
    public static boolean hasPermission(Context context, String[] permissions) {
        if (sContext == null) {
            sContext = context;
        }
        return JZCore.hasPermission(context, permissions);
    }

    /**
     * Delegates to JZCore's static request; SplashActivity uses this path.
     */
    public static void getPermission(Activity activity, String[] permissions, IPermissionListener callback) {
        JZCore.getPermission(activity, permissions, callback);
    }

    /**
     * Runs the same XXPermissions request as init, but passes both results straight to the
     * caller's listener; context must be an Activity.
     */
    private static void showPermissionDialog(Context context, String[] permissions, IPermissionListener listener) {
        if (sContext == null) {
            sContext = context;
        }
        XXPermissions.with((Activity) context)
                .permission(permissions)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        listener.hasPermission(granted, isAll);
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        listener.noPermission(denied, quick);
                    }
                });
    }
}
