package com.module.news.video.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.news.R;

/**
 * The "more" sheet of a short video: favorite (or remove it), report, not interested. A tap on
 * one closes the sheet and goes to the item click listener with the row's view.
 */
public class NewsVideoMoreDialog extends Dialog implements View.OnClickListener {

    private View.OnClickListener itemClickListener;
    private final TextView collectText;

    public NewsVideoMoreDialog(Context context) {
        super(context, R.style.DialogBottom);
        setContentView(R.layout.news_video_more_dialog);
        collectText = findViewById(R.id.news_video_more_collect_text);
        findViewById(R.id.news_video_detail_like_rl).setOnClickListener(this);
        findViewById(R.id.news_video_detail_report_rl).setOnClickListener(this);
        findViewById(R.id.news_video_detail_not_like_rl).setOnClickListener(this);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    /** The favorite row says whether the item is already a favorite. */
    public void setNewsInfo(FlowNewsinfo newsInfo) {
        boolean collected = newsInfo != null && newsInfo.isCollected();
        collectText.setText(collected ? R.string.news_video_more_collected : R.string.news_video_more_collect);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (itemClickListener != null) {
            itemClickListener.onClick(v);
        }
    }
}
