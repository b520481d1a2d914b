package com.module.base.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.module.base.R;

/**
 * The pull-to-refresh header of IRecyclerView: a row whose visible height follows the finger.
 * States: normal ("pull down"), ready ("release"), refreshing (spinner) and tip (a one-line
 * message such as the refreshed count).
 */
public class IListViewHeader extends LinearLayout {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_REFRESHING = 2;
    public static final int STATE_TIP = 3;

    private final LinearLayout content;
    private final ProgressBar progressBar;
    private final TextView hintView;
    private final int contentHeight;
    private int state = STATE_NORMAL;

    public IListViewHeader(Context context) {
        this(context, null);
    }

    public IListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        contentHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics());

        content = new LinearLayout(context);
        content.setOrientation(HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(View.GONE);
        hintView = new TextView(context);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        hintView.setText(R.string.xlistview_header_hint_normal);
        content.addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutParams textParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = contentHeight / 6;
        content.addView(hintView, textParams);
        // The content sits at the bottom of the header, so it slides in as the header grows.
        setGravity(Gravity.BOTTOM);
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight));
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        if (this.state == state) {
            return;
        }
        this.state = state;
        switch (state) {
            case STATE_READY:
                progressBar.setVisibility(View.GONE);
                hintView.setText(R.string.xlistview_header_hint_ready);
                break;
            case STATE_REFRESHING:
                progressBar.setVisibility(View.VISIBLE);
                hintView.setText(R.string.xlistview_header_hint_loading);
                break;
            case STATE_TIP:
                progressBar.setVisibility(View.GONE);
                break;
            default:
                progressBar.setVisibility(View.GONE);
                hintView.setText(R.string.xlistview_header_hint_normal);
                break;
        }
    }

    /**
     * Shows a message in place of the hint, e.g. "10 new stories".
     */
    public void showTip(CharSequence tip) {
        setState(STATE_TIP);
        hintView.setText(tip);
    }

    /**
     * The height at which a release starts a refresh, and at which the header rests while
     * refreshing or showing a tip.
     */
    public int getContentHeight() {
        return contentHeight;
    }

    public int getVisibleHeight() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        return lp != null ? lp.height : 0;
    }

    public void setVisibleHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        lp.height = height;
        setLayoutParams(lp);
    }
}
