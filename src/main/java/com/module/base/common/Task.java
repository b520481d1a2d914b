package com.module.base.common;

/**
 * Ids of the task centre's tasks (the "id" of a task the server sends), and the names of the
 * daily reading sub-tasks, which travel as the extra string of a DAILY_READ_NEWS request.
 */
public class Task {

    // new guy tasks
    public static final int LOGIN = 1;
    public static final int MODIFY_AVATAR = 2;
    public static final int COMPLETE_PROFILE = 3;
    public static final int MODIFY_BIRTHDAY = 4;
    public static final int INVITE_FRIENDS = 5;
    public static final int JOIN_CIRCLE = 6;
    public static final int OPEN_NOTIFICATION = 7;
    public static final int NEW_GUY_ACCOUNT = 8;

    // daily tasks
    public static final int DAILY_SIGN = 101;
    public static final int DAILY_SIGN_SHARE = 102;
    public static final int DAILY_READ_NEWS = 103;
    public static final int DAILY_ACCOUNT = 104;
    public static final int REWARD_POPUP_TASK = 105;

    // daily reading sub-tasks
    public static final String READ_NEWS = "read_news";
    public static final String WATCH_VIDEO = "watch_video";
    public static final String NEWS_COMMENT = "news_comment";
    public static final String SHARE_TO_FB = "share_to_fb";
    public static final String READ_PUSH_NEWS = "read_push_news";
}
