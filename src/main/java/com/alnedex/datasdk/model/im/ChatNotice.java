package com.alnedex.datasdk.model.im;

import java.io.Serializable;

/**
 * The notice (announcement) of a group chat, as getNotice returns it under "data" (read with Gson).
 */
public class ChatNotice implements Serializable {
    public String chatId;
    public String content;
    /** When the notice was set, in seconds. */
    public long createTime;
}
