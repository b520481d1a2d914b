package com.module.news.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.widget.TextView;

/**
 * A comment's text in a list row: collapsed to a few lines unless its row was expanded, as kept
 * per list position in a SparseBooleanArray (true or absent: collapsed).
 */
public class ExpandableTextView extends TextView {

    private static final int MAX_COLLAPSED_LINES = 6;

    public ExpandableTextView(Context context) {
        super(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(CharSequence text, SparseBooleanArray collapsedStatus, int position) {
        boolean collapsed = collapsedStatus.get(position, true);
        setMaxLines(collapsed ? MAX_COLLAPSED_LINES : Integer.MAX_VALUE);
        setText(text);
    }
}
