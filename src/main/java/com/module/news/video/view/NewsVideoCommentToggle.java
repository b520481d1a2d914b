package com.module.news.video.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.module.news.R;

/**
 * The "more replies" row under a comment's replies: its text with an arrow, or a loading text
 * while the replies are fetched.
 */
public class NewsVideoCommentToggle extends TextView {

    private CharSequence normalText;
    private boolean loading;

    public NewsVideoCommentToggle(Context context) {
        super(context);
    }

    public NewsVideoCommentToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the loading text and takes no taps until normal() is called. */
    public void loading() {
        if (!loading) {
            normalText = getText();
        }
        loading = true;
        setText(R.string.news_video_comment_loading);
        setEnabled(false);
    }

    /** Shows its own text again and takes taps. */
    public void normal() {
        if (loading && normalText != null) {
            setText(normalText);
        }
        loading = false;
        setEnabled(true);
    }

    /** The arrow at the right of the text, none for null. */
    public void setDrawableRight(Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], drawable, drawables[3]);
    }
}
