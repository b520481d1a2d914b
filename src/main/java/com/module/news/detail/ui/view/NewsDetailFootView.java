/*
 * A horizontal bar inflated from a layout. The constructor keeps the comment count and more views,
 * and bind fills them from a news item and hands every button click to one FootViewCallBack.
 * setCommentCount and setCollected let the page update those two views later without binding
 * again.
 */
package com.module.news.detail.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.NewsDetailInfo;
import com.module.news.R;

/**
 * The bottom bar of a detail page: the comment box, the comment count, Facebook share, share,
 * and the more button, which shows whether the item is collected.
 */
public class NewsDetailFootView extends LinearLayout {

    /** The bar's buttons. */
    public interface FootViewCallBack {
        void onCommentInputClick();

        void onMoreClick();

        void onCommentListClick();

        /**
         * The share callbacks receive the tapped view.
         */
        void onShareClick(View view);

        void onFacebookShareClick(View view);
    }

    private TextView commentCount;
    private View moreButton;

    public NewsDetailFootView(Context context) {
        this(context, null);
    }

    public NewsDetailFootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.news_detail_foot_view, this, true);
        commentCount = findViewById(R.id.news_detail_foot_comment);
        moreButton = findViewById(R.id.news_detail_foot_more);
    }

    /** Shows the item's comment count and collect state and wires the buttons to callBack. */
    public void bind(FlowNewsinfo newsInfo, NewsDetailInfo detailInfo, final FootViewCallBack callBack) {
        setCommentCount(StringUtils.getNum(newsInfo.comment_count));
        setCollected(newsInfo.isCollected());
        findViewById(R.id.news_detail_foot_input).setOnClickListener(v -> callBack.onCommentInputClick());
        commentCount.setOnClickListener(v -> callBack.onCommentListClick());
        moreButton.setOnClickListener(v -> callBack.onMoreClick());
        // callBack must not be null: these method references read it at bind time, while the
        // lambdas above read it only on a click.
        findViewById(R.id.news_detail_foot_share).setOnClickListener(callBack::onShareClick);
        findViewById(R.id.news_detail_foot_facebook).setOnClickListener(callBack::onFacebookShareClick);
    }

    public void setCommentCount(String count) {
        commentCount.setText(count);
    }

    public void setCollected(boolean collected) {
        // The collected state is carried as the more button's selected state.
        moreButton.setSelected(collected);
    }
}
