/*
 * Shows one post by placing CirclePostDetailFragment in the activity. When a comment's reply is
 * requested, it stacks CircleReplyFragment over the post in a second container. The reply page
 * opens through onCommentReply and closes through onReplyPageColosed, called either from outside
 * or from the back key, and closing it refreshes the post's comments. While the reply page is
 * shown, swipe-to-close from SlidingLayout is disabled; it is enabled again on close. The circle
 * id comes from the intent or, failing that, from the post fragment.
 */
package com.module.circle.post;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.core.statusbar.StatusBarUtil;
import com.module.base.application.BaseActivity;
import com.module.base.message2.db.CommentMessageAsynHandler;
import com.module.base.models.IReplyClose;
import com.module.base.models.NewsDetailComment;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.circle.R;
import com.module.circle.post.controller.CirclePostDetailListController;
import com.module.circle.post.ui.CirclePostDetailFragment;
import com.module.circle.reply.ui.CircleReplyFragment;
import com.module.circle.widget.CircleNavigationBar;

/**
 * Post内页,通过这个入口可以进入post详细列表和评论页面
 */

@Route(path = "/circle/post_details")
public class CirclePostDetailActivity extends BaseActivity implements View.OnClickListener,
        IReplyClose, CirclePostDetailListController.OnCommentReplyListener {

    /**
     * Fragment
     */
    private CirclePostDetailFragment postDetailFragment; //单个post详细页面,可以看到评论和评论的评论
    private CircleReplyFragment replyFragment; //评论页面

    private SlidingLayout slidingLayout; //滑动关闭

    /**
     * May be absent from the intent; getCircleId then falls back to the post fragment.
     */
    private String circleId = null;

    private String postId = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_activity_circle_post_detail);
        Intent intent = getIntent();
        circleId = intent.getStringExtra("circle_id");
        postId = intent.getStringExtra("post_id");
        // A post id is required; without one the activity closes before any fragment is added.
        if (TextUtils.isEmpty(postId)) {
            finish();
            return;
        }
        String source = intent.getStringExtra("from");
        // Any non-empty "from" extra deletes the stored comment message whose id is in "_id",
        // which defaults to -1 when missing.
        if (!TextUtils.isEmpty(source)) {
            long id = intent.getLongExtra("_id", -1L);
            CommentMessageAsynHandler.getInstance().deletePostById(id);
        }
        //NavigationBar
        CircleNavigationBar navigationBar = (CircleNavigationBar) findViewById(R.id.circle_navigation_bar);

        //PostDetail Fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // postDetailFragment is still null here, so when the intent has no circle id an empty
        // string is passed.
        postDetailFragment = CirclePostDetailFragment.newInstance(getCircleId(), postId);
        transaction.replace(R.id.post_list_fragment_fl, postDetailFragment);
        transaction.commit();
        // Kept so the swipe-back gesture can be switched off while the reply page is open.
        slidingLayout = new SlidingLayout(this);
        navigationBar.setLeftOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.navigation_left_item_iv) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A back press while the reply page is visible closes only that page and refreshes the
            // comments. The press is consumed instead of finishing the activity.
            if (replyFragment != null && replyFragment.isVisible()) {
                onReplyPageColosed(null);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    //白色沉浸式状态栏
    @Override
    protected void setStatusBar() {
        StatusBarUtil.setDefaultStatusBar(this);
    }

    //显示评论界面
    private void showReplyFragment(NewsDetailComment reply) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Adding to the back stack lets hideReplyFragment remove the page with popBackStack, which
        // plays the second pair of animations.
        transaction.addToBackStack(null);
        transaction.setCustomAnimations(R.anim.activity_bottom_up, R.anim.activity_bottom_down,
                R.anim.activity_bottom_up, R.anim.activity_bottom_down);
        // An existing reply fragment found by its tag is reused, so the comment passed in is only
        // used when a new fragment is created.
        replyFragment = (CircleReplyFragment) fragmentManager.findFragmentByTag(CircleReplyFragment.class.getSimpleName());
        if (replyFragment == null) {
            replyFragment = CircleReplyFragment.newInstance(getCircleId(), postId,
                    131072, "0x0819ff",
                    "", reply);
            transaction.add(R.id.post_list_comment_reply_fl, replyFragment,
                    CircleReplyFragment.class.getSimpleName());
        }
        transaction.commitAllowingStateLoss();
        // Running the transaction at once attaches replyFragment right away, so the isVisible
        // check in onKeyDown sees it immediately.
        getSupportFragmentManager().executePendingTransactions();
        if (slidingLayout != null) {
            slidingLayout.getSlidingView().setEnable(false);
        }
    }

    //隐藏评论界面
    private void hideReplyFragment() {
        // Undoes the transaction added in showReplyFragment, which removes the reply page.
        getSupportFragmentManager().popBackStack();
        if (slidingLayout != null) {
            slidingLayout.getSlidingView().setEnable(true);
        }
    }

    /**
     * 获得circleId
     */
    public String getCircleId() {
        // Prefers the intent value and otherwise asks the post fragment; before that fragment
        // exists it returns an empty string.
        if (!TextUtils.isEmpty(circleId)) {
            return circleId;
        } else {
            return postDetailFragment == null ? "" : postDetailFragment.getCircleId();
        }
    }

    @Override
    public void onCommentReply(View v, NewsDetailComment comment) {
        showReplyFragment(comment);
    }

    @Override
    public void onReplyPageColosed(NewsDetailComment reply) {
        hideReplyFragment();
        //刷新哦评论
        if (postDetailFragment != null) {
            postDetailFragment.refreshComments();
        }
    }
}
