/*
 * Mutable holder that pairs a tab name and id with an unread count num; each starts at null or 0
 * until set, and nothing here limits the range of num.
 */
package com.zensatra.sdk.entity;

/**
 * One tab of the personal-centre panel and its unread count.
 */
public class TabEntity {

    private String tabName;
    private int tabId;
    private int num;

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public int getTabId() {
        return tabId;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
