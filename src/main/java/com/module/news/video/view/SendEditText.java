package com.module.news.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The comment field at the bottom of the comment list: it is not typed into but shows the draft
 * (or its hint when there is none); a tap opens the real input.
 */
public class SendEditText extends TextView {

    public SendEditText(Context context) {
        super(context);
    }

    public SendEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The draft as plain text, "" for none. */
    @Override
    public String getText() {
        CharSequence text = super.getText();
        return text == null ? "" : text.toString();
    }
}
