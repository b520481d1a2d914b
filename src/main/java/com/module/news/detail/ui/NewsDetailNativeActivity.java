/*
 * Hosts the native detail fragment and, over it, a reply fragment that shows a comment's replies.
 * onCreate adds the detail fragment once, or shows the one restored under its class-name tag.
 * Except on API 26, it also creates a SlidingLayout whose finish callback is that fragment.
 * Opening replies adds a ReplyFragment on the back stack and turns swipe-back off. Closing them
 * pops the stack, turns swipe-back on and hands any new reply comment to the detail fragment. Back
 * closes a visible reply page, otherwise it lets the detail fragment finish the page.
 */
package com.module.news.detail.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.core.statusbar.StatusBarUtil;
import com.module.base.models.IReplyClose;
import com.module.base.models.NewsDetailComment;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.news.R;
import com.module.news.detail.ICommentReply;
import com.module.news.detail.fragment.NewsDetailNativeFragment;
import com.module.news.detail.fragment.ReplyFragment;

/**
 * 资讯详情-原生页 ("/news/detail_native")。NewsDetailController 带着 "extra_info"(要打开的新闻)、
 * "extra_info_from"、"extra_src"、"extra_class"/"extra_position"、"extra_is_video"、"extra_page_from"
 * 和 "extra_external_link_info" 打开它; 文章内容由放进 news_detail_native_activity_fragmentcontainer
 * 的 NewsDetailNativeFragment 按同一个 Intent 显示。A comment's replies open over it in a
 * ReplyFragment; swiping right or Back closes the page through the fragment, which tells the
 * list that the item was read.
 */
@Route(path = "/news/detail_native")
public class NewsDetailNativeActivity extends NewsDetailBaseActivity implements IReplyClose, ICommentReply {

    /** 是否显示详情页广告, 详情 fragment 按它决定广告类型 */
    public boolean showDetailAd;

    private NewsDetailNativeFragment detailFragment;
    private ReplyFragment replyFragment;
    private SlidingLayout slidingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail_native_activity);
        // Defaults to true, so a caller that leaves out isShowAd gets the ad.
        showDetailAd = getIntent().getBooleanExtra("isShowAd", true);
        StatusBarUtil.addStatusBarHeight(findViewById(R.id.status_bar), 1);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A recreated activity finds its restored fragment by tag instead of adding a second one.
        detailFragment = (NewsDetailNativeFragment) fragmentManager.findFragmentByTag(NewsDetailNativeFragment.class.getName());
        if (detailFragment == null) {
            detailFragment = NewsDetailNativeFragment.newInstance(getIntent(), showDetailAd);
            transaction.add(R.id.news_detail_native_activity_fragmentcontainer, detailFragment, NewsDetailNativeFragment.class.getName());
        } else {
            transaction.show(detailFragment);
        }
        transaction.commitAllowingStateLoss();
        // Runs the add at once, so the fragment is attached before the code below uses it.
        fragmentManager.executePendingTransactions();
        // 安卓8.0(API 26)上不启用侧滑返回
        if (android.os.Build.VERSION.SDK_INT != 26) {
            slidingLayout = new SlidingLayout(this);
            slidingLayout.setOnFinishListener(detailFragment);
        }
        // After re-creation a reply page may already be restored; swiping then stays off, as it
        // does after showReplyPage.
        replyFragment = (ReplyFragment) fragmentManager.findFragmentByTag(ReplyFragment.class.getName());
        if (replyFragment != null && slidingLayout != null) {
            slidingLayout.getSlidingView().setEnable(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of Back is handled, so holding the key does not close several
        // layers at once. The event is consumed in both branches.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            if (replyFragment != null && replyFragment.isVisible()) {
                replyFragment.closeReplyPage();
            } else if (detailFragment != null) {
                detailFragment.finishWithResult();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showReplyPage(Bundle args) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Kept on the back stack so onReplyPageColosed can take it off with popBackStack.
        transaction.addToBackStack(null);
        transaction.setCustomAnimations(R.anim.activity_bottom_up, R.anim.activity_bottom_down, R.anim.activity_bottom_up, R.anim.activity_bottom_down);
        replyFragment = ReplyFragment.newInstance(args);
        // Added to rootView, not to the detail fragment's container.
        transaction.add(R.id.rootView, replyFragment, ReplyFragment.class.getName());
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
        // Swipe-back stays off while replies are open, so a swipe cannot finish the article
        // underneath them.
        if (slidingLayout != null) {
            slidingLayout.getSlidingView().setEnable(false);
        }
    }

    @Override
    public void onReplyPageColosed(NewsDetailComment comment) {
        // Pops the transaction added in showReplyPage. The field is cleared so that Back falls
        // through to the detail fragment.
        getSupportFragmentManager().popBackStack();
        replyFragment = null;
        if (slidingLayout != null) {
            slidingLayout.getSlidingView().setEnable(true);
        }
        // With a null comment the detail list is left as it is.
        if (detailFragment != null && comment != null) {
            detailFragment.addReplyComment(comment);
        }
    }
}
