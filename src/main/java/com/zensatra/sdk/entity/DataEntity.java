package com.zensatra.sdk.entity;

/**
 * Plain server answer (statusCode, message), the customer-service page's data (groupid), and the
 * init result handed to the game as JSON (oaid, msg). Fields left unset stay out of that JSON.
 */
public class DataEntity {

    private Integer statusCode;
    private String message;
    private String groupid;
    private String oaid;
    private String msg;

    public int getStatusCode() {
        return statusCode == null ? 0 : statusCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getGroupid() {
        return groupid;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
