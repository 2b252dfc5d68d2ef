/*
 * Mutable holder for the logged-in user, stored through JZInfo.setUserInfo and dropped by
 * JZInfo.release. Each of its six string fields is null until set, and this class does no checks.
 */
package com.zensatra.sdk.entity;

/**
 * The logged-in user.
 */
public class UserEntity {

    private String gid;
    private String uid;
    private String token;
    private String username;
    private String roleid;
    /**
     * mhtOrderNo is kept on the user entity, so it is lost along with the user when JZInfo.release
     * clears the session.
     */
    private String mhtOrderNo;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getMhtOrderNo() {
        return mhtOrderNo;
    }

    public void setMhtOrderNo(String mhtOrderNo) {
        this.mhtOrderNo = mhtOrderNo;
    }
}
