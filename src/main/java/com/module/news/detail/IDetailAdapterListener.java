package com.module.news.detail;

import android.os.Bundle;

import com.module.base.models.NewsDetailComment;

/**
 * What the rows of DetailAdapter ask of the detail page.
 */
public interface IDetailAdapterListener {

    /** Reply tapped on a comment; bundle holds the comment under "news_comment". */
    void onReply(Bundle bundle);

    /** Like tapped on a comment. */
    void onCommentAgree(NewsDetailComment comment);

    /** "View more comments" tapped. */
    void onClickViewMoreComment();

    /** The content row changed its height (images or text size), so read-progress heights are measured again. */
    void onContentChanged();
}
