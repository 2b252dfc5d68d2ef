/*
 * Runs the client side of a game SDK: it initializes against a server, logs the player in, starts
 * payments, reports role data and analytics, and drives a floating button with a web menu dialog.
 * init reads device fields from CacheHelper, gets an oaid where needed, and hands off to doinit,
 * whose 200 response fills JZInfo with the init info and builds the menu dialog that the floating
 * view and dialogOpen use. login picks an auto login, a web login dialog or an auth activity from
 * the server's gtype. A fresh login marks JZInfo logged in, starts the floating view and
 * heartbeat, and requests red-dot data. The context given to setContext is cast to Activity
 * throughout, and init must succeed before login, pay or the menu are used.
 */
package com.zensatra.sdk.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zensatra.common.emulator.EmuCheckUtil;
import com.zensatra.common.log.JLog;
import com.zensatra.common.net.HttpClient;
import com.zensatra.common.net.HttpClientError;
import com.zensatra.common.permissions.OnPermission;
import com.zensatra.common.permissions.XXPermissions;
import com.zensatra.common.utils.AppUtils;
import com.zensatra.common.utils.CacheHelper;
import com.zensatra.common.utils.DensityUtil;
import com.zensatra.common.utils.DeviceUtil;
import com.zensatra.common.utils.InflaterUtils;
import com.zensatra.common.utils.JZDialog;
import com.zensatra.common.utils.JsonHelper;
import com.zensatra.common.utils.Utils;
import com.zensatra.common.widget.HiddenAreaView;
import com.zensatra.sdk.classes.LoginClass;
import com.zensatra.sdk.classes.ToastClass;
import com.zensatra.sdk.classes.WXAuthClass;
import com.zensatra.sdk.classes.XzzfPayClass;
import com.zensatra.sdk.entity.DataEntity;
import com.zensatra.sdk.entity.InitEntity;
import com.zensatra.sdk.entity.RedDotEntity;
import com.zensatra.sdk.entity.UserEntity;
import com.zensatra.sdk.helper.OAIDSDKHelper;
import com.zensatra.sdk.manager.AnalyticsManager;
import com.zensatra.sdk.manager.FloatViewManager;
import com.zensatra.sdk.manager.HeartBeatManager;
import com.zensatra.sdk.manager.PopupManager;
import com.zensatra.sdk.open.IPermissionListener;
import com.zensatra.sdk.open.JZYXApplication;
import com.zensatra.sdk.open.PayParams;
import com.zensatra.sdk.open.RoleExtraData;
import com.zensatra.sdk.open.SDKListener;
import com.zensatra.sdk.open.SDKUser;
import com.zensatra.sdk.open.SwitchLoginCallback;
import com.zensatra.sdk.widget.CenterWebViewDialog;
import com.zensatra.sdk.widget.PopWebViewDialog;
import com.qiyukf.unicorn.api.RequestCallback;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.UnreadCountChangeListener;
import com.qiyukf.unicorn.api.YSFUserInfo;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a lazily created singleton, but most of its state is static, so it outlives a cleared
 * instance; lifecycle methods of the host activity are meant to be forwarded to the matching on*
 * methods.
 */
public class JZCore {

    public static final String TAG = "JZCore";
    /**
     * Created by getInstance and set back to null by onDestroy; the next getInstance call then
     * builds a fresh object that still sees the static fields.
     */
    public static JZCore mInstance = null;
    /**
     * Lets doinit run once per init attempt on the oaid path, whichever of the delayed thread or
     * the oaid callback gets there first; unlike JZInfo's inited flag it does not mean the server
     * accepted the init.
     */
    private static final AtomicBoolean isInited = new AtomicBoolean(false);
    /**
     * Holds the context given to setContext; code here casts it to Activity for dialogs,
     * runOnUiThread, startActivityForResult and the decor view, so it has to be an Activity.
     */
    private static Context mContext;
    private static Context mAppContext;
    /**
     * Null until an init response with status 200 arrives; each successful init replaces it with a
     * dialog built from that response's menu pages.
     */
    private PopWebViewDialog mPopWebViewDialog;
    /**
     * Handed to the menu dialog each time dialogOpen runs, so a callback set later reaches the
     * dialog on its next opening.
     */
    private SwitchLoginCallback mSwitchLoginListener;
    /**
     * The listener of the latest autoLogin or doLoginAuth call; onAuthResult reports the auth
     * activity's outcome to it.
     */
    private SDKListener mThirdAuthListener;
    /**
     * Assigned in startFloatingView, so it stays null until the first logged-in start;
     * stopFloatingView checks for that, while the red-dot and menu callbacks use it directly.
     */
    private FloatViewManager floatViewManager;
    /**
     * Static so it survives instance resets; set from the cache or from the oaid callback, and set
     * to an empty string when the callback's value is rejected.
     */
    private static String mOaid;
    /**
     * Set true when the player confirms hiding the floating button; while true, startFloatingView
     * and stopFloatingView leave its visibility alone, and exitGame clears it.
     */
    private boolean isHide = false;
    private static OAIDSDKHelper mOaidHelper;
    /**
     * Kept so that the next requestDotData call can take the previous drop target off the decor
     * view before adding a new one.
     */
    private HiddenAreaView mHiddenAreaView;
    /**
     * Mirrors the first-run flag read from shared preferences for tips code "5", and is cleared
     * when that dialog is confirmed.
     */
    boolean isFirstRun;

    /**
     * Synchronized so two threads calling it at once cannot each create an instance.
     */
    public static synchronized JZCore getInstance() {
        if (mInstance == null) {
            mInstance = new JZCore();
        }
        return mInstance;
    }

    /**
     * Must run before init, which reads mContext for CacheHelper, device lookups and the oaid
     * helper; the same context is also given to AnalyticsManager.
     */
    public void setContext(Context ctx) {
        mContext = ctx;
        AnalyticsManager.setContext(ctx);
    }

    public void setAppContext(Context ctx) { mAppContext = ctx;}

    /**
     * Returns the built-in menu pages as a JSON array string, used when the init response carries
     * no fpages; the two-entry menu (service, personal) becomes a three-entry one with a hongbao
     * entry first when init has succeeded and the version field picked from sdkver is "8".
     */
    private static String getDefaultDialogData() {
        String data = "[{\"idx\":0,\"title\":\"客服\",\"res\":\"help\",\"menu\":\"service\",\"url\":\"https://h5sdk.sdkhost.example/sdk/personal/customer\",\"params\":{\"gid\":\"\",\"uid\":\"\",\"type\":\"nvandroid\",\"username\":\"\"}},{\"idx\":1,\"title\":\"个人\",\"res\":\"message\",\"menu\":\"personal\",\"url\":\"https://h5sdk.sdkhost.example/sdk/personal/index\",\"params\":{\"gid\":\"\",\"uid\":\"\",\"type\":\"nvandroid\",\"username\":\"\"}}]";
        // Without channel info the default API version stands in, so the version check below still
        // has a string to work on.
        String sdkver = (JZInfo.getInstance().getChannelInfo() == null) ? JZAPI.API_VERSION_DEFAULT : JZInfo.getInstance().getChannelInfo().getVer();
        String version = TextUtils.isEmpty(sdkver) ? "" : Utils.getStrIndex(sdkver, ".", 2);
        if (JZInfo.getInstance().getIsInited() && "8".equals(version)) {
            data = "[{\"idx\":0,\"title\":\"红包\",\"res\":\"hb\",\"menu\":\"hongbao\",\"url\":\"https://h5sdk.sdkhost.example/hongbao/lists\",\"params\":{\"gid\":\"\",\"uid\":\"\",\"type\":\"nvandroid\"}},{\"idx\":1,\"title\":\"客服\",\"res\":\"help\",\"menu\":\"service\",\"url\":\"https://h5sdk.sdkhost.example/hongbao/personal\",\"params\":{\"gid\":\"\",\"uid\":\"\",\"type\":\"nvandroid\",\"username\":\"\"}},{\"idx\":2,\"title\":\"个人\",\"res\":\"message\",\"menu\":\"personal\",\"url\":\"https://h5sdk.sdkhost.example/sdk/personal/index\",\"params\":{\"gid\":\"\",\"uid\":\"\",\"type\":\"nvandroid\",\"username\":\"\"}}]";
        }
        return data;
    }

    public void init(final SDKListener listener) {
        // CacheHelper has to be set up before any of the getters below; it is initialized at most
        // once, guarded by its own flag.
        if (!CacheHelper.getIsInited())
            CacheHelper.getInstance().init(mContext);
        // An oaid already stored in the cache decides the branch below: a cached value goes
        // straight to doinit, an empty one starts the oaid helper.
        String oaid = CacheHelper.getInstance().getOaid();
        final String imei = CacheHelper.getInstance().getImei();
        final String phoneModel = CacheHelper.getInstance().getPhoneModel();
        final String operator = DeviceUtil.getOperator(mContext);
        final String sysOs = CacheHelper.getInstance().getSysOs();
        final String screen = CacheHelper.getInstance().getScreenSize();
        final String androidid = CacheHelper.getInstance().getAndroidid();
        final String gid = JZInfo.getInstance().getSdkInfo().getGid();
        final String gkey = JZInfo.getInstance().getSdkInfo().getGkey();
        // Creating both managers here binds them to the context before any request or login needs
        // them.
        AnalyticsManager.getInstance(mContext);
        HeartBeatManager.getInstance(mContext);
        // Until an init has succeeded, each init() call may send the request once more.
        if (!JZInfo.getInstance().getIsInited())
            isInited.set(false);
        //预加载
        if (!OAIDSDKHelper.isLibraryLoaded()) {
            // The helper's library is preloaded only when it reports not being loaded yet, so
            // repeated init calls do not load it again.
            OAIDSDKHelper.preLoad(mContext);
        }
        // In mandatory mode the oaid is fetched only on Android 10 (Q) and later; below that the
        // request goes out with an empty oaid.
        if (JZYXApplication.getApplication().isMandatory()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (TextUtils.isEmpty(oaid)) {
                    //适配oaid联盟
                    try {
                        // A new helper with a new callback is created only when none exists or no
                        // oaid has been obtained yet; otherwise the existing helper is started
                        // again.
                        if (mOaidHelper == null || TextUtils.isEmpty(mOaid))
                            mOaidHelper = new OAIDSDKHelper(new OAIDSDKHelper.AppIdsUpdater() {
                                @Override
                                public void onIdsValid(String oaid) {
                                    JLog.d(TAG, "oaid: " + oaid);
                                    // An accepted oaid is written to the cache, so the next init
                                    // call finds it at the top and takes the direct doinit branch.
                                    if (!TextUtils.isEmpty(oaid) && !"00000000-0000-0000-0000-000000000000".equals(oaid) && !"00000000000000000000000000000000".equals(oaid)) {
                                        mOaid = oaid;
                                        CacheHelper.getInstance().setOaid(mOaid);
                                    } else {
                                        mOaid = "";
                                    }
                                    ((Activity) mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The callback can arrive off the UI thread, so it
                                            // hops to the UI thread and calls doinitApi29 marked
                                            // as main thread, which competes with the delayed
                                            // thread for isInited.
                                            doinitApi29(imei, mOaid, phoneModel, operator, sysOs, screen, androidid, gid, gkey, listener, true);
                                        }
                                    });
                                }
                            });
                        // Starting the helper and then arming the 1000 ms fallback means doinit
                        // runs with or without an oaid; the fallback captures mOaid as it is at
                        // this moment, so a request it sends carries whatever oaid was known then.
                        mOaidHelper.init(mContext);
                        doinitApi29(imei, mOaid, phoneModel, operator, sysOs, screen, androidid, gid, gkey, listener, false);
                    } catch (Exception e) {
                        // An exception here is only printed; if it comes before the fallback is
                        // armed, this init call sends no request and the listener hears nothing.
                        e.printStackTrace();
                    }
                } else {
                    mOaid = oaid;
                    doinit(imei, mOaid, phoneModel, operator, sysOs, screen, androidid, gid, gkey, listener);
                }
            } else {
                // Below Android 10 in mandatory mode no oaid is sought at all; the request is sent
                // with an empty one.
                doinit(imei, "", phoneModel, operator, sysOs, screen, androidid, gid, gkey, listener);
            }
        } else {
            // Outside mandatory mode the oaid helper runs on every Android version whenever the
            // cache has no oaid.
            if (TextUtils.isEmpty(oaid)) {
                try {
                    if (mOaidHelper == null || TextUtils.isEmpty(mOaid))
                        mOaidHelper = new OAIDSDKHelper(new OAIDSDKHelper.AppIdsUpdater() {
                            @Override
                            public void onIdsValid(String oaid) {
                                JLog.d(TAG, "oaid: " + oaid);
                                if (!TextUtils.isEmpty(oaid) && !"00000000-0000-0000-0000-000000000000".equals(oaid) && !"00000000000000000000000000000000".equals(oaid)) {
                                    mOaid = oaid;
                                    CacheHelper.getInstance().setOaid(mOaid);
                                } else {
                                    mOaid = "";
                                }
                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Same hand-off as the mandatory branch: the UI-thread
                                        // call competes with the fallback thread for isInited.
                                        doinitApi29(imei, mOaid, phoneModel, operator, sysOs, screen, androidid, gid, gkey, listener, true);
                                    }
                                });
                            }
                        });
                    mOaidHelper.init(mContext);
                    // Arms the 1000 ms fallback after starting the helper, as in the mandatory
                    // branch.
                    doinitApi29(imei, mOaid, phoneModel, operator, sysOs, screen, androidid, gid, gkey, listener, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                mOaid = oaid;
                doinit(imei, mOaid, phoneModel, operator, sysOs, screen, androidid, gid, gkey, listener);
            }
        }
    }

    /**
     * doinit must run once per process no matter how the oaid arrives. A background timer waits
     * 1000 ms and the oaid callback runs on the UI thread; whichever sets the static isInited
     * first calls doinit and the other does nothing. init() clears isInited only while no init has
     * succeeded, so a retry after a failure sends the request again, while a second init() call
     * after a successful one does not.
     */
    private void doinitApi29(String imei, String oaid, String phoneModel, String operator, String sysOs, String screen, String androidid, String gid, String gkey, SDKListener listener, boolean isMainThread) {
        if (!isMainThread) {
            // A plain thread does the waiting so the UI thread is not blocked during the 1000 ms
            // grace period for the oaid callback.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                        // compareAndSet makes the claim atomic: if the oaid callback already set
                        // the flag, this thread does nothing.
                        if (isInited.compareAndSet(false, true)) {
                            JLog.d(TAG, "doinit 1");
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // doinit shows dialogs and casts the context to Activity in
                                    // its callback, so it is started from the UI thread.
                                    doinit(imei, oaid, phoneModel, operator, sysOs, screen, androidid, gid, gkey, listener);
                                }
                            });

                        }
                    } catch (InterruptedException e) {
                        // An interrupted sleep skips doinit from this thread; the oaid callback
                        // can still claim the flag and run it.
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            // Already on the UI thread here, so doinit runs directly once the flag is claimed.
            if (isInited.compareAndSet(false, true)) {
                JLog.d(TAG, "doinit 2");
                doinit(imei, oaid, phoneModel, operator, sysOs, screen, androidid, gid, gkey, listener);
            }
        }

    }

    /**
     * Sets up analytics from the channel's advert data, then posts the init request; a 200
     * response stores an InitEntity in JZInfo, marks JZInfo inited, builds the menu dialog and
     * then acts on the server's tips code before reporting onInitSuccess or onInitFail. Every
     * other status, a JSON error or a network failure ends in onInitFail("false").
     */
    public void doinit(String imei, String oaid, String phoneModel, String operator, String sysOs, String screen, String androidid, String gid, String gkey, final SDKListener listener) {
        // Without channel info, ctype stays empty, pk_ts is "0" and type falls back to API_TYPE.
        String ctype = "";
        String ts = "0";
        String type = JZAPI.API_TYPE;
        String deviceno = "";
        if (JZInfo.getInstance().getChannelInfo() != null) {
            ctype = JZInfo.getInstance().getChannelInfo().getCtype();
            ts = JZInfo.getInstance().getChannelInfo().getTs();
            type = JZInfo.getInstance().getChannelInfo().getGos();
        }
        // An empty ctype is only logged; the analytics setup and the init request still go out
        // with it.
        if (TextUtils.isEmpty(ctype)) {
            JLog.e(TAG, "ctype null");
        }
        try {
            HashMap<String, Object> amap = new HashMap<>();
            if (JZInfo.getInstance().getChannelInfo() != null) {
                // Advert data must be a JSON object string; when it is empty, reporting is turned
                // off but AnalyticsManager.init still runs with the map below lacking
                // analytics_data.
                String ad = JZInfo.getInstance().getChannelInfo().getAdvertData();
                if (!TextUtils.isEmpty(ad)) {
                    JSONObject jsondata = new JSONObject(ad);
                    amap.put("analytics_data", jsondata);
                } else {
                    AnalyticsManager.setIsReport(false);
                    JLog.e(TAG, "analytics init fail,channel data empty");
                }
            } else {
                AnalyticsManager.setIsReport(false);
                JLog.e(TAG, "analytics init fail,channel null");
            }
            if (!TextUtils.isEmpty(oaid)) {
                amap.put("oaid", oaid);
            }
            // The cache holds a deviceno only after an earlier successful init stored the server's
            // value, so a first run sends an empty deviceno.
            if (!TextUtils.isEmpty(CacheHelper.getInstance().getDeviceno()))
                deviceno = CacheHelper.getInstance().getDeviceno();
            amap.put("androidid", androidid);
            amap.put("imei", imei);
            amap.put("ctype", ctype);
            amap.put("gid", gid);
            amap.put("deviceno", deviceno);
            amap.put("url", JZAPI.API_REPORT);
            // Skipped when the advert data fails to parse, because the JSONException jumps
            // straight to the catch that turns reporting off.
            AnalyticsManager.init(mContext, amap);
        } catch (JSONException e) {
            AnalyticsManager.setIsReport(false);
            JLog.e(TAG, "analytics init fail,e:" + e.getMessage());
        }
        // Request body for the init call; oaid is added only when non-empty, and gkey goes in the
        // request but not in the log line below.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("gid", gid);
        map.put("gkey", gkey);
        map.put("ctype", ctype);
        map.put("imei", imei);
        map.put("androidid", androidid);
        map.put("phoneModel", phoneModel);
        map.put("screenSize", screen);
        map.put("operator", operator);
        map.put("sysOs", sysOs);
        map.put("pk_ts", ts);
        map.put("type", type);
        map.put("deviceno", deviceno);
        // Returned to the game as JSON in onInitSuccess; it carries the oaid when one was sent and
        // gets msg "success" just before the callback.
        final DataEntity dataEntity = new DataEntity();
        if (!TextUtils.isEmpty(oaid)) {
            map.put("oaid", oaid);
            dataEntity.setOaid(oaid);
        }
        // gkey is kept out of the log
        Map<String, Object> logMap = new HashMap<String, Object>(map);
        logMap.remove("gkey");
        JLog.d(TAG, "init params:" + logMap.toString());
        HttpClient.getInstance().httpPost(mContext, JZAPI.INTERFACE_INIT, map, new HttpClient.HttpResponseListener() {
            @Override
            public void onSucceed(Object data) {
                try {
                    JSONObject json = new JSONObject(data.toString());
                    JLog.d(TAG, "onActivityResult: json:" + json);
                    // A missing statusCode reads as 0 and falls into the default branch, reported
                    // as onInitFail("false").
                    int statusCode = json.optInt("statusCode", 0);
                    String message = json.optString("message");
                    switch (statusCode) {
                        case 200:
                            // getJSONObject throws when data is missing, which lands in the catch
                            // and reports onInitFail("false").
                            JSONObject datajson = json.getJSONObject("data");
                            int ischeck = datajson.optInt("ischeck", 0);
                            // With ischeck 1 on a device judged to be an emulator, an exit dialog
                            // is shown and init fails before anything is stored in JZInfo, so a
                            // later init call sends the request again.
                            if (ischeck == 1 && EmuCheckUtil.mayOnEmulator(JZYXApplication.getApplication())) {
                                emuDialog();
                                listener.onInitFail("not support simulator");
                                return;
                            }
                            InitEntity initinfo = new InitEntity();
                            initinfo.setGid(gid);
                            // deviceid and deviceno are required: getString throws when either is
                            // absent, and the catch reports failure.
                            String deviceid = datajson.getString("deviceid");
                            String deviceno = datajson.getString("deviceno");
                            initinfo.setDeviceID(deviceid);
                            initinfo.setDeviceNo(deviceno);
                            // Any non-zero value enables the switch; for example 2 gives true and
                            // a missing key gives 0, so false.
                            int onoff = datajson.optInt("addict_onoff", 0);
                            boolean addict_onoff = onoff != 0;
                            initinfo.setAddict_onoff(addict_onoff);
                            // gtype defaults to "nvandroid", which login() treats as the account
                            // path; "wxandroid" selects the auth activity instead.
                            String gtype = datajson.optString("gtype", "nvandroid");
                            initinfo.setGtype(gtype);
                            String gparams = datajson.optString("gparams");
                            initinfo.setGparams(gparams);
                            int template_id = datajson.optInt("template_id", 0);
                            initinfo.setTemplate_id(template_id);
                            // Keeps the server's deviceno for the cache write at the end of this
                            // case, which happens only if the cache has none yet.
                            String account = deviceno;
                            // The red-dot URL is stored only when the key is present and not JSON
                            // null; requestDotData posts to whatever the init info holds.
                            boolean isnull = datajson.isNull("url");
                            if (!isnull) {
                                String url = datajson.getString("url");
                                initinfo.setDotUrl(url);
                            }
                            // These two fields are copied only when the response has the key, so
                            // earlier values are not overwritten with empty strings.
                            if (datajson.has("popups_template_id")) {
                                String popups_template_id = datajson.optString("popups_template_id");
                                initinfo.setPopups_template_id(popups_template_id);
                            }
                            if (datajson.has("tip_status")) {
                                String tip_status = datajson.optString("tip_status");
                                initinfo.setTip_status(tip_status);
                            }
                            // fpages is read from the top-level response, not from data. When it
                            // is absent, the built-in menu from getDefaultDialogData is used; it
                            // asks getIsInited, so the init info and flag are set first.
                            JZInfo.getInstance().setInitInfo(initinfo);
                            JZInfo.getInstance().setIsInited(true);
                            JSONArray dataJSArr = json.optJSONArray("fpages");
                            if (dataJSArr == null) {
                                dataJSArr = new JSONArray(getDefaultDialogData());
                            }
                            // Built on each successful init and replacing any earlier dialog; the
                            // menu pages go in as a JSON string and the dialog is not shown until
                            // dialogOpen.
                            mPopWebViewDialog = PopWebViewDialog.newInstance(WXAuthClass.getInstance((Activity) mContext), "android", dataJSArr.toString());
                            String tips = datajson.optString("tips");
                            String tip_route = datajson.optString("tip_page");
                            HashMap<String, Object> lmap = new HashMap<>();
                            String gameid = "" + JZInfo.getInstance().getSdkInfo().getGid();
                            String channelType = "" + (JZInfo.getInstance().getChannelInfo() == null ? "" : JZInfo.getInstance().getChannelInfo().getCtype());
                            lmap.put("gid", gameid);
                            lmap.put("ctype", channelType);
                            // The tip page path from the response is appended to the SDK base URL
                            // with gid and ctype as query parameters.
                            String url = HttpClient.getAppendUrl(JZAPI.API_JZYX + tip_route, lmap);
                            // Codes "0" and "" show nothing, "1" and "4" show a dialog and still
                            // succeed, "2" and "3" show a dialog and report init failure, "5"
                            // shows a dialog only on first run; any other code falls to the common
                            // success path. optString gives "" for a missing key, so that lands on
                            // the "" case.
                            switch (tips) {
                                case "0":
                                    break;
                                case "":
                                    break;
                                // Non-blocking tip: the dialog is shown and execution breaks out
                                // to the success steps below.
                                case "1":
                                    CenterWebViewDialog.newInstance((Activity) mContext, url, ToastClass.getInstance((Activity) mContext), CenterWebViewDialog.WEB_TYPE_INITDLG, CenterWebViewDialog.DIALOG_TYPE1);
                                    break;
                                case "2":
                                    // 中心提示(可关闭)
                                    CenterWebViewDialog strongDialog = CenterWebViewDialog.newInstance((Activity) mContext, url, ToastClass.getInstance((Activity) mContext), CenterWebViewDialog.WEB_TYPE_INITDLG, CenterWebViewDialog.DIALOG_TYPE1);
                                    // Tracing the checks: an empty msg returns without exiting,
                                    // the quit message calls onExitSuccess, and any other
                                    // non-empty msg also calls onExitSuccess.
                                    strongDialog.setListener(new DialogListener() {
                                        @Override
                                        public void onSuccess(String msg) {
                                            if (TextUtils.isEmpty(msg) || ToastClass.TOAST_DISMISS_QUIT.equals(msg)) {//错误码1 退出游戏
                                                if (ToastClass.TOAST_DISMISS_QUIT.equals(msg))
                                                    listener.onExitSuccess();
                                                return;
                                            }
                                            listener.onExitSuccess();
                                        }

                                        @Override
                                        public void onFail(String msg) {
                                        }

                                        @Override
                                        public void onCancel(String msg) {
                                        }
                                    });
                                    // The init info and inited flag set above stay in JZInfo
                                    // although failure is reported here, so the dialog remains the
                                    // player's only way forward.
                                    listener.onInitFail("strong tips,init fail");
                                    return;
                                case "3":
                                    // 中心提示(无法关闭)
                                    CenterWebViewDialog exitDialog = CenterWebViewDialog.newInstance((Activity) mContext, url, ToastClass.getInstance((Activity) mContext), CenterWebViewDialog.WEB_TYPE_INITDLG, CenterWebViewDialog.DIALOG_TYPE1);
                                    // Touches outside and the back key cannot close this dialog;
                                    // only the quit message from the page leads to onExitSuccess.
                                    exitDialog.setCancelableOutside(false);
                                    exitDialog.setCancelableAll(false);
                                    exitDialog.setListener(new DialogListener() {
                                        @Override
                                        public void onSuccess(String msg) {
                                            if (ToastClass.TOAST_DISMISS_QUIT.equals(msg))
                                                listener.onExitSuccess();
                                        }

                                        @Override
                                        public void onFail(String msg) {
                                        }

                                        @Override
                                        public void onCancel(String msg) {
                                        }
                                    });
                                    listener.onInitFail("strong tips,init fail");
                                    return;
                                // Same as "1" but with the second dialog style; init carries on to
                                // success.
                                case "4":
                                    CenterWebViewDialog.newInstance((Activity) mContext, url, ToastClass.getInstance((Activity) mContext), CenterWebViewDialog.WEB_TYPE_INITDLG, CenterWebViewDialog.DIALOG_TYPE2);
                                    break;
                                case "5":
                                    // 首次打开SDK
                                    SharedPreferences sp = mContext.getSharedPreferences(JZAPI.SDK_SP_NAME, Context.MODE_PRIVATE);
                                    // A missing key reads as false, in which case no dialog is
                                    // shown and execution falls through to default and the common
                                    // success path.
                                    isFirstRun = sp.getBoolean(JZAPI.SDK_IS_FIRSTRUN, false);
                                    if (isFirstRun) {
                                        final CenterWebViewDialog firstRunDialog = CenterWebViewDialog.newInstance((Activity) mContext, url, ToastClass.getInstance((Activity) mContext), CenterWebViewDialog.WEB_TYPE_INITDLG, CenterWebViewDialog.DIALOG_TYPE2);
                                        firstRunDialog.setListener(new DialogListener() {
                                            @Override
                                            public void onSuccess(String msg) {
                                                // Only the confirm message clears the first-run
                                                // flag; commit writes it synchronously, so the flag
                                                // is stored before success is reported.
                                                if (ToastClass.TOAST_DISMISS_CONFIRM.equals(msg)) {
                                                    isFirstRun = false;
                                                    SharedPreferences.Editor se = sp.edit();
                                                    se.putBoolean(JZAPI.SDK_IS_FIRSTRUN, false);
                                                    se.commit();
                                                    // deviceno here is the server value read above,
                                                    // stored only when the cache still has none, as on
                                                    // the common path.
                                                    if (TextUtils.isEmpty(CacheHelper.getInstance().getDeviceno())) {
                                                        CacheHelper.getInstance().setDeviceno(deviceno);
                                                    }
                                                    dataEntity.setMsg("success");
                                                    firstRunDialog.dismiss();
                                                    // Heard once the dismissal has run, so a login from
                                                    // onInitSuccess gets a dialog of its own.
                                                    new Handler(mContext.getMainLooper()).post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            listener.onInitSuccess(JsonHelper.bean2json(dataEntity));
                                                        }
                                                    });
                                                } else if (ToastClass.TOAST_DISMISS_QUIT.equals(msg))
                                                    listener.onExitSuccess();
                                            }

                                            @Override
                                            public void onFail(String msg) {
                                            }

                                            @Override
                                            public void onCancel(String msg) {
                                            }
                                        });
                                        // Returns without onInitSuccess or the init popup request;
                                        // success is reported only from the confirm callback
                                        // above.
                                        return;
                                    }
                                // Case "5" without the first-run flag reaches here by fall-through
                                // and continues with the common success steps.
                                default:
                            }
                            // Keeps the first deviceno ever stored; later inits send the cached
                            // one and do not replace it with the server's value.
                            if (TextUtils.isEmpty(CacheHelper.getInstance().getDeviceno())) {
                                CacheHelper.getInstance().setDeviceno(account);
                            }
                            dataEntity.setMsg("success");
                            listener.onInitSuccess(JsonHelper.bean2json(dataEntity));
                            // The init popup is requested after the game has been told init
                            // succeeded.
                            PopupManager.getInstance().requestActiveData(mContext, PopupManager.POPUP_TYPE_INIT);
                            break;
                        // Every non-200 status, including a missing one read as 0, ends as
                        // onInitFail("false") with the server message only logged.
                        default:
                            JLog.e(TAG, "init fail: " + message);
                            listener.onInitFail("false");
                            break;
                    }
                } catch (JSONException e) {
                    JLog.e(TAG, "init fail: ", e);
                    listener.onInitFail("false");
                }
            }

            @Override
            public void onFailed(HttpClientError error) {
                JLog.e(TAG, "init fail: " + error.messages);
                listener.onInitFail("false");
            }
        });
    }

    /**
     * Shows a one-button dialog telling the player emulators are not supported; the button reports
     * an exit event to analytics and then exits the app.
     */
    private void emuDialog() {
        // Posting to the main looper builds the dialog on the UI thread whichever thread delivered
        // the init response.
        Handler handler = new Handler(mContext.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                JZDialog.showCancelBtnDialog(mContext, false, mContext.getString(InflaterUtils.getIdByName(mContext,"string","emulator_tip")), mContext.getString(InflaterUtils.getIdByName(mContext,"string","exit")), new JZDialog.OnOneBtnListener() {
                    @Override
                    public void onBtn(String text) {
                        HashMap<String, Object> exmap = new HashMap<>();
                        exmap.put("key", "exit");
                        AnalyticsManager.exitGame(mContext, exmap);
                        AppUtils.exitApp(JZYXApplication.getApplication());
                    }

                    @Override
                    public void onDismiss() {
                    }
                });
            }
        });

    }

    /**
     * Shows the floating button for a logged-in player when the menu dialog is not visible; called
     * from onResume and after each fresh login, and it re-applies the icon, click callback and
     * visibility each time.
     */
    private void startFloatingView() {
        // The login check comes first, so an onResume before login returns without touching the
        // menu dialog, which is null until init succeeds.
        if (!JZInfo.getInstance().getIsLogined() || mPopWebViewDialog.isVisible())
            return;
        JLog.d(TAG, "startFloating");
        floatViewManager = FloatViewManager.getInstance(mContext);
        String sdkver = (JZInfo.getInstance().getChannelInfo() == null) ? JZAPI.API_VERSION_DEFAULT : JZInfo.getInstance().getChannelInfo().getVer();
        String version = TextUtils.isEmpty(sdkver) ? "" : Utils.getStrIndex(sdkver, ".", 2);
        String resName = "jzyx_float_icon";
        // Under the same version-"8" condition as the default menu, the hongbao icon at size 50
        // replaces the normal icon at 48.
        if (JZInfo.getInstance().getIsInited() && "8".equals(version)) {
            resName = "jzyx_icon_float_hb";
            floatViewManager.setBg(resName, 50);
        } else {
            floatViewManager.setBg(resName, 48);
        }
        // A click on the floating button opens the menu dialog.
        floatViewManager.setCallback(new FloatViewManager.FloatViewCallback() {
            @Override
            public void onViewClick() {
                dialogOpen();
            }
        });
        // A button the player chose to hide stays hidden until exitGame resets isHide.
        if (!isHide)
            floatViewManager.setViewVisibility(View.VISIBLE);
    }

    /**
     * Does nothing before the first startFloatingView or while the player has hidden the button,
     * so a hidden button is not changed here.
     */
    private void stopFloatingView() {
        if (floatViewManager != null && !isHide)
            floatViewManager.setViewVisibility(View.GONE);
    }

    /**
     * Shows the menu dialog unless its fragment is already added, then re-attaches the
     * switch-login callback and a listener that ties the floating button to the dialog's
     * visibility and red dot; needs a successful init, since the dialog is created there.
     */
    public void dialogOpen() {
        if (!mPopWebViewDialog.isAdded()) {
            // The dialog is attached through the activity's fragment manager with the tag
            // "tab_dialog".
            mPopWebViewDialog.show(((Activity) mContext).getFragmentManager(), "tab_dialog");
        }
        mPopWebViewDialog.setSwitchLoginListener(mSwitchLoginListener);
        mPopWebViewDialog.setVisibilityListener(new PopWebViewDialog.VisibilityListener() {
            @Override
            public void visibility(boolean isVisible) {
                // Tracing the cases: dialog hidden while logged in shows the button; dialog shown,
                // or hidden after logout, hides it unless the player has hidden it already.
                if (!isVisible && JZInfo.getInstance().getIsLogined()) {
                    floatViewManager.setViewVisibility(View.VISIBLE);
                } else if (!isHide) {
                    floatViewManager.setViewVisibility(View.GONE);
                }
            }

            @Override
            public void dotVisibility(boolean isVisible) {
                JLog.d(TAG, "dotVisibility：" + isVisible);
                // The floating dot is the inverse of the menu's dot: a visible menu dot makes the
                // button's dot invisible, and a hidden one makes it visible.
                if (isVisible)
                    floatViewManager.setDotVisibility(View.INVISIBLE, true);
                else
                    floatViewManager.setDotVisibility(View.VISIBLE, false);
            }
        });
    }

    public void register(HashMap<String, Object> params) {
    }

    /**
     * Checks SDK info, gid and init in that order, then picks the login path from the init info's
     * gtype: empty opens the login dialog, "wxandroid" starts the auth activity, and anything else
     * tries auto login with cached credentials before falling back to the dialog.
     */
    public void login(final SDKListener listener) {
        // Before init has run there is no SDK info to read the gid from.
        if (JZInfo.getInstance().getSdkInfo() == null) {
            JLog.e(TAG,"not init");
            listener.onLoginFail("fail,not init");
            return;
        }
        final String gid = JZInfo.getInstance().getSdkInfo().getGid();
        String ctype = "";
        if (JZInfo.getInstance().getChannelInfo() != null)
            ctype = JZInfo.getInstance().getChannelInfo().getCtype();
        if (TextUtils.isEmpty(gid)) {
            JLog.e(TAG, "sdk params null");
            listener.onLoginFail("fail");
            return;
        }
        // Once init has run, the gid check comes first; the init check guards every
        // getInitInfo() call below.
        if (!JZInfo.getInstance().getIsInited()) {
            JLog.e(TAG,"not init");
            listener.onLoginFail("fail,not init");
            return;
        }
        // Safe to read only because the inited check above returned early otherwise; the init info
        // is set together with that flag.
        String gtype = JZInfo.getInstance().getInitInfo().getGtype();
        if (TextUtils.isEmpty(gtype)) {
            doLoginDialog(gid, ctype, listener);
            return;
        }
        switch (gtype) {
            case "wxandroid":
                doLoginAuth(gid, ctype, listener);
                return;
            case "nvandroid":
            default:
                // Auto login needs a cached uid and token, the cached auto-login flag, and no
                // pending account switch.
                String uid = CacheHelper.getInstance().getUid();
                String token = CacheHelper.getInstance().getUserToken();
                boolean isautoLogin = CacheHelper.getInstance().isAutoLogin();
                boolean isSwitched = CacheHelper.getInstance().isSwitched();
                // switchLogout sets the switched flag and doLoginDialog clears it, so right after
                // a switch the dialog appears even with valid cached credentials.
                if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token) && isautoLogin && !isSwitched) {
                    autoLogin(gid, ctype, uid, token, listener);
                } else {
                    doLoginDialog(gid, ctype, listener);
                }
        }
    }

    /**
     * Asks the server whether the cached uid and token may auto-login and stores the answer in the
     * cache; it never changes the current login state and is called after a dialog login while the
     * auto-login flag is off.
     */
    private void getIsAutoLogin() {
        String sdkver = (JZInfo.getInstance().getChannelInfo() == null) ? JZAPI.API_VERSION_DEFAULT : JZInfo.getInstance().getChannelInfo().getVer();
        final String uid = CacheHelper.getInstance().getUid();
        final String token = CacheHelper.getInstance().getUserToken();
        // Without a cached uid and token there is nothing to check, so only an error is logged.
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token)) {
            HashMap<String, Object> lmap = new HashMap<>();
            lmap.put("gid", JZInfo.getInstance().getInitInfo().getGid());
            lmap.put("uid", uid);
            lmap.put("access_token", token);
            lmap.put("ctype", JZInfo.getInstance().getChannelInfo() == null ? "" : JZInfo.getInstance().getChannelInfo().getCtype());
            lmap.put("phone_model", CacheHelper.getInstance().getPhoneModel());
            lmap.put("type", JZAPI.API_TYPE);
            lmap.put("sdkver", sdkver);
            lmap.put("deviceno", CacheHelper.getInstance().getDeviceno());
            lmap.put("imei", CacheHelper.getInstance().getImei());
            lmap.put("androidid", CacheHelper.getInstance().getAndroidid());
            lmap.put("oaid", CacheHelper.getInstance().getOaid());
            lmap.put("ver", "0");
            HttpClient.getInstance().httpPost(mContext, JZAPI.API_AUTOLOGIN, lmap, new HttpClient.HttpResponseListener() {
                @Override
                public void onSucceed(Object data) {
                    JSONObject json;
                    String uid;
                    String token;
                    try {
                        json = new JSONObject((String) data);
                        JLog.d(TAG, "auto Login: statusCode:" + json.optInt("statusCode", 0));
                        int statusCode = json.optInt("statusCode", 0);
                        String message = json.optString("message");
                        // A missing statusCode reads as 0 and ends the callback without touching
                        // the cache.
                        if (statusCode > 0) {
                            switch (statusCode) {
                                case 200:
                                    JSONObject dataJSon = json.getJSONObject("data");
                                    uid = dataJSon.optString("uid");
                                    token = dataJSon.optString("access_token");
                                    boolean is_auto = dataJSon.optBoolean("is_auto_login", false);
                                    if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token)) {
                                        String localuid = CacheHelper.getInstance().getUid();
                                        String localtoken = CacheHelper.getInstance().getUserToken();
                                        // The server's is_auto_login is stored only when its uid
                                        // and token equal the cached pair; for example a different
                                        // token turns the flag off.
                                        if (uid.equals(localuid) && token.equals(localtoken)) {
                                            CacheHelper.getInstance().setAutoLogin(is_auto);
                                        } else {
                                            CacheHelper.getInstance().setAutoLogin(false);
                                            JLog.e(TAG, "is autologin error: local diff");
                                        }
                                    }
                                    break;
                                default:
                                    JLog.e(TAG, "is autologin error: params diff");
                                    break;
                            }
                        } else {
                            return;
                        }
                    } catch (JSONException e) {
                        JLog.e(TAG, "is autologin error: ", e);
                    }
                }

                @Override
                public void onFailed(HttpClientError error) {
                    JLog.e(TAG, "is autologin error: http error" + error.messages);
                }
            });
        } else {
            JLog.e(TAG, "get is autolog error, uid or token null");
        }
    }

    /**
     * When JZInfo already shows a login in this process, it reports success at once with the given
     * credentials and no request; otherwise it posts the cached uid and token to the auto-login
     * endpoint and completes the login from the reply.
     */
    private void autoLogin(final String gid, final String ctype, String uid, String token, final SDKListener listener) {
        // Stored so that onAuthResult reports to the same listener.
        mThirdAuthListener = listener;
        // Repeated login calls in one session take this branch, which refreshes red-dot data and
        // the login popup but does not restart the floating view or heartbeat.
        if (JZInfo.getInstance().getIsLogined()) {
            JLog.d(TAG, "autoLogin");
            SDKUser user = new SDKUser(uid, token);
            requestDotData(JZInfo.getInstance().getInitInfo().getDotUrl(), uid, gid, ctype);
            listener.onLoginSuccess(user);
            if (JZInfo.getInstance().getInitInfo().getReg_popup() != PopupManager.POPUP_TYPE_REG)
                PopupManager.getInstance().requestActiveData(mContext, PopupManager.POPUP_TYPE_LOGIN);
            return;
        }
        String sdkver = (JZInfo.getInstance().getChannelInfo() == null) ? JZAPI.API_VERSION_DEFAULT : JZInfo.getInstance().getChannelInfo().getVer();
        // The welcome toast appears before the request is sent, using the cached account name.
        Toast.makeText(mContext, CacheHelper.getInstance().getAccount() + ",欢迎进入游戏", Toast.LENGTH_SHORT).show();
        HashMap<String, Object> lmap = new HashMap<>();
        lmap.put("gid", gid);
        lmap.put("uid", uid);
        lmap.put("access_token", token);
        lmap.put("ctype", ctype);
        lmap.put("phone_model", CacheHelper.getInstance().getPhoneModel());
        lmap.put("type", JZAPI.API_TYPE);
        lmap.put("sdkver", sdkver);
        lmap.put("deviceno", CacheHelper.getInstance().getDeviceno());
        lmap.put("imei", CacheHelper.getInstance().getImei());
        lmap.put("androidid", CacheHelper.getInstance().getAndroidid());
        lmap.put("oaid", CacheHelper.getInstance().getOaid());
        lmap.put("ver", "0");
        HttpClient.getInstance().httpPost(mContext, JZAPI.API_AUTOLOGIN, lmap, new HttpClient.HttpResponseListener() {
            @Override
            public void onSucceed(Object data) {
                JSONObject json;
                String uid;
                String token;
                try {
                    json = new JSONObject((String) data);
                    JLog.d(TAG, "auto Login: statusCode:" + json.optInt("statusCode", 0));
                    int statusCode = json.optInt("statusCode", 0);
                    String message = json.optString("message");
                    // A missing or non-positive statusCode returns without calling the listener.
                    if (statusCode > 0) {
                        switch (statusCode) {
                            case 200:
                                JSONObject dataJSon = json.getJSONObject("data");
                                uid = dataJSon.optString("uid");
                                token = dataJSon.optString("access_token");
                                boolean is_auto = dataJSon.optBoolean("is_auto_login", false);
                                if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token)) {
                                    String localuid = CacheHelper.getInstance().getUid();
                                    String localtoken = CacheHelper.getInstance().getUserToken();
                                    // A mismatch with the cached pair only turns auto login off;
                                    // the break below still logs in with the server's uid and
                                    // token.
                                    if (uid.equals(localuid) && token.equals(localtoken)) {
                                        CacheHelper.getInstance().setAutoLogin(is_auto);
                                    } else {
                                        CacheHelper.getInstance().setAutoLogin(false);
                                        JLog.e(TAG, "autologin error: local diff");
                                    }
                                } else {
                                    // An empty uid or token in a 200 reply fails the login instead
                                    // of using the cached values.
                                    JLog.e(TAG, "core params error");
                                    listener.onLoginFail("fail");
                                    return;
                                }
                                break;
                            // Status 300 turns auto login off and falls back to the login dialog
                            // with the same listener.
                            case 300:
                                CacheHelper.getInstance().setAutoLogin(false);
                                doLoginDialog(gid, ctype, listener);
                                return;
                            default:
                                listener.onLoginFail("false");
                                return;
                        }
                    } else {
                        return;
                    }
                } catch (JSONException e) {
                    JLog.e(TAG, "autologin respose json  fail: ", e);
                    listener.onLoginFail("false");
                    return;
                }
                // The user entity takes the server's uid and token and the cached account name;
                // the cache itself is not rewritten on this path.
                UserEntity userEntity = new UserEntity();
                userEntity.setGid("" + JZInfo.getInstance().getSdkInfo().getGid());
                userEntity.setUid(uid);
                userEntity.setToken(token);
                userEntity.setUsername(CacheHelper.getInstance().getAccount());
                JZInfo.getInstance().setIsLogined(true);
                JZInfo.getInstance().setUserInfo(userEntity);
                SDKUser user = new SDKUser(uid, token);
                HashMap<String, Object> amap = new HashMap<>();
                amap.put("uid", uid);
                amap.put("account", CacheHelper.getInstance().getAccount());
                // The analytics login event carries the uid and cached account name.
                AnalyticsManager.login(mContext, amap);
                startFloatingView();
                HeartBeatManager.start();
                requestDotData(JZInfo.getInstance().getInitInfo().getDotUrl(), uid, gid, ctype);
                listener.onLoginSuccess(user);
                // The login popup is skipped when the popup id stored on the init info equals
                // POPUP_TYPE_REG; doLoginDialog's popup listener and pay both write that id.
                if (JZInfo.getInstance().getInitInfo().getReg_popup() != PopupManager.POPUP_TYPE_REG)
                    PopupManager.getInstance().requestActiveData(mContext, PopupManager.POPUP_TYPE_LOGIN);
            }

            @Override
            public void onFailed(HttpClientError error) {
                listener.onLoginFail("autoLogin error: " + error.messages);
            }
        });
    }

    /**
     * Tears down the session and reports success straight away; the next login() shows the dialog
     * because switchLogout sets the switched flag.
     */
    public void switchLogin(SDKListener listener) {
        switchLogout();
        listener.onSwitchSuccess();
    }

    /**
     * Takes effect the next time dialogOpen runs, when the callback is passed to the menu dialog.
     */
    public void setSwitchLoginCallback(SwitchLoginCallback callback) {
        mSwitchLoginListener = callback;
    }

    /**
     * Decodes the init info's gparams with Utils.decodeToString and parses the result as a string
     * map; for "wxandroid" it starts the app's wxapi.WXEntryActivity with appId and appSecret, and
     * the result comes back through onActivityResult.
     */
    private void doLoginAuth(String gid, String ctype, SDKListener listener) {
        mThirdAuthListener = listener;
        String gparams = JZInfo.getInstance().getInitInfo().getGparams();
        String gtype = JZInfo.getInstance().getInitInfo().getGtype();
        // With empty gparams no activity is started and the listener is not called.
        if (TextUtils.isEmpty(gparams)) {
            return;
        }
        String deData = Utils.decodeToString(gparams);
        Gson gson = new Gson();
        HashMap<String, String> map = gson.fromJson(deData, new TypeToken<HashMap<String, String>>() {
        }.getType());
        switch (gtype) {
            case "wxandroid":
                String appID = map.get("appId");
                String appSecret = map.get("appSecret");
                // The activity class name is the app package plus ".wxapi.WXEntryActivity", so the
                // host app must declare an activity of that name.
                String pkgName = ((Activity) mContext).getPackageName().replace('/', '.').trim();
                Intent intent = new Intent();
                intent.setClassName(((Activity) mContext), pkgName + ".wxapi.WXEntryActivity");
                intent.putExtra("appId", appID);
                intent.putExtra("appSecret", appSecret);
                ((Activity) mContext).startActivityForResult(intent, 200);
                break;
            case "nvandroid":
                break;
        }
    }

    /**
     * Completes the auth flow: the code from the auth activity goes to the server, and a 200 reply
     * with uid, token and username logs the player in the same way as the other paths, reporting
     * to mThirdAuthListener.
     */
    private void onAuthResult(int resultCode, Intent data) {
        // resultCode is compared with 200, not Activity.RESULT_OK (which is -1), so the auth
        // activity must finish with 200; any other result, or a missing listener, is ignored.
        if (resultCode == 200 && mThirdAuthListener != null) {
            if (data == null) {
                return;
            }
            String code = data.getStringExtra("code");
            JSONObject json = new JSONObject();
            try {
                json.put("code", code);
                Map<String, Object> amap = new HashMap<>();
                // The auth code travels as a JSON string in params, with plat 1 and the device ids
                // from the init info.
                amap.put("plat", 1);
                amap.put("params", json.toString());
                amap.put("gid", "" + JZInfo.getInstance().getSdkInfo().getGid());
                amap.put("ctype", "" + JZInfo.getInstance().getChannelInfo().getCtype());
                amap.put("deviceid", "" + JZInfo.getInstance().getInitInfo().getDeviceID());
                amap.put("deviceno", "" + JZInfo.getInstance().getInitInfo().getDeviceNo());
                HttpClient.getInstance().httpPost(mContext, JZAPI.API_TRI_AUTH, amap, new HttpClient.HttpResponseListener() {
                    @Override
                    public void onSucceed(Object data) {
                        JSONObject json;
                        String uid;
                        try {
                            json = new JSONObject((String) data);
                            JLog.d(TAG, "onActivityResult: statusCode:" + json.optInt("statusCode", 0));
                            int statusCode = json.optInt("statusCode", 0);
                            String message = json.optString("message");
                            if (statusCode > 0) {
                                switch (statusCode) {
                                    case 200:
                                        JSONObject dataJSon = json.getJSONObject("data");
                                        // All three fields are required: getString throws when one
                                        // is missing and the catch reports onLoginFail("false").
                                        uid = dataJSon.getString("uid");
                                        String token = dataJSon.getString("token");
                                        String name = dataJSon.getString("username");
                                        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token)) {
                                            UserEntity userEntity = new UserEntity();
                                            userEntity.setGid("" + JZInfo.getInstance().getSdkInfo().getGid());
                                            userEntity.setUid(uid);
                                            userEntity.setToken(token);
                                            userEntity.setUsername(name);
                                            JZInfo.getInstance().setIsLogined(true);
                                            JZInfo.getInstance().setUserInfo(userEntity);
                                            SDKUser user = new SDKUser(uid, token);
                                            HashMap<String, Object> amap = new HashMap<>();
                                            amap.put("uid", uid);
                                            // Analytics records this login as a registration with
                                            // status 1 and method "auto".
                                            amap.put("status", 1);
                                            amap.put("method", "auto");
                                            AnalyticsManager.register(amap);
                                            startFloatingView();
                                            HeartBeatManager.start();
                                            requestDotData(JZInfo.getInstance().getInitInfo().getDotUrl(), uid, JZInfo.getInstance().getSdkInfo().getGid(), JZInfo.getInstance().getChannelInfo().getCtype());
                                            mThirdAuthListener.onLoginSuccess(user);
                                            if (JZInfo.getInstance().getInitInfo().getReg_popup() != PopupManager.POPUP_TYPE_REG)
                                                PopupManager.getInstance().requestActiveData(mContext, PopupManager.POPUP_TYPE_LOGIN);
                                        } else {
                                            JLog.e(TAG, "core params error");
                                            mThirdAuthListener.onLoginFail("fail");
                                        }
                                        break;
                                    default:
                                        mThirdAuthListener.onLoginFail("false");
                                        break;
                                }
                            } else {
                                // A missing or non-positive statusCode returns without calling the
                                // listener.
                                return;
                            }
                        } catch (JSONException e) {
                            JLog.e(TAG, "autologin respose json  fail: ", e);
                            mThirdAuthListener.onLoginFail("false");
                        }
                    }

                    @Override
                    public void onFailed(HttpClientError error) {
                        JLog.e(TAG, "autologin respose http fail: " + error.messages);
                        mThirdAuthListener.onLoginFail("false");
                    }
                });
            } catch (JSONException e) {
                JLog.e(TAG, "autologin request json  fail: ", e);
                mThirdAuthListener.onLoginFail("fail");
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the web login dialog and turns its result into a login: a JSON message with method,
     * uid, token and username is stored in the cache and JZInfo, then the floating view,
     * heartbeat, red-dot data, listener and login popup follow; onFail and onCancel go straight to
     * the listener.
     */
    private void doLoginDialog(final String gid, final String ctype, final SDKListener listener) {
        String sdkver = (JZInfo.getInstance().getChannelInfo() == null) ? JZAPI.API_VERSION_DEFAULT : JZInfo.getInstance().getChannelInfo().getVer();
        HashMap<String, Object> lmap = new HashMap<>();
        lmap.put("gid", gid);
        lmap.put("ctype", ctype);
        lmap.put("sdkver", sdkver);
        lmap.put("ver", JZAPI.LOGIN_API_VER);
        lmap.put("deviceid", JZInfo.getInstance().getInitInfo().getDeviceID());
        lmap.put("deviceno", JZInfo.getInstance().getInitInfo().getDeviceNo());
        // The login page URL carries gid, ctype, SDK version, login API version and the device ids
        // from the init info as query parameters.
        String url = HttpClient.getAppendUrl(JZAPI.API_LOGIN, lmap);
        LoginClass loginClass = LoginClass.getInstance((Activity) mContext);
        // The login page can report a popup id, which is stored on the current init info and later
        // compared with POPUP_TYPE_REG to skip the login popup.
        loginClass.setOnRequestPopupListener(new LoginClass.OnRequestPopupListener() {

            @Override
            public void onPopupListener(int id) {
                InitEntity entity = JZInfo.getInstance().getInitInfo();
                if (entity != null) {
                    entity.setReg_popup(id);
                }
            }
        });
        CenterWebViewDialog loginDialog = CenterWebViewDialog.newInstance((Activity) mContext, url, loginClass, CenterWebViewDialog.WEB_TYPE_LOGIN, CenterWebViewDialog.DIALOG_TYPE1);
        // Neither outside touches nor the back key close the dialog, so it ends only through the
        // listener below.
        loginDialog.setCancelableOutside(false);
        loginDialog.setCancelableAll(false);
        loginDialog.setListener(new DialogListener() {
            @Override
            public void onSuccess(String msg) {
                // An empty message from the dialog counts as a failure.
                if (TextUtils.isEmpty(msg)) {
                    JLog.e(TAG, "core params null");
                    listener.onLoginFail("fail");
                    return;
                }
                try {
                    JSONObject dataJSon = new JSONObject(msg);
                    // method, uid, token and username must all be present; getString throws
                    // otherwise and the catch reports onLoginFail("fail").
                    String method = dataJSon.getString("method");
                    String uid = dataJSon.getString("uid");
                    String token = dataJSon.getString("token");
                    String name = dataJSon.getString("username");
                    boolean game_addict = dataJSon.optBoolean("game_addict",false);
                    boolean game_verify = dataJSon.optBoolean("game_verify",true);
                    if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
                        JLog.e(TAG, "core params error");
                        listener.onLoginFail("fail");
                        return;
                    }
                    // Caching the credentials is what lets a later login() auto-login, and
                    // clearing the switched flag lifts the block set by switchLogout.
                    CacheHelper.getInstance().setAccount(name);
                    CacheHelper.getInstance().setUid(uid);
                    CacheHelper.getInstance().setUserToken(token);
                    CacheHelper.getInstance().setSwitched(false);
                    UserEntity userEntity = new UserEntity();
                    userEntity.setGid(gid);
                    userEntity.setUid(uid);
                    userEntity.setToken(token);
                    userEntity.setUsername(name);
                    JZInfo.getInstance().setIsLogined(true);
                    JZInfo.getInstance().setUserInfo(userEntity);
                    SDKUser user = new SDKUser(uid, token);
                    startFloatingView();
                    HeartBeatManager.start();
                    requestDotData(JZInfo.getInstance().getInitInfo().getDotUrl(), uid, gid, ctype);
                    listener.onLoginSuccess(user);
                    if (JZInfo.getInstance().getInitInfo().getReg_popup() != PopupManager.POPUP_TYPE_REG)
                        PopupManager.getInstance().requestActiveData(mContext, PopupManager.POPUP_TYPE_LOGIN);
                } catch (JSONException e) {
                    JLog.e(TAG, "core json error: ", e);
                    listener.onLoginFail("fail");
                }
                // Runs whether or not the message parsed; it reads uid and token from the cache,
                // so after a parse failure it checks whatever an earlier login stored.
                if (!CacheHelper.getInstance().isAutoLogin())
                    getIsAutoLogin();
            }

            @Override
            public void onFail(String msg) {
                listener.onLoginFail(msg);
            }

            @Override
            public void onCancel(String msg) {
                listener.onLoginCancel();
            }
        });
    }

    /**
     * pay requires init and an active login. When inited but not logged in it returns without
     * calling the listener, unlike the other checks, which report onPayFail.
     */
    public void pay(final PayParams params, final SDKListener listener) {
        if (!JZInfo.getInstance().getIsInited()) {
            JLog.e(TAG, "not init");
            listener.onPayFail("fail,not init");
            return;
        }
        if (!JZInfo.getInstance().getIsLogined())
            return;
        if (params == null) {
            JLog.e(TAG, "pay params null");
            listener.onPayFail("fail");
            return;
        }
        // The price must be positive; for example 0 or -1 fails with onPayFail("fail") before any
        // request.
        final int money = params.getPrice();
        if (money <= 0) {
            JLog.e(TAG, "pay money null");
            listener.onPayFail("fail");
            return;
        }
        final String gameid = JZInfo.getInstance().getSdkInfo().getGid();
        String deviceno = "";
        String imei = "";
        String androidid = "";
        String oaid = "";
        // Device fields are read only when CacheHelper has been initialized, and otherwise stay
        // empty.
        if (CacheHelper.getIsInited()){
            deviceno = CacheHelper.getInstance().getDeviceno();
            imei = CacheHelper.getInstance().getImei();
            androidid = CacheHelper.getInstance().getAndroidid();
            oaid = CacheHelper.getInstance().getOaid();
        }
        if (TextUtils.isEmpty(gameid)) {
            JLog.e(TAG, "sdkparams null");
            listener.onPayFail("fail");
            return;
        }
        String sdkver = (JZInfo.getInstance().getChannelInfo() == null) ? JZAPI.API_VERSION_DEFAULT : JZInfo.getInstance().getChannelInfo().getVer();
        XzzfPayClass payClass = XzzfPayClass.getInstance((Activity) mContext);
        payClass.setListener(listener);
        payClass.setPayParams(params);

        final HashMap<String, Object> lmap = new HashMap<>();
        // The four device fields are sent only when a deviceno is known; without one, none of them
        // go in the URL.
        if (!TextUtils.isEmpty(deviceno)) {
            lmap.put("deviceno", deviceno);
            lmap.put("imei", imei);
            lmap.put("androidid", androidid);
            lmap.put("oaid", oaid);
        }
        lmap.put("gid", gameid);
        lmap.put("ctype", JZInfo.getInstance().getChannelInfo().getCtype());
        lmap.put("sdkver", sdkver);
        lmap.put("money", "" + money);
        lmap.put("uid", JZInfo.getInstance().getUserInfo().getUid());
        lmap.put("token", JZInfo.getInstance().getUserInfo().getToken());
        lmap.put("sid", params.getServerId());
        lmap.put("sname", params.getServerName());
        lmap.put("rid", params.getRoleId());
        lmap.put("rlevel", "" + params.getRoleLevel());
        lmap.put("pid", params.getProductId());
        lmap.put("pname", params.getProductName());
        lmap.put("pdesc", params.getProductDesc());
        lmap.put("extend", params.getExtension());
        // All payment fields travel as query parameters on the payment page URL.
        String url = HttpClient.getAppendUrl(JZAPI.API_PAY, lmap);
        // Overwrites the popup id that the login dialog may have recorded on the init info.
        JZInfo.getInstance().getInitInfo().setReg_popup(PopupManager.POPUP_TYPE_PAY);

        // XzzfPayClass received the listener and PayParams above, before the dialog that uses it
        // is created.
        CenterWebViewDialog payDialog = CenterWebViewDialog.newInstance((Activity) mContext, url, XzzfPayClass.getInstance((Activity) mContext), CenterWebViewDialog.WEB_TYPE_IPAYNOW, CenterWebViewDialog.DIALOG_TYPE3);
        payDialog.setListener(new DialogListener() {
            @Override
            public void onSuccess(String msg) {
                // Each dialog outcome updates the heartbeat before anything else.
                HeartBeatManager.update();
                if (TextUtils.isEmpty(msg)) {
                    JLog.e(TAG, "core params null");
                    listener.onPayFail("fail");
                    return;
                }
                try {
                    JSONObject dataJSon = new JSONObject(msg);
                    // tn is required; a missing key throws and fails the payment, an empty one
                    // fails it explicitly.
                    String tn = dataJSon.getString("tn");
                    if (TextUtils.isEmpty(tn)) {
                        JLog.e(TAG, "pay core params error");
                        listener.onPayFail("fail");
                        return;
                    }
                    // dialog_attr 1 selects attribute 1; any other value, or none, selects 0.
                    int dialog_attr = dataJSon.optInt("dialog_attr", 0);
                    if (dialog_attr == 1)
                        payClass.setPayAttr(1);
                    else
                        payClass.setPayAttr(0);
                    // tn arrives URL-encoded and is decoded before the payment request.
                    payClass.payRequest(URLDecoder.decode(tn));
                } catch (JSONException e) {
                    JLog.e(TAG, "pay core json error: ", e);
                    listener.onPayFail("fail");
                }
            }

            @Override
            public void onFail(String msg) {
                HeartBeatManager.update();
                JLog.e(TAG, msg);
                listener.onPayFail(msg);
            }

            @Override
            public void onCancel(String msg) {
                HeartBeatManager.update();
                JLog.d(TAG, "pay cancel");
                listener.onPayCancel();
            }

        });

        Activity activity = (Activity) mContext;
        // The analytics pay-request event is sent when the payment dialog opens, not when payment
        // finishes; Amount is the price as a string, so a price of 600 is sent as "600".
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> map = new HashMap<>();
                map.put("Amount", lmap.get("money"));
                map.put("ProductID", lmap.get("pid"));
                map.put("ProductName", lmap.get("pname"));
                map.put("ProductDesc", lmap.get("pdesc"));
                map.put("GameServerId", lmap.get("sid"));
                map.put("GameServerName", lmap.get("sname"));
                map.put("RoleId", lmap.get("rid"));
                JLog.d(TAG, "pay request sumit analytics,data: " + map.get("Amount"));
                AnalyticsManager.payRequest(mContext, map);
            }
        });


    }

    /**
     * Ends the session: heartbeat off, JZInfo released, floating button hidden, then the listener,
     * analytics and the customer-service logout; the cached credentials and switched flag are left
     * unchanged.
     */
    public void logout(SDKListener listener) {
        HeartBeatManager.stop();
        JZInfo.getInstance().release();
        stopFloatingView();
        listener.onLogoutSuccess();
        AnalyticsManager.logout(mContext, null);
        Unicorn.logout();
    }

    /**
     * Like logout but without a listener; it sets the switched flag so the next login() opens the
     * dialog, and moves the floating button back to x 0, 15 dp from the top.
     */
    public void switchLogout() {
        stopFloatingView();
        HeartBeatManager.stop();
        JZInfo.getInstance().release();
        AnalyticsManager.logout(mContext, null);
        CacheHelper.getInstance().setSwitched(true);
        // Before any floating view has been created there is no position to reset.
        if (floatViewManager != null)
            floatViewManager.setXY(0, DensityUtil.dip2px(mContext, 15));
        Unicorn.logout();
    }

    public void exitGame(final SDKListener listener) {
        // Exit goes through a confirm dialog; confirm tears the session down and reports
        // onExitSuccess, cancel reports onExitCancel.
        AlertDialog.Builder dialogBuilder = JZDialog.dialog(mContext);
        dialogBuilder.setMessage("是否退出游戏？");
        dialogBuilder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HashMap<String, Object> exmap = new HashMap<>();
                exmap.put("key", "exit");
                AnalyticsManager.exitGame(mContext, exmap);
                HeartBeatManager.stop();
                JZInfo.getInstance().release();
                // isHide is cleared first so that stopFloatingView actually hides a button the
                // player had hidden earlier.
                isHide = false;
                stopFloatingView();
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The exit callback is posted to the UI thread through the activity.
                        listener.onExitSuccess();
                    }
                });
            }
        });
        dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                listener.onExitCancel();
            }
        });
        dialogBuilder.show();
    }

    /**
     * Needs a logged-in player; sends the role data to the SDK server and, without waiting for its
     * reply, to analytics as well.
     */
    public void submitGameInfo(final RoleExtraData params) {
        if (!JZInfo.getInstance().getIsLogined()) {
            JLog.e(TAG, "submit error,not login");
            return;
        }
        String gid = JZInfo.getInstance().getSdkInfo().getGid();
        String uid = JZInfo.getInstance().getUserInfo().getUid();
        Map<String, Object> jzmap = new HashMap<String, Object>();
        jzmap.put("gid", gid);
        jzmap.put("uid", uid);
        jzmap.put("sid", params.getServerID());
        jzmap.put("sname", params.getServerName());
        jzmap.put("roleid", params.getRoleID());
        jzmap.put("rolename", params.getRoleName());
        jzmap.put("rolelevel", params.getRoleLevel());
        jzmap.put("roletype", params.getDataType());
        jzmap.put("guild", params.getGuild());
        jzmap.put("viplevel", params.getVipLevel());
        // Both outcomes update the heartbeat; only success stores the role id on the current user
        // and requests the level-up popup.
        HttpClient.getInstance().httpPost(mContext, JZAPI.INTERFACE_SUBMIT, jzmap, new HttpClient.HttpResponseListener() {
            @Override
            public void onSucceed(Object data) {
                JLog.d(TAG, "submi success:" + data.toString());
                HeartBeatManager.update();
                // The user may have been released by a logout while the request was in flight,
                // hence the null check.
                UserEntity userEntity = JZInfo.getInstance().getUserInfo();
                if (userEntity != null) {
                    userEntity.setRoleid(params.getRoleID());
                }
                PopupManager.getInstance().requestActiveData(mContext, PopupManager.POPUP_TYPE_LEVELUP);
            }

            @Override
            public void onFailed(HttpClientError error) {
                JLog.d(TAG, "submi fail" + error.messages);
                HeartBeatManager.update();
            }
        });
        HashMap<String, Object> map = new HashMap<>();
        map.put("GameServerId", params.getServerID());
        map.put("GameServerName", params.getServerName());
        map.put("RoleId", params.getRoleID());
        map.put("RoleName", params.getRoleName());
        map.put("RoleLevel", params.getRoleLevel());
        map.put("guild", params.getGuild());
        map.put("dataType", params.getDataType());
        map.put("totalConSume", params.getTotalConSume());
        map.put("totalRecharge", params.getTotalRecharge());
        map.put("vipLevel", params.getVipLevel());
        AnalyticsManager.submitGameInfo(mContext, map);
    }

    public static void getPermission(Activity activity, String[] permissions, final IPermissionListener callback) {
        // Forwards XXPermissions' granted and denied lists to the callback, which may be null, in
        // which case the results are dropped.
        XXPermissions.with(activity)
                .permission(permissions).request(new OnPermission() {
            @Override
            public void hasPermission(List<String> granted, boolean isAll) {
                if (callback != null) {
                    callback.hasPermission(granted, isAll);
                }
            }

            @Override
            public void noPermission(List<String> denied, boolean quick) {
                if (callback != null) {
                    callback.noPermission(denied, quick);
                }
            }
        });
    }

    public static boolean hasPermission(Context context, String[] permissions) {
        // Below Android 6.0 (M) permissions are granted at install time, so true is returned
        // without asking XXPermissions.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || XXPermissions.hasPermission(context, permissions);
    }

    /**
     * 生命周期
     */
    public void onPause() {
        // The floating button is hidden while the activity is paused and shown again by onResume.
        stopFloatingView();
        AnalyticsManager.pauseAll(mContext);
    }

    public void onResume() {
        // startFloatingView returns early when no one is logged in, so resuming before login shows
        // nothing.
        startFloatingView();
        AnalyticsManager.resumeAll(mContext);
    }

    public void onRestart() {
        AnalyticsManager.restartAll(mContext);
    }

    public void onStart() {
        AnalyticsManager.startAll(mContext);
    }

    public void onStop() {
        AnalyticsManager.stopAll(mContext);
    }

    /**
     * Clearing mInstance makes the next getInstance() build a new object. The static context, oaid
     * and isInited survive, so an init that has succeeded is not repeated.
     */
    public void onDestroy() {
        mInstance = null;
        AnalyticsManager.getInstance(mContext).destroy();
        Unicorn.addUnreadCountChangeListener(mUnreadCountChangeListener, false);
    }

    public void onNewIntent(Intent intent) {
        AnalyticsManager.onNewIntentAll(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 200 is the auth activity started by doLoginAuth; code 100 goes to the menu dialog,
        // which exists only after a successful init.
        switch (requestCode) {
            case 200:
                onAuthResult(resultCode, data);
                break;
            // Every request code, handled here or not, is also passed on to AnalyticsManager
            // below.
            case 100:
                mPopWebViewDialog.onActivityResult(requestCode, resultCode, data);
                break;
        }
        AnalyticsManager.onActivityResult(requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        AnalyticsManager.onConfigurationChanged(newConfig);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        AnalyticsManager.onRestoreInstanceState(savedInstanceState);
    }

    public void onSaveInstanceState(Bundle outState) {
        AnalyticsManager.onSaveInstanceState(outState);
    }

    /**
     * Fetches red-dot and hide settings for the logged-in user, then adds the drag-to-hide drop
     * target to the decor view and registers unread tracking; the red-dot reply applies its
     * settings to the floating button and menu dialog when it arrives.
     */
    private void requestDotData(String url, final String uid, String gid, String ctype) {
        Map<String, Object> amap = new HashMap<>();
        amap.put("uid", uid);
        amap.put("gid", gid);
        amap.put("ctype", ctype);
        HttpClient.getInstance().httpPost(mContext, url, amap, new HttpClient.HttpResponseListener() {
            @Override
            public void onSucceed(Object data) {
                RedDotEntity redDotEntity = JsonHelper.json2bean(data.toString(), RedDotEntity.class);
                // Anything but status 200 only logs the server message.
                if (redDotEntity.getStatusCode() == 200) {
                    String hide_dayStr = redDotEntity.getHide_day();
                    if (!TextUtils.isEmpty(hide_dayStr)) {
                        // The value is multiplied by 1000 and compared with elapsed milliseconds;
                        // for example "86400" gives 86,400,000 ms, and 90,000,000 ms since the
                        // stored time enables drag-to-hide.
                        long hide_day = Long.valueOf(hide_dayStr)* 1000L;
                        String userId = CacheHelper.getInstance().getUid();
                        // A uid different from the cached one restarts the countdown;
                        // doLoginDialog caches the uid before calling here, so on that path the
                        // two match.
                        if (!TextUtils.equals(uid,userId)){
                            //用户切换，开始倒计时
                            JLog.d(TAG,"切换用户>>");
                            CacheHelper.getInstance().setHideViewTime(System.currentTimeMillis());
                        }
                        // A stored time of 0 means the countdown has never started, so it starts
                        // now.
                        if (CacheHelper.getInstance().getHideViewTime() == 0){
                            CacheHelper.getInstance().setHideViewTime(System.currentTimeMillis());
                        }
                        long hideDay = System.currentTimeMillis() - CacheHelper.getInstance().getHideViewTime();
                        if (hideDay > hide_day){
                            floatViewManager.setIsDartHide(true);
                        }else {
                            floatViewManager.setIsDartHide(false);
                        }
                    }
                    // is_show_red 1 shows the button's dot; any other value hides it.
                    int is_show_red = redDotEntity.getIs_show_red();
                    if (is_show_red == 1){
                        floatViewManager.setDotVisibility(View.VISIBLE,false);
                    }else {
                        floatViewManager.setDotVisibility(View.INVISIBLE,true);
                    }
                    // The menu entries' red-dot data goes to the menu dialog with the floating
                    // manager, and unread-count tracking is registered with true, matched by false
                    // in onDestroy.
                    mPopWebViewDialog.setRedDotData(redDotEntity.getMenus(),floatViewManager);
                    Unicorn.addUnreadCountChangeListener(mUnreadCountChangeListener,true);
                } else {
                    JLog.e(TAG, redDotEntity.getMessage());
                }
            }

            @Override
            public void onFailed(HttpClientError error) {
                //ignore
            }
        });
        //dart
        FrameLayout decorView = (FrameLayout) ((Activity) mContext).getWindow().getDecorView();
        // The hide target is a 150 dp square at the bottom-right of the decor view. It starts out
        // GONE.
        // The target of an earlier login is taken away, so only one stays on the decor view.
        decorView.removeView(mHiddenAreaView);
        // A new target is made on each call and kept in mHiddenAreaView so the next call can
        // remove it.
        HiddenAreaView hiddenAreaView = new HiddenAreaView(mContext);
        mHiddenAreaView = hiddenAreaView;
        hiddenAreaView.setVisibility(View.GONE);
        hiddenAreaView.setBackgroundColor(Color.TRANSPARENT);
        // The window manager gives the display size used in the drag callback to locate the
        // bottom-right target area.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.height = DensityUtil.dip2px(mContext, 150);
        layoutParams.width = DensityUtil.dip2px(mContext, 150);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        decorView.addView(hiddenAreaView, layoutParams);
        // Replaces any drag listener set by an earlier call, so only the newest target reacts to
        // drags.
        floatViewManager.setOnDartListener(new FloatViewManager.OnDartListener() {
            @Override
            public void onDartListener(boolean isDragging, boolean isReleased, boolean isDartHide) {
                // Drag events without isDartHide are ignored, so the target area appears only while
                // drag-to-hide is enabled.
                if (!isDartHide) {
                    return;
                }
                // While dragging, the target slides up into place over 500 ms; otherwise it slides
                // back down.
                if (isDragging) {
                    Utils.bottomMoveToViewLocation(hiddenAreaView, 500);
                } else {
                    Utils.moveToViewBottom(hiddenAreaView, 500);
                }
                // The button counts as over the target when its top-left corner is past both
                // display edges minus the target's size; on a 1080×2340 display with a 450 px
                // target, x is 630 and y is 1890, so a button at (700, 2000) is over it.
                int x = wm.getDefaultDisplay().getWidth() - hiddenAreaView.getWidth();
                int y = wm.getDefaultDisplay().getHeight() - hiddenAreaView.getHeight();
                int l = (int) floatViewManager.getJzFloatLayout().getX();
                int t = (int) floatViewManager.getJzFloatLayout().getY();
                // Over the target, the target shrinks to 0 and the button goes fully transparent;
                // on release the button comes back and the hide confirmation is shown.
                if (l > x && t > y) {
                    hiddenAreaView.setH_W(0, 0);
                    hiddenAreaView.setInvalidate();
                    floatViewManager.setAlpha(0);
                    if (isReleased) {
                        //停止滑动后
                        floatViewManager.setAlpha(1);
                        showHideAreaDialog();
                    }
                } else {
                    // Away from the target, it is drawn at 50 by 50 and the button stays opaque.
                    hiddenAreaView.setH_W(50, 50);
                    hiddenAreaView.setInvalidate();
                    floatViewManager.setAlpha(1);
                }
                // On release the target slides down whether or not the button was over it.
                if (isReleased) {
                    //松开后
                    Utils.moveToViewBottom(hiddenAreaView, 500);
                }
            }
        });
        // Runs right after the red-dot request is sent, without waiting for its reply.
        addUnread(uid);
    }

    private void showHideAreaDialog() {
        // Shows nothing unless the floating layout allows hiding and is not already hidden.
        if (!floatViewManager.getJzFloatLayout().getShowHide() || floatViewManager.getJzFloatLayout().isHided()) {
            return;
        }
        // The dialog cannot be cancelled, so one of the two buttons must be pressed; the positive
        // button only dismisses, the negative button hides the floating button.
        JZDialog.dialog(mContext)
                .setCancelable(false)
                .setMessage("点击确认隐藏，我将在下次游戏时回归")
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Hiding here plus isHide keeps the button hidden through onResume until
                        // exitGame clears the flag.
                        floatViewManager.setViewVisibility(View.GONE);
                        isHide = true;
                    }
                }).create().show();
    }

    public String getOaid() {
        // Null until init sets it, and an empty string when the oaid callback returned a rejected
        // value.
        return mOaid;
    }

    /**
     * Asks the SDK server for the customer-service user id for this game user and, on status 200,
     * hands the returned message to setQYUser on the main looper.
     */
    public void addUnread(String uid) {
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("gid", JZInfo.getInstance().getInitInfo().getGid());
        UserEntity userInfo = JZInfo.getInstance().getUserInfo();
        requestMap.put("uid", uid);
        // The token is added only with a non-null uid, read from the current user info in JZInfo.
        if (uid != null)
            requestMap.put("token", userInfo.getToken());
        // token is kept out of the log
        JLog.d(TAG, "gid:" + requestMap.get("gid") + ",uid:" + uid);
        HttpClient.getInstance().httpPost(mContext, JZAPI.API_QY_UID, requestMap, new HttpClient.HttpResponseListener() {
            @Override
            public void onSucceed(Object data) {
                JLog.d(TAG, "addUnread data:" + data.toString());
                DataEntity dataEntity = JsonHelper.json2bean(data.toString(), DataEntity.class);
                if (dataEntity.getStatusCode() == 200) {
                    new Handler(mContext.getMainLooper()).post(new Runnable() {
                        public void run() {
                            setQYUser(dataEntity.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onFailed(HttpClientError error) {
                JLog.d("requestActiveData", "data onFailed:" + error.messages);
            }
        });
    }

    public void setQYUser(String uid) {
        // The customer-service SDK is initialized through the application if it has not been,
        // before the user info is set.
        if (!Unicorn.isInit()) {
            JLog.d(TAG, "no isInit ");
            JZYXApplication.getApplication().qyInit(mContext);
        }
        YSFUserInfo ysfUserInfo = new YSFUserInfo();
        ysfUserInfo.userId = uid;
        // Only success is logged; failures and exceptions from setUserInfo are dropped.
        Unicorn.setUserInfo(ysfUserInfo, new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                JLog.d(TAG, "onSuccess uid:" + uid);
            }

            @Override
            public void onFailed(int code) {

            }

            @Override
            public void onException(Throwable exception) {

            }
        });
    }

    /**
     * Refreshes the menu's service data when the player is logged in, the customer-service unread
     * count is above 0, and the menu dialog is on screen.
     */
    private void upLoadMessage() {
        int unreadCount = Unicorn.getUnreadCount();
        JLog.d(TAG,"onUnreadCountChange unreadCount:" + unreadCount);
        if (JZInfo.getInstance().getIsLogined() && unreadCount > 0 && floatViewManager != null && mPopWebViewDialog != null && mPopWebViewDialog.isVisible()) {
            mPopWebViewDialog.upServiceData();
        }
    }

    /**
     * Asks PopupManager for the popup of the given type with this context.
     */
    public void requestPopup(int type) {
        PopupManager.getInstance().requestActiveData(mContext,type);
    }

    /**
     * For a logged-in player it opens the menu dialog and selects the named tab 500 ms later,
     * giving the dialog's show transaction time to run first.
     */
    public void openFloatView(final String tap_name) {
        if (!JZInfo.getInstance().getIsLogined()) {
            return;
        }
        dialogOpen();
        Handler handler = new Handler(mContext.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPopWebViewDialog.setCurrentItem(tap_name);
            }
        }, 500);
    }

    /**
     * Registered in requestDotData and removed in onDestroy; it only logs the new count.
     */
    UnreadCountChangeListener mUnreadCountChangeListener = new UnreadCountChangeListener() {
        @Override
        public void onUnreadCountChange(int count) {
            JLog.d(TAG, "onUnreadCountChange count:" + count);
        }
    };
}
