// Stand-in for ipaynow's (billing plugin) IpaynowPlugin: a plain stand-in; no real service is reached.
package com.ipaynow.plugin.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

/**
 * The billing plugin. No payment service is reached, so every pay is answered unpaid: respCode
 * "03" (failed), errorCode "NO_SERVICE". The answer comes from {@link #answer(String)} and is
 * delivered to the receiver on the main thread. There is no switch for "paid": a test that needs
 * one subclasses this class, overrides answer, and puts its object in the private static field
 * "instance" by reflection before getInstance() is called.
 */
public class IpaynowPlugin {

    private static IpaynowPlugin instance;

    private ReceivePayResult receiver;

    protected IpaynowPlugin() {
    }

    public static synchronized IpaynowPlugin getInstance() {
        if (instance == null) {
            instance = new IpaynowPlugin();
        }
        return instance;
    }

    /** Nothing to set up in the stand-in: answers go to the main looper. */
    public IpaynowPlugin init(Context context) {
        return this;
    }

    /** Turns off the device environment check; the stand-in checks nothing. */
    public IpaynowPlugin unCkeckEnvironment() {
        return this;
    }

    public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    /** Pays the order described by tn; the receiver set now gets the answer on the main thread. */
    public void pay(String tn) {
        final ReceivePayResult target = receiver;
        if (target == null) {
            return;
        }
        final ResponseParams params = answer(tn);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onIpaynowTransResult(params);
            }
        });
    }

    /** Builds the answer to a pay of tn: unpaid. */
    protected ResponseParams answer(String tn) {
        ResponseParams params = new ResponseParams();
        params.respCode = "03";
        params.errorCode = "NO_SERVICE";
        params.respMsg = "not paid: no payment service is reached";
        return params;
    }
}
