/*
 * Shows a full-screen pager of short videos and records what the user watches. The video list
 * comes in through intent extras and is shared by reference with the pager adapter, which builds
 * one play fragment per item. Each page selection runs through playItem, which sends the played
 * event, adds the item to history and sends swipe, show, play and stay-time analytics, using
 * currentIndex as the previously selected page. The presenter's refresh and load-more results come
 * back through onFlowNewsLoaded and onMoreFlowNewsLoaded, which drop items already in the list by
 * content_id and then prepend or append the rest. A player-end event moves the pager on to the
 * next item.
 */
package com.module.news.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.SystemBugFixUtil;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.application.BaseMainApplication;
import com.module.base.widget.guideview.Guide;
import com.module.base.widget.guideview.GuideBuilder;
import com.module.base.widget.listview.IListViewFooter;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.news.R;
import com.module.news.base.NewsBaseActivity;
import com.module.news.history.HistoryNewsSource;
import com.module.news.util.HelperUtil;
import com.module.news.video.contract.NewsVideoContracts;
import com.module.news.video.model.IShortVideoPlayingListener;
import com.module.news.video.presenter.NewsVideoDetailPresenter;
import com.module.news.video.view.ShortVideoComponent;
import com.module.news.video.view.SuperSwipeRefreshLayout;
import com.module.news.video.view.VNewsVideoViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

//短视频流
public class NewsShortVideoDetailActivity extends NewsBaseActivity<NewsVideoContracts.INewsVideoDetailPresenter>
        implements ViewPager.OnPageChangeListener, EventEye.IObserver, NewsVideoContracts.INewsVideoDetailView,
        IShortVideoPlayingListener, SuperSwipeRefreshLayout.OnPullRefreshListener,
        SuperSwipeRefreshLayout.OnPushLoadMoreListener {

    private VNewsVideoViewPager viewPager;
    /**
     * Holds the same list object as flowList once initViews has run, so adding to flowList and
     * calling notifyDataSetChanged is enough to grow the pager.
     */
    private SePagerAdapter pagerAdapter;

    /**
     * The initial empty list is replaced in loadIntentData by the intent's list, or by a new empty
     * list when that extra is missing.
     */
    private List<FlowNewsinfo> flowList = new ArrayList<>();
    private NewsVideoContracts.INewsVideoDetailPresenter presenter;
    /**
     * Carries only the delayed play report; playItem and onDestroy clear everything on it, so at
     * most one report is pending.
     */
    private Handler handler = new Handler();
    /**
     * Launch position from the intent; it goes to the presenter and to every fragment, but the
     * pager itself always starts at page 0.
     */
    private int position;
    private String bundleClass;
    private SuperSwipeRefreshLayout refreshLayout;
    private IListViewFooter footer;
    private View targetView;
    private Guide guide;

    @Override
    protected void setStatusBar() { }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate so the call can act before the base activity sets itself up.
        SystemBugFixUtil.resolveTranslucentorOrientation_O(this);
        super.onCreate(savedInstanceState);
        // Must come before setContentView; requesting a window feature after content is added
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.news_activity_news_video_details);
        // Has to run before initViews, which reads the presenter, flowList, bundleClass and
        // position set up here.
        loadIntentData(savedInstanceState);
        initViews();
        initListeners();
        registerObserver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 短视频统计hs
        reportItemShown(currentIndex);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the stay timer for the visible item, pairing with reportItemShown in onResume.
        reportItemHidden(currentIndex);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
        }
        // Drops a pending play report so it cannot fire after the activity is gone.
        handler.removeCallbacksAndMessages(null);

        EventEye.unRegisterObserver("ACTION_PLAYER_END",
                "NewsShortVideoDetailActivity", this);
    }

    private void registerObserver() {

        EventEye.registerObserver("ACTION_PLAYER_END",
                "NewsShortVideoDetailActivity", this);

    }

    private void initViews() {

        viewPager = findViewById(R.id.news_video_details);
        pagerAdapter = new SePagerAdapter(getSupportFragmentManager(), flowList, bundleClass, position);
        presenter.setPagerAdapter(pagerAdapter);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(this);
        refreshLayout = findViewById(R.id.srl_chat_refresh);
        footer = new IListViewFooter(this);
        footer.setBackgroundColor(Color.BLACK);
        refreshLayout.setFooterView(footer);
        refreshLayout.setPullDownEnable(false);
        refreshLayout.setOnPullRefreshListener(this);
        refreshLayout.setOnPushLoadMoreListener(this);

        // 新手引导，只显示一次
        targetView = findViewById(R.id.news_short_video_target);
        // The flag defaults to true, so the guide shows on the first visit and is switched off
        // right after it appears.
        if (SharedPreferenceStorage.getBoolean(this, "isDisplay", true)) {
            targetView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on the first layout pass, so the guide is built
                    // once, after targetView has a size to point at.
                    targetView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    ShortVideoComponent component = new ShortVideoComponent();
                    guide = new GuideBuilder()
                            .setTargetView(targetView)
                            .addComponent(component)
                            .setAlpha(150)
                            .createGuide();
                    guide.show(NewsShortVideoDetailActivity.this);
                    SharedPreferenceStorage.putBoolean(NewsShortVideoDetailActivity.this, "isDisplay", false);
                }
            });
        }
        SlidingLayout slidingPaneLayout = new SlidingLayout(this);
    }

    private void loadIntentData(Bundle savedInstanceState) {

        presenter = new NewsVideoDetailPresenter(this);

        if (getIntent() != null) {
            flowList = getIntent().getParcelableArrayListExtra("Key_bundle_flow");
            bundleClass = getIntent().getStringExtra("Key_bundle_class");
            position = getIntent().getIntExtra("Key_bundle_position", 0);
            flowList = flowList == null ? new ArrayList<>(0) : flowList;
        }

        presenter.init(bundleClass, position);
        // Runs before the pager exists; playItem reads only flowList and currentIndex, so this is
        // safe at this point and leaves currentIndex at 0 for a non-empty list.
        playItem(0);

    }

    private void playItem(int position) {

        // Quietly ignores an index outside the list, including every index when the list is empty.
        if (position < 0 || position >= flowList.size()) {
            return;
        }
        FlowNewsinfo item = flowList.get(position);

        // 发短视频播放事件
        Bundle bundle = new Bundle();
        bundle.putString("data", item.content_id);
        EventEye.notifyObservers("ACTION_SHORT_VIDEO_PLAYED", null, bundle);

        // 添加到历史记录
        HistoryNewsSource.getInstance().addHistory(item, false, null);

        // 播放第一次的时候不要统计短视频的翻页
        boolean isFirstPlay = currentIndex == -1;
        if (!isFirstPlay) {
            // Compares against the previous page, for example moving from 2 to 3 logs
            // video_full_up and from 3 to 2 logs video_full_down; reselecting the same index logs
            // neither.
            if (position > currentIndex) {
                // 统计所有短视频手向上滑的事件
                AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "video_full_up");
            } else if (position < currentIndex) {
                // 统计所有短视频手向下滑的事件
                AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "video_full_down");
            }
        }

        // 统计短视频在详情流页面的展示的次数
        item.displayCount += 1;
        // The count raised just above lets getUnplayedItems tell items that were shown from those
        // that never were.
        AnalysisProxy.reportShow(item, null, null);

        // 停留1秒后统计短视频观看
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AnalysisProxy.reportPlay(item, "2", null, null);
            }
        }, 1000);

        // 统计页面停留的时间
        if (!isFirstPlay && currentIndex != position) {
            // Guards the lookup of the previous item before its stay timer is closed and the new
            // item's is opened.
            if (currentIndex < flowList.size() && currentIndex >= 0) {
                AnalysisProxy.reportPageEnd(flowList.get(currentIndex), null, null);
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("page_mode", "1");
            AnalysisProxy.reportPageStart(item, 1, map);
        }

        currentIndex = position;

    }

    /**
     * -1 means nothing has been played yet; playItem sets it to the index it has just handled.
     */
    private int currentIndex = -1;

    private void reportItemShown(int index) {
        if (index < 0 || index >= flowList.size()) return;
        FlowNewsinfo item = flowList.get(index);
        HashMap<String, String> map = new HashMap<>();
        map.put("page_mode", "1");
        AnalysisProxy.reportPageStart(item, 1, map);
    }

    private void reportItemHidden(int index) {
        if (index < 0 || index >= flowList.size()) return;
        FlowNewsinfo item = flowList.get(index);
        AnalysisProxy.reportPageEnd(item, null, null);
    }

    private void initListeners() {
    }

    public static void start(Context context, ArrayList<FlowNewsinfo> list) {

        Intent intent = new Intent(context, NewsShortVideoDetailActivity.class);
        // No class or position extras are set, so loadIntentData reads a null class and position
        // 0.
        intent.putParcelableArrayListExtra("Key_bundle_flow", list);
        context.startActivity(intent);
    }

    public static void startWithClass(Context context, ArrayList<FlowNewsinfo> list, String type, int position) {
        Intent intent = createIntent(context, list, type, position);
        context.startActivity(intent);
    }

    /**
     * Builds the same intent as startWithClass without starting the activity, so callers can
     * launch it themselves.
     */
    public static Intent createIntent(Context context, ArrayList<FlowNewsinfo> list, String type, int position) {
        Intent intent = new Intent(context, NewsShortVideoDetailActivity.class);
        intent.putParcelableArrayListExtra("Key_bundle_flow", list);
        intent.putExtra("Key_bundle_class", type);
        intent.putExtra("Key_bundle_position", position);
        return intent;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(final int position) {
        // ViewPager also calls this after setCurrentItem in onUpdate, so automatic advances get
        // the same reporting as swipes.
        playItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // 滑动停止且接近列表末尾时加载更多
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // Loads more once the pager rests within the last three items, for example with 10
            // items at index 7, 8 or 9; with fewer than 3 items the bound is negative and every
            // idle state asks for more.
            if (currentIndex >= (flowList.size() - 3)) {
                presenter.loadMore();
            }
        }
    }

    @Override
    public void setPresenter(NewsVideoContracts.INewsVideoDetailPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onUpdate(String id, EventEye.CustomObservable observable, Bundle bundle) {
        if (!"ACTION_PLAYER_END".equals(id)) return;

        int index = viewPager.getCurrentItem() + 1;
        // On the last page nothing happens, so playback stops there until more items arrive.
        if (index >= pagerAdapter.getCount()) return;
        // a video that ended moves the pager on to the next one
        viewPager.setCurrentItem(index);
    }

    @Override
    public void onRefresh() {
        presenter.refresh();
    }

    @Override
    public void onLoadMore() {
        // The footer goes back to normal in onMoreFlowNewsLoaded or in onRequestFinished with type
        // 2.
        footer.loading();
        presenter.loadMore();
    }

    @Override
    public void onMoreFlowNewsLoaded(ArrayList<FlowNewsinfo> flowList) {

        // 过滤重复项
        for (Iterator<FlowNewsinfo> ite = flowList.iterator(); ite.hasNext(); ) {
            FlowNewsinfo p = ite.next();
            for (int i = 0; i < this.flowList.size(); i++) {
                if (p.content_id.equals(this.flowList.get(i).content_id)) {
                    ite.remove();
                    break;
                }
            }
        }

        footer.normal();
        refreshLayout.setLoadMore(false);

        if (flowList != null) {
            // Appends at the end, so the indexes of existing pages and currentIndex stay valid.
            this.flowList.addAll(flowList);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFlowNewsLoaded(ArrayList<FlowNewsinfo> flowList) {

        // 过滤重复项
        for (Iterator<FlowNewsinfo> ite = flowList.iterator(); ite.hasNext(); ) {
            FlowNewsinfo p = ite.next();
            for (int i = 0; i < this.flowList.size(); i++) {
                if (p.content_id.equals(this.flowList.get(i).content_id)) {
                    ite.remove();
                    break;
                }
            }
        }

        refreshLayout.setRefreshing(false);
        // New items go to the front of the list, after the same content_id filtering as load-more.
        this.flowList.addAll(0, flowList);
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestFinished(int type) {
        // Type 1 ends a pull-down refresh and type 2 ends a load-more, resetting the same views as
        // the success callbacks do.
        if (type == 1) {
            refreshLayout.setRefreshing(false);
        } else if (type == 2) {
            footer.normal();
            refreshLayout.setLoadMore(false);
        }
    }

    @Override
    public String getCurrentContentId() {
        // Returns an empty string rather than null when nothing valid is selected.
        if (currentIndex >= 0 && currentIndex < flowList.size()) {
            return flowList.get(currentIndex).content_id;
        }
        return "";
    }

    @Override
    public void onPullDistance(int distance) {
    }

    @Override
    public void onPullEnable(boolean enable) {
    }

    @Override
    public void onPushDistance(int distance) {
    }

    @Override
    public void onPushEnable(boolean enable) {
    }

    /**
     * Reads the activity's list through its shared reference, so getCount always reflects items
     * added there.
     */
    public static class SePagerAdapter extends FragmentPagerAdapter {

        private List<FlowNewsinfo> flowList;
        private String bundleClass;
        private int position;

        public SePagerAdapter(FragmentManager fragmentManager, List<FlowNewsinfo> list,
                              String bundleClass, int position) {
            super(fragmentManager);

            flowList = list;
            this.bundleClass = bundleClass;
            this.position = position;
        }

        @Override
        public Fragment getItem(int position) {
            // Passes the adapter's launch position field, not the page index, so every fragment
            // gets the same value.
            return NewsShortVideoPlayFragment.newInstance(flowList.get(position), bundleClass, this.position);
        }

        @Override
        public int getCount() {
            return flowList.size();
        }

        /**
         * Collects items whose displayCount is still 0, that is, items playItem has never handled;
         * null entries are skipped.
         */
        public ArrayList<FlowNewsinfo> getUnplayedItems() {
            ArrayList<FlowNewsinfo> list = new ArrayList<>();
            for (FlowNewsinfo item : flowList) {
                if (item != null && item.displayCount == 0) {
                    list.add(item);
                }
            }
            return list;
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

            LogFactory.createLog("@@").i("setPrimaryItem id: %s", hashCode());
            // ViewPager calls this on each layout pass of its pages, so the timestamp may be set
            // more than once for one page switch.
            HelperUtil.lastPageSwitchTime = System.currentTimeMillis();
            super.setPrimaryItem(container, position, object);

            currentPosition = position;
        }

        private int currentPosition;
    }
}
