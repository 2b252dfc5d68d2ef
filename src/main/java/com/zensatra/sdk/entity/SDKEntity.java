package com.zensatra.sdk.entity;

/**
 * The game's id and key, as the game passes them to init.
 */
public class SDKEntity {

    private String gid;
    private String gkey;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getGkey() {
        return gkey;
    }

    public void setGkey(String gkey) {
        this.gkey = gkey;
    }
}
