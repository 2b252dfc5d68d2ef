// Stand-in for Qiyu's (customer-service chat SDK) RequestCallback: a plain stand-in; no real service is reached.
package com.qiyukf.unicorn.api;

/** The answer to a Unicorn request. */
public interface RequestCallback<T> {

    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
