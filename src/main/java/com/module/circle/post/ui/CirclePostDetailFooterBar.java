/*
 * Bottom action bar for a post detail screen that inflates the shared detail footer layout, hides
 * its collect and Facebook-share icons and shows the praise icon. Taps on the comment icon,
 * comment field, share icon and praise icon go to one OnClickCallBack set through setListener, and
 * a single timestamp drops any tap within 500 ms of the last accepted one. setCommentCount and
 * setLike update the count label and the praise icon's selected state.
 */
package com.module.circle.post.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alnedex.core.utils.StringUtils;
import com.module.circle.R;

public class CirclePostDetailFooterBar extends ConstraintLayout implements View.OnClickListener {
    private ImageView shareIcon;
    private TextView commentEdit;
    private ImageView commentIcon;
    private TextView commentCountView;
    private ImageView praiseIcon;

    private OnClickCallBack callBack;
    /**
     * Shared by all four buttons, so a tap on one also blocks the others for 500 ms.
     */
    private long lastClickTime = 0;

    public CirclePostDetailFooterBar(Context context) {
        super(context);
        initView(context);
    }

    public CirclePostDetailFooterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.layout_news_detail_foot_view, this);

        ImageView collectIcon = (ImageView) findViewById(R.id.detail_footer_collect);
        ImageView fbShareIcon = (ImageView) findViewById(R.id.detail_footer_facebook_share);
        shareIcon = (ImageView) findViewById(R.id.detail_footer_share);
        commentEdit = (TextView) findViewById(R.id.detail_footer_comment_edittext);
        commentIcon = (ImageView) findViewById(R.id.detail_footer_comment_count);
        commentCountView = (TextView) findViewById(R.id.detail_footer_comment_count_tv);
        praiseIcon = (ImageView) findViewById(R.id.detail_footer_praise);

        collectIcon.setVisibility(View.GONE);
        fbShareIcon.setVisibility(View.GONE);
        praiseIcon.setVisibility(View.VISIBLE);

        commentIcon.setOnClickListener(this);
        commentEdit.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        praiseIcon.setOnClickListener(this);
    }

    public void setCommentCount(final String commentCount) {
        // Empty or "0" counts are ignored and the label is left as it was, not hidden. The update
        // is posted so it runs on the view's message queue.
        if (!StringUtils.isEmpty(commentCount) && !commentCount.equals("0")) {
            post(() -> updateCommentCount(commentCount));
        }
    }

    private void updateCommentCount(String commentCount) {
        commentCountView.setVisibility(View.VISIBLE);
        commentCountView.setText(commentCount);
    }

    public void setLike(boolean like) {
        // The selected state drives the praise icon's appearance, assuming its drawable reacts to
        // that state.
        if (praiseIcon != null) {
            praiseIcon.setSelected(like);
        }
    }

    public void setListener(OnClickCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onClick(View v) {
        // A tap is accepted only with a listener and at least 500 ms after the last accepted one.
        // For example, after a tap at 1000 ms, a tap at 1300 ms is dropped and one at 1600 ms goes
        // through. Taps with no listener do not reset the timer.
        if (callBack != null && System.currentTimeMillis() - lastClickTime >= 500) {
            lastClickTime = System.currentTimeMillis();

            if (v == commentIcon) {
                callBack.onCommentCountClick();
            } else if (v == commentEdit) {
                callBack.onCommentClick();
            } else if (v == shareIcon) {
                callBack.onShareClick(v);
            } else if (v == praiseIcon) {
                callBack.onPraiseClick(v);
            }
        }
    }

    /**
     * Implemented by the screen hosting the bar. Each accepted tap calls exactly one of these
     * methods.
     */
    public interface OnClickCallBack {
        /***
         * 分享点击
         *
         * @param v
         */
        void onShareClick(View v);

        /***
         * 点赞点击
         *
         * @param v
         */
        void onPraiseClick(View v);

        /***
         * 评论点击
         */
        void onCommentClick();

        /***
         * 评论数查看点击
         */
        void onCommentCountClick();
    }
}
