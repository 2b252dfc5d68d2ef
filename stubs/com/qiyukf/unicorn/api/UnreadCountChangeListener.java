// Stand-in for Qiyu's (customer-service chat SDK) UnreadCountChangeListener: a plain stand-in; no real service is reached.
package com.qiyukf.unicorn.api;

/** Told when the count of unread service messages changes. */
public interface UnreadCountChangeListener {

    void onUnreadCountChange(int count);
}
