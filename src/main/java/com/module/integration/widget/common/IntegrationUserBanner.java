/*
 * Shows an auto-scrolling, looping banner pager built from the banner list in the current
 * settings, with a page indicator that follows the pager. initAutoScrollBanner reads a snapshot of
 * the settings, sizes the adapter from it, and binds each page by position back into that same
 * snapshot. Tapping a page opens its web page, or the login screen when the page requires login
 * and the user is logged out. After attach registers the view with an activity lifecycle,
 * auto-scroll pauses and resumes with that lifecycle, and onHiddenChanged does the same for show
 * and hide.
 */
package com.module.integration.widget.common;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.asksira.loopingviewpager.LoopingPagerAdapter;
import com.asksira.loopingviewpager.LoopingViewPager;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.utils.CommonUtils;
import com.alnedex.datasdk.model.SettingInfo;
import com.alnedex.datasdk.model.SettingListItemInfo;
import com.module.base.application.BaseMainApplication;
import com.module.base.config.SettingInfoConfig;
import com.module.base.controller.CommonWebViewController;
import com.module.base.controller.LoginController;
import com.module.base.controller.MainHomeController;
import com.module.integration.R;
import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class IntegrationUserBanner extends RelativeLayout implements LifecycleObserver{

    private LoopingViewPager viewPager;
    private PageIndicatorView indicatorView;
    private ImageView viewPagerBg;

    /**
     * Runs on the main looper, so the deferred stop touches the pager on the UI thread; onPause,
     * onStop and onDestroy all use this handler.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted by onPause and cancelled by onStop, so a quick onStop replaces the deferred stop with
     * its own immediate one.
     */
    private Runnable delayReleasePlayerRunnable = new Runnable() {
        @Override
        public void run() {
            stop();
        }
    };

    public IntegrationUserBanner(Context context) {
        this(context, null);
    }

    public IntegrationUserBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IntegrationUserBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this view as the root attaches the layout's children here, so the lookups
        // below find them.
        View view = LayoutInflater.from(context).inflate(R.layout.integration_user_banner_entity, this);
        viewPager = view.findViewById(R.id.autoViewPager);
        indicatorView = view.findViewById(R.id.indicator);
        viewPagerBg = view.findViewById(R.id.autoViewPagerBg);
    }

    /**
     * Must be called again to pick up a new banner list, because the settings are read only here.
     * Null settings or a null list count as zero banners and hide the whole banner.
     */
    public void initAutoScrollBanner() {
        final SettingInfo settingInfo = SettingInfoConfig.getInstance(getContext()).getSettingInfo();

        int count = 0;
        if ((settingInfo != null) && (settingInfo.bannerList != null)) {
            count = settingInfo.bannerList.size();
        }

        if (count > 0) {
            viewPager.setVisibility(View.VISIBLE);
            indicatorView.setVisibility(View.VISIBLE);
            viewPagerBg.setVisibility(View.VISIBLE);
            // The placeholder list only gives the adapter its page count, and page content comes
            // from bannerList by position. For example, 3 banners give three zero bytes and pages
            // 0 to 2.
            List<Byte> placeholder = new ArrayList<>(count);
            for (int i = 0; i < count; i++) placeholder.add((byte) 0);
            viewPager.setAdapter(new LoopingPagerAdapter<Byte>(getContext(), placeholder, true) {

                @Override
                protected View inflateView(int position, ViewGroup container, int screenWidth) {
                    final View view = LayoutInflater.from(context).inflate(R.layout.tab_user_scroll_banner_item, container, false);
                    return view;
                }

                @Override
                protected void bindView(@NonNull View convertView, final int position, int viewType) {
                    // The settings were captured when the adapter was built, so the position is
                    // checked against that list again before indexing it.
                    if ((settingInfo == null) || (settingInfo.bannerList == null) || (position >= settingInfo.bannerList.size())) {
                        return;
                    }
                    final SettingListItemInfo info = settingInfo.bannerList.get(position);
                    // A null item or an empty image URL skips the image load, but the page still
                    // gets a click listener below.
                    if (info != null && !TextUtils.isEmpty(info.imageUrl)) {
                        GlideImageLoader.loadOriginImage(getContext(),((ImageView) convertView), info.imageUrl,
                                R.drawable.user_center_banner_default,0,true,null);
                    }
                    convertView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tap is logged before the item is looked up, so it is counted
                            // even when the position no longer resolves to an item.
                            AnalysisProxy.onEvent(getContext(), "me_banner_click");
                            if ((settingInfo == null) || (settingInfo.bannerList == null) || (position >= settingInfo.bannerList.size())) {
                                return;
                            }
                            final SettingListItemInfo info = settingInfo.bannerList.get(position);
                            if (info != null) {
                                startH5Activity(info.openType, info.url, info.title, info.eventId);
                            }
                        }
                    });
                }
            });
            // The indicator count is read from the pager, so it must be set after the adapter.
            indicatorView.setCount(viewPager.getIndicatorCount());
            viewPager.setIndicatorPageChangeListener(new LoopingViewPager.IndicatorPageChangeListener() {
                @Override
                public void onIndicatorPageChange(int newIndicatorPosition) {

                }

                @Override
                public void onIndicatorProgress(int newIndicatorPosition, float progress) {
                    // Passing the swipe progress lets the indicator move continuously during a
                    // swipe; the page-change callback is left empty.
                    indicatorView.setProgress(newIndicatorPosition, progress);
                }
            });
        } else {
            // Empty or missing list: stop scrolling and hide the pager, its indicator and its background.
            viewPager.pauseAutoScroll();
            viewPager.setVisibility(View.GONE);
            indicatorView.setVisibility(View.GONE);
            viewPagerBg.setVisibility(View.GONE);
        }
    }

    /**
     * Quick repeated taps are dropped. An openType of "1" opens the page without login. Any other
     * value, including null, opens it only for a logged-in user and otherwise opens login with the
     * URL and title, and logs no event.
     */
    private void startH5Activity(String type, String url, String title, String eventId) {
        if (CommonUtils.isQuickClick()) {
            return;
        }
        if ("1".equals(type)) {
            startCommonWebActivity(url, title, eventId);
        } else {
            if (MainHomeController.Utils.isLoggedIn()) {
                startCommonWebActivity(url, title, eventId);
            } else {
                startLoginActivity(url, title);
            }
        }
    }

    private void startLoginActivity(String url, String title) {
        BaseMainApplication application = BaseMainApplication.getInstance();
        LoginController.startLogin(application.getCurrentActivity(), url, title, true, 8);
    }

    private void startCommonWebActivity(String url, String title, String event) {
        BaseMainApplication application = BaseMainApplication.getInstance();
        // Opens from the application's current activity rather than this view's context, then logs
        // the item's eventId.
        CommonWebViewController.openWebView(application.getCurrentActivity(), url, title, true, 8);

        AnalysisProxy.onEvent(getContext(), event);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        // Resume restarts scrolling only while the pager is visible, so an empty, hidden banner
        // stays paused.
        resume();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        // Above API 23 stopping is deferred briefly; onStop stops right away
        if (Build.VERSION.SDK_INT <= 23) {
            stop();
        } else {
            mHandler.postDelayed(delayReleasePlayerRunnable, 50);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        // Cancels any stop still pending from onPause. On API 23 and below onPause has already
        // stopped, so no second stop is made here.
        mHandler.removeCallbacks(delayReleasePlayerRunnable);
        if (Build.VERSION.SDK_INT > 23) {
            stop();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // Clears every pending callback on this handler, so the deferred stop cannot run after the
        // activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void resume() {
        if(viewPager != null && viewPager.getVisibility() == View.VISIBLE){
            viewPager.resumeAutoScroll();
        }
    }

    private void stop() {
        if (viewPager != null) {
            viewPager.pauseAutoScroll();
        }
    }

    /**
     * Applies the same rules as resume and stop: showing restarts scrolling only for a visible
     * pager, and hiding always pauses it.
     */
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            if(viewPager != null && viewPager.getVisibility() == View.VISIBLE){
                viewPager.resumeAutoScroll();
            }
        } else {
            if (viewPager != null) {
                viewPager.pauseAutoScroll();
            }
        }
    }

    /**
     * The lifecycle callbacks fire only after this call. A null activity is ignored, and this code
     * never removes the observer.
     */
    public void attach(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        activity.getLifecycle().addObserver(this);
    }
}
