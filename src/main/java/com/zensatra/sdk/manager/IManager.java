package com.zensatra.sdk.manager;

/**
 * 管理类接口，SDKManager 统一销毁
 */
public interface IManager {

    //释放管理类持有的资源
    void destroy();
}
