/*
 * Holds an encoded fallback configuration that GDTAdvert decodes and parses as JSON when the
 * caller supplies none.
 */
package com.zensatra.sdk.plugin.gdt;

public class AdvPluginContent {
    public static final String PLUGIN_DATA = "eyJVc2VyQWN0aW9uU2V0SUQiOjAsIkFwcFNlY3JldEtleSI6IiIsIkNoYW5uZWxJZCI6IjAifQ==";

    public static String getData(){
        return PLUGIN_DATA;
    }

}
