/*
 * Mutable holder for the init request's answer, stored in JZInfo for other code to read. Fields
 * keep Java defaults until set: the strings are null, the two ints 0 and the boolean false.
 */
package com.zensatra.sdk.entity;

/**
 * What the init request answered.
 */
public class InitEntity {

    private String gid;
    private String deviceID;
    private String deviceNo;
    private boolean addict_onoff;
    private String gtype;
    /**
     * gparams is kept in encoded form; WXAuthClass passes it through Utils.decodeToString before
     * parsing it as a JSON map that holds appId and appSecret.
     */
    private String gparams;
    /**
     * template_id and reg_popup are ints, so an unset value reads as 0, while popups_template_id
     * is a string and reads as null.
     */
    private int template_id;
    private String dotUrl;
    private String popups_template_id;
    private String tip_status;
    private int reg_popup;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public void setAddict_onoff(boolean addict_onoff) {
        this.addict_onoff = addict_onoff;
    }

    public String getGtype() {
        return gtype;
    }

    public void setGtype(String gtype) {
        this.gtype = gtype;
    }

    public String getGparams() {
        return gparams;
    }

    public void setGparams(String gparams) {
        this.gparams = gparams;
    }

    public int getTemplate_id() {
        return template_id;
    }

    public void setTemplate_id(int template_id) {
        this.template_id = template_id;
    }

    public String getDotUrl() {
        return dotUrl;
    }

    public void setDotUrl(String dotUrl) {
        this.dotUrl = dotUrl;
    }

    public String getPopups_template_id() {
        return popups_template_id;
    }

    public void setPopups_template_id(String popups_template_id) {
        this.popups_template_id = popups_template_id;
    }

    public String getTip_status() {
        return tip_status;
    }

    public void setTip_status(String tip_status) {
        this.tip_status = tip_status;
    }

    public int getReg_popup() {
        return reg_popup;
    }

    public void setReg_popup(int reg_popup) {
        this.reg_popup = reg_popup;
    }
}
