package com.module.base.push.gcm.model;

import org.json.JSONObject;

/**
 * A system notice push with a page (cmd 602), read from the push's "custData". openType "1" opens
 * url inside the app, "2" in the browser.
 */
public class CustomNotifyH5Bean {
    public String openType;
    public String title;
    public String content;
    public String url;

    public static final class Parser {
        /**
         * Returns null for a null object.
         */
        public static CustomNotifyH5Bean parse(JSONObject obj) {
            if (obj == null) {
                return null;
            }
            CustomNotifyH5Bean bean = new CustomNotifyH5Bean();
            bean.openType = obj.optString("openType");
            bean.title = obj.optString("title");
            bean.content = obj.optString("content");
            bean.url = obj.optString("url");
            return bean;
        }
    }
}
