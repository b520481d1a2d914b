package com.module.base.push.gcm.model;

import org.json.JSONObject;

/**
 * A system notice push (cmd 601), read from the push's "custData". Type "1001" is the answer to
 * the user's feedback.
 */
public class ZdyNotifyBean {
    private String type;
    public String title;
    private String content;

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public static final class Parser {
        /**
         * Returns null for a null object.
         */
        public static ZdyNotifyBean parse(JSONObject obj) {
            if (obj == null) {
                return null;
            }
            ZdyNotifyBean bean = new ZdyNotifyBean();
            bean.type = obj.optString("type");
            bean.title = obj.optString("title");
            bean.content = obj.optString("content");
            return bean;
        }
    }
}
