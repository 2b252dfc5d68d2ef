// Stand-in for ipaynow's (billing plugin) ResponseParams: a plain stand-in; no real service is reached.
package com.ipaynow.plugin.manager.route.dto;

/** The result of a pay: respCode ("00" paid, "03" failed, ...), errorCode and respMsg. */
public class ResponseParams {

    public String respCode;
    public String errorCode;
    public String respMsg;
}
