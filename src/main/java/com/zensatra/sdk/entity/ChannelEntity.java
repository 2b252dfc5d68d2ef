/*
 * Mutable holder of the channel data that is stored in JZInfo. All five fields are strings kept as
 * plain get and set pairs, with no checks or defaults in this class, so each getter returns null
 * until its setter has run.
 */
package com.zensatra.sdk.entity;

/**
 * Channel data packaged into the app (META-INF/data) or its defaults.
 */
public class ChannelEntity {

    private String ctype;
    private String advertData;
    private String ver;
    private String ts;
    private String gos;

    public String getCtype() {
        return ctype;
    }

    public void setCtype(String ctype) {
        this.ctype = ctype;
    }

    public String getAdvertData() {
        return advertData;
    }

    public void setAdvertData(String advertData) {
        this.advertData = advertData;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public String getGos() {
        return gos;
    }

    public void setGos(String gos) {
        this.gos = gos;
    }
}
