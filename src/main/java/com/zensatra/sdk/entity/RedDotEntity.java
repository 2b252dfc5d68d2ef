/*
 * Holds the server's red-dot answer: status, message, hide_day, is_show_red and a list of per-menu
 * counts. After parsing, only message and each menu's red_num can be changed.
 */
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
    /**
     * menus stays null when it is never set, so it can be null rather than an empty list.
     */
    private List<MenusBean> menus;

    public int getStatusCode() {
        return statusCode;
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

    public int getIs_show_red() {
        return is_show_red;
    }

    public List<MenusBean> getMenus() {
        return menus;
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

        public int getRed_num() {
            return red_num;
        }

        /**
         * red_num is settable, so a menu's count can be changed locally after parsing, while
         * reduce_num stays as parsed.
         */
        public void setRed_num(int red_num) {
            this.red_num = red_num;
        }

        public int getReduce_num() {
            return reduce_num;
        }
    }
}
