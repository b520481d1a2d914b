package com.module.base.message2.model;

import android.content.Context;

import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.model.entity.news.BaseObj;
import com.alnedex.se.config.MustParam;

/**
 * An entry of the message centre (comment replies and likes, circle and post pushes). Its
 * item_type tells the kind; readStatus is 0 while unread. The natural order is newest first, by
 * messageTime (milliseconds).
 */
public class BaseMessageObj extends BaseObj implements Comparable<BaseMessageObj> {

    public long messageTime;
    public int readStatus;

    public long getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    /**
     * The message time as the comment lists show it ("just now", "5 minutes ago", a date ...).
     */
    public String getTimeText(Context context) {
        return StringUtils.formatCommentTime(context, MustParam.getInstance(context).getLan(), messageTime);
    }

    @Override
    public int compareTo(BaseMessageObj other) {
        return Long.compare(other.messageTime, messageTime);
    }
}
