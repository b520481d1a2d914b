package com.module.base.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The reply marker under a comment ("No replies" / "3 replies"). With replies it sits on a
 * rounded light background, so it reads as a link to them; with none it has no background.
 */
public class DetailTimeTextView extends AppCompatTextView {

    public DetailTimeTextView(Context context) {
        super(context);
    }

    public DetailTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailTimeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the background for a comment with count replies.
     */
    public void setTvTimeBg(int count) {
        if (count > 0) {
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xFFF2F3F5);
            bg.setCornerRadius(getResources().getDisplayMetrics().density * 10);
            setBackground(bg);
            int h = (int) (getResources().getDisplayMetrics().density * 8);
            setPadding(h, getPaddingTop(), h, getPaddingBottom());
        } else {
            setBackground(null);
            setPadding(0, getPaddingTop(), 0, getPaddingBottom());
        }
    }
}
