/*
 * Builds the news home screen: a toolbar with search, weather, gift and no-ad entries above a tab
 * strip and pager that hold one child fragment per channel in userInterests, plus an app wall
 * entry that fades in and out as the toolbar scrolls. The view tree is inflated once and then
 * reused, so onCreateView either wires everything or only re-registers what onDestroyView
 * released, while EventEye observers stay registered until onDestroy. Channel events, push news
 * applied in onResume and scenario requests all end by refilling userInterests or moving the
 * pager, and the page listener keeps currentTabIndex in step. Delayed UI work runs through
 * IHandler, which holds the fragment weakly.
 */
package com.module.news;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.misadex.setting.AdSetting;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.download.down.DownloadManager;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.event.NetBroadReceiverUtil;
import com.alnedex.core.event.NotificationMgr;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.statusbar.StatusBarUtil;
import com.alnedex.core.utils.AppUtils;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.Imgs;
import com.alnedex.datasdk.model.entity.news.NewsDetailParagraph;
import com.module.arouter.IModule;
import com.module.base.ad.InteractiveAdController;
import com.module.base.animation.AnimationUtils;
import com.module.base.application.BaseFragment;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.NewsBaseFragment;
import com.module.base.channel.interest.InterestTools;
import com.module.base.channel.interest.UserInterest;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.repository.CircleDataRepository;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.circle.util.CircleUtil;
import com.module.base.common.CommonUtil;
import com.module.base.common.NoDoubleClickListener;
import com.module.base.common.Task;
import com.module.base.config.ConfigFlv;
import com.module.base.config.ConfigIcon;
import com.module.base.config.ConfigMgr;
import com.module.base.config.ConfigSplash;
import com.module.base.consts.CommonConsts;
import com.module.base.controller.CommonWebViewController;
import com.module.base.controller.MainHomeController;
import com.module.base.controller.MessageController;
import com.module.base.main.MainHomeBaseActivity;
import com.module.base.main.callbacks.IJumpToForYouEnable;
import com.module.base.main.callbacks.IRefreshListener;
import com.module.base.main.ui.PagerSlidingTabStrip;
import com.module.base.router.logic.IntegrationLogic;
import com.module.base.router.view.IntegrationView;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.skin.SkinHelper;
import com.module.base.statistics.NetTimeConsumeStatistics;
import com.module.base.update.UpdateCommon;
import com.module.base.update.UpdateControl;
import com.module.base.update.VersionData;
import com.module.base.util.ViewUtil;
import com.module.base.weather.model.WeatherInfo;
import com.module.base.widget.IViewPager;
import com.module.base.widget.ScrollerRelativeLayout;
import com.module.news.ad.ChannelSwitchAdController;
import com.module.news.ad.NoAdController;
import com.module.news.channel.ChannelActivity;
import com.module.news.interest.InterestKeywordsManager;
import com.module.news.list.adapter.ChannelFragmentStatePagerAdapter;
import com.module.news.list.cache.news.NewsCacheMgr;
import com.module.news.list.controller.FloatViewAttacher;
import com.module.news.list.fragment.ChannelFragment;
import com.module.news.offline.OfflineNetLinearLayout;
import com.module.news.offline.activity.OfflineDownloadActivity;
import com.module.news.search.SearchCache;
import com.module.news.search.main.ui.SearchActivity;
import com.module.news.setting.CommonWebActivity;
import com.module.news.subscription.channel.SubscriptionFragment;
import com.module.news.util.PushDataHelper;
import com.open.appwall.AwMain;
import com.open.appwall.webview.AwConfig;
import com.open.appwall.webview.SingletonConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

/**
 * Reachable through the router path /news/main. As IModule it takes host actions through invoke.
 * It is registered as its own EventEye observer for several keys and with NetBroadReceiverUtil.
 * The offline layout reports its mode changes back through IOfflineModeChange.
 */
@Route(path = "/news/main")
public class HomeFragment extends BaseFragment implements EventEye.IObserver
        ,IModule
        ,IJumpToForYouEnable, OfflineNetLinearLayout.IOfflineModeChange {
    /**
     * Passed as the owner tag with every EventEye and NetBroadReceiverUtil register and unregister
     * call. Both sides read this one field, so each pair stays matched.
     */
    private final String logTag = "HomeFragment";
    /**
     * Shared by the ChannelActivity and OfflineDownloadActivity launches. Because
     * startActivityForResult is called on getActivity(), results are delivered to the host
     * activity and not to this fragment.
     */
    private static final int CHANNEL_REQUEST_CODE = 100;  // 栏目编辑请求

    private View labelUpdateView;
    private TextView labelUpdateText;

    private ScrollerRelativeLayout rootLayout;

    private View toolbar;
    private ImageView channelIconView;
    private View searchView;
    private ImageView channelRedPointView;
    private ImageView channelAddView;
    private ImageView giftIconView;

    private PagerSlidingTabStrip channelTabStrip;
    private IViewPager channelViewPager;
    private OfflineNetLinearLayout offlineNetLayout;
    private FrameLayout messageContainer;

    private ChannelFragmentStatePagerAdapter channelPagerAdapter;

    /**
     * Channel list used by the pager adapter, the page listener and every scenario lookup. After
     * addRecommendTabs, index 0 holds the 0x010180 entry and index 1 the 0x010100 entry. Apart
     * from initInteractiveAd and onRestoreState, it is only cleared and refilled, never
     * reassigned.
     */
    private ArrayList<UserInterest> userInterests;    // 订阅的栏目
    /**
     * Starts at 1 because that is where addRecommendTabs leaves the 0x010100 tab: 0x010100 is
     * inserted at index 0 first, then 0x010180 is inserted in front of it.
     */
    private int currentTabIndex = 1;   // 当前选择tab index

    /**
     * Both windows are filled only when integration is enabled. onResume and the
     * ACTION_GET_TAB_CHANGED event ask them to show themselves.
     */
    IntegrationView.IGuideNewGuyLoginWindow newGuyGuideWindow;
    IntegrationView.IUpdateVersionRewardWindow updateVersionRewardWindow;


    // 忽略label update
    private boolean ignoreLabelUpdate = false;

    private NoAdController noAdController;
    private ImageView noAdView;

    /**
     * All delayed UI work is posted here, so removeCallbacksAndMessages(null) in onDestroyView and
     * onDestroy cancels the weather, hot word and deferred channel refresh work in one call.
     */
    private IHandler uiHandler = new IHandler(this);
    private CommonLog log = LogFactory.createLog();

    /**
     * Set by the cast in onAttach. It stays null when the host activity does not implement
     * IRefreshListener, because the cast exception is caught there.
     */
    private IRefreshListener refreshListener;
    private ChannelSwitchAdController channelSwitchAdController;

    /**
     * Holds the last target passed to selectScenario. It is only written and logged.
     */
    private String currentScenario = "";

    private InteractiveAdController interactiveAdController;
    /**
     * Time of a gift tap that started an ad load; 0 means no tap is pending. onAdLoaded shows the
     * ad only when the load finishes within 500 ms of this time, and onAdFailed clears it.
     */
    private long giftClickTime = 0;

    /**
     * Created lazily in attachFloatView on the first onResume with circles enabled.
     * floatConfigObserver reuses it.
     */
    private FloatViewAttacher floatViewAttacher;
    private Observer loginStateObserver;
    private Observer labelUpdateObserver;

    private View weatherInfoView;
    private ImageView weatherIconView;
    private TextView weatherTemperatureView;

    private TextView hotSearchView;

    private ImageView moneyTipsImage;

    /**
     * Carries the channel list, the tab index and both app wall flags through the saved-state
     * Bundle under the key "HomeFragment". The Parcel read order in the constructor must match the
     * write order in writeToParcel.
     */
    private static final class ISaveState implements Parcelable {
        public static final Creator<ISaveState> CREATOR = new Parcelable.Creator<ISaveState>() {
            @Override
            public ISaveState createFromParcel(Parcel source) {
                return new ISaveState(source);
            }

            @Override
            public ISaveState[] newArray(int size) {
                return new ISaveState[size];
            }
        };

        ArrayList<UserInterest> interests;
        int currentTabIndex = 0;
        boolean appWallEnabled;
        boolean appWallHidden;

        /**
         * Reads a typed list, an int and then two bytes, in the same order writeToParcel writes
         * them. Reordering either side would shift and corrupt every later field. Any non-zero
         * byte counts as true.
         */
        protected ISaveState(Parcel in) {
            interests = in.createTypedArrayList(UserInterest.CREATOR);
            currentTabIndex = in.readInt();
            appWallEnabled = in.readByte() != 0;
            appWallHidden = in.readByte() != 0;
        }

        /**
         * Stores the caller's list reference directly, so the parcel written later reflects
         * userInterests as it is at write time.
         */
        public ISaveState(ArrayList<UserInterest> userInterests, int currentTabIndex, boolean mAppWallEnabled, boolean mAppWallHidden) {
            interests = userInterests;
            this.currentTabIndex = currentTabIndex;
            this.appWallEnabled = mAppWallEnabled;
            this.appWallHidden = mAppWallHidden;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writing the booleans as 1 or 0 bytes keeps the format symmetric with the
            // constructor's readByte() != 0 checks.
            dest.writeTypedList(interests);
            dest.writeInt(currentTabIndex);
            dest.writeByte(this.appWallEnabled ? (byte) 1 : (byte) 0);
            dest.writeByte(this.appWallHidden ? (byte) 1 : (byte) 0);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity is expected to implement IRefreshListener. If it does not, the
            // ClassCastException is printed and refreshListener stays null.
            refreshListener = (IRefreshListener) getActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // rootLayout is not cleared in onDestroyView, so when the view is created again the same
        // inflated tree, with its pager and listeners, is returned. Only the first creation
        // inflates and wires it.
        if (rootLayout == null) {

            rootLayout = (ScrollerRelativeLayout) inflater.inflate(R.layout.tab_home, container, false);

            // Must run before setupChannelPager because it creates userInterests when nothing was
            // restored. After a restore, userInterests is already set, so no
            // InteractiveAdController is built and appWallEnabled keeps its restored value.
            initInteractiveAd();

            // findViews must run before bindListeners, which attaches listeners to the views found
            // here and reads rootLayout.
            findViews(rootLayout);
            bindListeners();

            setupChannelPager();
        } else {
            // The view is reused, so the receivers and the label observer released in
            // onDestroyView are registered again.
            offlineNetLayout.registerNetBroadCast();
            NotificationMgr.addObserver("LABEL_UPDATE_MESSAGE", labelUpdateObserver);
            NetBroadReceiverUtil.registerNetBroadReceiver(logTag, this, getActivity());
        }

        return rootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each stored push moves the pager to that push's tab. When several are pending, the last
        // one processed decides which tab stays selected.
        applyPushNews();

        if (channelViewPager != null) {
            channelViewPager.requestFocus();
        }

        if (newGuyGuideWindow != null) {
            newGuyGuideWindow.showWindowIfNewGuy(rootLayout);
        }

        if (updateVersionRewardWindow != null) {
            updateVersionRewardWindow.showWindowIfUpdateVersion(rootLayout);
        }

        NewsBaseFragment fragment = null;

        if (channelPagerAdapter != null) {
            fragment = channelPagerAdapter.getCurrentFragment();
        }


        // The current child page gets its visibility hint set to true only if it is already
        // resumed and the hint is false. onPause does the reverse.
        if (fragment != null && fragment.isResumed()) {
            if (!fragment.getUserVisibleHint()) {
                fragment.setUserVisibleHint(true);
            }
        }

        uiHandler.sendEmptyMessageDelayed(IHandler.CHANNEL_PAGE_ADD_REFRENCE, 10);

        // 设置当前网络状态
        if (offlineNetLayout != null) {
            // Refreshes the offline bar from the current network state, because connectivity may
            // have changed while the fragment was paused.
            offlineNetLayout.changeNetworkBarAccordingToOfflineMode(NetworkUtil.isNetworkAvailable(BaseMainApplication.getInstance()));
        }

        // Removing before posting keeps repeated resumes from queuing duplicate runs. This matters
        // most for hotWordRunnable, which reschedules itself every 5000 ms, so each extra copy
        // would start another loop.
        uiHandler.removeCallbacks(weatherRunnable);
        uiHandler.post(weatherRunnable);

        uiHandler.removeCallbacks(hotWordRunnable);
        uiHandler.post(hotWordRunnable);

        // The float view is only attached when circles are enabled, and only after the view tree
        // exists.
        if (CommonUtil.isCircleEnabled()) {

            if (rootLayout == null) {
                return;
            }

            attachFloatView(rootLayout);
        }

        // 显示lucky gift
        tryShowGift();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the self-rescheduling hot word loop while paused. The weather runnable does not
        // repeat, so it is left alone here.
        uiHandler.removeCallbacks(hotWordRunnable);

        NewsBaseFragment fragment = null;

        if (channelPagerAdapter != null) {
            fragment = channelPagerAdapter.getCurrentFragment();
        }

        // Mirrors onResume: a resumed child page that is marked visible is marked hidden.
        if (fragment != null && fragment.isResumed()) {
            if (fragment.getUserVisibleHint()) {
                fragment.setUserVisibleHint(false);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The app wall entry is dropped with the view so that showAppWallEntry adds a fresh one to
        // rootLayout after the view is created again.
        ViewUtil.removeFromParent(appWallEntryView);
        appWallEntryView = null;

        // 删除消息
        uiHandler.removeCallbacksAndMessages(null);

        // Network receivers and the label observer are per-view registrations; the reuse branch of
        // onCreateView registers them again.
        if (offlineNetLayout != null) {
            offlineNetLayout.unRegisterNetBroadCast();
        }

        NetBroadReceiverUtil.unRegisterNetBroadReceiver(logTag, this, getActivity());

        NotificationMgr.removeObserver("LABEL_UPDATE_MESSAGE", labelUpdateObserver);
    }

    @Override
    public void onDestroy() {
        // Releases the ad controllers, which live as long as the fragment and not just its view.
        super.onDestroy();

        if (interactiveAdController != null) {
            interactiveAdController.release();
            interactiveAdController = null;
        }

        if (noAdController != null) {
            noAdController.release();
            noAdController = null;
        }

        if (channelSwitchAdController != null) {
            channelSwitchAdController.release();
            channelSwitchAdController = null;
        }

        uiHandler.removeCallbacksAndMessages(null);


        // The EventEye registrations from bindListeners are removed here rather than in
        // onDestroyView, because bindListeners runs only once, when rootLayout is first inflated.
        // Removing them with the view would leave a reused view with no observers.
        EventEye.unRegisterObserver("ACTION_UPDATE_INTEREST_USER", logTag, interestObserver);
        EventEye.unRegisterObserver("ACTION_UPDATE_INTEREST_ALL", logTag, interestObserver);
        EventEye.unRegisterObserver("ACTION_INTEREST_ADD_OR_REMOVE", logTag, interestObserver);

        EventEye.unRegisterObserver("ACTION_INTEREST_TO_FORYOU", logTag, forYouObserver);
        EventEye.unRegisterObserver("ACTION_UPDATE_TARGET_SCENARIO", logTag, targetScenarioObserver);

        EventEye.unRegisterObserver("ACTION_ON_WEATHER_BACK", logTag, weatherObserver);

        EventEye.unRegisterObserver("ACTION_GET_HOT_WORD", logTag, hotWordObserver);

        EventEye.unRegisterObserver("ACTION_ON_APPWALL_CONGFIG_CHANGED", logTag, appWallConfigObserver);

        EventEye.unRegisterObserver("CIRCLE_JOINED_CIRCLE", logTag, this);
        EventEye.unRegisterObserver("ACTION_INCREASENEGATIVEFEEDBACKCOUNT", logTag, this);
        EventEye.unRegisterObserver("ACTION_GET_TAB_CHANGED", logTag, this);
        EventEye.unRegisterObserver("ACTION_AFTER_LOGIN", logTag, this);
        EventEye.unRegisterObserver("ACTION_ON_AD_CONFIG_UPDATE", logTag, this);
        EventEye.unRegisterObserver("ACTION_ON_AD_BLOCK_UPDATE", logTag, this);

        // Uses the same check as bindListeners, which registered these two observers only when
        // circles were enabled.
        if (CommonUtil.isCircleEnabled()) {
            EventEye.unRegisterObserver("ACTION_GET_FLOAT", logTag, floatConfigObserver);

            NotificationMgr.removeObserver("LOGIN_STATE_CHANGE", loginStateObserver);
        }


    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Forwards hidden changes to the current child page, which would not get them otherwise
        // while it sits inside the pager.
        NewsBaseFragment fragment = null;

        if (channelPagerAdapter != null) {
            fragment = channelPagerAdapter.getCurrentFragment();
        }


        if (fragment != null) {
            fragment.onHiddenChanged(hidden);
        }
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);

        // The same key is read back in onRestoreState.
        outState.putParcelable("HomeFragment", new ISaveState(userInterests, currentTabIndex, appWallEnabled, appWallHidden));
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);

        // If the Bundle has no "HomeFragment" entry, getParcelable gives null and every field
        // keeps its default, so setupChannelPager then loads the channel list from scratch.
        ISaveState iSaveState = savedInstanceState.getParcelable("HomeFragment");
        if (iSaveState != null) {
            userInterests = iSaveState.interests;
            currentTabIndex = iSaveState.currentTabIndex;
            appWallEnabled = iSaveState.appWallEnabled;
            appWallHidden = iSaveState.appWallHidden;
        }
    }

    /**
     * 附加浮点View
     */
    private void attachFloatView(View view) {
        // Looks up the tips image and builds the attacher only once, then decides visibility on
        // every call. Logged-in users always have the tips image hidden. Logged-out users see it
        // while the stored show count is below configFlv.maxShowCount: with a maximum of 3, a
        // stored count of 2 shows it and 3 does not. Without a float config nothing changes.
        if (moneyTipsImage == null) {
            moneyTipsImage = view.findViewById(R.id.main_money_tips_iv);
        }

        if (floatViewAttacher == null) {
            floatViewAttacher = new FloatViewAttacher(moneyTipsImage, getActivity());
        }

        ConfigFlv configFlv = ConfigMgr.getInstance(getActivity()).getFlv();
        if (configFlv != null) {  // 浮点图标
            if (!MainHomeController.Utils.isLoggedIn()) {
                long showInterval = SharedPreferenceStorage.getLong(getActivity(), CommonConsts.HomeConsts.FLOAT_VIEW_SHOW_COUNT);
                if (showInterval < configFlv.maxShowCount) {
                    floatViewAttacher.show(configFlv);
                }
            } else {
                moneyTipsImage.setVisibility(View.GONE);
            }

        }
    }

    // 初始化互动广告 lucky gift
    private void initInteractiveAd() {
        // Runs its body only when userInterests is null, which happens on a fresh start and not
        // after onRestoreState. In that case it creates the empty channel list, reads the app wall
        // flag and builds the interactive ad controller.
        if (userInterests == null) {
            userInterests = new ArrayList<>();

            {  // 应用墙
                AwConfig awConfig = SingletonConfig.getInstance(BaseMainApplication.getInstance()).getConfig();
                // Only the lowest bit of flags matters: flags 3 enables the app wall, flags 2
                // disables it, and a missing config disables it.
                appWallEnabled = awConfig != null && (awConfig.flags & 1) == 1;
            }

            interactiveAdController = new InteractiveAdController(new InteractiveAdController.InteractiveAdListener() {
                @Override
                public void onAdLoaded(final InteractiveAdController controller) {
                    // 播放动画
                    playGiftAnimation();

                    // Shows the ad at once only if a gift tap started this load very recently. For
                    // example, a tap at t and a load at t+300 ms shows it, while a load at t+700
                    // ms only plays the animation.
                    if (giftClickTime > 0
                            && System.currentTimeMillis() - giftClickTime <= 500) {
                        giftClickTime = 0;
                        controller.showAd(BaseMainApplication.getInstance().getTopActivity());
                    }
                }

                @Override
                public void onAdFailed(final InteractiveAdController controller, String errorMessage) {
                    // 请求广告失败
                    giftClickTime = 0;
                }
            });
        }
    }

    /**
     * 查找视图控件
     */
    private void findViews(View view) {

        // Finds the toolbar, tab and pager views and wires the no-ad and weather entries. It runs
        // once per inflated tree.
        toolbar = view.findViewById(R.id.toolbar);

        channelIconView = (ImageView) view.findViewById(R.id.main_channel_icon);
        searchView = view.findViewById(R.id.main_search);

        hotSearchView = view.findViewById(R.id.main_search_hot);

        channelTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.main_channel_tabs);
        channelRedPointView = (ImageView) view.findViewById(R.id.main_channel_red_point);
        channelAddView = (ImageView) view.findViewById(R.id.main_channel_add);
        offlineNetLayout = (OfflineNetLinearLayout) view.findViewById(R.id.main_channel_net_layoutContainer);
        channelViewPager = (IViewPager) view.findViewById(R.id.main_channel_viewpager);

        messageContainer = view.findViewById(R.id.msgFL);

        // Created here once per inflated tree and released in onDestroy. onPageSelected uses it to
        // show interstitials on tab switches.
        channelSwitchAdController = new ChannelSwitchAdController(getActivity());

        if (CommonUtil.isIntegrationEnabled()) {

            newGuyGuideWindow = IntegrationView.getNewGuyLoginWindow();
            updateVersionRewardWindow = IntegrationView.getUpdateVersionRewardWindow(getActivity());
        }

        noAdView = view.findViewById(R.id.main_no_ad);
        // The no-ad button stays in its layout state unless the ad setting reports "26". onUpdate
        // re-evaluates this on ACTION_ON_AD_CONFIG_UPDATE.
        if (AdSetting.getInstance().hasAds("26")) {
            noAdView.setVisibility(View.VISIBLE);
        }

        noAdView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {

                // Skips the click when the activity is finishing. The NoAdController is created on
                // the first click only.
                if (isActivityFinish()) {
                    return;
                }

                if (noAdController == null) {
                    noAdController = new NoAdController(getActivity());
                }

                AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "rewarded_video_no_ad_click");
                noAdController.showNoAdDialog();
            }
        });

        giftIconView = (ImageView) view.findViewById(R.id.gift_icon_iv);

        weatherInfoView = view.findViewById(R.id.news_weather_info);
        weatherIconView = view.findViewById(R.id.news_weather_icon);
        weatherTemperatureView = view.findViewById(R.id.news_weather_temperature);
        weatherInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Does nothing until WeatherRunnable has weather info. It then opens the weather
                // link in CommonWebActivity with extra_from 1.
                if (weatherRunnable.weatherInfo != null) {
                    try {
                        Intent intent = new Intent(getActivity(), CommonWebActivity.class);
                        intent.putExtra("url", weatherRunnable.weatherInfo.link_weather);
                        intent.putExtra("extra_from", 1);
                        startActivity(intent);

                        AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "home_weather_click");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        // Hidden until WeatherRunnable receives a bitmap for the weather icon.
        weatherInfoView.setVisibility(View.GONE);

        // 状态栏
        StatusBarUtil.addStatusBarHeight(toolbar, 2);

        // Both comparisons are between unequal literals, so hideSearch is false and the search
        // entry is visible.
        boolean hideSearch = "mata".equals("global") || "hotoday".equals("global");
        searchView.setVisibility(!hideSearch ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置监听器
     */
    private void bindListeners() {
        // All four toolbar entries share one listener and therefore share its 650 ms
        // repeated-click guard.
        searchView.setOnClickListener(toolbarClickListener);
        channelIconView.setOnClickListener(toolbarClickListener);
        channelAddView.setOnClickListener(toolbarClickListener);
        giftIconView.setOnClickListener(toolbarClickListener);

        channelTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int scrollState = 0;
            boolean firstSelection = true;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // This listener is the only place that follows user page changes into
                // currentTabIndex. The other readers rely on it being current.
                currentTabIndex = position;

                // Bounds check before reading the scenario, since the position may fall outside
                // the list while it is being refilled.
                if (currentTabIndex >= 0 && currentTabIndex < userInterests.size()) {
                    NetTimeConsumeStatistics.onScenarioSelected(userInterests.get(currentTabIndex).scenario);
                }

                NewsBaseFragment fragment = null;

                if (channelPagerAdapter != null) {
                    fragment = channelPagerAdapter.getCurrentFragment();
                }

                if (fragment != null) {
                    fragment.setUserVisibleHint(true);
                }

                // 更新cache
                if(currentTabIndex == 1) {
                    // Index 1 is the 0x010100 tab, so only that tab reports its cache size, capped
                    // by getMaxCacheSize(); for example, a cache of 120 with a maximum of 100
                    // reports 100. Every other tab reports 0.
                    int cacheSize = NewsCacheMgr.getInstance().getCacheSize("0x010100");
                    refreshListener.onUpdateCacheSize(Math.min(cacheSize, NewsCacheMgr.getMaxCacheSize()));

                } else {
                    refreshListener.onUpdateCacheSize(0);

                }

                // The first selection seen by this listener does not show an interstitial, and
                // every later selection asks the controller for one. The flag lives in the
                // listener object, which is created once.
                if (firstSelection) {
                    firstSelection = false;
                } else {
                    if (channelSwitchAdController != null) {
                        channelSwitchAdController.showInterstitialAd();
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }
        });

        channelTabStrip.setOnTabClickListener(new PagerSlidingTabStrip.ITabClickListener() {
            @Override
            public void onTabClick(int index) {
                // Tapping a tab refreshes the current page, passing the literal "scenario".
                selectChannelScenario("scenario");
            }
        });

        channelTabStrip.setGlobalLayoutFinishListener(new PagerSlidingTabStrip.IonGlobalLayoutFinishListener() {
            @Override
            public void onGlobalLayoutFinish() {
                // Scrolls the strip back to its start when one of the first two tabs is selected.
                if (currentTabIndex <= 1) {
                    channelTabStrip.scrollTo(0, 0);
                }
            }
        });

        // Offline mode changes come back through onOfflineModeChanged, which rebroadcasts them.
        offlineNetLayout.setOffLineModeChangeListener(this);
        offlineNetLayout.registerNetBroadCast();

        // Each registration here has a matching unregistration in onDestroy with the same key, tag
        // and observer.
        EventEye.registerObserver("ACTION_UPDATE_INTEREST_USER", logTag, interestObserver);
        EventEye.registerObserver("ACTION_UPDATE_INTEREST_ALL", logTag, interestObserver);
        EventEye.registerObserver("ACTION_INTEREST_ADD_OR_REMOVE", logTag, interestObserver);
        EventEye.registerObserver("ACTION_INTEREST_TO_FORYOU", logTag, forYouObserver);
        EventEye.registerObserver("ACTION_UPDATE_TARGET_SCENARIO", logTag, targetScenarioObserver);

        // 获取天气
        EventEye.registerObserver("ACTION_ON_WEATHER_BACK", logTag, weatherObserver);

        // 热点搜索更新
        EventEye.registerObserver("ACTION_GET_HOT_WORD", logTag, hotWordObserver);

        // app wall
        EventEye.registerObserver("ACTION_ON_APPWALL_CONGFIG_CHANGED", logTag, appWallConfigObserver);

        // 收到圈子
        EventEye.registerObserver("CIRCLE_JOINED_CIRCLE", logTag, this);
        EventEye.registerObserver("ACTION_INCREASENEGATIVEFEEDBACKCOUNT", logTag, this);
        EventEye.registerObserver("ACTION_GET_TAB_CHANGED", logTag, this);

        EventEye.registerObserver("ACTION_AFTER_LOGIN", logTag, this);

        EventEye.registerObserver("ACTION_ON_AD_CONFIG_UPDATE", logTag, this);
        EventEye.registerObserver("ACTION_ON_AD_BLOCK_UPDATE", logTag, this);

        if (CommonUtil.isCircleEnabled()) {
            EventEye.registerObserver("ACTION_GET_FLOAT", logTag, floatConfigObserver);

            // Posts its work to uiHandler so that it runs on the handler's thread, whichever
            // thread sends the notification.
            loginStateObserver = new Observer() {
                @Override
                public void update(Observable o, Object arg) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // When the user is not logged in, the badge count and unread messages
                            // are cleared. Each circle in the repository list is then replaced by
                            // a copy with role 0 and attention off. When logged in, each circle is
                            // replaced by an unchanged copy.
                            boolean isRestrictionMode = MainHomeController.Utils.isLoggedIn();
                            if (!isRestrictionMode) {
                                // 清空badger
                                ShortcutBadger.applyCount(BaseMainApplication.getInstance(), 0);
                                MessageController.clearUnreadMessages(BaseMainApplication.getInstance());
                            }

                            List<CirCircleModel> mEntityList = CircleDataRepository.getInstance().getCircles();
                            if (mEntityList == null) {
                                return;
                            }

                            for (int i = 0; i < mEntityList.size(); i++) {
                                CirCircleModel entity = CircleUtil.copy(mEntityList.get(i));

                                if (!isRestrictionMode) {
                                    entity.setRoleId(0);
                                    entity.setIsAttention(false);
                                }

                                mEntityList.set(i, entity);

                            }

                        }
                    });

                }
            };

            NotificationMgr.addObserver("LOGIN_STATE_CHANGE", loginStateObserver);
        }

        // label update 通知
        labelUpdateObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // Ignores notifications whose argument is not a Bundle. Otherwise it reads the
                // VersionData under "UPDATE_MESSAGE" and passes it to showLabelUpdate.
                if (arg == null || !(arg instanceof Bundle)) {
                    return;
                }

                Bundle bundle = (Bundle) arg;
                VersionData versionData = bundle.getParcelable("UPDATE_MESSAGE");
                showLabelUpdate(versionData);
            }
        };

        // Registered per view: onDestroyView removes this observer and the reuse branch of
        // onCreateView adds it again.
        NotificationMgr.addObserver("LABEL_UPDATE_MESSAGE", labelUpdateObserver);

        NetBroadReceiverUtil.registerNetBroadReceiver(logTag, this, getActivity());

        // 顶部进度条
        rootLayout.setProgressListener((ScrollerRelativeLayout.IScrollProgressListener) getActivity());

    }

    /**
     * 获取栏目列表，初始化ViewPager
     */
    private void setupChannelPager() {
        // The list is empty only on a fresh start. A restored list is used as it is, along with
        // its restored tab index. For example, stored interests [A, B] become [0x010180, 0x010100,
        // A, B] and currentTabIndex becomes 1.
        if (userInterests.size() <= 0) {
            ArrayList<UserInterest> interests = InterestTools.getUserInterests(getContext(), (InterestTools.IGetChannelListener) null);
            if (interests != null && interests.size() > 0) {
                userInterests.addAll(interests);
            }
            addRecommendTabs(userInterests);

            currentTabIndex = findRecommendTabIndex();
        }

        // 设置当前网络状态
        offlineNetLayout.changeNetworkBarAccordingToOfflineMode(NetworkUtil.isNetworkAvailable(BaseMainApplication.getInstance()));

        // The adapter receives userInterests itself. refreshInterests later clears and refills
        // that same list object and then notifies the adapter.
        channelPagerAdapter = new ChannelFragmentStatePagerAdapter(getChildFragmentManager(), userInterests);
        channelViewPager.setAdapter(channelPagerAdapter);

        channelTabStrip.setViewPager(channelViewPager);
        // The strip's page listener from bindListeners sees this initial selection and treats it
        // as its first one.
        channelViewPager.setCurrentItem(currentTabIndex);
        channelViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                if (state == 0) {
                    uiHandler.sendEmptyMessageDelayed(IHandler.CHANNEL_PAGE_ADD_REFRENCE, 10);
                }

            }
        });

        // Sets the channel red point from the stored interest version before the first frame.
        updateRedPoint();

        // Reports the starting tab's scenario to the timing statistics, because no page-selected
        // callback has run for it yet.
        if (currentTabIndex >= 0 && currentTabIndex < userInterests.size()) {
            NetTimeConsumeStatistics.onScenarioSelected(userInterests.get(currentTabIndex).scenario);
        }

        // set small icon
        ConfigIcon configIcon = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getIcon();
        if (configIcon != null && configIcon.images != null && configIcon.images.size() > 0) {
            // Times are compared in seconds, and both bounds are exclusive. An image with
            // startTime 100 and endTime 200 is used at nowTime 150, but not at 100 or 200.
            long nowTime = System.currentTimeMillis() / 1000;
            for (int i = 0; i < configIcon.images.size(); i++) {
                ConfigSplash.ConfigImageInfo info = configIcon.images.get(i);
                if (info.startTime < nowTime  && nowTime < info.endTime) {

                    final String iconName = configIcon.images.get(i).name;
                    String url = ConfigIcon.getIconUrl(BaseMainApplication.getInstance(), iconName);
                    // 上报小图标加载
                    AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "uplefticon_load", iconName);

                    Glide.with(getActivity())
                            .asBitmap()
                            .load(url)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    // On success the bitmap replaces the channel icon, and a
                                    // success or failure event is reported under the icon name.
                                    applyBitmap(resource, transition);
                                }

                                private void applyBitmap(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                    if (bitmap != null) {
                                        channelIconView.setImageBitmap(bitmap);
                                    }

                                    String event = bitmap != null ? "uplefticon_display_success" : "uplefticon_display_fail";
                                    // 上报小图标显示结果
                                    AnalysisProxy.onEvent(BaseMainApplication.getInstance(), event, iconName);
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                    // 上报小图标显示失败
                                    AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "uplefticon_display_fail", iconName);
                                }
                            });
                    // Only the first image whose time window is active is loaded.
                    break;
                }
            }
        }


        // Runs last, so the app wall entry is added to rootLayout after the pager has been set up.
        // It returns at once when the app wall is disabled.
        showAppWallEntry();
    }


    /**
     * The visibility change goes through uiHandler, so it is applied on a later turn of the
     * handler's loop. A stored version greater than 0 shows the red point; 0 or no stored value
     * makes it INVISIBLE.
     */
    public void updateRedPoint() {
        // 是否有添加栏目，显示小红点
        long interestVersion = SharedPreferenceStorage.getLong(getContext(), InterestTools.getInterestVersionKey(getContext()));
        if (interestVersion > 0) {
            uiHandler.sendEmptyMessage(IHandler.HAS_UPDATE_INTEREST);
        } else {
            uiHandler.sendEmptyMessage(IHandler.NO_UPDATE_INTEREST);
        }
    }

    /**
     * 应用收到的推送新闻
     */
    public void applyPushNews() {
        // Each FlowNewsinfo from the push history is rewritten in place: its scenario, images,
        // display and labels are set, the pager moves to its tab and ACTION_ON_PUSHNEWS_BACK is
        // broadcast. If the history list is null, nothing happens.
        ArrayList<PushDataHelper.PushHistory> pns = PushDataHelper.getInstance().getPushHistories();
        if (pns != null) {
            FlowNewsinfo newsinfo;
            for (int i = 0; i < pns.size(); ++i) {
                newsinfo = pns.get(i).newsInfo;
                if (newsinfo != null) {
                    // A non-empty scenarioTarget becomes the scenario; otherwise the scenario is
                    // 0x010100.
                    if (!TextUtils.isEmpty(newsinfo.scenarioTarget)) {  // 推送场景转为目标场景
                        newsinfo.scenario = newsinfo.scenarioTarget;
                    } else {
                        newsinfo.scenario = "0x010100";
                    }

                    boolean isVisScenario = "0x01010b".equalsIgnoreCase(newsinfo.scenario);
                    boolean isGifScenario = "0x010126".equalsIgnoreCase(newsinfo.scenario);

                    // Image filling happens only when the news carries detail paragraphs. Without
                    // them, list_images keeps whatever the push delivered.
                    if (newsinfo.newsDetailInfo != null && !ListUtils.isEmpty(newsinfo.newsDetailInfo.paragraphs)) {
                        newsinfo.share_url = newsinfo.newsDetailInfo.share_url;
                        ArrayList<Imgs> failoverImgs = pns.get(i).images;

                        // Images stored with the push history take precedence over the news item's
                        // own list.
                        if (failoverImgs != null && failoverImgs.size() > 0) {
                            newsinfo.list_images = failoverImgs;
                        }

                        if (newsinfo.list_images == null || newsinfo.list_images.size() == 0) {

                            if (newsinfo.list_images == null) {
                                newsinfo.list_images = new ArrayList<>(1);
                            }

                            // 正文取图片
                            int state = -1;
                            // Takes the first paragraph that fits the scenario and clears
                            // list_images before adding it. The 0x01010b scenario needs a video
                            // thumbnail, 0x010126 needs a gif image, and any other scenario needs
                            // any image. state ends as 2 on a match, 0 when paragraphs were
                            // scanned without one, and -1 when there are no paragraphs.
                            for (NewsDetailParagraph nd : newsinfo.newsDetailInfo.paragraphs) {
                                if (isVisScenario) {
                                    if (nd.paragraph_video == null || nd.paragraph_video.thumbnail == null) {
                                        state = 0;
                                        continue;
                                    }
                                    newsinfo.list_video = nd.paragraph_video;
                                    newsinfo.list_images.clear();
                                    newsinfo.list_images.add(nd.paragraph_video.thumbnail);
                                    state = 2;
                                } else if (isGifScenario) {
                                    if (nd.paragraph_image == null || !"gif".equalsIgnoreCase(nd.paragraph_image.format)) {
                                        state = 0;
                                        continue;
                                    }
                                    newsinfo.list_images.clear();
                                    newsinfo.list_images.add(nd.paragraph_image);
                                    state = 2;
                                } else {
                                    if (nd.paragraph_image == null) {
                                        state = 0;
                                        continue;
                                    }
                                    newsinfo.list_images.clear();
                                    newsinfo.list_images.add(nd.paragraph_image);
                                    state = 2;
                                }
                                break;
                            }

                            // Fallback when nothing fitted: the first paragraph with any image is
                            // used. For example, in the 0x010126 scenario with paragraphs [jpg, no
                            // image], the first loop finds no gif and the jpg is added here.
                            if (state == 0 && newsinfo.list_images.size() == 0) {
                                for (NewsDetailParagraph nd : newsinfo.newsDetailInfo.paragraphs) {
                                    if (nd.paragraph_image == null) {
                                        continue;
                                    }
                                    newsinfo.list_images.add(nd.paragraph_image);
                                    break;
                                }
                            }
                        }
                    }

                    // 场景对应的显示样式
                    if (isVisScenario) {
                        // The first three scenarios get fixed display and label_switch values. Any
                        // other scenario gets display 1 with no images or 2 with images, and keeps
                        // the label_switch it arrived with.
                        newsinfo.display = 0x1000;
                        newsinfo.label_switch = 2;
                    } else if (isGifScenario) {
                        newsinfo.display = 0x80000;
                        newsinfo.label_switch = 1;
                    } else if ("0x010125".equalsIgnoreCase(newsinfo.scenario)) {
                        newsinfo.display = 0x400;
                        newsinfo.label_switch = 1;
                    } else {
                        if (ListUtils.isEmpty(newsinfo.list_images)) {
                            newsinfo.display = 1;
                        } else {
                            newsinfo.display = 2;
                        }
                    }

                    // Every applied push is marked read and flagged as a push before tab matching.
                    newsinfo.ifread = 1;
                    newsinfo.isPush = true;

                    if (newsinfo != null) {
                        int index = -1;
                        // 0x010180 is never matched to a tab, so such pushes always take the
                        // fallback below.
                        if (!"0x010180".equals(newsinfo.scenario)) {
                            final int size = userInterests == null ? 0 : userInterests.size();
                            for (int j = 0; j < size; j++) {
                                if (userInterests.get(j).scenario.equals(newsinfo.scenario)) {
                                    index = j;
                                    break;
                                }
                            }
                        }
                        // An unmatched scenario is moved to the 0x010100 tab with label_switch 0.
                        // A 0x400 display is reset to 1 or 2 depending on images; for example, a
                        // 0x010125 push with no 0x010125 tab ends as 0x010100 with display 1 if it
                        // has no images. The original scenario is then reported.
                        if (index == -1) {

                            index = findRecommendTabIndex();

                            String givenScenario = newsinfo.scenario;
                            newsinfo.scenario = "0x010100";
                            newsinfo.label_switch = 0;
                            if (newsinfo.display == 0x400) {
                                if (ListUtils.isEmpty(newsinfo.list_images)) {
                                    newsinfo.display = 0x1;
                                } else {
                                    newsinfo.display = 0x2;
                                }
                            }

                            // 上报找不到的场景
                            if (!TextUtils.isEmpty(givenScenario)) {
                                try {
                                    JSONObject event = new JSONObject();
                                    event.put("given_scenario", givenScenario);
                                    AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "pushbacktoSc_Failed ", event);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                        // Each push moves the pager, so with several pushes the later ones
                        // override the earlier ones.
                        channelTabStrip.getViewPager().setCurrentItem(index);

                        // Broadcasts the final scenario, after any fallback to 0x010100, with no
                        // Bundle.
                        EventEye.notifyObservers("ACTION_ON_PUSHNEWS_BACK",
                                newsinfo.scenario, null);

                    }
                }
            }
        }
    }

    /**
     * Only ChannelFragment and SubscriptionFragment pages refresh; for any other page, or before
     * the adapter exists, the call does nothing. SubscriptionFragment ignores the scenario
     * argument.
     */
    public void selectChannelScenario(String scenario) {
        NewsBaseFragment fragment = null;
        if (channelPagerAdapter != null) {
            fragment = channelPagerAdapter.getCurrentFragment();
        }

        if (fragment instanceof ChannelFragment) {
            ChannelFragment channelFragment = (ChannelFragment) fragment;
            channelFragment.refresh(scenario);

        } else if (fragment instanceof SubscriptionFragment) {
            SubscriptionFragment subscriptionFragment = (SubscriptionFragment) fragment;

            subscriptionFragment.refresh();
        }
    }

    /**
     * 更新栏目
     */
    private void refreshInterests(ArrayList<UserInterest> interests, String checkedSenario) {
        // A null or empty list means reloading the stored channels. In both cases the two fixed
        // tabs are normalised to the front before matching.
        if (interests == null || interests.size() <= 0) {
            interests = InterestTools.getUserInterests((Context) BaseMainApplication.getInstance(), (InterestTools.IGetChannelListener) null);
        }

        // 是否有添加栏目，显示小红点
        updateRedPoint();

        addRecommendTabs(interests);

        // Default position when the tracked scenario is missing from the new list or
        // currentTabIndex is out of range: index 1, where addRecommendTabs puts 0x010100.
        int itemIndex = 1;
        if (currentTabIndex >= 0 && currentTabIndex < userInterests.size()) {
            // Read from the old list before it is cleared below. The new list is searched for
            // checkedSenario if given, otherwise for this scenario, ignoring case.
            String currentScenario = userInterests.get(currentTabIndex).scenario;
            int size = interests.size();
            if (checkedSenario == null) {
                for (int i = 0; i < size; i++) {
                    UserInterest pd = interests.get(i);
                    if (pd.scenario.equalsIgnoreCase(currentScenario)) {
                        // 找到和当前位置对应的item
                        itemIndex = i;
                        break;
                    }
                }
            } else {
                for (int i = 0; i < size; i++) {
                    UserInterest pd = interests.get(i);
                    if (pd.scenario.equalsIgnoreCase(checkedSenario)) {
                        // 找到和当前位置对应的item
                        itemIndex = i;
                        break;
                    }
                }
            }
        }

        // Refilled in place so that the list object handed to the adapter stays the one it was
        // given.
        userInterests.clear();
        userInterests.addAll(interests);
        channelPagerAdapter.notifyDataSetChanged();

        // Jumps without animation only when the position changed. For example, if the current tab
        // D was at 3 and the new list holds D at 2, the pager moves to 2; if D was removed, it
        // moves to 1.
        if (itemIndex != currentTabIndex && itemIndex >= 0) {
            channelTabStrip.getViewPager().setCurrentItem(itemIndex, false);
            currentTabIndex = itemIndex;
        }

        channelTabStrip.notifyDataSetChanged();
    }

    /**
     * Strips nulls and any existing 0x010180 or 0x010100 entries, so the fixed tabs never appear
     * twice. For example, [A, 0x010100, B] becomes [0x010180, 0x010100, A, B].
     */
    private void addRecommendTabs(ArrayList<UserInterest> interests) {
        Iterator<UserInterest> iterator = interests.iterator();
        while (iterator.hasNext()) {
            UserInterest interest = iterator.next();
            if (interest == null || ("0x010100".equals(interest.scenario) || "0x010180".equals(interest.scenario))) {
                iterator.remove();
            }
        }

        // 推荐
        interests.add(0, new UserInterest(91, BaseMainApplication.getInstance().getString(R.string.tab_recommend_title), "0x010100", 0));

        // Inserted at 0 after the 0x010100 entry, so it ends first and pushes 0x010100 to index 1.
        interests.add(0, new UserInterest(344, BaseMainApplication.getInstance().getString(R.string.tab_recommend_sub), "0x010180", 0));

    }

    private int findRecommendTabIndex() {
        return findTabIndex(0);
    }

    /**
     * Returns the first index whose scenario is 0x010100, or defaultIndex when no entry has it,
     * including when the list is empty.
     */
    private int findTabIndex(int defaultIndex) {
        int itemIndex = defaultIndex;
        int size = userInterests.size();
        for (int i = 0; i < size; i++) {
            UserInterest pd = userInterests.get(i);
            if("0x010100".equals(pd.scenario)) {
                itemIndex = i;
                break;
            }
        }

        return itemIndex;
    }

    /**
     * 显示标签更新
     */
    private void showLabelUpdate(final VersionData versionData) {

        // The stub is inflated once. The text and the click handler capture the VersionData of
        // that first call, and later calls only change visibility.
        if (labelUpdateView == null) {
            labelUpdateView = ((ViewStub)rootLayout.findViewById(R.id.labelUpdateStub)).inflate();

            labelUpdateText = (TextView) rootLayout.findViewById(R.id.labelUpdateTV);
            labelUpdateText.setText(versionData.updateMessage);

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getId() == R.id.labelUpdateView) {

                        if (getActivity() == null) {
                            return;
                        }

                        // Google Play updates open the store. Other updates install an APK that
                        // already exists, show a toast if the URL is already downloading, or
                        // otherwise start a download.
                        if (versionData.updateType == VersionData.TYPE_GOOGLE_PLAY) {

                            AnalysisProxy.onEvent(getActivity(), "update_gp_hud_click");
                            CommonUtil.openGooglePlay(getActivity(), versionData);

                        } else {
                            AnalysisProxy.onEvent(getActivity(), "update_apk_hud_click");

                            // APK文件是否存在,文件存在
                            if (UpdateCommon.isApkExists(getActivity().getApplicationContext(), versionData)) {
                                UpdateControl.getInstance(getActivity(), getActivity(), "MainTabActivity").install(versionData);

                            } else {
                                // 文件已经在下载，不重复下载
                                if (!TextUtils.isEmpty(versionData.downloadUrl) && DownloadManager.getDownloadManager(getActivity()).hasHandler(versionData.downloadUrl)) {
                                    log.i("The Apk file is loading !!!");

                                    ToastUtils.show(getActivity(), getActivity().getText(R.string.version_newest_download), 1);
                                    return;
                                }

                                UpdateControl.getInstance(getActivity(), getActivity(), "MainTabActivity").download(versionData, true);
                            }


                        }

                    }
                }
            };

            labelUpdateView.setOnClickListener(onClickListener);

        }

        // The banner is shown only while the network is available; the default branch of onUpdate
        // can toggle it later.
        labelUpdateView.setVisibility(NetworkUtil.isNetworkAvailable(getActivity()) ? View.VISIBLE : View.GONE);
    }

    // 订阅了栏目
    private EventEye.IObserver interestObserver = new EventEye.IObserver() {
        // The event action arrives as the Bundle's "data" string. A user list update replaces the
        // tabs, an all-interest update only refreshes the red point, and an add or remove reloads
        // the stored list while keeping the "selected_channel" tab.
        @Override
        public void onUpdate(String s, EventEye.CustomObservable customObservable, Bundle bundle) {
            if (getActivity() == null || getActivity().isFinishing()) {
                log.i("MainHomeActivity is finish !!!");
                return;
            }
            if (bundle != null) {
                String data = bundle.getString("data");
                if ("ACTION_UPDATE_INTEREST_USER".equals(data)) {
                    ArrayList<UserInterest> newList = bundle.getParcelableArrayList("data2");
                    if (newList == null) {
                        return;
                    }

                    // 延迟更新栏目， 如果事件进行刷新等等耗时事宜
                    if (refreshListener != null && refreshListener.isRefreshing()) {
                        Message message = Message.obtain();
                        message.what = IHandler.REFRESH_INTEREST_LATER;
                        message.obj = newList;
                        uiHandler.sendMessageDelayed(message, 2000);
                        return;
                    }

                    refreshInterests(newList, null);

                } else if ("ACTION_UPDATE_INTEREST_ALL".equals(data)) {
                    updateRedPoint();
                } else if ("ACTION_INTEREST_ADD_OR_REMOVE".equals(data)) {
                    String selectedScenario = null;
                    if (bundle != null) {
                        selectedScenario = bundle.getString("selected_channel", null);
                    }

                    refreshInterests(null, selectedScenario);
                }
            }
        }
    };

    /**
     * Jumps to the 0x010100 tab and blocks touch on the pager for 800 ms. A second event arriving
     * while touch is blocked is ignored, so rapid events cause only one jump.
     */
    private EventEye.IObserver forYouObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String s, EventEye.CustomObservable customObservable, Bundle bundle) {
            if (!channelViewPager.isTouchable()) {
                return;
            }

            channelTabStrip.getViewPager().setCurrentItem(findRecommendTabIndex());

            channelViewPager.setTouchable(false);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    channelViewPager.setTouchable(true);
                }
            }, 800);
        }
    };

    /**
     * TARGET_SCENARIO wins when both keys are present. It selects with fromChannel true, while the
     * offline push key selects with fromChannel false.
     */
    private EventEye.IObserver targetScenarioObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String s, EventEye.CustomObservable customObservable, Bundle bundle) {
            if (getActivity() == null || getActivity().isFinishing()) {
                log.i("MainHomeActivity is finish !!!");
                return;
            }

            if (bundle == null) {
                return;
            }

            if (bundle.containsKey("TARGET_SCENARIO")) {
                String targetScenario = bundle.getString("TARGET_SCENARIO");
                selectScenario(targetScenario, true);
            } else if (bundle.containsKey("TARGET_OFFLINE_PUSH_SCENARIO")) {
                String targetScenario = bundle.getString("TARGET_OFFLINE_PUSH_SCENARIO");
                selectScenario(targetScenario, false);
            }


        }
    };

    /**
     * An empty target selects tab 0. A target found in userInterests selects its tab. If it is not
     * found, a channel request opens ChannelActivity only for 0x01012f and does nothing otherwise,
     * while an offline push request always opens OfflineDownloadActivity.
     */
    private void selectScenario(String targetScenario, boolean fromChannel) {
        currentScenario = targetScenario;

        if (TextUtils.isEmpty(targetScenario)) {
            // View checks guard against events that arrive after the fragment has been detached or
            // before the strip has its pager.
            if (channelTabStrip == null
                    || channelTabStrip.getViewPager() == null
                    || !isAdded()) {
                return;
            }

            channelTabStrip.getViewPager().setCurrentItem(0);
            return;
        }

        int index = -1;
        int size = userInterests == null ? 0 : userInterests.size();
        for (int k = 0; k < size; k++) {
            if (userInterests.get(k).scenario.equals(targetScenario)) {
                index = k;
                break;
            }
        }
        log.i("currentScenario: " + currentScenario);

        if (index >= 0) {
            if (channelTabStrip == null
                    || channelTabStrip.getViewPager() == null
                    || !isAdded()) {
                return;
            }

            channelTabStrip.getViewPager().setCurrentItem(index);
        } else {
            if (fromChannel) {
                if (targetScenario.equalsIgnoreCase("0x01012f")) {
                    Intent intent = new Intent(getContext(), ChannelActivity.class);
                    getActivity().startActivityForResult(intent, CHANNEL_REQUEST_CODE);
                }

            } else {
                Intent intent = new Intent(getContext(), OfflineDownloadActivity.class);
                getActivity().startActivityForResult(intent, CHANNEL_REQUEST_CODE);
            }
        }
    }


    /**
     * Dispatches the keys this fragment registered itself for. Any other key reaches the default
     * branch.
     */
    @Override
    public void onUpdate(String key, EventEye.CustomObservable customObservable, Bundle bundle) {
        switch (key) {
            case "CIRCLE_JOINED_CIRCLE":
                // After joining a circle, the visible items of the current channel page are
                // redrawn.
                if (channelPagerAdapter.getCurrentFragment() instanceof ChannelFragment) {
                    ChannelFragment fragment = (ChannelFragment) channelPagerAdapter.getCurrentFragment();
                    fragment.refreshVisibleItems();
                }
                break;

            case "ACTION_INCREASENEGATIVEFEEDBACKCOUNT":
                InterestKeywordsManager.getInstance().increaseNegativeFeedbackCount();
                break;
            case "ACTION_ON_AD_CONFIG_UPDATE":
                // Re-evaluates the no-ad button each time the ad config changes.
                boolean show = AdSetting.getInstance().hasAds("26");
                noAdView.setVisibility(show ? View.VISIBLE : View.GONE);
                break;

            case "ACTION_ON_AD_BLOCK_UPDATE":
                NewsBaseFragment fragment = null;

                if (channelPagerAdapter != null) {
                    fragment = channelPagerAdapter.getCurrentFragment();
                }

                if (fragment instanceof ChannelFragment) {
                    ((ChannelFragment) fragment).refreshAllItems();
                }

                break;

            case "ACTION_GET_TAB_CHANGED":
                // The windows are created on first use if they were not created in findViews, then
                // asked to show on every tab change.
                if (CommonUtil.isIntegrationEnabled()) {
                    if (newGuyGuideWindow == null) {
                        newGuyGuideWindow = IntegrationView.getNewGuyLoginWindow();
                    }
                    newGuyGuideWindow.showWindowIfNewGuy(rootLayout);

                    if (updateVersionRewardWindow == null) {
                        updateVersionRewardWindow = IntegrationView.getUpdateVersionRewardWindow(getActivity());
                    }
                    updateVersionRewardWindow.showWindowIfUpdateVersion(rootLayout);
                }
                break;

            case "ACTION_AFTER_LOGIN":
                if (MainHomeController.Utils.isLoggedIn()) {
                    if (CommonUtil.isIntegrationEnabled()) {
                        // The task callback runs notifyLoaded on success and on failure alike. It
                        // opens the integration web page only when the login intent carried
                        // extra_from 1.
                        IntegrationLogic.getInstance().requestCompleteTask(true, Task.LOGIN, new OnDataLoadCallBack() {
                            private void notifyLoaded() {
                                if (bundle != null) {
                                    Intent loadIntent = bundle.getParcelable("key_data_play_load");

                                    int loadFrom = -1;
                                    if (loadIntent != null) {
                                        loadFrom = loadIntent.getIntExtra("extra_from", -1);
                                    }

                                    if (loadFrom == 1) {
                                        CommonWebViewController.openWebView(BaseMainApplication.getInstance().getCurrentActivity(), CircleUserUtil.getIntegrationUrl(), "", true, 0x8);
                                    }
                                }
                            }

                            @Override
                            public void onSuccess(Object data) {
                                notifyLoaded();
                            }

                            @Override
                            public void onFailure(int code, JSONObject result, String message) {
                                notifyLoaded();
                            }
                        });
                    }
                }

                // Separate from the task above: a login intent with an attachObj extra and
                // extra_from 4 opens /circle/selector, with 5 opens /im/selector, and with any
                // other value does nothing.
                if (bundle != null) {
                    Intent loginIntent = bundle.getParcelable("key_data_play_load");

                    Parcelable shareInfo = null;
                    if (loginIntent != null) {
                        shareInfo = loginIntent.getParcelableExtra("attachObj");
                    }

                    if (shareInfo != null) {

                        int loadFrom = -1;
                        if (loginIntent != null) {
                            loadFrom = loginIntent.getIntExtra("extra_from", -1);
                        }

                        if (loadFrom == 4) {
                            ARouter.getInstance().build("/circle/selector")
                                    .withParcelable("shareInfo", shareInfo)
                                    .navigation(BaseMainApplication.getInstance().getCurrentActivity());
                        } else if (loadFrom == 5) {
                            ARouter.getInstance().build("/im/selector")
                                    .withParcelable("shareInfo", shareInfo)
                                    .navigation(BaseMainApplication.getInstance().getCurrentActivity());
                        }
                    }
                }
                break;

            default:

                // Reads the "ret" boolean to show or hide the label update banner. It only applies
                // once the banner has been inflated and while ignoreLabelUpdate is false.
                if (bundle != null && labelUpdateView != null && !ignoreLabelUpdate) {
                    boolean res = bundle.getBoolean("ret");
                    labelUpdateView.setVisibility(res ? View.VISIBLE : View.GONE);
                }

                break;
        }
    }

    @Override
    public void onOfflineModeChanged(boolean isOfflineMode) {
        // Rebroadcasts the offline layout's mode under ACTION_ON_OFFLINE_MODE_CHANGED with the
        // flag under "data".
        Bundle bundle = new Bundle();
        bundle.putBoolean("data", isOfflineMode);

        EventEye.notifyObservers("ACTION_ON_OFFLINE_MODE_CHANGED", null, bundle);
    }


    ////////////////////////////////////////////////////////////////
    // 工具栏点击事件
    ////////////////////////////////////////////////////////////////

    private long lastClickTime = 0;
    /**
     * One shared guard drops any click within 650 ms of the last accepted one. Because the
     * absolute difference is used, a clock set back by less than 650 ms also counts as a recent
     * click.
     */
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // 650ms内的重复点击忽略
            long currentTime = System.currentTimeMillis();
            long diff = Math.abs(currentTime - lastClickTime);
            if (diff < 650) {
                return;
            }
            lastClickTime = currentTime;

            int id = v.getId();
            if (id == R.id.main_channel_icon) {

                selectChannelScenario("upperleft");

            } else if (id == R.id.main_search) {

                // The tag holds the hot word list that hotWordRunnable last displayed, so search
                // opens with the same words.
                ArrayList<String> hotWords = null;
                if (hotSearchView.getTag() != null) {
                    hotWords = (ArrayList<String>) hotSearchView.getTag();
                }

                SearchActivity.startSearch(getActivity(), 1,
                        hotWords, true);

                AnalysisProxy.onEvent(getActivity(), "home_search_click");

            } else if (id == R.id.main_channel_add) {

                AnalysisProxy.onEvent( getActivity(), "index_add_channel");

                // 栏目编辑
                Intent intent = new Intent(getActivity(), ChannelActivity.class);
                getActivity().startActivityForResult(intent, CHANNEL_REQUEST_CODE);

            } else if (id == R.id.gift_icon_iv) {
                if (interactiveAdController == null) {
                    return;
                }

                // A loaded ad is shown at once. Otherwise the tap time is recorded and a load
                // starts, and onAdLoaded shows the ad only if it arrives within 500 ms.
                if (interactiveAdController.isAdLoaded()) {  // 已经请求到广告
                    interactiveAdController.showAd(BaseMainApplication.getInstance().getTopActivity());
                } else {  // 请求广告
                    giftClickTime = System.currentTimeMillis();
                    interactiveAdController.loadAd(getContext());
                }

            }

        }
    };


    /**
     * One shared instance, so weatherObserver can store new info on it and the weather click
     * handler can read the link from it.
     */
    private WeatherRunnable weatherRunnable = new WeatherRunnable();

    private class WeatherRunnable implements Runnable {
        public WeatherInfo weatherInfo;

        @Override
        public void run() {

            // Without pushed info, the weather is parsed from the cached JSON string. A missing or
            // unparsable cache leaves weatherInfo null and the view hidden.
            if (weatherInfo == null) {
                String weatherJson = SharedPreferenceStorage.getString(BaseMainApplication.getInstance(), "request_weather_cache");
                if (!TextUtils.isEmpty(weatherJson)) {
                    try {
                        weatherInfo = WeatherInfo.Parser.parse(new JSONObject(weatherJson));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (weatherInfo != null) {

                // Loads through the application context. The weather view becomes visible only
                // when the white icon bitmap arrives, together with the temperature text.
                Glide.with(BaseMainApplication.getInstance())
                        .asBitmap()
                        .load(weatherInfo.iconWhite)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                applyBitmap(resource, transition);
                            }

                            private void applyBitmap(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                if (bitmap != null) {
                                    weatherIconView.setImageBitmap(bitmap);
                                    weatherTemperatureView.setText(weatherInfo.temp);

                                    weatherInfoView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
            }
        }
    }

    private void playGiftAnimation() {

        if (giftIconView != null) {
            // Reports the icon as shown only on the transition to VISIBLE, so repeated animations
            // do not report it again.
            if (giftIconView.getVisibility() != View.VISIBLE) {
                interactiveAdController.reportIconShown();
                giftIconView.setVisibility(View.VISIBLE);
            }
        }

        // Passes 1400 ms and a list of values alternating between -35 and 35 that starts and ends
        // at 0.
        com.module.base.animation.AnimationUtils.animate(giftIconView, 1400L, 0, null,
                0.0f, -35.0f, 0.0f, 35.0f, 0.0f, -35.0f, 0.0f, 35.0f, 0.0f, -35.0f, 0.0f, 35.0f, 0.0f, -35.0f, 0.0f, 35.0f, 0.0f, -35.0f, 0.0f, 35.0f, 0.0f, -35.0f, 0.0f);
    }

    /**
     * Nothing happens if the activity is finishing, if no controller exists (for example after a
     * state restore) or if it is disabled. A loaded ad only animates the icon; otherwise a load
     * starts and onAdLoaded animates it later.
     */
    private void tryShowGift() {
        if (isActivityFinish()) {
            return;
        }

        if (interactiveAdController == null) {
            return;
        }

        if (!interactiveAdController.isEnabled()) {
            return;
        }

        if (interactiveAdController.isAdLoaded()) {  // 已经请求到广告
            // 播放动画
            playGiftAnimation();
        } else {  // 请求广告
            interactiveAdController.loadAd(getActivity());
        }

    }


    ////////////////////////////////////////////////////////////////
    // 天气
    ////////////////////////////////////////////////////////////////

    private EventEye.IObserver weatherObserver = new EventEye.IObserver() {
        // Only a WeatherInfo under "data" is accepted. It replaces the shared info, and any
        // pending run is dropped before a new one is posted 10 ms later.
        @Override
        public void onUpdate(String key, EventEye.CustomObservable customObservable, Bundle bundle) {

            Parcelable parcelable = null;
            if (bundle != null) {
                parcelable = bundle.getParcelable("data");
            }

            if (parcelable != null && parcelable instanceof WeatherInfo) {
                weatherRunnable.weatherInfo = (WeatherInfo) parcelable;
                uiHandler.removeCallbacks(weatherRunnable);
                uiHandler.postDelayed(weatherRunnable, 10);
            }

        }
    };


    ////////////////////////////////////////////////////////////////
    // 热搜词
    ////////////////////////////////////////////////////////////////

    private EventEye.IObserver hotWordObserver = new EventEye.IObserver() {
        // Ignored unless resumed, because the hot word loop runs only between onResume and
        // onPause.
        @Override
        public void onUpdate(String key, EventEye.CustomObservable customObservable, Bundle bundle) {
            if (!isResumed()) {
                return;
            }

            uiHandler.post(hotWordRunnable);
        }
    };

    /**
     * Joins the cached hot words with " | ", so ["a", "b", "c"] becomes "a | b | c". The text
     * changes only when the result is non-empty and different, and it fades in only when it
     * replaces earlier text. The loop runs again every 5000 ms.
     */
    private Runnable hotWordRunnable = new Runnable() {
        @Override
        public void run() {
            StringBuilder stringBuilder = new StringBuilder(64);
            ArrayList<String> hotWords = SearchCache.getInstance().getHotWords(0);

            int size = hotWords != null ? hotWords.size() : 0;
            if (hotWords != null && hotWords.size() > 0) {

                for (int i = 0; i < size; i++) {
                    stringBuilder.append(hotWords.get(i));
                    if (i != size - 1) {
                        stringBuilder.append(" | ");
                    }
                }

            }

            String hotWord = stringBuilder.toString();
            String oldHotWord = hotSearchView.getText().toString();
            if (!TextUtils.isEmpty(hotWord) && !hotWord.equals(oldHotWord)) {

                if (!TextUtils.isEmpty(oldHotWord)) { // animator
                    Animation animation = hotSearchView.getAnimation();
                    if (animation != null) {
                        animation.cancel();
                    }

                    hotSearchView.setText(hotWord);
                    AnimationUtils.fadeIn(hotSearchView, 500L, 0L, null);

                } else {
                    hotSearchView.setText(hotWord);
                }

                // Stores the displayed list for the search click handler.
                hotSearchView.setTag(hotWords);
            }

            uiHandler.removeCallbacks(hotWordRunnable);
            uiHandler.postDelayed(hotWordRunnable, 5000);
        }
    };


    //////////////////////////////////////////////////////
    /// new design, 滑动隐藏工具栏
    //////////////////////////////////////////////////////

    public void onTabChecked() {
        // Only reports an analytics event when the host checks this tab.
        AnalysisProxy.onEvent(getContext(), "tab_Index");
    }

    public void onTabClicked(String scenario) {
        selectChannelScenario(scenario);
    }

    /**
     * 是否正在滚动（含着惯性运动）
     */
    public boolean isListScrolling() {
        if (rootLayout == null) return false;
        return rootLayout.isScrolling();
    }

    /**
     * When isShow is true, the app wall entry fades out and rootLayout.hidden() is called. When it
     * is false, the entry is shown and rootLayout.show() is called. Without a view tree, false is
     * returned.
     */
    public boolean toggleTopBar(boolean isShow) {
        if (rootLayout == null) {
            return false;
        }

        if (isShow) {
            hideAppWallEntry();
            return rootLayout.hidden();
        } else {
            showAppWallEntry();
            return rootLayout.show();
        }
    }


    public void scrollToDefault() {
        if (rootLayout == null) {
            return;
        }
        rootLayout.scrollToDefault();
    }


    /**
     * 刷新alpha
     */
    public void onSkinChanged() {
        refreshAppWallAlpha();
    }


    /**
     * Entry point for the host module. Only isListScrolling and onListScrollChanged return a
     * value; every other action returns null. Arguments are cast without checks, so any exception,
     * such as a wrong type in args[0], is printed and null is returned. For example,
     * invoke("onListScrollChanged", true) returns toggleTopBar(true).
     */
    @Override
    public Object invoke(String action, Object... args) {

        try {
            if ("onModuleTabChecked".equals(action)) {
                onTabChecked();
            } else if ("onModuleTabClicked".equals(action)) {
                onTabClicked((String) args[0]);
            } else if ("isListScrolling".equals(action)) {
                return isListScrolling();
            } else if ("onListScrollChanged".equals(action)) {
                return toggleTopBar((boolean) args[0]);
            } else if ("onScrollToDefault".equals(action)){
                scrollToDefault();
            } else if ("onSkinChanged".equals(action)){
                onSkinChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The weak reference lets a destroyed fragment be collected while messages are still queued.
     * Messages are dropped once the fragment is gone or its activity is finishing.
     */
    private static final class IHandler extends Handler {
        private WeakReference<HomeFragment> fragmentRef;
        private static final int SHOW_TOAST_DIALOG = 104;
        private static final int HAS_UPDATE_INTEREST = 105;
        private static final int NO_UPDATE_INTEREST = 106;
        private final static int REFRESH_INTEREST_LATER = 107;
        private static final int CHANNEL_PAGE_ADD_REFRENCE = 108;

        public IHandler(HomeFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            HomeFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                return;
            }

            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_TOAST_DIALOG:
                    String showText = (String) msg.obj;
                    int from = msg.arg1;
                    // The tip shows only while the main home activity is in the foreground and the
                    // pager is still on the page given in arg1, with non-empty text.
                    if (AppUtils.isForeground(fragment.getActivity(), MainHomeBaseActivity.class.getName())) {
                        if (fragment.channelViewPager.getCurrentItem() == from && !TextUtils.isEmpty(showText)) {
                            DialogFactory.showTipDialog(fragment.getActivity(), showText, 2000);
                        }
                    }
                    break;

                case REFRESH_INTEREST_LATER:

                    // 更新栏目
                    if (fragment.refreshListener != null && fragment.refreshListener.isRefreshing()) {
                        Message message = Message.obtain();
                        message.what = REFRESH_INTEREST_LATER;
                        message.obj = msg.obj;
                        fragment.uiHandler.sendMessageDelayed(message, 2000);

                        return;
                    }

                    ArrayList<UserInterest> newList = (ArrayList<UserInterest>) msg.obj;

                    // 更新栏目
                    fragment.refreshInterests(newList, null);

                    break;

                case CHANNEL_PAGE_ADD_REFRENCE:
                    break;

                case HAS_UPDATE_INTEREST:
                    if(fragment.channelRedPointView != null) {
                        fragment.channelRedPointView.setVisibility(View.VISIBLE);
                    }
                    break;
                case NO_UPDATE_INTEREST:
                    if(fragment.channelRedPointView != null) {
                        fragment.channelRedPointView.setVisibility(View.INVISIBLE);
                    }
                    break;

            }
        }
    }




    ////////////////////////////////////////////////////////////////
    // 应用墙
    ////////////////////////////////////////////////////////////////
    private ImageView appWallEntryView;
    private boolean appWallEnabled = false;
    private boolean appWallAnimating = false;
    private boolean appWallHidden = false;

    private ObjectAnimator alphaAnimator;

    private float skinAlpha;
    /**
     * The first call with the app wall enabled builds the entry at the bottom right of rootLayout,
     * hidden or visible according to appWallHidden. Later calls fade a hidden entry from 0 to
     * skinAlpha over 500 ms. appWallAnimating blocks overlapping fades.
     */
    private void showAppWallEntry() {


        if (!appWallEnabled) {
            return;
        }

        if (appWallEntryView == null) {
            appWallEntryView = new ImageView(getActivity());
            appWallEntryView.setImageResource(R.drawable.news_list_application_wall_enter_icon);
            appWallEntryView.setPadding(0, 0, DensityUtils.dp2px(getActivity(), 15), 0);

            // Called before the entry is added to the layout, so skinAlpha is set before any fade
            // reads it.
            refreshAppWallAlpha();

            appWallEntryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AwMain.open(getActivity());
                }
            });

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.rightMargin = 0;
            params.bottomMargin = DensityUtils.dp2px(getActivity(), 15);

            ViewUtil.addView(rootLayout, appWallEntryView, params);
            appWallEntryView.setVisibility(appWallHidden ? View.GONE : View.VISIBLE);

        } else if (appWallHidden && !appWallAnimating) {
            if (appWallEntryView != null && appWallEntryView.getVisibility() != View.VISIBLE) {
                appWallAnimating = true;
                appWallHidden = false;
                appWallEntryView.setVisibility(View.VISIBLE);

                alphaAnimator = ObjectAnimator
                        .ofFloat(appWallEntryView, "alpha", 0.0f, skinAlpha);
                alphaAnimator.setDuration(500);
                alphaAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        appWallAnimating = false;
                        alphaAnimator = null;
                    }
                });
                alphaAnimator.start();
            }
        }
    }

    /**
     * Reads the day or night alpha from dimension resources into skinAlpha, which both fades use
     * as their visible end value. It does nothing until the entry exists.
     */
    public void refreshAppWallAlpha() {
        if (appWallEntryView != null) {
            int alphaId = SkinHelper.isNightMode() ? R.dimen.skin_img_alpha_night : R.dimen.skin_img_alpha;

            TypedValue tv = new TypedValue();
            getResources().getValue(alphaId, tv, true);
            skinAlpha = tv.getFloat();
            appWallEntryView.setAlpha(skinAlpha);
        }
    }

    /**
     * Fades the visible entry from skinAlpha to 0 over 500 ms and sets it GONE at the end.
     * appWallHidden is set at the start, so showAppWallEntry can bring it back once the fade is
     * over.
     */
    private void hideAppWallEntry() {
        if (!appWallEnabled) {
            return;
        }

        if (!appWallHidden && !appWallAnimating) {
            if (appWallEntryView != null && appWallEntryView.getVisibility() == View.VISIBLE) {
                appWallAnimating = true;
                appWallHidden = true;

                alphaAnimator = ObjectAnimator
                        .ofFloat(appWallEntryView, "alpha", skinAlpha, 0.0f);

                alphaAnimator.setDuration(500);
                alphaAnimator.cancel();
                alphaAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        appWallAnimating = false;
                        if (appWallEntryView != null) {
                            appWallEntryView.setVisibility(View.GONE);
                        }
                        alphaAnimator = null;
                    }
                });
                alphaAnimator.start();

            }
        }
    }

    ////////////////////////////////////////////////////////////////
    // 应用墙
    ////////////////////////////////////////////////////////////////

    private EventEye.IObserver appWallConfigObserver = new EventEye.IObserver() {
        // Re-reads the lowest config flag bit on each change. When it is enabled the entry is
        // shown or created. When it is disabled the entry view is removed and dropped, so a later
        // enable builds a new one.
        @Override
        public void onUpdate(String key, EventEye.CustomObservable customObservable, Bundle bundle) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            AwConfig awConfig = SingletonConfig.getInstance(BaseMainApplication.getInstance()).getConfig();
            appWallEnabled = awConfig != null && (awConfig.flags & 1) == 1;

            if (appWallEnabled) {
                showAppWallEntry();
            } else {
                ViewUtil.removeFromParent(appWallEntryView);
                appWallEntryView = null;
            }
        }
    };


    /**
     * Logged-in users are ignored, matching attachFloatView, which hides the tips image for them.
     * Otherwise the new float config is shown through the attacher that attachFloatView created.
     */
    private EventEye.IObserver floatConfigObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String key, EventEye.CustomObservable customObservable, Bundle bundle) {
            if (MainHomeController.Utils.isLoggedIn()) {
                return;
            }

            ConfigFlv flv = ConfigMgr.getInstance(getActivity()).getFlv();
            if (flv != null) {
                LogFactory.createLog(logTag).i("Receive float-config :%s", flv.toString());
                floatViewAttacher.show(flv);
            }
        }
    };

    /**
     * Always reports that jumping to the For You tab is allowed.
     */
    @Override
    public boolean isJumpToForYouEnabled() {
        return true;
    }
}
