package com.module.news.detail.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.module.news.R;

/**
 * The top bar of a detail page: back (left_btn) and more (right_btn) buttons, a bottom line, and
 * the loading progress of a web page over that line.
 */
public class NewsDetailHeader extends RelativeLayout {

    /** The header's buttons. */
    public interface IHeadClickListener {
        void onBackClick(View v);

        void onMoreClick(View v);
    }

    private ProgressBar progressBar;
    private View headLine;

    public NewsDetailHeader(Context context) {
        this(context, null);
    }

    public NewsDetailHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.news_detail_header, this, true);
        progressBar = findViewById(R.id.news_detail_header_progress);
        headLine = findViewById(R.id.news_detail_header_line);
    }

    public void setHeadClickListener(final IHeadClickListener listener) {
        findViewById(R.id.left_btn).setOnClickListener(listener::onBackClick);
        findViewById(R.id.right_btn).setOnClickListener(listener::onMoreClick);
    }

    public void setHeadLineInvisible() {
        headLine.setVisibility(View.INVISIBLE);
    }

    /** Shows the bar at progress (0-100). */
    public void setProgress(int progress) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);
    }

    public void dismissProgressbar() {
        progressBar.setVisibility(View.GONE);
    }
}
