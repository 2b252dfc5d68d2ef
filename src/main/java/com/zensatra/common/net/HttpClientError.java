package com.zensatra.common.net;

/**
 * Why a request failed: no network, an HTTP status other than 200, or a bad url.
 */
public class HttpClientError {

    public String messages;

    public HttpClientError(String messages) {
        this.messages = messages;
    }
}
