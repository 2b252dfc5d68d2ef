package com.zensatra.sdk.entity;

/**
 * Data the popup page hands to its redirect bridge (JSON, field names are its keys).
 */
public class ActiveEntity {

    private String statusCode;
    private DataBean data;

    public String getStatusCode() {
        return statusCode;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Where the redirect goes.
     */
    public static class DataBean {

        private String tap_name;
        private String url;
        private String apk;

        public String getTap_name() {
            return tap_name;
        }

        public String getUrl() {
            return url;
        }

        public String getApk() {
            return apk;
        }
    }
}
