package com.zensatra.sdk.open;

import android.Manifest;
import android.app.Activity;

import com.zensatra.GameRun;

import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The game's side of init in the tests: its activity, setSDKCallback, init, and what its callback hears. */
final class InitRun {
    static final String OAID = "A1B2C3D4-0000-4000-8000-00000000F00D";
    static final List<String> heard = new CopyOnWriteArrayList<>();
    /** Set by a test whose game logs in from onInitSuccess, as MainActivity does. */
    static boolean loginOnInit;

    private InitRun() {
    }

    /**
     * Inits the SDK from a started activity with the permissions granted, on a device whose OAID
     * helper reports OAID (cached once given, so a later init in the same JVM sends again), and
     * waits for the first answer or a tip page.
     */
    static Activity init() throws Exception {
        return init(OAID);
    }

    /** The same on a device whose OAID helper reports oaid (all zeros: none is cached). */
    static Activity init(String oaid) throws Exception {
        System.setProperty("oaid", oaid);
        heard.clear();
        GameRun.grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JZYXSDK.setSDKCallback((SDKListener) Proxy.newProxyInstance(SDKListener.class.getClassLoader(),
                new Class<?>[] {SDKListener.class}, (proxy, method, args) -> {
                    heard.add(method.getName() + (args == null ? "" : ": " + args[0]));
                    if (loginOnInit && method.getName().equals("onInitSuccess")) {
                        JZYXSDK.login();
                    }
                    return null;
                }));
        JZYXSDK.init(activity, "1001", "fsqghbb", true);
        GameRun.idleUntil(() -> !heard.isEmpty() || GameRun.dialog(activity, "CenterWebViewDialog") != null);
        return activity;
    }
}
