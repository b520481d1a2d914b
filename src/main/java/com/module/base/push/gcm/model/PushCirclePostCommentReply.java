package com.module.base.push.gcm.model;

import com.module.base.message2.model.BaseMessageObj;
import com.module.base.models.NewsDetailComment;
import com.module.base.models.NewsDetailCommentTools;

import org.json.JSONObject;

/**
 * A reply to your comment on a circle post (push 512), kept in the message centre (item_type
 * 206): comment is your comment, comment.childComment the reply.
 */
public class PushCirclePostCommentReply extends BaseMessageObj {
    public String circleId;
    public String postId;
    public NewsDetailComment comment;

    public PushCirclePostCommentReply() {
        this.item_type = 206;
    }

    public static final class Parser {
        /**
         * Reads the push data: circleId, postId and the comment with its reply. Returns null when
         * the data holds no comment with a reply. The message time is the reply's time.
         */
        public static PushCirclePostCommentReply parse(JSONObject data) {
            if (data == null) {
                return null;
            }
            NewsDetailComment comment = NewsDetailCommentTools.parseComment(data);
            if (comment == null || comment.childComment == null) {
                return null;
            }
            PushCirclePostCommentReply reply = new PushCirclePostCommentReply();
            reply.circleId = data.optString("circleId");
            reply.postId = data.optString("postId");
            reply.comment = comment;
            reply.messageTime = comment.childComment.commInsertTime;
            return reply;
        }
    }
}
