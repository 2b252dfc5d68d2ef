/*
 * Reports the online status once per start: each onStartCommand logs the intent's action, has
 * HeartBeatManager send STATUS_ONLINE with the application context, then stops that start id.
 */
package com.zensatra.sdk.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zensatra.common.log.JLog;
import com.zensatra.sdk.manager.HeartBeatManager;

/**
 * 心跳服务：由 HeartBeatManager 的定时任务周期启动，每次启动上报一次在线状态
 */
public class TimeService extends Service {
    private static final String TAG = "TimeService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        JLog.d(TAG, "onStartCommand action: " + (intent != null ? intent.getAction() : null));
        HeartBeatManager.sendRequestStatus(getApplicationContext(), HeartBeatManager.STATUS_ONLINE);
        // 每次启动只做一次上报，下次由定时任务重新启动
        stopSelf(startId);
        // After the system kills the process it does not recreate the service, so no report goes
        // out until the service is started again.
        return START_NOT_STICKY;
    }
}
