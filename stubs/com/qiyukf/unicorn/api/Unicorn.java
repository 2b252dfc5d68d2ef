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
 * app's code runs. It keeps whether init ran (and what it got), the user info, the unread-count
 * listeners and an unread count (0: no server sends messages). openServiceActivity opens nothing;
 * it records the title and source, which getOpenedTitle() and getOpenedSource() give.
 */
public final class Unicorn {

    private static boolean inited;
    private static String appKey;
    private static YSFOptions options;
    private static UnicornImageLoader imageLoader;
    private static YSFUserInfo userInfo;
    private static int unreadCount;
    private static final List<UnreadCountChangeListener> listeners = new ArrayList<>();
    private static String openedTitle;
    private static ConsultSource openedSource;

    private Unicorn() {
    }

    /** Keeps the app key, options and image loader; from now on isInit() is true. */
    public static synchronized void init(Context context, String key, YSFOptions ysfOptions,
                                         UnicornImageLoader loader) {
        appKey = key;
        options = ysfOptions;
        imageLoader = loader;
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

    /** Records the chat that would open: its title and source. */
    public static synchronized void openServiceActivity(Context context, String title,
                                                        ConsultSource source) {
        openedTitle = title;
        openedSource = source;
    }

    // What a test or run reads.

    public static synchronized String getAppKey() {
        return appKey;
    }

    public static synchronized YSFOptions getOptions() {
        return options;
    }

    public static synchronized UnicornImageLoader getImageLoader() {
        return imageLoader;
    }

    public static synchronized YSFUserInfo getUserInfo() {
        return userInfo;
    }

    public static synchronized List<UnreadCountChangeListener> getListeners() {
        return Collections.unmodifiableList(new ArrayList<>(listeners));
    }

    public static synchronized String getOpenedTitle() {
        return openedTitle;
    }

    public static synchronized ConsultSource getOpenedSource() {
        return openedSource;
    }
}
