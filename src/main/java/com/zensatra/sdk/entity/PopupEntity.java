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

    public void setStatus(int status) {
        this.status = status;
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

        public void setIs_show(boolean is_show) {
            this.is_show = is_show;
        }

        public String getTimes() {
            return times;
        }

        public void setTimes(String times) {
            this.times = times;
        }

        public String getSize_x() {
            return size_x;
        }

        public void setSize_x(String size_x) {
            this.size_x = size_x;
        }

        public String getSize_y() {
            return size_y;
        }

        public void setSize_y(String size_y) {
            this.size_y = size_y;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public boolean isCancelable() {
            return cancelable;
        }

        public void setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
        }
    }
}
