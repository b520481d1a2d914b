package com.open.appwall.webview;

import org.json.JSONObject;

/**
 * Stand-in (com.open.appwall SDK, not served): the app wall's config. Bit 0 of flags switches the
 * wall on; url is its page.
 */
public class AwConfig {

    public int flags;
    public String url;

    public static AwConfig parse(JSONObject json) {
        AwConfig config = new AwConfig();
        config.flags = json.optInt("flags");
        config.url = json.optString("url");
        return config;
    }
}
