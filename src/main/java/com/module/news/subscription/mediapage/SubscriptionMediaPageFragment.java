/*
 * Shows one subscription source's page as a list whose first entry can be a Subscription header
 * (item type 127), followed by FlowNewsinfo articles (type 101). A presenter fills the list
 * through the SubscriptionMediaPageContract.View callbacks: pull-up asks it for data, and results
 * come back through showNewsList and are appended when the list runs PullResponseRunnable. Three
 * observers, registered in initRecyclerView and removed in onDestroy, patch entries in place when
 * counters, collect state or subscription status change elsewhere. Scrolling fades the header
 * background against the back bar, and findVideoInfo and onGifCardClick choose which visible card
 * the GifAutoPlayer plays. The single items list is shared by the adapter, the observers,
 * auto-play and saved state.
 */
package com.module.news.subscription.mediapage;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.event.NotificationMgr;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.statusbar.StatusBarUtil;
import com.alnedex.core.utils.Base64Code;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.DeviceConfig;
import com.alnedex.core.utils.ImageUtils;
import com.alnedex.core.utils.IssueTransactionTooLargeException;
import com.alnedex.core.utils.MutableBoolean;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.datasdk.model.entity.news.BaseObj;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.Imgs;
import com.alnedex.datasdk.model.entity.news.Subscription;
import com.alnedex.datasdk.module.report.XZReportAgent;
import com.alnedex.exoplayer.autoplay.AutoPlayVideoInfo;
import com.alnedex.exoplayer.autoplay.IAutoPlayerListener;
import com.alnedex.exoplayer.autoplay.impl.GifAutoPlayer;
import com.alnedex.skin.SkinManager;
import com.alnedex.skin.callback.ISkinChangedListener;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.NewsBaseFragment;
import com.module.base.main.ui.CommonDividerLinearItemDecoration;
import com.module.base.router.controller.NewsContract;
import com.module.base.skin.SkinHelper;
import com.module.base.widget.listview.IPullCallBacks;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.news.R;
import com.module.news.list.adapter.ChannelListAdapter;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * One instance serves as the listener for auto-play, skin changes, divider drawing, pull-to-load
 * and GIF card clicks, as well as being the contract view the presenter drives.
 */
public class SubscriptionMediaPageFragment extends NewsBaseFragment implements
        View.OnClickListener ,
        IAutoPlayerListener,
        ISkinChangedListener,
        CommonDividerLinearItemDecoration.IDrawLineReferee,
        IPullCallBacks.IPullCallBackListener, ChannelListAdapter.IGifCardListener,
        SubscriptionMediaPageContract.View {


    /**
     * Kept across view recreation. onCreateView inflates and wires everything only while this is
     * null, so the adapter and list survive when the view is requested again.
     */
    private RelativeLayout rootLayout;
    private IRecyclerView recyclerView;
    private ChannelListAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Backing list handed to the adapter by reference. After addSubscription, index 0 is the
     * header, so positions passed to refreshItem and insertItem are indexes in this list.
     */
    private ArrayList<BaseObj> items;

    private SubscriptionMediaPageContract.Presenter presenter;
    /**
     * True when items already existed before initAdapter ran, which only happens after
     * onRestoreState. It makes the list visible at once, and onResume clears it.
     */
    private boolean cacheLoaded = false;
    private CommonDividerLinearItemDecoration itemDecoration;
    /**
     * A single reusable runnable: showNewsList overwrites its newsList before each completeLoad
     * call.
     */
    private PullResponseRunnable pullResponseRunnable = new PullResponseRunnable();
    private View backContainer, backButton, backLine;
    private Subscription subscription;
    private GifAutoPlayer gifAutoPlayer;

    /**
     * The same SoftReference object must go to removeListener in onDestroy, so it is created once
     * per instance.
     */
    private SoftReference<ISkinChangedListener> skinListener = new SoftReference<>(this);

    /**
     * Handles ACTION_ON_FLOWNEWS_CHANGED events addressed to this class through extra_class. It
     * copies counters and flags from the sent FlowNewsinfo into the matching entry and refreshes
     * only that row. retCode is only logged: 0 means refreshed, -1 a bad position, -2 no info, -3
     * a position beyond the list, -4 found but unchanged, and -5 not found. It stays -100 when the
     * event targets another class.
     */
    private EventEye.IObserver flowNewsChangedObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String msg, EventEye.CustomObservable customobservable, Bundle extras) {
            if (extras != null) {
                String className1 = extras.getString("extra_class");

                int retCode = -100;

                if ("SubscriptionMediaPageFragment".equals(className1)) {


                    // The sender's position is only a hint. It defaults to -1 when absent, which
                    // gives retCode -1.
                    int position = extras.getInt("extra_position", -1);


                    FlowNewsinfo info = extras.getParcelable("extra_info");

                    if (position <= -1) {
                        retCode = -1;
                    } else if (info == null) {
                        retCode = -2;
                    } else if (items != null && items.size() > position) {

                        FlowNewsinfo newsinfo = null;
                        // Fast path: use the hinted position when the entry there is a type 101
                        // item with the same id.
                        if (BaseObj.isType101(items.get(position))) {

                            newsinfo = (FlowNewsinfo) items.get(position);

                        }


                        boolean found = false;

                        if (newsinfo != null && newsinfo.id == info.id) {
                            found = true;
                        } else {


                            // Slow path: scan the whole list and match by id or content_id. Entries
                            // that are not type 101 (such as the header) are skipped.
                            for (int i = 0; i < items.size(); i++) {
                                if (BaseObj.isType101(items.get(i))) {

                                    newsinfo = (FlowNewsinfo) items.get(i);
                                } else {
                                    newsinfo = null;
                                }

                                if (newsinfo == null) {
                                    continue;
                                }

                                // An entry matches on id first, then on content_id. The matched
                                // index replaces the hint so that the correct row is refreshed.
                                if (newsinfo.id == info.id || info.content_id.equals(newsinfo.content_id)) {
                                    position = i;
                                    found = true;
                                    break;
                                }
                            }

                        }
                        if (found) {

                            // displayCount is copied whatever happens, but it is not part of the
                            // change test, so on its own it never triggers a rebind.
                            newsinfo.displayCount = info.displayCount;

                            boolean notify = false;


                            int ifread = info.ifread;
                            int commentCount = info.comment_count;
                            int likeCount = info.like_count;
                            // Stores the larger of the two counts. For example, 12 comments and 8
                            // clicks store 12, so the click count never shows below the comment
                            // count.
                            int click_count = info.comment_count > info.click_count ? info.comment_count:info.click_count;
                            int isLiked = info.is_liked;
                            boolean isCollected = info.isCollected();


                          // Fields are written and the row redrawn only when a displayed value
                          // differs. An identical update ends with -4 and no rebind.
                          if(newsinfo.ifread != ifread || newsinfo.comment_count != commentCount || newsinfo.like_count != likeCount ||
                                    newsinfo.click_count != click_count||newsinfo.is_liked != isLiked||
                                    newsinfo.isCollected() != isCollected){

                              newsinfo.ifread = ifread;
                              newsinfo.comment_count= commentCount;
                              newsinfo.like_count  = likeCount;
                              newsinfo.click_count  = click_count;
                              newsinfo.is_liked  = isLiked;
                              newsinfo.setCollected(isCollected);

                                notify = true;
                            }


                            if (notify) {
                                adapter.refreshItem(recyclerView ,position);
                                retCode = 0;
                            } else {
                                retCode = -4;
                            }
                        } else {

                            retCode = -5;
                        }
                    } else {
                        retCode = -3;
                    }
                }

                LogFactory.createLog().v(String.format("onFlowNewsChangedListener Channel %s retCode %d", "SubscriptionMediaPageFragment", retCode));
            }
        }
    };

    /**
     * On ACTION_COLLECT, sets the collected flag on the first type 101 entry whose content_id
     * equals the bundle's "id", ignoring case. No adapter refresh is issued here, so the row shows
     * the new state the next time it is bound.
     */
    private Observer collectObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            Bundle bundle = (Bundle) arg;
            String idString = bundle.getString("id");
            boolean isCollected = bundle.getBoolean("isCollect");
            // Without an id nothing can be matched, so the event is ignored.
            if (idString == null) {
                return;
            }
            for (int i = 0; i < items.size(); i++) {

                FlowNewsinfo item = null;

                if (BaseObj.isType101(items.get(i))) {

                    item = (FlowNewsinfo) items.get(i);

                } else {
                    item = null;
                }

                if (item != null && idString.equalsIgnoreCase(item.content_id)) {
                    item.setCollected(isCollected);
                    return;
                }

            }
        }
    };

    /**
     * Handles SUBSCRIPTION_CHANGED for the source named in SUBSCRIPTION_SOURCE, and ignores an
     * empty source. The first type 127 entry with the same source is updated and its row
     * refreshed; the scan stops there.
     */
    private EventEye.IObserver subscriptionObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String msg, EventEye.CustomObservable customobservable, Bundle extras) {
            String key = extras.getString("SUBSCRIPTION_SOURCE", "");
            if (TextUtils.isEmpty(key)) return;

            // The detail form is checked first. It copies both the subscribed flag and the status
            // detail from a parcelled Subscription, so when both keys are present the simple
            // boolean is ignored.
            if (extras.containsKey("SUBSCRIPTION_STATUS_DETAIL")) {
                Subscription subscriptionNew = extras.getParcelable("SUBSCRIPTION_STATUS_DETAIL");
                if (subscriptionNew == null) return;
                Subscription subscription;
                for (int i = 0; i < items.size(); i++) {

                    subscription = null;

                    if (BaseObj.isType127(items.get(i))) {

                        subscription = (Subscription) items.get(i);
                    }

                    if (subscription != null && subscription.getSource().equals(key)) {
                        subscription.setSubscribed(subscriptionNew.isSubscribed());
                        subscription.setStatusDetail(subscriptionNew.getStatusDetail());
                        adapter.refreshItem(recyclerView, i);
                        return;
                    }
                }
            } else if (extras.containsKey("SUBSCRIPTION_STATUS_SIMPLE")) {
                Subscription subscription;
                for (int i = 0; i < items.size(); i++) {

                    subscription = null;

                    if (BaseObj.isType127(items.get(i))) {

                        subscription = (Subscription) items.get(i);
                    }

                    if (subscription != null && subscription.getSource().equals(key)) {
                        // The simple form carries only the subscribed flag, so the status detail
                        // is left as it was.
                        subscription.setSubscribed(extras.getBoolean("SUBSCRIPTION_STATUS_SIMPLE"));
                        adapter.refreshItem(recyclerView, i);
                        return;
                    }
                }
            }
        }
    };

    @Override
    public void attachPresenter(Object presenter) {
        // The presenter arrives as Object and is cast to the contract type; any other type throws
        // ClassCastException.
        setPresenter( (SubscriptionMediaPageContract.Presenter)presenter );
    }

    /**
     * Takes no arguments. The presenter is supplied afterwards through attachPresenter or
     * setPresenter.
     */
    public static SubscriptionMediaPageFragment newInstance() {
        final SubscriptionMediaPageFragment fragment = new SubscriptionMediaPageFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The order matters. initAdapter creates the adapter and the layout manager, findViews
        // resolves recyclerView and the back bar, initRecyclerView uses the layout manager and
        // those views, and initContentView finally sets the adapter.
        if (rootLayout == null) {
            rootLayout = (RelativeLayout) inflater.inflate(R.layout.news_subscription_media_page_fragment, container, false);
            initAdapter();
            findViews(rootLayout);
            initRecyclerView();
            initContentView();
        }
        // onLazyLoad checks this flag before starting the first load.
        setFragmentViewCreated(true);
        return rootLayout;
    }


    private void initAdapter() {
        // items is non-null here only when onRestoreState put back a saved list before the view
        // was created; that case marks cacheLoaded.
        if (items == null) {
            items = new ArrayList<>();
        } else {
            cacheLoaded = true;
        }
        // The adapter holds this same list instance, so every change to items has to be followed
        // by the matching insert or refresh call on the adapter.
        adapter = new ChannelListAdapter(getActivity(), items, new MutableBoolean(false), "SubscriptionMediaPageFragment", false, null, this ,"");
        layoutManager = new LinearLayoutManager(getActivity());
    }

    private void findViews(ViewGroup parent) {
        recyclerView = (IRecyclerView) parent.findViewById(R.id.subscriptionContentLV);
        backContainer = parent.findViewById(R.id.subscription_back_container);
        backButton = parent.findViewById(R.id.subscription_back);
        backLine = parent.findViewById(R.id.subscription_back_line);
    }

    private void initRecyclerView() {

        // Registers the skin listener; passing true means it is added only on this first call.
        setupSkin(true);
        recyclerView.setLayoutManager(layoutManager);

        //禁止刷新动画
        recyclerView.setItemAnimator(null);

        recyclerView.setPullCallBackListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Starts loading more when fewer than 3 data rows remain after the last visible
                // one. For example, 20 items, 1 footer and last visible 17 give 20 - 1 - 17 = 2,
                // which triggers startLoadMore. This is checked on each scroll state change.
                if (SubscriptionMediaPageFragment.this.recyclerView.getAdapter().getItemCount() - SubscriptionMediaPageFragment.this.recyclerView.getFooterViewsCount() -
                        SubscriptionMediaPageFragment.this.recyclerView.getLastVisiblePosition() < 3) {
                    SubscriptionMediaPageFragment.this.recyclerView.startLoadMore();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // risk stays 0 unless row 0 is the first visible row and its background view is on
                // screen, so the back bar is fully opaque once the header scrolls away.
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                float risk = 0;
                if (firstVisibleItem == 0) {

                    View view = layoutManager.findViewByPosition(0);
                    if (view != null) {
                        View bgLayout = view.findViewById(R.id.subscriptionBgIV);

                        if (bgLayout != null) {

                            Rect visibleRect = new Rect();
                            if (bgLayout.getGlobalVisibleRect(visibleRect)) {

                                // Visible background height divided by the back bar height, capped
                                // at 1. For example, 60 px visible under a 120 px bar gives 0.5:
                                // the background is half transparent and the bar half opaque.
                                risk = (visibleRect.height() > backContainer.getHeight()) ? 1 : visibleRect.height() / (float) backContainer.getHeight();

                            } else {
                                risk = 0;
                            }

                            bgLayout.setAlpha(risk);
                        }
                    }


                }

                // The bar and its line fade opposite to the header background, so they only become
                // visible as the header leaves.
                backContainer.setAlpha(1 - risk);
                backLine.setAlpha(1 - risk);
            }
        });


        backButton.setOnClickListener(this);

        // The player is given this fragment both as listener and as the source of candidates
        // through findVideoInfo and isViewPlayable.
        gifAutoPlayer = new GifAutoPlayer();
        gifAutoPlayer.attach(this, recyclerView, this);
        // Because rootLayout is kept, this method runs once per instance, and these registrations
        // are matched by the removals in onDestroy.
        EventEye.registerObserver("SUBSCRIPTION_CHANGED", "SubscriptionMediaPageFragment", subscriptionObserver);
        EventEye.registerObserver("ACTION_ON_FLOWNEWS_CHANGED", "SubscriptionMediaPageFragment", flowNewsChangedObserver);
        NotificationMgr.addObserver("ACTION_COLLECT", collectObserver);

      }

    private void setupSkin(boolean isFirst) {

         if(isFirst) {
            SkinManager.getInstance().addListener(skinListener);
        }
         // The item animator is switched off again on every call, including the skin refresh path.
         recyclerView.setItemAnimator(null);

    }

    private void initContentView() {


        // From API 19, the back bar grows by the status bar height and the back button is pushed
        // down by the same amount. Below that level the layout is used as inflated.
        if (Build.VERSION.SDK_INT >= 19) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) backContainer.getLayoutParams();
            layoutParams.height += StatusBarUtil.getStatusBarHeight(getActivity());
            backContainer.setLayoutParams(layoutParams);

            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) backButton.getLayoutParams();
            lp.setMargins(lp.leftMargin, lp.topMargin + StatusBarUtil.getStatusBarHeight(getActivity()), lp.rightMargin, lp.bottomMargin);
            backButton.setLayoutParams(lp);
        }

        StatusBarUtil.setStatusBarTextColor(getActivity(), true, SkinHelper.getStatusBarColor());

        recyclerView.setAdapter(adapter);


        // Without restored data the list stays invisible until the first load. With restored data,
        // either the list or the empty view shows at once.
        recyclerView.setVisibility(cacheLoaded ? View.VISIBLE : View.INVISIBLE);
        if(cacheLoaded){
            if(items.size()>0) {
                recyclerView.showListView();
            } else {
                recyclerView.showEmptyView();
            }
        }
        AnalysisProxy.onEvent(getContext() ,"subscription_media_page_show");
    }

    @Override
    public void onResume() {
        super.onResume();
        XZReportAgent.reportPageStart("0x010180");
        // Cleared here so that only the first view creation after a restore treats the data as
        // cached.
        cacheLoaded = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        XZReportAgent.reportPageEnd("0x010180");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventEye.unRegisterObserver("SUBSCRIPTION_CHANGED", "SubscriptionMediaPageFragment", subscriptionObserver);
        EventEye.unRegisterObserver("ACTION_ON_FLOWNEWS_CHANGED", "SubscriptionMediaPageFragment", flowNewsChangedObserver);
        NotificationMgr.removeObserver("ACTION_COLLECT", collectObserver);

        SkinManager.getInstance().removeListener(skinListener);
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();

        // The first fetch happens only when the view exists, the page is user-visible and not
        // hidden, and nothing has been loaded yet. It uses the same load-more path as scrolling
        // near the bottom.
        if (isFragmentViewCreated() && getUserVisibleHint() && !isHidden()) {

            if (items != null && items.size() == 0) {
                recyclerView.startLoadMore();
            }
        }
    }


    @Override
    protected void onVisible() {
        super.onVisible();
        // GIF playback follows page visibility: it resumes when the page becomes visible and
        // pauses when it becomes invisible or hidden.
        if(gifAutoPlayer != null){
            gifAutoPlayer.resume();
        }
    }

    @Override
    protected void onInVisible() {
        super.onInVisible();
        if(gifAutoPlayer != null){
            gifAutoPlayer.pause();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(gifAutoPlayer != null){
            if(hidden){
                gifAutoPlayer.pause();
            }else{
                gifAutoPlayer.resume();
            }
        }
    }

    @Override
    public void onVideoProgress(Object obj, long duration) {
        // When progress is reported for an item with display 2097152, that single item is opened
        // in the short video screen, together with the first visible position.
        if (obj instanceof FlowNewsinfo) {
            FlowNewsinfo info = (FlowNewsinfo) obj;
            if (info.display == 2097152) {

                ArrayList<FlowNewsinfo> newsinfos = new ArrayList<>(1);
                newsinfos.add(info);

                NewsContract.getInstance().openShortVideo(BaseMainApplication.getInstance().getCurrentActivity(), newsinfos, "SubscriptionMediaPageFragment", recyclerView.getFirstVisiblePosition());
            }
        }
    }

    @Override
    public void onVideoStop(Object obj) {

    }


    public void setPresenter(SubscriptionMediaPageContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isViewAttached() {
        return isAdded();
    }

    @Override
    public String getListReportScenario() {
        return "0x010180";
    }

    @Override
    public void onOfflineModeChanged(boolean isOfflineMode) {

    }

    /**
     * Tags the header as type 127 so that isType127 checks in isDisableLine and
     * subscriptionObserver find it. It is inserted at index 0. Storing it also tells onPullUp that
     * the header has been loaded.
     */
    @Override
    public void addSubscription(Subscription subscription) {
        if (subscription != null) {
            subscription.item_type = 127;
            this.subscription = subscription;
            items.add(0, this.subscription);
            adapter.insertItem(recyclerView ,0);
        }
    }

    @Override
    public void showNewsList(List<FlowNewsinfo> newsinfos) {
        // The new items are not added here. completeLoad receives the runnable, and items grows
        // only when the runnable runs.
        pullResponseRunnable.newsList = newsinfos;
        recyclerView.completeLoad(2 ,pullResponseRunnable);

        // The footer hint depends on the size of items at this moment: the no-more hint when it is
        // empty, the normal hint otherwise.
        recyclerView.sendMessage(3, 3001, BaseMainApplication.getInstance().getString(items.size() <= 0 ? R.string.xlistview_footer_hint_all_no_click : R.string.xlistview_footer_hint_normal ));

        updateEmptyState();
    }

    /**
     * With an empty list, shows a no-result message when the network is up, or a network error
     * when it is down. In the offline case the pull listener is set again so the user can retry. A
     * non-empty list sends message 4003 with no text or image.
     */
    private void updateEmptyState(){

        if(items.size() == 0) {
            if(NetworkUtil.isNetworkAvailable(BaseMainApplication.getInstance())){
                recyclerView.sendMessage(2, 4002, R.string.no_result, R.drawable.lib_listview_emptyer_nodata);
            }else{
                recyclerView.sendMessage(2, 4002, R.string.network_out_time, R.drawable.lib_listview_network_error);
                recyclerView.setPullCallBackListener(this);
            }
        }else{
            recyclerView.sendMessage(2, 4003);
        }
    }

    @Override
    public void finishActivity() {
        getActivity().finish();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.subscription_back) {
            presenter.onBackClicked();
        } else if(id == R.id.subscriptionFollowTV || id == R.id.subscriptionFollowingTV){
            presenter.onFollowClicked(getContext());
        }
    }

    @Override
    public void onPullDown() {

    }

    @Override
    public void onPullUp() {
        // Until the header has arrived, each pull requests the initial data as well as the next
        // page.
        if (subscription == null) {
            presenter.loadInitial();
        }
        presenter.loadMore();
    }

    @Override
    public void onSkinChanged() {

        // Runs only while an item decoration is held. It removes the decoration, reapplies the
        // skin setup without registering again, and rebinds every row.
        if(itemDecoration != null && recyclerView != null) {
            recyclerView.removeItemDecoration(itemDecoration);
            setupSkin(false);
            adapter.refreshAll();
        }

    }

    /**
     * Suppresses the divider when the entry at dataIndex, or the entry just after it, is the type
     * 127 header, so no line is drawn next to the header. With the header at 0: dataIndex -1 gives
     * true through index 0, 0 gives true, and 1 gives false. Out-of-range indexes are skipped.
     */
    @Override
    public boolean isDisableLine(int dataIndex) {

        if (dataIndex + 1 >= 0 && dataIndex + 1 < items.size() && BaseObj.isType127(items.get(dataIndex + 1))) {
            return true;
        }

        if (dataIndex >= 0 && dataIndex < items.size() && BaseObj.isType127(items.get(dataIndex))) {
            return true;
        }

        return false;
    }


    /**
     * The list is not put in the bundle itself. It goes to IssueTransactionTooLargeException under
     * a key built from the presenter's source and this instance's hash code, Base64 encoded and
     * prefixed "media_". The bundle keeps only that key, under "scenario", and the presenter then
     * saves its own state.
     */
    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        ISaveState state = new ISaveState();

        state.dataList = items;
        String key = "media_" + Base64Code.encode("source=" + ((SubscriptionMediaPagePresenter)presenter).source + "&hash=" + hashCode());
        outState.putString("scenario", key);
        IssueTransactionTooLargeException.onSaveInstanceStateAsync(outState, key, state);

        if(presenter != null){
            presenter.onSaveState(outState);
        }
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        // Reads the list back by the stored key. Setting items before onCreateView makes
        // initAdapter treat it as cached data.
        final ISaveState state = (ISaveState)IssueTransactionTooLargeException.onRestoreInstanceState(savedInstanceState, savedInstanceState.getString("scenario"));
        if(state != null){
            items = state.dataList;
        }
        if(presenter != null){
            presenter.onRestoreState(savedInstanceState);
        }
    }

    @Override
    public boolean isViewPlayable(View view) {
        // Playback is allowed only when the list holds at least one entry.
        return items.size() > 0;
    }

    /**
     * Chooses the card the GifAutoPlayer should play among the visible rows. A row qualifies when
     * its card has a playable URL and its first-frame view is at least half shown. The row
     * spanning the list's vertical center wins; otherwise the first qualifying row is used. On
     * mobile data, only the card the user held can be returned.
     */
    @Override
    public AutoPlayVideoInfo findVideoInfo(Object userHold, boolean isSlide) {

        // Mobile data means the network is up, Wi-Fi is not connected, and a user-held item was
        // passed in.
        boolean mobileNow = NetworkUtil.isNetworkAvailable(BaseMainApplication.getInstance()) &&
                !NetworkUtil.isWifiConnected(BaseMainApplication.getInstance()) && userHold != null;

        // Because && binds tighter than ||, mobileNow alone is enough. Otherwise the page must be
        // visible, on Wi-Fi or with no network, and the list must be non-empty.
        boolean playable = mobileNow ||
                getUserVisibleHint() && (NetworkUtil.isWifiConnected(BaseMainApplication.getInstance()) ||
                        !NetworkUtil.isNetworkAvailable(BaseMainApplication.getInstance())) && items != null && items.size() > 0;

        if (playable) {

            int count = items.size();
            int firstVisiblePosition = recyclerView.getFirstVisiblePosition();
            int lastVisiblePosition = recyclerView.getLastVisiblePosition();
            AutoPlayVideoInfo info = null;
            AutoPlayVideoInfo userInfo = null;


            AutoPlayVideoInfo centerInfo = null;

            boolean searchContinue = true;

            String videoUrl = null;
            String videoTitle = "";
            float ratio = 1.785f;
            int icon = 0;

            int index, totalHeight;

            for (int k = firstVisiblePosition; searchContinue && k <= lastVisiblePosition; k++) {
                // Converts the adapter position k into an index in items by removing the header
                // views.
                index = k - recyclerView.getHeaderViewsCount();
                videoUrl = null;
                videoTitle = "";
                ratio = 1.785f;
                icon = 0;
                if (index >= 0 && index < count) {

                    FlowNewsinfo item = null;

                    if (BaseObj.isType101(items.get(index))) {

                        item = (FlowNewsinfo) items.get(index);
                    }

                    // Display 524288 items always qualify. Display 2097152 items qualify unless
                    // their scenario is "0x011032".
                    if (item != null && (
                            item.display == 524288
                                    ||
                                    (
                                            !"0x011032".equalsIgnoreCase(item.scenario)
                                                    && item.display == 2097152
                                    ))

                            ) {

                        if (item.list_images != null && item.list_images.size() > 0) {

                            Imgs gif = item.list_images.get(0);
                            // For 524288 the first image URL is used; for 2097152 the video URL,
                            // or an empty string when there is no video. An empty result skips the
                            // row.
                            videoUrl = item.display == 524288 ? gif.img_url :
                                    item.display == 2097152 ?
                                            (item.list_video != null ? item.list_video.url : "") : null;
                            if (TextUtils.isEmpty(videoUrl)) {
                                continue;
                            }

                            icon = gif.width;
                            totalHeight = gif.height;

                            if (icon > 0 && totalHeight > 0) {
                                // Aspect ratio from the first image. For example, 640x360 gives
                                // about 1.778. The default 1.785 is kept when either dimension is
                                // not positive.
                                ratio = 1.0f * icon / totalHeight;
                            }

                            // videoTitle carries the cover image URL, not text.
                            videoTitle = item.getCoverImageUrl();



                        }
                    }

                    if (TextUtils.isEmpty(videoUrl)) {
                        continue;
                    }

                    // The holder is looked up by adapter position k, not by the data index.
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(k);

                    if (holder != null) {
                        View holderView = holder.itemView;
                        if (holderView != null) {

                            View gifItem = holderView.findViewById(R.id.news_player);
                            if (gifItem != null) {

                                View frame = holderView.findViewById(R.id.news_list_video_info_first_frame);
                                if (frame != null) {

                                    // totalHeight receives the frame's width and totalWidth its
                                    // height; these values go into position and index below.
                                    totalHeight = frame.getWidth();
                                    int totalWidth = frame.getHeight();

                                    if (totalHeight > 0 && totalWidth > 0) {

                                        Rect rect = new Rect();
                                        frame.getLocalVisibleRect(rect);
                                        // Needs at least half the frame shown. For example, a 300
                                        // px frame needs 150 px of local visible height.
                                        if (rect.height() >= frame.getHeight() / 2) {

                                            // A user-held item is recorded separately so the
                                            // mobile-data branch can fall back to it.
                                            if (mobileNow && item == userHold) {
                                                userInfo = new AutoPlayVideoInfo();
                                                userInfo.container = (ViewGroup) gifItem;
                                                userInfo.videoUrl = videoUrl;
                                                userInfo.videoTitle = videoTitle;
                                                userInfo.visibleRatio = ratio;
                                                userInfo.position = totalHeight;
                                                userInfo.index = totalWidth;
                                                userInfo.extra = item;

                                            }

                                            // The first qualifying row is kept as the fallback
                                            // when no row spans the center.
                                            if (info == null) {
                                                info = new AutoPlayVideoInfo();
                                                info.container = (ViewGroup) gifItem;
                                                info.videoUrl = videoUrl;
                                                info.videoTitle = videoTitle;
                                                info.visibleRatio = ratio;
                                                info.position = totalHeight;
                                                info.index = totalWidth;

                                                info.extra = item;
                                            }

                                            int centerYPos = recyclerView.getHeight() / 2;
                                            int top = holderView.getTop();
                                            int btm = holderView.getBottom();

                                            // For example, a list 1000 px high has its center at
                                            // 500, so a row from 400 to 700 is chosen and the
                                            // search stops.
                                            if (top < centerYPos && btm > centerYPos) {
                                                centerInfo = new AutoPlayVideoInfo();
                                                centerInfo.container = (ViewGroup) gifItem;
                                                centerInfo.videoUrl = videoUrl;
                                                centerInfo.videoTitle = videoTitle;
                                                centerInfo.visibleRatio = ratio;
                                                centerInfo.position = totalHeight;
                                                centerInfo.index = totalWidth;
                                                centerInfo.extra = item;

                                                searchContinue = false;
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // 未绑定的位置结束查找
                        searchContinue = false;
                    }

                }

            }


            // A center row, when found, replaces the first qualifying row.
            info = centerInfo != null ? centerInfo : info;

            if (mobileNow) {

                // On mobile data, anything other than the held item is replaced by userInfo, which
                // is null when the held card was not found among the qualifying rows.
                if ((info == null || info.extra != userHold)) {
                    info = userInfo;
                }
                return info;
            } else {
                if (info != null) {
                    // The playing flag is set only for display 2097152 items.
                    info.playing = (info.extra instanceof FlowNewsinfo && ((FlowNewsinfo) info.extra).display == 2097152);
                }


                return info;
            }
        }
        return null;
    }


    @Override
    public void onGifCardClick(View view, FlowNewsinfo newsinfo) {
        if(gifAutoPlayer == null) return;
        String videoUrl;
        String videoTitle = "";
        float ratio = 1.785f;

        if (newsinfo != null) {

            if (newsinfo.display == 524288) {

                if (newsinfo.list_images != null && newsinfo.list_images.size() > 0) {

                    Imgs gif = newsinfo.list_images.get(0);
                    videoUrl = gif.img_url;

                    int width = gif.width;
                    int height = gif.height;

                    if (width > 0 && height > 0) {
                        ratio = 1.0f * width / height;
                    }


                    String url = "";
                    // Cover source: surl when it is non-empty, an empty string for mp4 or gif
                    // formats, and img_url otherwise.
                    if (gif.surl.length() > 0) {
                        url = gif.surl;
                    } else if ("mp4".equals(gif.format) || "gif".equals(gif.format)) {
                        url = "";
                    } else {
                        url = gif.img_url;
                    }

                    // Cover size keeps the aspect ratio with the width capped at the device width.
                    // For example, 1200x600 on a device 1080 wide gives 1080x540. Dimensions of 1
                    // or less fall back to the device sizes from AttsInitHelper.
                    if (width > 1 && height > 1) {
                        final int w = Math.min(width, DeviceConfig.getDeviceWidth());

                        videoTitle = ImageUtils.composeLargeImgUrl(url, w, (int) ((w * height * 1.0f) / width));
                    } else {
                        FlowNewsinfo.AttsInitHelper.initDeviceSizes( getContext() );

                        videoTitle = ImageUtils.composeLargeImgUrl(url, FlowNewsinfo.AttsInitHelper.deviceWidth, FlowNewsinfo.AttsInitHelper.deviceWidthHeight);
                    }

                } else {
                    videoUrl = null;
                }
            } else {
                videoUrl = null;
            }
        } else {
            videoUrl = null;
        }

        AutoPlayVideoInfo playVideoInfo = new AutoPlayVideoInfo();
        playVideoInfo.container = (ViewGroup) view;
        playVideoInfo.videoUrl = videoUrl;
        playVideoInfo.videoTitle = videoTitle;
        playVideoInfo.visibleRatio = ratio;
        // As in findVideoInfo, position carries the view's width and index its height.
        playVideoInfo.position = view.getWidth();
        playVideoInfo.index = view.getHeight();
        playVideoInfo.extra = newsinfo;
        gifAutoPlayer.play(playVideoInfo);
        scrollToPlayer(view, newsinfo);
    }

    /**
     * Scrolls only when the tapped card is in items and its first-frame view is partly clipped.
     * When rect.top is 0 the bottom is cut off, so the list scrolls down by the hidden part plus
     * 50 dp. For example, a 300 px frame with 200 px visible and 50 dp at 150 px scrolls 250 px.
     * Otherwise the top is cut off, and it scrolls back by the hidden part plus 63.66 dp plus the
     * status bar height.
     */
    private void scrollToPlayer(View curView, FlowNewsinfo info) {
        int index = items.indexOf(info);
        if (index >= 0 && curView.getParent() instanceof ViewGroup) {
            //检查这个位置 要移动的距离
            View thumbView = ((ViewGroup) curView.getParent()).findViewById(R.id.news_list_video_info_first_frame);
            if (thumbView != null) {
                Rect rect = new Rect();
                thumbView.getLocalVisibleRect(rect);
                if (rect.height() != thumbView.getHeight()) {
                    //不是完美显示 滚动效果
                    int distance = 0;
                    if (rect.top == 0) {
                        //隐藏了一部分了
                        distance = DensityUtils.dp2px(BaseMainApplication.getInstance(), 50);

                        distance = distance + thumbView.getHeight() - rect.height();
                    } else {
                        distance = DensityUtils.dp2px(BaseMainApplication.getInstance(), 63.66f) + StatusBarUtil.getStatusBarHeight(BaseMainApplication.getInstance());
                        distance = -(distance + thumbView.getHeight() - rect.height());
                    }

                    recyclerView.smoothScrollBy(0, distance);
                }


            }


        }

        //判断目标位置是否是完美位置
        //如果不是完美位置的话那就移动
    }

    /**
     * Parcelable wrapper for the saved list. The list travels inside a nested Bundle under "data".
     */
    static final class ISaveState implements Parcelable {
        private ArrayList<BaseObj> dataList;

        @Override
        public int describeContents() {
            return 0;
        }

         ISaveState(){}

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("data", (ArrayList<? extends Parcelable>) dataList);
            dest.writeBundle(bundle);
        }

        protected ISaveState(Parcel in) {
            // Reads with this class's class loader, which is used when unparcelling the list
            // entries.
            Bundle bundle = in.readBundle(getClass().getClassLoader());
            dataList = bundle.getParcelableArrayList("data");
        }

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
    }

    /**
     * Runs when the list completes a load.
     */
    public class PullResponseRunnable implements Runnable {
        public List<FlowNewsinfo> newsList;

        @Override
        public void run() {
            // Appends the pending page and notifies only the new range. For example, 5 existing
            // and 10 new entries give insertItemRange(5, 10).
            if(newsList != null && newsList.size() > 0) {
                int oldSize = items.size();
                items.addAll(newsList);
                adapter.insertItemRange(recyclerView ,oldSize ,items.size() - oldSize);
            }

            // Once anything is listed, the back bar and its line start fully transparent so the
            // header background shows first.
            if (items.size() > 0) {
                backContainer.setAlpha(0f);
                backLine.setAlpha(0f);
            }
            // Cleared so that running the same runnable again cannot append the page twice.
            newsList = null;
        }
    }
}
