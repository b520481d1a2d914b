package com.module.news.detail;

import android.os.Bundle;

/**
 * A detail screen that can show a comment's reply page over itself; args carry the comment
 * ("news_comment") and the news item ("extra_info").
 */
public interface ICommentReply {

    void showReplyPage(Bundle args);
}
