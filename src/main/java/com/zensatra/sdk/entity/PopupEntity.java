/*
 * Holds the server's popup answer: an int status and a nested DataBean that describes one popup.
 * The times and the two sizes are kept as strings, not numbers.
 */
package com.zensatra.sdk.entity;

/**
 * Popup answer of the server (JSON, field names are its keys).
 */
public class PopupEntity {

    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The popup to show.
     */
    public static class DataBean {

        /**
         * is_show and cancelable are primitive booleans, so a key that is never set stays false.
         */
        private boolean is_show;
        private String times;
        private String size_x;
        private String size_y;
        private String url;
        private String content;
        private boolean cancelable;

        public boolean isIs_show() {
            return is_show;
        }

        public String getTimes() {
            return times;
        }

        public String getSize_x() {
            return size_x;
        }

        public String getSize_y() {
            return size_y;
        }

        public String getUrl() {
            return url;
        }

        public String getContent() {
            return content;
        }

        public boolean isCancelable() {
            return cancelable;
        }

        /**
         * cancelable is the only DataBean field with a setter, so code can override the parsed
         * value after the JSON has been read.
         */
        public void setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
        }
    }
}
