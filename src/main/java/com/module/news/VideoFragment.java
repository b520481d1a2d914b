/*
 * Hosts the video tab: a pager of channel fragments built from a user interest list, a toolbar
 * with a rotating hot-word search hint and a weather badge, and a floating app-wall entry icon
 * over the scrolling layout. Event-bus observers registered in bindListeners and removed in
 * onDestroy feed it interest updates, scenario jumps, weather, hot words and app-wall config
 * changes, and all delayed work goes through one Handler. The host activity drives it through
 * invoke, which routes tab, scroll and skin events by name. The interest list, selected tab and
 * app-wall flags are parcelled through ISaveState so a recreated fragment can rebuild the same
 * pager.
 */
package com.module.news;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.statusbar.StatusBarUtil;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.module.arouter.IModule;
import com.module.base.animation.AnimationUtils;
import com.module.base.application.BaseFragment;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.NewsBaseFragment;
import com.module.base.channel.interest.InterestTools;
import com.module.base.channel.interest.UserInterest;
import com.module.base.main.callbacks.IJumpToForYouEnable;
import com.module.base.main.ui.PagerSlidingTabStrip;
import com.module.base.skin.SkinHelper;
import com.module.base.util.ViewUtil;
import com.module.base.weather.model.WeatherInfo;
import com.module.base.widget.INetLinearLayout;
import com.module.base.widget.IViewPager;
import com.module.base.widget.ScrollerRelativeLayout;
import com.module.news.list.adapter.ChannelFragmentStatePagerAdapter;
import com.module.news.list.fragment.ChannelFragment;
import com.module.news.search.SearchCache;
import com.module.news.search.main.ui.SearchActivity;
import com.module.news.setting.CommonWebActivity;
import com.open.appwall.AwMain;
import com.open.appwall.webview.AwConfig;
import com.open.appwall.webview.SingletonConfig;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 视频Tab
 */
@Route(path = "/news/video")
public class VideoFragment extends BaseFragment implements IModule, IJumpToForYouEnable {

    /**
     * 垂直滑动布局
     */
    private ScrollerRelativeLayout scrollLayout;

    /**
     * 当前缓存的频道数据
     */
    private ArrayList<UserInterest> interests;

    /**
     * Besides drawing the tabs, this strip is the path the observers use to reach the pager,
     * through getViewPager, when they change the page.
     */
    private PagerSlidingTabStrip tabStrip;

    /**
     * 当前选中的频道数据索引
     */
    private int currentTabIndex = 0;

    /**
     * Created in setupPager and stays null until the views are bound, which is why every lifecycle
     * forwarder checks it before asking for the current child fragment.
     */
    private ChannelFragmentStatePagerAdapter pagerAdapter;

    private IViewPager viewPager;
    private INetLinearLayout netLayout;
    private ImageView channelIcon;
    private View searchView;

    /**
     * IHandler adds no behaviour, so this is a plain Handler bound to the looper of the thread
     * that constructs the fragment; every runnable here is posted through it so onDestroy can drop
     * them all at once.
     */
    private IHandler handler = new IHandler();

    private View toolbar;
    /**
     * Base bottom margin for the toolbar; updateTabVisibility adds the toolbar_margin_top
     * dimension to it whenever the tab strip is hidden.
     */
    private int toolbarBaseMargin;

    /**
     * Replaces the channel list when the interest screen publishes a new video channel set; the
     * finishing check keeps a dying host's views from being rebuilt.
     */
    private EventEye.IObserver interestObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String key, EventEye.CustomObservable value, Bundle bundle) {
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                log.i("MainHomeActivity is finish !!!");
                return;
            }
            if (bundle == null) {
                return;
            }
            // The bundle carries its own action string, so a notification whose "data" value names
            // another action is ignored even though it arrived under this key.
            String action = bundle.getString("data");
            if (!"ACTION_UPDATE_INTEREST_VIDEO".equals(action)) {
                return;
            }
            // A missing list means there is nothing to apply, so the current pager is left alone
            // rather than reloaded.
            ArrayList<UserInterest> interests = bundle.getParcelableArrayList("data2");
            if (interests == null) {
                return;
            }
            updateInterests(interests);
        }
    };

    private TextView searchHotText;

    /**
     * Jumps to the channel found by getDefaultIndex, which falls back to the first tab when that
     * channel is absent.
     */
    private EventEye.IObserver forYouObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String key, EventEye.CustomObservable value, Bundle bundle) {
            // The touchable flag doubles as a debounce: while it is false, further jump requests
            // are dropped, and the posted runnable restores it 800 ms later.
            if (!viewPager.isTouchable()) {
                return;
            }
            tabStrip.getViewPager().setCurrentItem(getDefaultIndex());
            viewPager.setTouchable(false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewPager.setTouchable(true);
                }
            }, 800);
        }
    };

    /**
     * Selects the channel whose scenario matches the one named in the event, ignoring events that
     * carry no TARGET_SCENARIO entry.
     */
    private EventEye.IObserver scenarioObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String key, EventEye.CustomObservable value, Bundle bundle) {
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (bundle == null || !bundle.containsKey("TARGET_SCENARIO")) {
                return;
            }
            String targetScenario = bundle.getString("TARGET_SCENARIO");
            selectChannel(targetScenario);
        }
    };

    /**
     * Does a case-sensitive linear scan for the first channel with this scenario, e.g. scenarios
     * [a, b, c] and "b" give index 1; an empty or unknown scenario leaves the page unchanged.
     */
    private void selectChannel(String scenario) {
        if (TextUtils.isEmpty(scenario)) {
            return;
        }
        int index = -1;
        int channelCount = (interests != null ? interests.size() : 0);
        for (int i = 0; i < channelCount; i++) {
            if (interests.get(i).scenario.equals(scenario)) {
                index = i;
                break;
            }
        }
        // isAdded and the null checks keep an event that arrives before the pager exists, or after
        // the fragment detaches, from touching it.
        if (index >= 0 && tabStrip != null && tabStrip.getViewPager() != null && isAdded()) {
            tabStrip.getViewPager().setCurrentItem(index);
        }
    }

    /**
     * One listener serves both the channel icon and the search box, so the 650 ms debounce applies
     * across both views; Math.abs also lets a click through after the clock moves backwards.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        long lastClickTime = 0;
        @Override
        public void onClick(View v) {
            long newTime = System.currentTimeMillis();
            if (Math.abs(newTime - lastClickTime) < 650) {
                return;
            }
            lastClickTime = newTime;
            int id = v.getId();
            if (id == R.id.main_channel_icon) {
                // Refreshes the channel currently on screen, passing "upperleft" as the source.
                openChannel("upperleft");
            } else if (id == R.id.main_search) {
                // The tag holds the hot-word list last shown by hotWordRunnable, or null before
                // any words arrived; the cast is unchecked.
                SearchActivity.startSearch(getActivity(), 2, searchHotText.getTag() != null ? (ArrayList<String>) searchHotText.getTag() : null, true);
                AnalysisProxy.onEvent(getActivity(), "home_search_click");
            }
        }
    };

    /**
     * Posts only while resumed, because onPause removes the runnable, and posting it in the
     * background would restart its five-second loop.
     */
    private EventEye.IObserver hotWordObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String key, EventEye.CustomObservable value, Bundle bundle) {
            if (isResumed()) {
                handler.post(hotWordRunnable);
            }
        }
    };

    /**
     * Joins the cached hot words with " | ", e.g. ["a", "b", "c"] gives "a | b | c", and updates
     * the hint only when that text is non-empty and differs from what is shown. It then
     * reschedules itself every five seconds until onPause or onDestroy removes it.
     */
    private Runnable hotWordRunnable = new Runnable() {
        @Override
        public void run() {
            StringBuilder builder = new StringBuilder(64);
            ArrayList<String> hotWordList = SearchCache.getInstance().getHotWords(0);
            int size = (hotWordList != null ? hotWordList.size() : 0);
            if (hotWordList != null && hotWordList.size() > 0) {

                for (int i = 0; i < size; i++) {
                    builder.append(hotWordList.get(i));

                    if (i != size - 1) {
                        builder.append(" | ");
                    }
                }
            }

            String hotText = builder.toString();
            String currentText = searchHotText.getText().toString();
            if (!TextUtils.isEmpty(hotText) && !hotText.equals(currentText)) {

                // Fades in only when replacing existing text; the first fill is set directly. Any
                // running animation is cancelled first so two fades don't overlap.
                if (!TextUtils.isEmpty(currentText)) {
                    Animation animation = searchHotText.getAnimation();
                    if (animation != null) {
                        animation.cancel();
                    }
                    searchHotText.setText(hotText);
                    AnimationUtils.fadeIn(searchHotText, 500, 0, null);
                } else {
                    searchHotText.setText(hotText);
                }

                // Stored as the tag so the search click can pass the same list that produced the
                // visible hint.
                searchHotText.setTag(hotWordList);
            }
            // Removing before re-posting keeps at most one pending copy, even when the observer or
            // onResume has also posted it.
            handler.removeCallbacks(hotWordRunnable);
            handler.postDelayed(hotWordRunnable, 5 * 1000);
        }
    };

    /**
     * A single shared instance; weatherObserver overwrites its weatherInfo before posting it, and
     * the weather click reads the same field for the link.
     */
    private WeatherRunnable weatherRunnable = new WeatherRunnable();
    private ImageView appWallIcon;

    /**
     * Ignores bundles without a WeatherInfo under "data"; repeated events within 10 ms collapse
     * into one run because the pending copy is removed first.
     */
    private EventEye.IObserver weatherObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String key, EventEye.CustomObservable value, Bundle bundle) {
            Parcelable data = null;
            if (bundle != null) {
                data = bundle.getParcelable("data");
            }
            if (data == null || !(data instanceof WeatherInfo)) {
                return;
            }

            weatherRunnable.weatherInfo = (WeatherInfo) data;
            handler.removeCallbacks(weatherRunnable);
            handler.postDelayed(weatherRunnable, 10);
        }
    };
    private ImageView weatherIcon;
    private View weatherInfoView;
    private TextView weatherTemperature;

    /**
     * The inflated layout is kept and returned again when the view is recreated, so bindViews and
     * bindListeners run again on the same views in onViewCreated.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (scrollLayout == null) {
            scrollLayout = (ScrollerRelativeLayout) inflater.inflate(
                    R.layout.tab_video, container, false
            );
        }
        return scrollLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must come first, because bindListeners attaches to the views it looks up and
        // to the pager it sets up.
        bindViews(scrollLayout);
        bindListeners();
    }

    @Override
    protected void onSaveState(Bundle outState) {
        // Saves the current list, tab and app-wall flags under the fragment's name so
        // onRestoreState can read them back.
        super.onSaveState(outState);
        ISaveState saveState = new ISaveState(
                interests, currentTabIndex, appWallEnabled, appWallHidden
        );
        outState.putParcelable("VideoFragment", saveState);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        // A non-null restored list makes initInterests skip loading when it runs after this, and
        // setupPager then reopens the saved tab.
        ISaveState saveState = savedInstanceState.getParcelable("VideoFragment");
        if (saveState != null) {
            interests = saveState.interests;
            currentTabIndex = saveState.tabIndex;
            appWallEnabled = saveState.appWallEnabled;
            appWallHidden = saveState.appWallHidden;
        }
    }

    /**
     * Re-marks the current child as visible, then runs the weather and hot-word refreshes at once
     * instead of waiting for the next event.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (viewPager != null) {
            viewPager.requestFocus();
        }
        NewsBaseFragment fragment = null;
        if (pagerAdapter != null) {
            fragment = pagerAdapter.getCurrentFragment();
        }
        if (fragment != null && fragment.isResumed()) {
            if (!fragment.getUserVisibleHint()) {
                fragment.setUserVisibleHint(true);
            }
        }

        // Each remove-then-post pair keeps a single queued copy of that runnable.
        handler.removeCallbacks(weatherRunnable);
        handler.post(weatherRunnable);
        handler.removeCallbacks(hotWordRunnable);
        handler.post(hotWordRunnable);
    }

    @Override
    public void onPause() {
        // Stops the hot-word loop and clears the visible hint on the current child so it knows it
        // is off screen while this tab is paused.
        super.onPause();
        handler.removeCallbacks(hotWordRunnable);
        NewsBaseFragment fragment = null;
        if (pagerAdapter != null) {
            fragment = pagerAdapter.getCurrentFragment();
        }
        if (fragment != null && fragment.isResumed()) {
            if (fragment.getUserVisibleHint()) {
                fragment.setUserVisibleHint(false);
            }
        }
    }

    /**
     * The layout outlives its view, so the icon added to it is detached and dropped here;
     * showAppWallIcon recreates it on the next bindViews. The network receiver pairs with
     * registerNetBroadCast in bindListeners.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ViewUtil.removeFromParent(appWallIcon);
        appWallIcon = null;
        if (netLayout != null) {
            netLayout.unRegisterNetBroadCast();
        }
    }

    /**
     * The hidden state is passed on to the current child so it can react as if it were hidden
     * itself.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        log.i("onHiddenChanged() hidden:" + hidden);
        // 把隐藏状态转发给当前显示中的子Fragment
        NewsBaseFragment fragment = null;
        if (pagerAdapter != null) {
            fragment = pagerAdapter.getCurrentFragment();
        }
        if (fragment != null) {
            fragment.onHiddenChanged(hidden);
        }
    }

    /**
     * Clearing every message stops the hot-word loop, a pending weather run and the touchable
     * reset; each observer is removed with the same key and tag used in bindListeners.
     */
    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        EventEye.unRegisterObserver(
                "ACTION_UPDATE_INTEREST_VIDEO", "VideoFragment", interestObserver
        );
        EventEye.unRegisterObserver(
                "ACTION_ON_APPWALL_CONGFIG_CHANGED", "VideoFragment", appWallConfigObserver
        );
        EventEye.unRegisterObserver(
                "ACTION_ON_WEATHER_BACK", "VideoFragment", weatherObserver
        );
        EventEye.unRegisterObserver(
                "ACTION_GET_HOT_WORD", "VideoFragment", hotWordObserver
        );
        EventEye.unRegisterObserver(
                "ACTION_INTEREST_TO_FORYOU_VIDEO", "VideoFragment", forYouObserver
        );
        EventEye.unRegisterObserver(
                "ACTION_UPDATE_TARGET_SCENARIO", "VideoFragment", scenarioObserver
        );
        super.onDestroy();
        log.v("onDestroy...");
    }

    /**
     * Looks up the toolbar, search, tabs, pager, network and weather views, wires the weather
     * click, then builds the pager and the app-wall icon.
     */
    private void bindViews(View root) {
        toolbar = root.findViewById(R.id.toolbar);

        channelIcon = (ImageView) root.findViewById(R.id.main_channel_icon);
        searchView = root.findViewById(R.id.main_search);

        tabStrip = (PagerSlidingTabStrip) root.findViewById(R.id.video_tabs);

        viewPager = (IViewPager) root.findViewById(R.id.video_viewpager);
        netLayout = (INetLinearLayout) root.findViewById(R.id.video_channel_net_layoutContainer);

        searchHotText = (TextView) root.findViewById(R.id.main_search_hot);

        weatherInfoView = root.findViewById(R.id.news_weather_info);
        weatherIcon = (ImageView) root.findViewById(R.id.news_weather_icon);
        weatherTemperature = (TextView) root.findViewById(R.id.news_weather_temperature);

        // Does nothing until weather data exists; otherwise opens the weather link in the in-app
        // web page and records the click, printing any launch failure.
        weatherInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // Stays hidden until the WeatherRunnable's image callback fills in the icon and
        // temperature.
        weatherInfoView.setVisibility(View.GONE);

        StatusBarUtil.addStatusBarHeight(toolbar, 2);

        boolean isGp = "mata".equals("global") || "hotoday".equals("global");

        searchView.setVisibility((isGp ? View.GONE : View.VISIBLE));

        initInterests();
        showAppWallIcon();
    }

    /**
     * Wires the click, page and tab listeners, starts network-status tracking, and registers every
     * observer that onDestroy later removes.
     */
    private void bindListeners() {

        channelIcon.setOnClickListener(clickListener);
        searchView.setOnClickListener(clickListener);

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Recorded first so saved state and updateInterests see the new page, then the
                // newly current child is told it is visible.
                currentTabIndex = position;
                // 通知当前显示中的Fragment
                NewsBaseFragment fragment = null;
                if (pagerAdapter != null) {
                    fragment = pagerAdapter.getCurrentFragment();
                }
                if (fragment != null) {
                    fragment.setUserVisibleHint(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabStrip.setOnTabClickListener(new PagerSlidingTabStrip.ITabClickListener() {
            @Override
            public void onTabClick(int position) {
                // Any tab click, whatever its position, refreshes the channel currently on screen
                // with the "scenario" source.
                openChannel("scenario");
            }
        });

        // Registration is followed by an immediate status push so the layout starts out matching
        // the current network state.
        netLayout.registerNetBroadCast();
        netLayout.onNetStatusChanged(NetworkUtil.isNetworkAvailable(getActivity()));

        // Keys and the "VideoFragment" tag must match the unRegisterObserver calls in onDestroy.
        EventEye.registerObserver("ACTION_ON_WEATHER_BACK", "VideoFragment", weatherObserver);
        EventEye.registerObserver("ACTION_GET_HOT_WORD", "VideoFragment", hotWordObserver);
        EventEye.registerObserver("ACTION_UPDATE_INTEREST_VIDEO", "VideoFragment", interestObserver);
        EventEye.registerObserver("ACTION_ON_APPWALL_CONGFIG_CHANGED", "VideoFragment", appWallConfigObserver);
        EventEye.registerObserver("ACTION_INTEREST_TO_FORYOU_VIDEO", "VideoFragment", forYouObserver);
        EventEye.registerObserver("ACTION_UPDATE_TARGET_SCENARIO", "VideoFragment", scenarioObserver);

        // 设置新闻列表滑动监听
        scrollLayout.setProgressListener((ScrollerRelativeLayout.IScrollProgressListener) getActivity());
    }

    /**
     * Loads the video channels and reads the app-wall flag only when no list exists yet, i.e. on
     * first creation without restored state. Bit 0 of the config flags enables the wall, e.g.
     * flags 3 gives 3 & 1 = 1, enabled, and flags 2 gives 0, disabled.
     */
    private void initInterests() {
        if (interests == null) {
            interests = InterestTools.getVideoInterests(getActivity().getApplicationContext(), (InterestTools.IGetChannelListener) null);
            AwConfig config = SingletonConfig.getInstance(BaseMainApplication.getInstance()).getConfig();
            appWallEnabled = (config != null && ((config.flags & 1) == 1));
        }
        setupPager();
    }

    /**
     * Marks every titled channel visible; an empty list instead gets one fallback recommend
     * channel and a hidden strip, so the adapter never receives an empty list.
     */
    private void setupPager() {
        if (interests.size() > 0) {
            for (UserInterest interest : interests) {
                if (interest != null && !TextUtils.isEmpty(interest.title)) {
                    interest.visible = true;
                }
            }
        } else {
            tabStrip.setVisibility(View.GONE);
            UserInterest interest = new UserInterest(
                    -1,
                    BaseMainApplication.getInstance().getString(R.string.tab_recommend_title),
                    "0x01100b",
                    0
            );
            interest.visible = true;
            interests.add(0, interest);
        }

        // A new adapter on the child fragment manager each time, so the channel pages are owned by
        // this fragment.
        pagerAdapter = new ChannelFragmentStatePagerAdapter(getChildFragmentManager(), interests);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        // Reopens the saved or last selected tab, which is 0 on a fresh start.
        viewPager.setCurrentItem(currentTabIndex);

        updateTabVisibility();
    }

    /**
     * 更新频道数据，并尽量保持当前选中的频道
     */
    private void updateInterests(ArrayList<UserInterest> newInterests) {
        if (newInterests == null || newInterests.size() <= 0) {
            newInterests = InterestTools.getVideoInterests(getActivity().getApplicationContext(), (InterestTools.IGetChannelListener) null);
        }

        int toIndex = 0;
        // The do-while(false) block lets break skip the lookup when the saved index is outside the
        // old list.
        do {
            if (!(currentTabIndex >= 0 && currentTabIndex < interests.size())) {
                break;
            }

            UserInterest oldInterest = interests.get(currentTabIndex);
            String oldId = oldInterest.scenario;
            for (int i = 0; i < newInterests.size(); i++) {
                UserInterest interest = newInterests.get(i);
                if (interest.scenario.equalsIgnoreCase(oldId)) {
                    toIndex = i;
                    break;
                }
            }
        } while (false);

        // The list is refilled in place, keeping the same list object this fragment holds.
        interests.clear();
        interests.addAll(newInterests);

        for (UserInterest interest : interests) {
            if (interest != null && !TextUtils.isEmpty(interest.title)) {
                interest.visible = true;
            }
        }

        pagerAdapter.notifyDataSetChanged();
        // Moves without animation and only when the channel's position changed; the strip is
        // redrawn afterwards from the new list.
        if (toIndex != currentTabIndex && toIndex >= 0) {
            tabStrip.getViewPager().setCurrentItem(toIndex, false);
        }
        tabStrip.notifyDataSetChanged();
        updateTabVisibility();
    }

    /**
     * 更新频道显示，只有一个频道时隐藏tab
     */
    private void updateTabVisibility() {
        boolean visible = interests.size() > 1;

        tabStrip.setVisibility(visible ? View.VISIBLE : View.GONE);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, (int) (toolbarBaseMargin + (visible ? 0 : getResources().getDimension(R.dimen.toolbar_margin_top))));
        toolbar.setLayoutParams(params);
    }

    /**
     * Forwards the refresh source to the current page, and does nothing when that page is not a
     * ChannelFragment or the pager is not built.
     */
    public void openChannel(String scenario) {
        NewsBaseFragment fragment = null;
        if (pagerAdapter != null) {
            fragment = pagerAdapter.getCurrentFragment();
        }
        if (fragment instanceof ChannelFragment) {
            ((ChannelFragment) fragment).refresh(scenario);
        }
    }

    /**
     * True only when the list contains the channel with the fixed scenario id that
     * findChannelIndex looks for.
     */
    @Override
    public boolean isJumpToForYouEnabled() {
        return findChannelIndex(-1) >= 0;
    }

    /**
     * Returns the index of the first channel with this fixed scenario id, or defIndex when none
     * matches; -1 serves as an existence test and 0 as a first-tab fallback.
     */
    private int findChannelIndex(int defIndex) {
        String channelId = "0x010100";
        int size = interests.size();
        int index = defIndex;
        for (int i = 0; i < size; i++) {
            UserInterest interest = interests.get(i);
            if (channelId.equals(interest.scenario)) {
                index = i;
                break;
            }
        }
        return index;
    }

    private int getDefaultIndex() {
        return findChannelIndex(0);
    }

    private float skinAlpha;

    /**
     * Reads the float alpha for day or night mode from resources and caches it in skinAlpha, which
     * the fade animations use as their visible end; without an icon the cached value is left
     * unchanged.
     */
    public void applySkinAlpha() {
        if (appWallIcon != null) {
            int id = (SkinHelper.isNightMode() ? R.dimen.skin_img_alpha_night : R.dimen.skin_img_alpha);
            TypedValue value = new TypedValue();
            getResources().getValue(id, value, true);
            skinAlpha = value.getFloat();
            appWallIcon.setAlpha(skinAlpha);
        }
    }

    private ObjectAnimator alphaAnimator;
    /**
     * appWallHidden is the wanted state, saved across recreation; appWallAnimating blocks a new
     * fade while one of 500 ms runs.
     */
    private boolean appWallEnabled = false;
    private boolean appWallAnimating = false;
    private boolean appWallHidden = false;

    /**
     * Reads the flag again on each config change, creating or fading in the icon when enabled and
     * detaching it when disabled.
     */
    private EventEye.IObserver appWallConfigObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String key, EventEye.CustomObservable value, Bundle bundle) {
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            AwConfig config = SingletonConfig.getInstance(BaseMainApplication.getInstance()).getConfig();
            appWallEnabled = (config != null && ((config.flags & 1) == 1));
            if (appWallEnabled) {
                showAppWallIcon();
            } else {
                ViewUtil.removeFromParent(appWallIcon);
                appWallIcon = null;
            }
        }
    };

    /**
     * Creates the icon when absent, placing it at the bottom right of the scroll layout 15 dp
     * above the edge and visible unless appWallHidden. Otherwise, if it is hidden and idle, it
     * fades from 0 to skinAlpha.
     */
    private void showAppWallIcon() {
        if (!appWallEnabled) {
            return;
        }
        if (appWallIcon == null) {
            appWallIcon = new ImageView(getActivity());
            appWallIcon.setImageResource(R.drawable.news_list_application_wall_enter_icon);
            appWallIcon.setPadding(0, 0, DensityUtils.dp2px(getActivity(), 15), 0);
            // Called before the icon gains its listener and layout so skinAlpha is set before any
            // fade uses it.
            applySkinAlpha();
            appWallIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AwMain.open(getActivity());
                }
            });
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.rightMargin = 0;
            params.bottomMargin = DensityUtils.dp2px(getActivity(), 15);
            ViewUtil.addView(scrollLayout, appWallIcon, params);
            appWallIcon.setVisibility(appWallHidden ? View.GONE : View.VISIBLE);
        } else if (appWallHidden && !appWallAnimating && appWallIcon != null && appWallIcon.getVisibility() != View.VISIBLE) {
            appWallAnimating = true;
            appWallHidden = false;
            appWallIcon.setVisibility(View.VISIBLE);
            alphaAnimator = ObjectAnimator.ofFloat(appWallIcon, "alpha", 0, skinAlpha);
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

    /**
     * Fades the visible icon from skinAlpha to 0 over 500 ms and then sets it GONE; it returns
     * early when the wall is off, already hidden, mid-fade or missing.
     */
    private void hideAppWallIcon() {
        if (!appWallEnabled) {
            return;
        }
        if (appWallHidden || appWallAnimating || appWallIcon == null || appWallIcon.getVisibility() != View.VISIBLE) {
            return;
        }
        appWallAnimating = true;
        appWallHidden = true;
        alphaAnimator = ObjectAnimator.ofFloat(appWallIcon, "alpha", skinAlpha, 0);
        alphaAnimator.setDuration(500);
        alphaAnimator.cancel();
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                appWallAnimating = false;
                // The icon can be detached and nulled by onDestroyView or the config observer
                // while the fade runs.
                if (appWallIcon != null) {
                    appWallIcon.setVisibility(View.GONE);
                }
                alphaAnimator = null;
            }
        });
        alphaAnimator.start();
    }

    /**
     * 统计Tab点击
     */
    public void trackTabView() {
        AnalysisProxy.onEvent(getActivity(), "tab_Video");
    }

    public void onTabClicked(String route) {
        openChannel(route);
    }

    public boolean isListScrolling() {
        if (scrollLayout == null) {
            return false;
        }
        return scrollLayout.isScrolling();
    }

    /**
     * true hides the icon and collapses the scroll layout, false shows both; the result comes from
     * the scroll layout, or false before a view exists.
     */
    public boolean toggleAppWall(boolean hidden) {
        if (scrollLayout == null) {
            return false;
        }
        if (hidden) {
            hideAppWallIcon();
            return scrollLayout.hidden();
        } else {
            showAppWallIcon();
            return scrollLayout.show();
        }
    }

    public void scrollListToDefault() {
        if (scrollLayout == null) {
            return;
        }
        scrollLayout.scrollToDefault();
    }

    public void refreshSkin() {
        applySkinAlpha();
    }

    /**
     * Dispatches host events by name. Only isListScrolling and onListScrollChanged yield a value;
     * any exception, such as a missing or wrongly typed argument, is printed and null is returned.
     */
    @Override
    public Object invoke(String eventName, Object... args) {
        Object result = null;
        try {
            if ("onModuleTabChecked".equals(eventName)) {
                // Tab被选中
                trackTabView();
            } else if ("onModuleTabClicked".equals(eventName)) {
                // Tab被点击
                onTabClicked((String) args[0]);
            } else if ("isListScrolling".equals(eventName)) {
                // 返回列表是否正在滑动
                result = isListScrolling();
            } else if ("onListScrollChanged".equals(eventName)) {
                // 列表滑动变更
                return toggleAppWall((Boolean) args[0]);
            } else if ("onScrollToDefault".equals(eventName)) {
                // 列表非滑动状态校正
                scrollListToDefault();
            } else if ("onSkinChanged".equals(eventName)) {
                refreshSkin();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Subclass with no overrides; it only posts and removes this fragment's runnables.
     */
    private static final class IHandler extends Handler {

    }

    /**
     * Uses pushed weather data, or parses the cached JSON from shared preferences when none has
     * arrived; a parse failure leaves the field null and nothing shown. Once set, later runs skip
     * the cache.
     */
    private class WeatherRunnable implements Runnable {
        public WeatherInfo weatherInfo;

        @Override
        public void run() {
            if (weatherInfo == null) {
                String json = SharedPreferenceStorage.getString(BaseMainApplication.getInstance(), "request_weather_cache");
                if (!TextUtils.isEmpty(json)) {
                    try {
                        weatherInfo = WeatherInfo.Parser.parse(new JSONObject(json));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (weatherInfo != null) {
                // The badge appears only after Glide delivers the white icon bitmap; if the load
                // fails, the view stays hidden.
                Glide.with(BaseMainApplication.getInstance())
                        .asBitmap()
                        .load(weatherInfo.iconWhite)
                        .into(
                                new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource,
                                                                Transition<? super Bitmap> transition) {
                                        if (resource != null) {
                                            weatherIcon.setImageBitmap(resource);
                                            weatherTemperature.setText(weatherInfo.temp);
                                            weatherInfoView
                                                    .setVisibility(View.VISIBLE);
                                        }
                                    }

                                }
                        );
            }
        }
    }

    /**
     * Parcelable snapshot of the fragment state; writeToParcel and the Parcel constructor must use
     * the same order: list, index, then two flag bytes.
     */
    private static final class ISaveState implements Parcelable {
        public static final Creator<ISaveState> CREATOR = new Creator<ISaveState>() {
            @Override
            public ISaveState createFromParcel(Parcel in) {
                return new ISaveState(in);
            }

            @Override
            public ISaveState[] newArray(int size) {
                return new ISaveState[size];
            }
        };
        ArrayList<UserInterest> interests;
        int tabIndex = 0;
        boolean appWallEnabled;
        boolean appWallHidden;

        public ISaveState(ArrayList<UserInterest> interests, int tabIndex, boolean appWallEnabled, boolean appWallHidden) {
            this.interests = interests;
            this.tabIndex = tabIndex;
            this.appWallEnabled = appWallEnabled;
            this.appWallHidden = appWallHidden;
        }

        protected ISaveState(Parcel in) {
            // Reads back the list written by writeTypedList, which round-trips a null list as
            // null.
            interests = in.createTypedArrayList(UserInterest.CREATOR);
            tabIndex = in.readInt();
            // Booleans travel as single bytes, 1 for true and 0 for false, and any non-zero byte
            // reads as true.
            appWallEnabled = in.readByte() != 0;
            appWallHidden = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(interests);
            dest.writeInt(tabIndex);
            dest.writeByte(appWallEnabled ? (byte) 1 : 0);
            dest.writeByte(appWallHidden ? (byte) 1 : 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
