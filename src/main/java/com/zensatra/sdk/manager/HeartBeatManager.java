/*
 * Keeps a server-side online/offline status and a locally saved timestamp for the current user.
 * getInstance must run first: it sets the shared static context, SharedPreferences and
 * TimeTaskUtil, turns mOnoff on and registers the instance with SDKManager. Until then start,
 * update and stop do nothing. start posts status 1, saves the time and starts a polling
 * TimeService that carries that time in its bundle. update only refreshes the saved time, and stop
 * saves the time, stops the polling and posts status 0.
 */
package com.zensatra.sdk.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.zensatra.common.log.JLog;
import com.zensatra.common.net.HttpClient;
import com.zensatra.common.net.HttpClientError;
import com.zensatra.common.utils.TimeTaskUtil;
import com.zensatra.sdk.Service.TimeService;
import com.zensatra.sdk.core.JZAPI;
import com.zensatra.sdk.core.JZInfo;

import java.util.HashMap;
import java.util.Map;

public class HeartBeatManager implements IManager {
    public static final int INTERVAL_TIME = 3;
    private static final int INTERVAL = 60;//interval passed to the polling service
    public static final String NAME_HEARTBEAT = "jz_heartbeattask";
    private static final String ACTION = "heart_beat";
    private static final int REQUEST_CODE = 100001;
    public static final String KEY_TIMESTAMP = "timestamp";
    /**
     * Holds the single timestamp entry under KEY_TIMESTAMP; saveCurrentTime relies on it, and it
     * exists only after getInstance has run.
     */
    private static SharedPreferences mPreferences;

    private static TimeTaskUtil mTimeTask;
    /**
     * Gate for start, update and stop; it starts out false and is set to true only in getInstance.
     */
    private static boolean mOnoff = false;
    public static Context mContext;
    public static HeartBeatManager mInstance;
    private static final String TAG = "HeartBeatManager";
    public static int STATUS_ONLINE = 1;
    public static int STATUS_DOWNLINE = 0;

    /**
     * Only the first call initializes anything; later calls return the same object and ignore
     * their context argument.
     */
    public static synchronized HeartBeatManager getInstance(Context c) {
        if (mInstance == null) {
            mInstance = new HeartBeatManager();
            mContext = c;
            mOnoff = true;
            SDKManager.getInstance(mContext).addManage(HeartBeatManager.class.getName(), mInstance);
            mPreferences = c.getSharedPreferences(NAME_HEARTBEAT, Context.MODE_PRIVATE);
            mTimeTask = new TimeTaskUtil(mContext);
        }
        return mInstance;
    }

    public static void start() {
        if (mOnoff) {
            sendRequestStatus(mContext, STATUS_ONLINE);
            long time = saveCurrentTime();
            Bundle bundle = new Bundle();
            bundle.putLong(KEY_TIMESTAMP, time);
            // stop passes the same service class, action and request code to stopPollingService,
            // so these values must stay in step between the two calls.
            mTimeTask.startPollingService(mContext, TimeService.class, ACTION,
                    REQUEST_CODE, INTERVAL, bundle);
        }
    }

    /**
     * Sends no request and leaves the polling running; only the stored timestamp moves forward.
     */
    public static void update() {
        if (mOnoff) {
            saveCurrentTime();
        }
    }

    public static void stop() {
        if (mOnoff) {
            saveCurrentTime();
            mTimeTask.stopPollingService(mContext, TimeService.class, REQUEST_CODE, ACTION);
            sendRequestStatus(mContext, STATUS_DOWNLINE);
        }
    }

    @Override
    public void destroy() {
        // SDKManager.destroy calls this for each registered manager, so tearing down the SDK also
        // reports the user offline.
        stop();
        mInstance = null;
    }

    public static void sendRequestStatus(Context c, int status) {
        sendRequestStatus(c, status, new HttpClient.HttpResponseListener() {

            @Override
            public void onSucceed(Object obj) {
                JLog.d(TAG, "heart beat success:" + obj.toString());
            }

            @Override
            public void onFailed(HttpClientError err) {
                JLog.d(TAG, "heart beat fail" + err.messages);
            }

        });
    }

    /**
     * Sends nothing and only logs when JZInfo, its user info or the uid is missing, while an empty
     * gid is still posted. Every exception in the body is caught and logged, so this method does
     * not throw to its callers.
     */
    public static void sendRequestStatus(Context c, int status, HttpClient.HttpResponseListener listener) {
        try {
            if(JZInfo.getInstance() == null) {
                JLog.e(TAG, "heartBeat request fail,JZInfo null");
                return;
            }
            if(JZInfo.getInstance().getUserInfo() == null) {
                JLog.e(TAG, "heartBeat request fail,user info null");
                return;
            }
            String url = JZAPI.API_HEART_BEAT;
            String gid = JZInfo.getInstance().getUserInfo().getGid();
            String uid = JZInfo.getInstance().getUserInfo().getUid();
            if(TextUtils.isEmpty(uid)) {
                JLog.e(TAG, "heartBeat request fail,uid null");
                return;
            }
            Map<String, Object> jzmap = new HashMap<String, Object>();
            jzmap.put("gid", gid);
            jzmap.put("uid", uid);
            // Carries STATUS_ONLINE (1) when called from start and STATUS_DOWNLINE (0) when called
            // from stop.
            jzmap.put("status", status);
            if(!TextUtils.isEmpty(url))
                HttpClient.getInstance().httpPost(c, url, jzmap, listener);
        } catch (Exception e) {
            JLog.e(TAG, "act heart beat send error: ", e);
        }
    }

    /**
     * commit writes synchronously, so the value is stored before start puts the same number into
     * the polling bundle.
     */
    private static long saveCurrentTime() {
        long time = System.currentTimeMillis();
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong(KEY_TIMESTAMP, time);
        editor.commit();
        return time;
    }


}
