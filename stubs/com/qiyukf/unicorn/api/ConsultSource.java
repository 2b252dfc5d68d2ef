// Stand-in for Qiyu's (customer-service chat SDK) ConsultSource: a plain stand-in; no real service is reached.
package com.qiyukf.unicorn.api;

/** Where a chat was opened from: page uri, title, custom text, and the service group asked for. */
public class ConsultSource {

    public final String uri;
    public final String title;
    public final String custom;
    /** The service group; 0 for none. */
    public long groupId;

    public ConsultSource(String uri, String title, String custom) {
        this.uri = uri;
        this.title = title;
        this.custom = custom;
    }
}
