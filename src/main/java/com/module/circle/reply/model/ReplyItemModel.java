package com.module.circle.reply.model;

/**
 * One row of the reply page: type 1 the root comment, 2 the title, 3 a reply; data is the row's
 * NewsDetailComment (null for the title).
 */
public class ReplyItemModel {
    public int type;
    public Object data;

    public ReplyItemModel(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
