package com.module.base.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * A stand-alone empty view laid over a list: a spinner while the first page loads, then, when the
 * page brought nothing, a line of text (set with message 4001).
 */
public class IListViewEmptyer extends LinearLayout {

    private final ProgressBar progressBar;
    private final TextView textView;

    public IListViewEmptyer(Context context) {
        this(context, null);
    }

    public IListViewEmptyer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setVisibility(GONE);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Loading started: the spinner shows.
     */
    public void onEmptyerStart() {
        setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        textView.setVisibility(GONE);
    }

    /**
     * 4001: the text shown when the list stays empty (a string resource id).
     */
    public void onHandMessage(int what, int resId) {
        if (what == 4001) {
            textView.setText(resId);
        }
    }

    /**
     * Loading ended with count items: none shows the text, any hides this view.
     */
    public void onEmptyerStop(int count) {
        progressBar.setVisibility(GONE);
        if (count > 0) {
            setVisibility(GONE);
        } else {
            textView.setVisibility(VISIBLE);
            setVisibility(VISIBLE);
        }
    }
}
