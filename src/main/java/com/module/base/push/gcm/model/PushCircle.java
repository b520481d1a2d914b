package com.module.base.push.gcm.model;

import com.module.base.message2.model.BaseMessageObj;

import org.json.JSONObject;

/**
 * A circle push kept in the message centre (item_type 203): 505 someone joined your circle, 506 a
 * new post in your circle, 508 your circle was liked.
 */
public class PushCircle extends BaseMessageObj {
    public String circleId;
    /**
     * The user who acted.
     */
    public String userName;
    public String userIcon;
    public int isApp;
    public int isSystem;
    /**
     * The push command (505, 506, 508), set when read back from the message store.
     */
    public int cCode;
    /**
     * Row id in the message store.
     */
    public int _id;

    public PushCircle() {
        this.item_type = 203;
    }

    public static final class Parser {
        /**
         * Reads the push's "circle" object. Returns null for a null object or one without a
         * circleId.
         */
        public static PushCircle parse(JSONObject obj) {
            if (obj == null || obj.optString("circleId").isEmpty()) {
                return null;
            }
            PushCircle circle = new PushCircle();
            circle.circleId = obj.optString("circleId");
            circle.userName = obj.optString("userName");
            circle.userIcon = obj.optString("userIcon");
            circle.isApp = obj.optInt("isApp");
            circle.isSystem = obj.optInt("isSystem");
            circle.messageTime = obj.optLong("messageTime", System.currentTimeMillis());
            return circle;
        }
    }
}
