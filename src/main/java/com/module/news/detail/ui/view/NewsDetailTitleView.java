package com.module.news.detail.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.news.R;

/**
 * The title row of a detail page: the title, then the source and publish time
 * (subscription_container, which the page's floating source header fades against).
 */
public class NewsDetailTitleView extends LinearLayout {

    private TextView title;
    private TextView source;
    private TextView time;

    public NewsDetailTitleView(Context context) {
        this(context, null);
    }

    public NewsDetailTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        LayoutInflater.from(context).inflate(R.layout.news_detail_title_view, this, true);
        title = findViewById(R.id.news_detail_title_text);
        source = findViewById(R.id.news_detail_title_source);
        time = findViewById(R.id.news_detail_title_time);
    }

    /** The detail's title, source and time, each falling back to the list item's own. */
    public void bind(FlowNewsinfo newsInfo) {
        String t = newsInfo.title, s = newsInfo.source, p = newsInfo.publish_time;
        if (newsInfo.newsDetailInfo != null) {
            if (!TextUtils.isEmpty(newsInfo.newsDetailInfo.title)) t = newsInfo.newsDetailInfo.title;
            if (!TextUtils.isEmpty(newsInfo.newsDetailInfo.source)) s = newsInfo.newsDetailInfo.source;
            if (!TextUtils.isEmpty(newsInfo.newsDetailInfo.publish_time)) p = newsInfo.newsDetailInfo.publish_time;
        }
        title.setText(t);
        source.setText(s);
        time.setText(p);
    }
}
