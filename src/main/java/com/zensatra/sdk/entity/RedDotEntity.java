package com.zensatra.sdk.entity;

import java.util.List;

/**
 * Red-dot answer of the server (JSON, field names are its keys).
 */
public class RedDotEntity {

    private int statusCode;
    private String message;
    private String hide_day;
    private int is_show_red;
    private List<MenusBean> menus;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getHide_day() {
        return hide_day;
    }

    public void setHide_day(String hide_day) {
        this.hide_day = hide_day;
    }

    public int getIs_show_red() {
        return is_show_red;
    }

    public void setIs_show_red(int is_show_red) {
        this.is_show_red = is_show_red;
    }

    public List<MenusBean> getMenus() {
        return menus;
    }

    public void setMenus(List<MenusBean> menus) {
        this.menus = menus;
    }

    /**
     * Red-dot count of one panel menu.
     */
    public static class MenusBean {

        private String menu;
        private int red_num;
        private int reduce_num;

        public String getMenu() {
            return menu;
        }

        public void setMenu(String menu) {
            this.menu = menu;
        }

        public int getRed_num() {
            return red_num;
        }

        public void setRed_num(int red_num) {
            this.red_num = red_num;
        }

        public int getReduce_num() {
            return reduce_num;
        }

        public void setReduce_num(int reduce_num) {
            this.reduce_num = reduce_num;
        }
    }
}
