package com.module.base.push.gcm.model;

import com.module.base.message2.model.BaseMessageObj;

import org.json.JSONObject;

/**
 * A circle post push kept in the message centre (item_type 205): 503 your post was commented on
 * (commContent is the comment), 504 your post was liked, 507 your comment was liked.
 */
public class PushPost extends BaseMessageObj {
    public String postId;
    /**
     * The user who acted.
     */
    public String userName;
    public String userIcon;
    public String commContent;
    public int isApp;
    public int isSystem;
    /**
     * The push command (503, 504, 507), set when read back from the message store.
     */
    public int cCode;
    /**
     * Row id in the message store.
     */
    public int _id;

    public PushPost() {
        this.item_type = 205;
    }

    public static final class Parser {
        /**
         * Reads the push's "circle" object. Returns null for a null object or one without a
         * postId.
         */
        public static PushPost parse(JSONObject obj) {
            if (obj == null || obj.optString("postId").isEmpty()) {
                return null;
            }
            PushPost post = new PushPost();
            post.postId = obj.optString("postId");
            post.userName = obj.optString("userName");
            post.userIcon = obj.optString("userIcon");
            post.commContent = obj.optString("commContent");
            post.isApp = obj.optInt("isApp");
            post.isSystem = obj.optInt("isSystem");
            post.messageTime = obj.optLong("messageTime", System.currentTimeMillis());
            return post;
        }
    }
}
