// Stand-in for ipaynow's (billing plugin) ReceivePayResult: a plain stand-in; no real service is reached.
package com.ipaynow.plugin.manager.route.impl;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;

/** Receives the result of IpaynowPlugin.pay. */
public interface ReceivePayResult {

    void onIpaynowTransResult(ResponseParams responseParams);
}
