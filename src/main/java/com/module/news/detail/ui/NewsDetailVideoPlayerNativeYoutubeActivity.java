/*
 * Shows a YouTube news-detail video, forwarding lifecycle, back-key and configuration events to
 * the video fragment that does the playing. onCreate attaches that fragment, or re-shows the one
 * restored after recreation. On API levels other than 26 it adds swipe-back with the fragment as
 * finish listener, then checks that the YouTube API service is usable. A reply fragment can be
 * stacked above it; while it shows, swipe-back is off and the player inactive, and closing it pops
 * the back stack and hands the new comment to the video fragment. Activity results with request
 * code 10000 come from the recovery dialog; other results go to the third-party login manager.
 */
package com.module.news.detail.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.youtube.player.DeveloperKey;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.alnedex.core.statusbar.StatusBarUtil;
import com.module.base.models.IReplyClose;
import com.module.base.models.NewsDetailComment;
import com.module.base.user.third.ThirdLoginManager;
import com.module.base.widget.AdWindowManager;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.news.R;
import com.module.news.detail.ICommentReply;
import com.module.news.detail.fragment.NewsDetailVideoPlayerNativeYoutubeFragment;
import com.module.news.detail.fragment.ReplyFragment;

/**
 * 资讯详情-YouTube 视频 ui部分
 *
 */
public class NewsDetailVideoPlayerNativeYoutubeActivity extends NewsDetailBaseActivity implements IReplyClose,ICommentReply {

    /**
     * Found by its class-name tag, so after recreation the fragment restored by the
     * FragmentManager is reused and no second copy is added.
     */
    private NewsDetailVideoPlayerNativeYoutubeFragment youtubeFragment;
    /**
     * Assigned only in addReplyFragment and never cleared, so onKeyDown tests isVisible, not just
     * null.
     */
    private ReplyFragment replyFragment;
    /**
     * Fetched in onResume and unregistered in onDestroy under the same class-name key; it is null
     * before the first resume, hence the null checks.
     */
    private ThirdLoginManager thirdLoginManager;

    /**
     * Stays null on API 26, where swipe-back is not created, so every use is null-checked.
     */
    private SlidingLayout slidingLayout;
    /**
     * Kept so a second recovery dialog is not stacked on one already showing, and so it can be
     * dismissed on result or destroy.
     */
    private Dialog recoveryDialog;
    private boolean resumed = false;

    /**
     * Read from the "isShowAd" extra, defaulting to true when the extra is absent.
     */
    public boolean showAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DeveloperKey.a = getString(R.string.youtube_api_key);

        setContentView(R.layout.news_detail_native_activity);
        showAd=getIntent().getBooleanExtra("isShowAd",true);
        StatusBarUtil.addStatusBarHeight(findViewById(R.id.status_bar), 1);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        youtubeFragment = (NewsDetailVideoPlayerNativeYoutubeFragment) fragmentManager.findFragmentByTag(NewsDetailVideoPlayerNativeYoutubeFragment.class.getName());
        if (youtubeFragment == null) {
            youtubeFragment = NewsDetailVideoPlayerNativeYoutubeFragment.newInstance(getIntent(), true);
            transaction.add(R.id.news_detail_native_activity_fragmentcontainer, youtubeFragment, NewsDetailVideoPlayerNativeYoutubeFragment.class.getName());
        } else {
            transaction.show(youtubeFragment);
        }
        // commitAllowingStateLoss avoids an exception if state was already saved; the pending add
        // is then run at once so the fragment is attached before being given to SlidingLayout.
        transaction.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
        // 安卓8.0(API 26)上不启用侧滑返回
        if (android.os.Build.VERSION.SDK_INT != 26) {
            slidingLayout = new SlidingLayout(this);
            slidingLayout.setOnFinishListener(youtubeFragment);
        }

        // The boolean result is not used here; the method shows its own dialog or toast.
        checkYouTubeService();

    }

    /**
     * Ensure Youtube service exists on the device and is up to date.
     */
    private boolean checkYouTubeService() {
        boolean initializeSuccess = false;
        YouTubeInitializationResult playServiceResult = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(this);

        // Recoverable errors get the library's error dialog started with request code 10000, which
        // onActivityResult matches to rerun the check.
        if (playServiceResult.isUserRecoverableError()) {
            if ((recoveryDialog == null) || (!recoveryDialog.isShowing())) {
                recoveryDialog = playServiceResult.getErrorDialog(this, 10000);
                recoveryDialog.setCanceledOnTouchOutside(false);
                recoveryDialog.show();
            }
        } else if (playServiceResult != YouTubeInitializationResult.SUCCESS) {
            // If YouTube service is not available for any other reason than recoverable user error - show
            // an error message and do not continue.
            Toast.makeText(this, String.format(getString(R.string.error_player), playServiceResult.toString()), Toast.LENGTH_LONG).show();
        } else {
            // YouTube service is available and up to date.
            initializeSuccess = true;
        }

        // True only when the service reports SUCCESS; recoverable and other errors both yield
        // false.
        return initializeSuccess;
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColorForSwipeBack(this, Color.BLACK, 30);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Ads are stopped for every key press, before the key code is examined.
        AdWindowManager.stop();
        // Only the first down event of Back is handled, so a held key's repeats are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            // Back first leaves fullscreen if the fragment was in it; only otherwise does it close
            // the reply page or finish through the fragment, and Back is consumed in each case.
            if (youtubeFragment != null && youtubeFragment.exitFullscreen()) {
                return true;
            }
            if (replyFragment != null && replyFragment.isVisible()) {
                replyFragment.closeReplyPage();
            } else if (youtubeFragment != null) {
                youtubeFragment.onFinish();
                return true;
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 监听返回按钮。
     */
    @Override
    public void onBackPressed() {
        // Same fullscreen-first rule as onKeyDown; the default back handling runs only when
        // fullscreen was not active.
        if (youtubeFragment != null && youtubeFragment.exitFullscreen()) {
            return;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Checks the orientation of the screen for landscape and portrait
        ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
        // Any non-portrait orientation disables swipe-back and drops the top padding so the video
        // fills the screen; portrait restores padding equal to the status-bar height.
        if (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT) {
            if (slidingLayout != null) {
                slidingLayout.getSlidingView().setEnable(false);
            }
            rootView.setPadding(0, 0, 0, 0);
        } else {
            if (slidingLayout != null) {
                slidingLayout.getSlidingView().setEnable(true);
            }
            rootView.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10000 is the request code the recovery dialog was created with.
        if (requestCode == 10000) {
            // Retry initialization if user performed a recovery action

            if ((recoveryDialog != null) && (recoveryDialog.isShowing())) {
                recoveryDialog.dismiss();
            }
            recoveryDialog = null;
            // The service is checked again, and the fragment's player is then released whatever
            // the check returns.
            checkYouTubeService();
            if (youtubeFragment != null) {
                youtubeFragment.releasePlayer();
            }
        } else {
            // Other request codes reach the login manager only once onResume has created it.
            if (thirdLoginManager != null) {
                thirdLoginManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (youtubeFragment != null) {
            // The existing fragment receives the new intent; no new fragment is created.
            youtubeFragment.setActivityIntent(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        resumed = true;
        if (youtubeFragment != null) {
            youtubeFragment.emptyHook();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Fetched again on every resume under this class's name.
        thirdLoginManager = ThirdLoginManager.getInstance(this, NewsDetailVideoPlayerNativeYoutubeActivity.class.getName());
        paused = false;
        if (youtubeFragment != null) {
            // Asks the fragment to add its player fragment on every resume, including the first.
            youtubeFragment.addPlayerFragment();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        if (youtubeFragment != null) {
            youtubeFragment.onYoutubeStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (youtubeFragment != null) {
            youtubeFragment.onYoutubeStop();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters with the same key used in getInstance and closes any recovery dialog before
        // the base class tears down.
        if (thirdLoginManager != null) {
            thirdLoginManager.unRegister(NewsDetailVideoPlayerNativeYoutubeActivity.class.getName());
        }
        if ((recoveryDialog != null) && (recoveryDialog.isShowing())) {
            recoveryDialog.dismiss();
        }
        recoveryDialog = null;
        super.onDestroy();
    }


    @Override
    public void showReplyPage(Bundle args) {
        addReplyFragment(args);
    }

    /**
     * 添加回复详情fragment
     */
    private void addReplyFragment(Bundle args) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Put on the back stack so hideReplyFragment can remove it with popBackStack.
        transaction.addToBackStack(null);
        // The four animations are enter, exit, pop-enter and pop-exit: slide up on show, slide
        // down on removal.
        transaction.setCustomAnimations(R.anim.activity_bottom_up, R.anim.activity_bottom_down, R.anim.activity_bottom_up, R.anim.activity_bottom_down);
        replyFragment = (ReplyFragment) fragmentManager.findFragmentByTag(ReplyFragment.class.getName());

        if (replyFragment == null) {
            replyFragment = ReplyFragment.newInstance(args);
            // Added to R.id.rootView, not the video container, so it covers the video page.
            transaction.add(R.id.rootView, replyFragment, ReplyFragment.class.getName());
        } else {
            transaction.show(replyFragment);
        }
        transaction.commitAllowingStateLoss();
        // Run at once so isVisible is accurate right after showReplyPage returns.
        getSupportFragmentManager().executePendingTransactions();
        // Swipe-back and the player stay disabled while replies show; hideReplyFragment undoes
        // both.
        if (slidingLayout != null) {
            slidingLayout.getSlidingView().setEnable(false);
        }
        if (youtubeFragment != null) {
            youtubeFragment.setPlayerActive(false);
        }

    }

    private void hideReplyFragment() {
        // popBackStack is queued, not immediate, so the reply fragment may still be attached when
        // the next lines run.
        getSupportFragmentManager().popBackStack();
        if (slidingLayout != null) {
            slidingLayout.getSlidingView().setEnable(true);
        }
        if (youtubeFragment != null) {
            youtubeFragment.setPlayerActive(true);
        }
    }

    @Override
    public void onReplyPageColosed(NewsDetailComment comment) {
        hideReplyFragment();
        if (youtubeFragment != null) {
            // The comment from the reply page goes to the video fragment only after the page is
            // closed.
            youtubeFragment.addCommentReplies(comment);
        }
    }


    @Override
    public void onSkinChanged() {
        super.onSkinChanged();
        if (youtubeFragment != null) {
            youtubeFragment.changeSkin();
        }

        // The black status-bar colour is reapplied after the base class and fragment change skin.
        setStatusBar();
    }

}
