/*
 * Keeps the SDK's shared state in one lazily created singleton. The game keys, channel data, init
 * answer and logged-in user are stored here and read anywhere through getInstance. The two flags
 * are volatile so a write on one thread is seen on others; the entity fields are plain fields with
 * no locking.
 */
package com.zensatra.sdk.core;

import com.zensatra.sdk.entity.ChannelEntity;
import com.zensatra.sdk.entity.InitEntity;
import com.zensatra.sdk.entity.SDKEntity;
import com.zensatra.sdk.entity.UserEntity;

/**
 * Process-wide SDK state: game keys, channel data, the init answer, and the logged-in user.
 */
public class JZInfo {

    /**
     * volatile is needed for the double-checked locking in getInstance, so no thread can see a
     * reference to a half-built instance.
     */
    private static volatile JZInfo instance;

    private SDKEntity sdkInfo;
    private ChannelEntity channelInfo;
    private InitEntity initInfo;
    private UserEntity userInfo;
    private volatile boolean isInited = false;
    private volatile boolean isLogined = false;
    private String appParams;

    private JZInfo() {
    }

    public static JZInfo getInstance() {
        // The outer check skips the lock once the instance exists; the inner check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (JZInfo.class) {
                if (instance == null) {
                    instance = new JZInfo();
                }
            }
        }
        return instance;
    }

    public SDKEntity getSdkInfo() {
        return sdkInfo;
    }

    public void setSdkInfo(SDKEntity sdkInfo) {
        this.sdkInfo = sdkInfo;
    }

    public ChannelEntity getChannelInfo() {
        return channelInfo;
    }

    public void setChannelInfo(ChannelEntity channelInfo) {
        this.channelInfo = channelInfo;
    }

    public InitEntity getInitInfo() {
        return initInfo;
    }

    public void setInitInfo(InitEntity initInfo) {
        this.initInfo = initInfo;
    }

    public UserEntity getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserEntity userInfo) {
        this.userInfo = userInfo;
    }

    public boolean getIsInited() {
        return isInited;
    }

    public void setIsInited(boolean isInited) {
        this.isInited = isInited;
    }

    public boolean getIsLogined() {
        return isLogined;
    }

    public void setIsLogined(boolean isLogined) {
        this.isLogined = isLogined;
    }

    public void setAppParams(String appParams) {
        this.appParams = appParams;
    }

    /**
     * Ends the session: the user and the login flag are cleared. SDK, channel and init info stay,
     * so a later login works without a new init.
     */
    public void release() {
        isLogined = false;
        userInfo = null;
    }
}
