// Stand-in for Qiyu's (customer-service chat SDK) YSFOptions: a plain stand-in; no real service is reached.
package com.qiyukf.unicorn.api;

/** Options given to Unicorn.init. */
public class YSFOptions {

    /** Whether messages are fetched from the server; kept only, no server is reached. */
    public boolean isPullMessageFromServer;
}
