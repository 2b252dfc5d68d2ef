/*
 * Keeps one shared registry of IManager objects keyed by name, plus a shared Context that each
 * getInstance call replaces with its argument. Managers such as HeartBeatManager register
 * themselves through addManage. destroy calls destroy on every registered manager, empties and
 * drops the registry, and clears the singleton so the next getInstance starts a new one.
 */
package com.zensatra.sdk.manager;

import android.content.Context;

import com.zensatra.common.log.JLog;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 管理类的管理类-统一控制
 */
public class SDKManager {

    private static final String TAG = "SDKManager";
    private static SDKManager mInstance;

    /**
     * Becomes null after destroyManages, so addManage on a destroyed instance adds nothing.
     */
    private ConcurrentHashMap<String, IManager> mManageList;
    private static Context mContext;

    public SDKManager(Context c) {
        mContext = c;
        mManageList = new ConcurrentHashMap<String, IManager>();
    }

    //获取实例
    public static synchronized SDKManager getInstance(Context c) {
        if (mInstance == null) {
            mInstance = new SDKManager(c);
        } else {
            if (mContext != c) {
                mContext = c;
            }
        }
        return mInstance;
    }

    //获取上下文
    public Context getContext() {
        return mContext;
    }

    //设置上下文
    public void setContext(Context c) {
        mContext = c;
    }


    //销毁资源相关
    public void destroy() {
        destroyManages();
        mInstance = null;
    }

    //销毁管理类列表
    private void destroyManages() {
        if (mManageList != null) {
            int size = mManageList.size();
            // Managers are destroyed from an array copy of the values taken before the map is
            // cleared.
            IManager[] mas = new IManager[size];
            mManageList.values().toArray(mas);
            for (int i = 0; i < size; i++) {
                if (mas[i] != null) {
                    JLog.d(TAG, mas[i].toString() + " destroy");
                    mas[i].destroy();
                }
            }
            mManageList.clear();
            mManageList = null;
        }
    }

    //添加管理类
    public void addManage(String name, IManager manage) {
        if (mManageList != null && name != null && manage != null) {
            // A name already present is replaced by the new manager, and null names or managers
            // are ignored.
            mManageList.put(name, manage);
        }
    }

}
