// Stand-in for Qiyu's (customer-service chat SDK) YSFUserInfo: a plain stand-in; no real service is reached.
package com.qiyukf.unicorn.api;

/** The customer-service user given to Unicorn.setUserInfo. */
public class YSFUserInfo {

    public String userId;
}
