// Stand-in for Qiyu's (customer-service chat SDK) Unicorn: a plain stand-in; no real service is reached.
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The customer-service entry point. No service server is reached: it keeps state only, so the
 * app's code runs. It keeps whether init ran, the user info, the unread-count listeners and an
 * unread count (0: no server sends messages). openServiceActivity opens nothing; it records the
 * source, which getOpenedSource() gives.
 */
public final class Unicorn {

    private static boolean inited;
    private static YSFUserInfo userInfo;
    private static int unreadCount;
    private static final List<UnreadCountChangeListener> listeners = new ArrayList<>();
    private static ConsultSource openedSource;

    private Unicorn() {
    }

    /** From now on isInit() is true. */
    public static synchronized void init(Context context, String key, YSFOptions ysfOptions,
                                         UnicornImageLoader loader) {
        inited = true;
    }

    public static synchronized boolean isInit() {
        return inited;
    }

    /** Forgets the user and the unread count. */
    public static synchronized void logout() {
        userInfo = null;
        unreadCount = 0;
    }

    /** Keeps the user and answers success on the main thread. */
    public static void setUserInfo(YSFUserInfo info, final RequestCallback<Void> callback) {
        synchronized (Unicorn.class) {
            userInfo = info;
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(null);
                }
            });
        }
    }

    public static synchronized int getUnreadCount() {
        return unreadCount;
    }

    /** add true registers the listener, false removes that same instance. */
    public static synchronized void addUnreadCountChangeListener(UnreadCountChangeListener listener,
                                                                 boolean add) {
        if (listener == null) {
            return;
        }
        if (add) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        } else {
            listeners.remove(listener);
        }
    }

    /** Records the chat that would open: its source. */
    public static synchronized void openServiceActivity(Context context, String title,
                                                        ConsultSource source) {
        openedSource = source;
    }

    // What a test or run reads.

    public static synchronized YSFUserInfo getUserInfo() {
        return userInfo;
    }

    public static synchronized List<UnreadCountChangeListener> getListeners() {
        return Collections.unmodifiableList(new ArrayList<>(listeners));
    }

    public static synchronized ConsultSource getOpenedSource() {
        return openedSource;
    }
}
