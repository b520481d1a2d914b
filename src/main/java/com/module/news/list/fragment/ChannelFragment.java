/*
 * Shows one news channel's feed in a pull-to-refresh list, keyed by the scenario id passed in its
 * arguments, and keeps the shared dataList in step with ChannelListAdapter after every change. On
 * first visibility, onLazyLoad reads the file cache (plus offline data in offline mode), and
 * loadInitialData then decides whether to refresh. onPullDown and onPullUp call requestList, which
 * asks NewsCacheMgr for news, stamps a request token and arms a 20-second timeout. The
 * ACTION_ON_GET_LIST observer, or that timeout, calls fetchPage, which hands a
 * NetResponseProcessor to the list's completeLoad so the result is merged into dataList. After
 * each merge, config-driven cards, push and deep-link news and ad placeholders are inserted at
 * computed positions; dataChanged tells saveCache in onPause whether the file cache must be
 * rewritten, and ISaveState carries the list state across instance-state saves.
 */
package com.module.news.list.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misadex.ad.AdStatistics;
import com.misadex.ad.AlnedexAdCache;
import com.misadex.setting.AdSetting;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.common.LanguageSetting;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.event.NetBroadReceiverUtil;
import com.alnedex.core.event.NotificationMgr;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.DeviceConfig;
import com.alnedex.core.utils.IssueTransactionTooLargeException;
import com.alnedex.core.utils.MutableBoolean;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.core.utils.ObjectSaveUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.XZSDKManager;
import com.alnedex.datasdk.model.entity.common.CommonParams;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.entity.common.Session;
import com.alnedex.datasdk.model.entity.news.AdNews;
import com.alnedex.datasdk.model.entity.news.BaseObj;
import com.alnedex.datasdk.model.entity.news.ExchangeInfo;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.HotWordCard;
import com.alnedex.datasdk.model.entity.news.Imgs;
import com.alnedex.datasdk.model.entity.news.MySubscription;
import com.alnedex.datasdk.model.entity.news.NewsDetailParagraph;
import com.alnedex.datasdk.model.entity.news.RecommendShortVideoCard;
import com.alnedex.datasdk.model.entity.news.Subscription;
import com.alnedex.datasdk.module.news.ExpireManager;
import com.alnedex.datasdk.module.news.IResetListener;
import com.alnedex.datasdk.module.report.XZReportAgent;
import com.alnedex.datasdk.module.uid.UidManager;
import com.alnedex.datasdk.network.IRequestCallback;
import com.alnedex.exoplayer.autoplay.AutoPlayVideoInfo;
import com.alnedex.exoplayer.autoplay.IAutoPlayerListener;
import com.alnedex.exoplayer.autoplay.impl.GifAutoPlayer;
import com.alnedex.skin.SkinManager;
import com.alnedex.skin.callback.ISkinChangedListener;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.NewsBaseFragment;
import com.module.base.application.SettingManager;
import com.module.base.channel.interest.UserInterest;
import com.module.base.circle.detail.listener.CircleListAdapterListenerImpl;
import com.module.base.circle.model.CircleCard;
import com.module.base.circle.model.CirclePostCard;
import com.module.base.circle.util.CircleReportAgent;
import com.module.base.circle.util.CircleUtil;
import com.module.base.common.CommonUtil;
import com.module.base.config.ConfigCard;
import com.module.base.config.ConfigMgr;
import com.module.base.main.callbacks.IJumpToForYouEnable;
import com.module.base.main.callbacks.IRefreshListener;
import com.module.base.main.ui.CommonDividerLinearItemDecoration;
import com.module.base.models.FeedBackDialogFragment;
import com.module.base.router.controller.NewsContract;
import com.module.base.router.view.IntegrationView;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.skin.SkinHelper;
import com.module.base.statistics.NetTimeConsumeStatistics;
import com.module.base.widget.HorizontalListView2;
import com.module.base.widget.NewsAdContainer;
import com.module.base.widget.listview.IListViewFooter;
import com.module.base.widget.listview.IListViewHeader;
import com.module.base.widget.listview.IPullCallBacks;
import com.module.base.widget.recyclerview.DividerGridHeaderFooterItemDecoration;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.news.R;
import com.module.news.interest.InterestKeywordsManager;
import com.module.news.list.adapter.ChannelListAdapter;
import com.module.news.list.cache.news.NewsCacheMgr;
import com.module.news.list.cache.subscription.SubscriptionCacheMgr;
import com.module.news.list.controller.PhotosSingleInstance;
import com.module.news.offline.IOfflineDBCallback;
import com.module.news.offline.OfflineDBSource;
import com.module.news.offline.OfflineManager;
import com.module.news.offline.OfflineManagerTools;
import com.module.news.util.PushDataHelper;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment plays several roles. It is its own EventEye observer for circle post updates, short
 * video plays and the short video list. It is also the auto-play listener handed to gifAutoPlayer,
 * the skin listener, the divider referee for the linear decoration, and the pull and footer
 * callback target of IRecyclerView. Each role is wired in registerObservers, setItemDecoration or
 * bindAdapter.
 */
public class ChannelFragment extends NewsBaseFragment implements EventEye.IObserver,
        IAutoPlayerListener, ISkinChangedListener, CommonDividerLinearItemDecoration.IDrawLineReferee,
        IPullCallBacks.IFooterViewClickListener, IPullCallBacks.IPullCallBackListener, ChannelListAdapter.IGifCardListener {
    /**
     * Pixel value of 15dp, computed once when the class is loaded, so the application instance
     * must already exist by then. onScrolled reports a scroll direction to refreshListener only
     * for per-callback deltas larger than this value.
     */
    public static int scrollThreshold = DensityUtils.dp2px(BaseMainApplication.getInstance(), 15);

    /**
     * Parcelable snapshot of the fragment's list state. saveState fills it and restoreState copies
     * it back, both through the IssueTransactionTooLargeException helpers keyed by scenarioId.
     * Fields travel as a plain ordered stream, so createFromParcel and writeToParcel must always
     * change together.
     */
    private static final class ISaveState implements Parcelable {

        /**
         * Parcelable requires a public static CREATOR; both methods only delegate to the Parcel
         * constructor or allocate an array of the requested size.
         */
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
        private String scenarioId = "";
        private String scenarioName = "";
        private ArrayList<BaseObj> dataList; // 列表显示源数据集合
        private ArrayList<FlowNewsinfo> offlineDataList; // 离线模式数据源
        private String cacheKey = ""; // 缓存文件名
        private boolean listLoaded = false; // 列表是否加载完成
        private boolean networkLoaded = false; // 是否从网络加载过数据
        private boolean needReset = false; // 是否要被重置
        private int loadCount = 0; // 加载数据次数
        private int spareCountA = 0;
        private int spareIndexA = -1;
        private int spareIndexB = -1;
        private int spareIndexC = -1;
        private int spareIndexD = -1;
        private MutableBoolean dataChanged = new MutableBoolean(false); // 数据是否发生变化的标志
        /**
         * 1为下拉刷新,2为上拉加载
         */
        private int pullDirection = -1;
        private boolean isVideoChannel; // 是否是视频频道
        private boolean offlineLoaded; // 离线数据是否被加载过
        private boolean extraFlag;
        private long timeA;
        private long timeB;
        private int footerState; // Footer显示内容状态
        private boolean isSubscriptionScenario = false; //是否属于订阅场景
        private MySubscription mySubscription; //储存订阅
        private boolean subscriptionChanged; //订阅状态是否被修改过
        /**
         * Account id seen when subscriptions were last loaded; it is stored here so a restored
         * fragment can still detect an account change in onUserVisibleChanged.
         */
        private String lastCommonParams;
        private int hotWordIndex = -1;
        private int hotWordPosition = 0;
        private int circleIndex = -1;
        private int circlePosition = 0;
        private int shortVideoIndex = -1;
        private int shortVideoPosition = 0;

        public ISaveState() {
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them. A Parcel carries no field
         * names, so adding, removing or reordering a field in only one of the two methods shifts
         * every later value and corrupts the restored state.
         */
        protected ISaveState(Parcel in) {
            scenarioId = in.readString();
            scenarioName = in.readString();
            // The Bundle is read with this class's class loader so that, when
            // getParcelableArrayList unparcels the "data" entry, it can resolve the BaseObj
            // subclasses stored in it.
            Bundle bundle = in.readBundle(getClass().getClassLoader());
            dataList = bundle.getParcelableArrayList("data");
            // createTypedArrayList builds every element with FlowNewsinfo.CREATOR, because
            // writeTypedList stores no class names; offlineDataList may therefore hold only
            // FlowNewsinfo objects. A null list written by writeTypedList comes back as null.
            offlineDataList = in.createTypedArrayList(FlowNewsinfo.CREATOR);
            cacheKey = in.readString();
            listLoaded = in.readByte() != 0;
            networkLoaded = in.readByte() != 0;
            needReset = in.readByte() != 0;
            loadCount = in.readInt();
            spareCountA = in.readInt();
            spareIndexA = in.readInt();
            spareIndexB = in.readInt();
            spareIndexC = in.readInt();
            spareIndexD = in.readInt();
            dataChanged = in.readParcelable(MutableBoolean.class.getClassLoader());
            pullDirection = in.readInt();
            isVideoChannel = in.readByte() != 0;
            offlineLoaded = in.readByte() != 0;
            extraFlag = in.readByte() != 0;
            timeA = in.readLong();
            timeB = in.readLong();
            footerState = in.readInt();
            isSubscriptionScenario = in.readByte() != 0;
            // writeParcelable records a null marker when no card exists yet, so readParcelable
            // returns null here and loadMySubscription later builds a new card.
            mySubscription = in.readParcelable(MySubscription.class.getClassLoader());
            subscriptionChanged = in.readByte() != 0;
            lastCommonParams = in.readString();
            hotWordIndex = in.readInt();
            hotWordPosition = in.readInt();
            circleIndex = in.readInt();
            circlePosition = in.readInt();
            shortVideoIndex = in.readInt();
            shortVideoPosition = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes each value in the order the Parcel constructor reads it; booleans take one
            // byte each, 1 for true and 0 for false.
            dest.writeString(scenarioId);
            dest.writeString(scenarioName);
            Bundle bundle = new Bundle();
            // putParcelableArrayList records each element's class, which lets the mixed BaseObj
            // subclasses in dataList be recreated as their own types when the Bundle is read back.
            bundle.putParcelableArrayList("data", dataList);
            dest.writeBundle(bundle);
            dest.writeTypedList(offlineDataList);
            dest.writeString(cacheKey);
            dest.writeByte((byte) (listLoaded ? 1 : 0));
            dest.writeByte((byte) (networkLoaded ? 1 : 0));
            dest.writeByte((byte) (needReset ? 1 : 0));
            dest.writeInt(loadCount);
            dest.writeInt(spareCountA);
            dest.writeInt(spareIndexA);
            dest.writeInt(spareIndexB);
            dest.writeInt(spareIndexC);
            dest.writeInt(spareIndexD);
            dest.writeParcelable(dataChanged, flags);
            dest.writeInt(pullDirection);
            dest.writeByte((byte) (isVideoChannel ? 1 : 0));
            dest.writeByte((byte) (offlineLoaded ? 1 : 0));
            dest.writeByte((byte) (extraFlag ? 1 : 0));
            dest.writeLong(timeA);
            dest.writeLong(timeB);
            dest.writeInt(footerState);
            dest.writeByte((byte) (isSubscriptionScenario ? 1 : 0));
            dest.writeParcelable(mySubscription, flags);
            dest.writeByte((byte) (subscriptionChanged ? 1 : 0));
            dest.writeString(lastCommonParams);
            dest.writeInt(hotWordIndex);
            dest.writeInt(hotWordPosition);
            dest.writeInt(circleIndex);
            dest.writeInt(circlePosition);
            dest.writeInt(shortVideoIndex);
            dest.writeInt(shortVideoPosition);
        }
    }

    /**
     * Handler built with the no-argument constructor, so it binds to the Looper of the thread that
     * creates the fragment. Every runnable posted through uiHandler touches dataList or views, so
     * it depends on that being the main thread.
     */
    private static class IHandler extends Handler {
    }

    /**
     * Inserts placeholder AdNews items into dataList and reports each insertion to the adapter.
     * Spacing comes from AdSetting: holder "1" (bottom ads) and holder "5" (one top ad) each have
     * a frequency and an offset. lastAdIndex carries the last ad position between runs, so a new
     * page continues the spacing instead of restarting at the offset.
     */
    private final class AdInsertProcessor implements Runnable {
        private int lastAdIndex = -1;
        /**
         * Set only by NetResponseProcessor after a reset of scenario 0x010100, and cleared on
         * every non-reset load and on cache load. The top ad is therefore placed only on a list
         * that has just been rebuilt.
         */
        private boolean insertFromTop = false;

        /**
         * run() overwrites lastAdIndex only when it finds an ad in the list. Resetting it here
         * stops a stale index from an earlier list being used when the current list holds no ads.
         */
        private void resetIndex() {
            lastAdIndex = -1;
        }

        @Override
        public void run() {
            // The short video scenario uses a grid layout and never receives ad placeholders.
            if (isShortVideoScenario()) {
                return;
            }
            int adFreqBottom = AdSetting.getInstance().getFreq("1");
            int adOffsetBottom = AdSetting.getInstance().getOffset("1");
            int adFreqTop = AdSetting.getInstance().getFreq("5");
            int adOffsetTop = AdSetting.getInstance().getOffset("5");
            // An offset larger than the frequency is clamped to it; e.g. frequency 5 with offset 8
            // makes index 5 the first candidate.
            if (adOffsetTop > adFreqTop) {
                adOffsetTop = adFreqTop;
            }
            if (adOffsetBottom > adFreqBottom) {
                adOffsetBottom = adFreqBottom;
            }

            // Leaves lastAdIndex at the position of the last AdNews in the list. When the list has
            // none, the previous value stays, which is -1 after resetIndex.
            int dataCount = dataList.size();
            for (int i = 0; i < dataCount; i++) {
                if (BaseObj.isAdNews(dataList.get(i))) {
                    lastAdIndex = i;
                }
            }

            // When the list has no ad yet, one top ad goes into the first allowed gap at or after
            // adOffsetTop, and bottom ads are then laid out after it. Once any ad exists, only
            // bottom ads are added, spaced from the last one.
            if (insertFromTop) {
                if (lastAdIndex < 0) {
                    // Requires more items than the offset, so that both neighbours at i - 1 and i
                    // exist. A zero offset or frequency disables the top ad entirely.
                    if (dataList.size() > adOffsetTop && adOffsetTop > 0 && adFreqTop > 0) {
                        int i = adOffsetTop;
                        // Walks forward past gaps that canInsertAdBetween rejects and stops after
                        // one insertion, so a single run places at most one top placeholder.
                        while (dataList.size() > i) {
                            BaseObj preInfo = dataList.get(i - 1);
                            BaseObj nextInfo = dataList.get(i);
                            if (canInsertAdBetween(preInfo, nextInfo)) {
                                dataList.add(i, createTopAdPlaceholder());
                                listAdapter.insertItem(recyclerView, i);
                                lastAdIndex = i;
                                break;
                            }
                            i++;
                        }
                    }

                    if (adFreqBottom > 0 && adOffsetBottom > 0) {
                        if (adOffsetTop > 0 && adFreqTop > 0) {
                            // Bottom ads start past the room reserved for the top ad; e.g. bottom
                            // offset 3 and top frequency 5 give a first bottom candidate of 3 + 5
                            // + 1 = 9. The shift uses the top frequency, not the index where the
                            // top ad actually landed.
                            adOffsetBottom = adOffsetBottom + adFreqTop + 1;
                        }
                        int i = adOffsetBottom;
                        while (dataList.size() > i) {
                            BaseObj preInfo = dataList.get(i - 1);
                            BaseObj nextInfo = dataList.get(i);
                            if (!canInsertAdBetween(preInfo, nextInfo)) {
                                i++;
                                continue;
                            }
                            dataList.add(i, createBottomAdPlaceholder());
                            listAdapter.insertItem(recyclerView, i);
                            lastAdIndex = i;
                            // Jumping by freq + 1 leaves exactly freq items between consecutive
                            // ads; e.g. frequency 4 with an ad inserted at 6 makes 11 the next
                            // candidate, leaving items 7 to 10 between them.
                            i = i + adFreqBottom + 1;
                        }
                    }
                } else {
                    // Continues from the last ad; e.g. lastAdIndex 10 with frequency 4 gives
                    // candidate 15. The loop condition also checks frequency and offset, so a zero
                    // in either stops insertion at once.
                    int i = lastAdIndex + adFreqBottom + 1;
                    while (dataList.size() > i && (adFreqBottom > 0 && adOffsetBottom > 0)) {
                        BaseObj preInfo = dataList.get(i - 1);
                        BaseObj nextInfo = dataList.get(i);
                        if (!canInsertAdBetween(preInfo, nextInfo)) {
                            i++;
                            continue;
                        }
                        dataList.add(i, createBottomAdPlaceholder());
                        listAdapter.insertItem(recyclerView, i);
                        lastAdIndex = i;
                        i = i + adFreqBottom + 1;
                    }
                }
            } else {
                // Same bottom-ad layout without a top ad. The first candidate is adOffsetBottom
                // when the list holds no ads, and otherwise one frequency step after the last ad.
                if (lastAdIndex < 0) {
                    if (adFreqBottom > 0 && adOffsetBottom > 0) {
                        int i = adOffsetBottom;
                        while (dataList.size() > i) {
                            BaseObj preInfo = dataList.get(i - 1);
                            BaseObj nextInfo = dataList.get(i);
                            if (!canInsertAdBetween(preInfo, nextInfo)) {
                                i++;
                                continue;
                            }
                            dataList.add(i, createBottomAdPlaceholder());
                            listAdapter.insertItem(recyclerView, i);
                            lastAdIndex = i;
                            i = i + adFreqBottom + 1;
                        }
                    }
                } else {
                    int i = lastAdIndex + adFreqBottom + 1;
                    while (dataList.size() > i && (adFreqBottom > 0 && adOffsetBottom > 0)) {
                        BaseObj preInfo = dataList.get(i - 1);
                        BaseObj nextInfo = dataList.get(i);
                        if (!canInsertAdBetween(preInfo, nextInfo)) {
                            i++;
                            continue;
                        }
                        dataList.add(i, createBottomAdPlaceholder());
                        listAdapter.insertItem(recyclerView, i);
                        lastAdIndex = i;
                        i = i + adFreqBottom + 1;
                    }
                }
            }
        }
    }

    /**
     * Merges one completed load into dataList. fetchPage sets type (1 pull, 2 load more), offset
     * and cacheMode before the list runs this. Only cacheMode 1 reads news from NewsCacheMgr; for
     * any other mode newsDatas stays null, and the pass only reshuffles unread items, re-adds
     * cards and updates tips and the footer. One instance exists per direction, so a pull and a
     * load-more do not overwrite each other's parameters. The fields are reset at the end of run.
     */
    private final class NetResponseProcessor implements Runnable {
        int type; // 类型，1为下拉刷新，2为上拉加载更多
        int offset;
        /**
         * Values used in this class: 1 makes run read news from NewsCacheMgr, 2 is checked for the
         * "no more" tip and footer, and 3 is the default used by timeouts and by requests that
         * were skipped.
         */
        int cacheMode;

        @Override
        public void run() {
            boolean isFirst = false;
            int firstItemTopCount = 0;
            // On a pull, counts the run of leading items whose top flag is 1 and stops at the
            // first other item; e.g. [top, top, news, top] gives 2.
            if (type == 1) {
                isFirst = NewsCacheMgr.getInstance().isFirstLoad(scenarioId);
                int topCount = 0;
                for (int i = 0; i < dataList.size(); i++) {
                    FlowNewsinfo info = null;
                    if (BaseObj.isFlowNews(dataList.get(i))) {
                        info = (FlowNewsinfo) dataList.get(i);
                    }
                    if (info != null && info.top == 1) {
                        topCount++;
                        continue;
                    }
                    break;
                }
                firstItemTopCount = topCount;
            }
            ArrayList<FlowNewsinfo> newsDatas = null;
            ArrayList<FlowNewsinfo> firstItems = null;
            int receivedFirstTopNewsCount = 0;
            // Top news delivered with this response replace the old leading top items. Copying
            // ifread from old items with the same content_id keeps the read state of pinned news
            // across refreshes.
            if (type == 1) {
                firstItems = NewsCacheMgr.getInstance().getTopNews(scenarioId);
                receivedFirstTopNewsCount = firstItems != null ? firstItems.size() : 0;
                if (receivedFirstTopNewsCount > 0 && firstItemTopCount > 0) { // 取出已读状态
                    for (int i = 0; i < firstItemTopCount; i++) {
                        FlowNewsinfo info = null;
                        if (BaseObj.isFlowNews(dataList.get(i))) {
                            info = (FlowNewsinfo) dataList.get(i);
                        }
                        if (info != null) {
                            for (int k = 0; k < receivedFirstTopNewsCount; k++) {
                                FlowNewsinfo mInfo = firstItems.get(k);
                                if (info.content_id.equals(mInfo.content_id)) {
                                    mInfo.ifread = info.ifread;
                                }
                            }
                        }
                    }
                }
            }
            // On a first load, realOffset shifts the read offset by the change in the pinned
            // count; e.g. offset 10 with 2 old and 3 new top items gives 10 + 2 - 3 = 9.
            if (cacheMode == 1) {
                int realOffset = this.offset;
                if (this.type == 1 && isFirst && receivedFirstTopNewsCount > 0) {
                    realOffset = this.offset + firstItemTopCount - receivedFirstTopNewsCount;
                }

                // Passes the token of the request for this direction, then stores the fetched page
                // in OfflineDBSource before it is merged.
                newsDatas = NewsCacheMgr.getInstance().getNews(this.type == 1 ? pullRequestToken
                                : loadMoreRequestToken, scenarioId, realOffset,
                        isVideoChannel, this.type);

                // 离线数据入库
                OfflineDBSource.getInstance().saveNews(newsDatas);
            }

            // Recorded for the attach listener, which negates bottom ad positions after a pull the
            // user has not touched. Offline items are stripped first so the counts below cover
            // only online items; they are merged back to the head near the end.
            pullDirection = this.type;
            // 此处要动态移除离线数据
            boolean hasOfflineDataRemoved = removeOfflineItems(dataList);

            // The load has finished, so scroll-triggered and read-triggered preloads may start
            // again.
            preLoading = false;
            int retrieveCount = newsDatas != null ? newsDatas.size() : 0;
            int originalCount = dataList.size();
            // needReset is cleared inside the reset branch, but the separator logic further down
            // must know whether this pass started from a reset, so the value is kept here.
            boolean wasReset = needReset;
            boolean hasChanged = false; // 是否有数据发生变化
            ArrayList<FlowNewsinfo> notReadList = null; // 重置时未读的新闻，保存到离线库
            ArrayList<String> duplicateIds = null; // 与返回数据重复的新闻id
            ArrayList<BaseObj> deletedNewsList = null; // 需要删除，但是要参与缓存的新闻列表
            ArrayList<CircleCard> deletedCircles = null; // 已删除的Circle卡
            ArrayList<CirclePostCard> deletePostCards = null; // 已删除的帖子卡
            ArrayList<HotWordCard> deletedHotwords = null; // 删除的热词卡
            ArrayList<FlowNewsinfo> deletedShortVideos = null; // 删除的小视频

            // Reset path. The old list is dropped only when the response brought news or this is
            // the subscription scenario; otherwise the stale items stay on screen. Ads go back to
            // the ad cache, unread short-video entries are kept for the short-video cache, and
            // never-shown flow news with link_type 2 are saved to the offline DB as unread.
            if (needReset) { // 所有数据被删除
                if (retrieveCount > 0 || isSubscriptionScenario) {
                    Iterator<BaseObj> it = dataList.iterator();
                    while (it.hasNext()) {
                        BaseObj info = it.next();
                        if (BaseObj.isAdNews(info)) {
                            AdNews adNews = (AdNews) info;
                            it.remove();
                            AlnedexAdCache.getInstance().recycle(adNews.adHolder, adNews.adKey);
                        } else if (BaseObj.isShortVideoCard(info)) {
                            RecommendShortVideoCard hv = (RecommendShortVideoCard) info;
                            int size = hv.arrayList != null ? hv.arrayList.size() : 0;
                            if (size > 0) {
                                for (int j = 0; j < size; j++) {
                                    FlowNewsinfo imgsetItem = hv.arrayList.get(j);
                                    // displayCount 0 marks entries that were never counted as
                                    // shown; only those go back to the short video cache.
                                    if (imgsetItem.displayCount == 0) {
                                        if (deletedShortVideos == null) {
                                            deletedShortVideos = new ArrayList<FlowNewsinfo>(size);
                                        }
                                        deletedShortVideos.add(imgsetItem);
                                    }
                                }

                            }

                            shortVideoIndex = -1;
                            shortVideoPosition = 0;

                            it.remove();
                        } else if (BaseObj.isFlowNews(info)) {
                            FlowNewsinfo news = (FlowNewsinfo) info;
                            if (news.displayCount == 0 && news.link_type == 2) {
                                if (notReadList == null) {
                                    notReadList = new ArrayList<FlowNewsinfo>();
                                }
                                notReadList.add(news);
                            }
                        }
                    }
                    if (notReadList != null && notReadList.size() > 0) {
                        OfflineDBSource.getInstance().saveUnread(scenarioId, notReadList);
                    }
                    // During iteration only ads and short video cards were removed. clear drops
                    // everything else, including unread news already copied to the offline DB.
                    dataList.clear();
                    hasChanged = true;
                }
                // Zero forces the full notifyDataSetChanged path later, because the incremental
                // insert path requires a non-empty starting list.
                originalCount = 0;

                adInsertProcessor.resetIndex();
                // needReset is always true inside this branch, so this runs on every reset of
                // scenario 0x010100: it preloads holder "5" and lets AdInsertProcessor place the
                // top ad.
                if (needReset && "0x010100".equals(scenarioId)) {
                    AlnedexAdCache.getInstance().preloadAd(BaseMainApplication.getInstance(), "", "5", "", "");
                    adInsertProcessor.insertFromTop = true;
                }

                needReset = false;
                // Ad numbering and the hot word, circle and short video counters return to their
                // starting values, so those cards are placed again from their configured first
                // positions.
                adSpacePosition = 1;
                hotWordIndex = -1;
                hotWordPosition = 0;
                circleIndex = -1;
                circlePosition = 0;
                shortVideoIndex = -1;
                shortVideoPosition = 0;

            } else {
                // Normal merge. On a pull it removes every ad, every unread circle, post and hot
                // word card, every short video card, every ad space item and every pinned item. In
                // both directions it removes unread ads and unread online flow news. Removed
                // unread news go to deletedNewsList and come back later at the head or tail, so
                // unread content moves instead of being lost.
                adInsertProcessor.insertFromTop = false;
                Iterator<BaseObj> it = dataList.iterator();
                while (it.hasNext()) {
                    BaseObj info = it.next();
                    if (info == null) {
                        it.remove();
                    } else if (this.type == 1 && BaseObj.isAdNews(info)) {
                        AdNews adNews = (AdNews) info;
                        it.remove();
                        AlnedexAdCache.getInstance().recycle(adNews.adHolder, adNews.adKey);
                    } else if (this.type == 1 && BaseObj.isCircleCard(info) && info.displayCount == 0) {
                        CircleCard circleCard = (CircleCard) info;
                        it.remove();
                        if (deletedCircles == null) {
                            deletedCircles = new ArrayList<CircleCard>();
                        }
                        deletedCircles.add(circleCard);
                    } else if (this.type == 1 && BaseObj.isCirclePostCard(info) && info.displayCount == 0) {
                        CirclePostCard postCard = (CirclePostCard) info;
                        it.remove();
                        if (deletePostCards == null) {
                            deletePostCards = new ArrayList<CirclePostCard>();
                        }
                        deletePostCards.add(postCard);
                    } else if (this.type == 1 && BaseObj.isHotWordCard(info) && info.displayCount == 0) {
                        HotWordCard hotWordCard = (HotWordCard) info;
                        it.remove();
                        if (deletedHotwords == null) {
                            deletedHotwords = new ArrayList<HotWordCard>();
                        }
                        deletedHotwords.add(hotWordCard);
                    } else if (this.type == 1 && BaseObj.isShortVideoCard(info)) {
                        RecommendShortVideoCard hv = (RecommendShortVideoCard) info;
                        int size = hv.arrayList != null ? hv.arrayList.size() : 0;
                        if (size > 0) {
                            for (int i = 0; i < size; i++) {
                                FlowNewsinfo imgsetItem = hv.arrayList.get(i);
                                if (imgsetItem.displayCount == 0) {
                                    if (deletedShortVideos == null) {
                                        deletedShortVideos = new ArrayList<FlowNewsinfo>(size);
                                    }
                                    deletedShortVideos.add(imgsetItem);
                                }
                            }

                        }

                        shortVideoIndex = -1;
                        shortVideoPosition = 0;
                        it.remove();
                    } else if (this.type == 1 && BaseObj.isAdSpaceItem(info)) {
                        it.remove();
                    } else if (this.type == 1 && BaseObj.isFlowNews(info)
                            && ((FlowNewsinfo) info).top == 1) {
                        // A first load that delivered no new pinned items keeps the old ones in
                        // firstItems so they are put back at the head. Otherwise old pinned items
                        // are dropped, because the new ones replace them.
                        if (isFirst && receivedFirstTopNewsCount == 0) {
                            // 没有新的置顶数据时，保留原有置顶新闻，稍后放回头部
                            if (firstItems == null) {
                                firstItems = new ArrayList<FlowNewsinfo>();
                            }
                            firstItems.add((FlowNewsinfo) info);
                            it.remove();
                            continue;
                        }
                        it.remove();
                    } else if (BaseObj.isAdNews(info)) {
                        AdNews adNews = (AdNews) info;
                        if (adNews.displayCount == 0) {
                            it.remove();
                            AlnedexAdCache.getInstance().recycle(adNews.adHolder, adNews.adKey);
                            hasChanged = true;
                        }
                        continue;
                    } else if (BaseObj.isFlowNews(info)) { // 此处判断是否在返回的数据中已有，有则从返回数据中删除
                        FlowNewsinfo news = (FlowNewsinfo) info;
                        if (news.displayCount == 0 && !news.isOffline) { // 未读,不能移除离线数据
                            it.remove();
                            if (deletedNewsList == null) {
                                deletedNewsList = new ArrayList<BaseObj>(8);
                            }
                            deletedNewsList.add(info);
                            // Only a positive id is matched. The break right after remove ends the
                            // for-each before its iterator sees the modified response list.
                            if (news.id > 0 && newsDatas != null && newsDatas.size() > 0) {
                                // 判断返回的数据集中是否有相同的id，相同则删除
                                for (FlowNewsinfo rInfo : newsDatas) {
                                    if (rInfo != null && rInfo.id == news.id) {
                                        newsDatas.remove(rInfo);
                                        if (duplicateIds == null) {
                                            duplicateIds = new ArrayList<String>(2);
                                        }
                                        duplicateIds.add(rInfo.content_id);
                                        break;
                                    }
                                }
                            }
                            hasChanged = true;
                            continue;
                        }
                        // Read items keep their place, but a response copy with the same id is
                        // still dropped so the item is not shown twice.
                        if (news.displayCount > 0 && news.id > 0 && newsDatas != null && newsDatas.size() > 0) {
                            // 判断返回的数据集中是否有相同的id，相同则删除
                            for (FlowNewsinfo rInfo : newsDatas) {
                                if (rInfo != null && rInfo.id == news.id) {
                                    newsDatas.remove(rInfo);
                                    if (duplicateIds == null) {
                                        duplicateIds = new ArrayList<String>(2);
                                    }
                                    duplicateIds.add(rInfo.content_id);
                                    break;
                                }
                            }
                        }
                        continue;
                    } else if (info.displayCount != 0) {
                        continue;
                    } else {
                        // Unread items of other kinds are removed. For a short video card, its
                        // unread entries go back to the short video cache and the card itself is
                        // not re-added; any other item joins deletedNewsList for re-placement.
                        it.remove();
                        if (deletedNewsList == null) {
                            deletedNewsList = new ArrayList<BaseObj>(8);
                        }
                        if (BaseObj.isShortVideoCard(info)) {
                            RecommendShortVideoCard hv = (RecommendShortVideoCard) info;
                            int size = hv.arrayList != null ? hv.arrayList.size() : 0;
                            if (size > 0) {
                                for (int i = 0; i < size; i++) {
                                    FlowNewsinfo imgsetItem = hv.arrayList.get(i);
                                    if (imgsetItem.displayCount == 0) {
                                        if (deletedShortVideos == null) {
                                            deletedShortVideos = new ArrayList<FlowNewsinfo>(size);
                                        }
                                        deletedShortVideos.add(imgsetItem);
                                    }
                                }
                            }

                        } else {
                            deletedNewsList.add(info);
                        }
                    }
                    // Every branch that reaches this line removed something from dataList; the
                    // branches that keep items leave early with continue.
                    hasChanged = true;
                }
                if (duplicateIds != null) { // 上报被去重的数据
                    // Reports removed duplicates with their content ids joined by "_"; e.g. ids a
                    // and b with 10 items returned give removed_num 2, server_return_num 10 and
                    // contentId "a_b". retrieveCount was taken before the duplicates were removed.
                    StringBuilder sb = new StringBuilder();
                    int removeCount = duplicateIds.size();
                    for (int i = 0; i < removeCount; i++) {
                        sb.append(duplicateIds.get(i));
                        if (i != (removeCount - 1)) {
                            sb.append("_");
                        }

                    }
                    try {
                        JSONObject object = new JSONObject();
                        object.put("server_return_num", retrieveCount);
                        object.put("removed_num", removeCount);
                        object.put("scenario", scenarioId);
                        object.put("contentId", sb.toString());
                        XZReportAgent.reportEvent("NewsInfo_Duplication_removed_in_cache", object,
                                null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // When new pinned items arrived, re-placed unread news with the same content_id are
            // dropped so that a pinned item does not appear twice.
            if (receivedFirstTopNewsCount > 0 && firstItems != null
                    && (deletedNewsList != null ? deletedNewsList.size() : 0) > 0) {
                for (FlowNewsinfo topNews : firstItems) {
                    Iterator<BaseObj> it = deletedNewsList.iterator();
                    while (it.hasNext()) {
                        BaseObj info = it.next();
                        FlowNewsinfo news = null;
                        if (BaseObj.isFlowNews(info)) {
                            news = (FlowNewsinfo) info;
                        }
                        if (news != null && news.content_id.equals(topNews.content_id)) {
                            it.remove();
                            break;
                        }
                    }
                }

            }
            // On a pull, pinned items lead the block placed at the head, and clearTopNews stops
            // the same pinned items from being delivered again on the next pull.
            if (this.type == 1) {
                if (deletedNewsList != null) {
                    if (firstItems != null) {
                        deletedNewsList.addAll(0, firstItems);
                    }
                } else if (firstItems != null) {
                    deletedNewsList = new ArrayList<BaseObj>(firstItems);
                }

                NewsCacheMgr.getInstance().clearTopNews(scenarioId);
            }
            ArrayList<FlowNewsinfo> newAddDatas = null;
            if (newsDatas != null) {
                // Set once any cacheMode 1 pass yields a list, even an empty one. onLazyLoad uses
                // it to tell content that is only cached from content refreshed from the network.
                if (!networkLoaded) {
                    networkLoaded = true;
                }
                if (newsDatas != null && newsDatas.size() > 0) {
                    newAddDatas = newsDatas;
                }
            }

            // Bit flags: 1 when unread items are re-placed, 2 when new items arrived, and 0x40,
            // added below, when offline items are merged; e.g. re-placed plus new items give 3.
            int dataLoadFlag = 0;
            if (deletedNewsList != null && deletedNewsList.size() > 0) {
                dataLoadFlag = 1;
                hasChanged = true;
            }
            if (newAddDatas != null && newAddDatas.size() > 0) {
                dataLoadFlag = dataLoadFlag | 2;
                hasChanged = true;
            }
            // New items follow the re-placed unread ones, so the block holds older unread news
            // first and new news after; noticeCount is the size of that block.
            if (deletedNewsList == null) {
                if (newAddDatas != null) {
                    deletedNewsList = new ArrayList<BaseObj>(newAddDatas);
                }
            } else {
                if (newAddDatas != null) {
                    deletedNewsList.addAll(newAddDatas);
                }
            }

            int noticeCount = deletedNewsList != null ? deletedNewsList.size() : 0;
            int refreshedCount = 0;
            int pageSize = NewsCacheMgr.getPageSize();

            ArrayList<BaseObj> remainList = null;

            // The head takes at most one page and the rest goes to the tail; e.g. with a page size
            // of 20, a block of 26 puts 20 items at the head and the last 6 at the end. A block of
            // 12 goes to the head whole, and refreshedCount 12 feeds the tip.
            if (this.type == 1) { // 超过页码大小的部分追加到列表尾部
                if (noticeCount > 0) {
                    if (noticeCount > pageSize) {
                        refreshedCount = pageSize;
                        remainList = new ArrayList<BaseObj>(deletedNewsList.subList(pageSize,
                                noticeCount));
                        deletedNewsList.removeAll(remainList);
                    } else {
                        refreshedCount = noticeCount; // 不超过页码大小，全部展示

                    }
                    // On a normal pull, the old list loses its separators and the MySubscription
                    // card (updateMySubscription puts the card back at index 0 afterwards). A new
                    // separator is appended after the fresh block when both the block and the old
                    // list are non-empty, so a single line splits fresh items from older ones.
                    if (!wasReset) {
                        Iterator<BaseObj> it = dataList.iterator();
                        while (it.hasNext()) { // 移除空数据、分割线和订阅卡
                            BaseObj mInfo = it.next();
                            if (mInfo == null || BaseObj.isArticleLine(mInfo) || BaseObj.isMySubscription(mInfo)) {
                                it.remove();
                                hasChanged = true;
                            }
                        }

                        if (!isShortVideoScenario() && dataList.size() > 0 && deletedNewsList.size() > 0) {
                            //分割线
                            BaseObj lineItem = new BaseObj();
                            lineItem.item_type = 113;
                            lineItem.displayCount = 1;
                            deletedNewsList.add(lineItem);
                        }
                    }

                } else { // 无数据更新
                    if (dataList.size() > 0
                            && BaseObj.isArticleLine(dataList.get(0))) {
                        dataList.remove(0);
                        hasChanged = true;
                    }
                    if (isSubscriptionScenario) {
                        boolean needMore = recyclerView.getAdapter().getItemCount() - recyclerView.getFooterViewsCount() - recyclerView.getLastVisiblePosition() < NewsCacheMgr.getPageSize();
                        ArrayList<Subscription> subscriptions = SubscriptionCacheMgr.getInstance().nextPage(needMore);
                        if (subscriptions != null && subscriptions.size() > 0) {
                            for (Subscription subscription : subscriptions) {
                                subscription.displayCount = 1;
                            }
                            if (deletedNewsList == null) {
                                deletedNewsList = new ArrayList<BaseObj>(subscriptions.size());
                            }
                            deletedNewsList.addAll(subscriptions);
                        }

                    }
                }
            } else {
                // Load-more also cuts the block at one page, but both the cut part and the
                // remainder are appended at the end, so their order is kept and no separator is
                // added.
                if (noticeCount > 0) {
                    if (noticeCount > pageSize) {
                        remainList = new ArrayList<BaseObj>(deletedNewsList.subList(pageSize,
                                noticeCount));
                        deletedNewsList.removeAll(remainList);
                    }
                } else {
                    if (isSubscriptionScenario) {
                        boolean needMore = recyclerView.getAdapter().getItemCount() - recyclerView.getFooterViewsCount() - recyclerView.getLastVisiblePosition() < NewsCacheMgr.getPageSize();
                        ArrayList<Subscription> subscriptions = SubscriptionCacheMgr.getInstance().nextPage(needMore);
                        if (subscriptions != null && subscriptions.size() > 0) {
                            for (Subscription subscription : subscriptions) {
                                subscription.displayCount = 1;
                            }
                            if (deletedNewsList == null) {
                                deletedNewsList = new ArrayList<BaseObj>(subscriptions.size());
                            }
                            deletedNewsList.addAll(subscriptions);
                        }

                    }
                }

            }
            // Pulls place the block at the head and load-mores at the tail; any rows beyond the
            // page follow at the very end.
            if (deletedNewsList != null
                    && deletedNewsList.size() > 0) {
                if (this.type == 1) {
                    dataList.addAll(0, deletedNewsList);
                } else if (this.type == 2) {
                    dataList.addAll(deletedNewsList);
                }
                hasChanged = true;
            }

            if (remainList != null && remainList.size() > 0) {
                dataList.addAll(remainList);
                hasChanged = true;
            }

            // When something else changed, offline items come back only in offline mode. When
            // nothing else changed, they also come back if the strip above removed any.
            if (hasChanged) {
                if (isOfflineMode() && mergeOfflineDataToHead()) {
                    dataLoadFlag |= 0x40;
                    hasChanged = true;
                }
            } else if (hasOfflineDataRemoved || isOfflineMode()) {
                if (mergeOfflineDataToHead()) {
                    dataLoadFlag |= 0x40;
                    hasChanged = true;
                }
            }

            if (hasChanged || dataLoadFlag > 0) { // 数据发生变化
                // dataChanged is shared with the adapter and read by saveCache. A pass that only
                // merged offline items (flag exactly 0x40) leaves nothing new to persist, while
                // e.g. 0x42 still marks the cache dirty.
                dataChanged.value = dataLoadFlag != 0x40; // 只合并了离线数据时无需保存
                // Incremental notification is used only for a load-more onto a non-empty list,
                // with no offline strip and with new items. Flags 2 and 3 both imply that
                // newAddDatas is non-null. The new items are the last addCount entries; e.g. size
                // 45 with 10 new gives insertItemRange(35, 10). Every other case falls back to
                // notifyDataSetChanged.
                if (this.type == 2 && !hasOfflineDataRemoved && originalCount > 0
                        && (dataLoadFlag == 2 || dataLoadFlag == 3)) {
                    int startPos = dataList.size();
                    int addCount = newAddDatas.size();
                    if (dataLoadFlag == 2) { // 只有新数据加进来
                        listAdapter.insertItemRange(recyclerView, startPos - addCount, addCount);
                    } else { // 既有没有读取的新闻被删除，又有新数据加进来
                        boolean notifyAll = false;
                        // Removing a leading separator shifts every position, so in that case a
                        // full refresh replaces the range insert.
                        if (dataList.size() >= 1 && BaseObj.isArticleLine(dataList.get(0))) {
                            dataList.remove(0);
                            notifyAll = true;
                        }
                        if (notifyAll) {
                            listAdapter.notifyDataSetChanged();
                        } else {
                            listAdapter.insertItemRange(recyclerView, startPos - addCount, addCount);
                        }
                    }
                } else {
                    listAdapter.notifyDataSetChanged();
                }
            }
            // Post-merge inserts run in this order, each computing positions on the list left by
            // the step before: the MySubscription card at 0, the deep-link item, push news after
            // the pinned rows, hot word, circle and post cards (reusing the unread ones removed
            // above), then short video placeholders.
            updateMySubscription();
            insertDeepLinkNews();
            mergePushNews();
            insertHotWordCards(deletedHotwords);

            insertCircleCards(deletedCircles);
            insertCirclePostCards(deletePostCards);
            insertShortVideoCards(null);

            // Unread entries of removed short video cards go back to the 0x011032 cache, so they
            // can appear again.
            if (deletedShortVideos != null && deletedShortVideos.size() > 0) {
                NewsCacheMgr.getInstance().appendCache("0x011032", deletedShortVideos);
            }

            boolean exchangeInserted = false;

            // Only on a pull of 0x010100 that changed the list. An interest tag is added when
            // keywords exist, and the keywords are cleared either way. Exchange info then goes to
            // index 0; when it is inserted, the refreshed-count tip below is skipped.
            if (hasChanged && "0x010100".equals(scenarioId) && this.type == 1) {
                // 插入兴趣标签卡
                if (InterestKeywordsManager.getInstance().hasKeywords(getActivity())) {
                    insertInterestTag();
                }
                // 清空所有关键词数据
                InterestKeywordsManager.getInstance().clear();

                //插入Exchange信息
                exchangeInserted = insertExchangeInfo();

            }
            // A pull restarts ad spacing from the list's own ads and clears userTouching, so
            // bottom ads shown before any touch get negated positions. Ads run last so they see
            // every card inserted above.
            if (this.type == 1) { // 重置还没有被处理的位置
                userTouching = false;
                adInsertProcessor.resetIndex();
            }
            adInsertProcessor.run();

            // Tips appear only on pulls outside offline mode: either a count tip, e.g. 12
            // refreshed items formatted into info_count_refreshed, or channel_pull_no_more when
            // cacheMode 2 brought nothing.
            if (this.type == 1 && !isOfflineMode()) {
                if (refreshedCount > 0) {
                    if (!exchangeInserted) {
                        showRefreshTip(BaseMainApplication.getInstance().getString(
                                R.string.info_count_refreshed, refreshedCount));
                    }
                } else if (cacheMode == 2) {
                    showRefreshTip(BaseMainApplication.getInstance().getString(R.string.channel_pull_no_more));
                }
            } else if (this.type == 2) {
                // Footer state after a load-more; updateFooter replays it after a skin change.
                // State 1 follows a cache response, with the hint text chosen by whether any items
                // were placed. State 2 follows a cacheMode 2 load that brought nothing outside
                // scenarios 0x010100, 0x01100b and 0x010180. State 3 covers everything else. Text
                // is sent with message 3001 and a colour resource with 3003.
                if (newsDatas != null) {
                    recyclerView.sendMessage(3, 3001,
                            BaseMainApplication.getInstance().getString(noticeCount <= 0
                                    ? R.string.xlistview_footer_hint_all_no_click
                                    : R.string.xlistview_footer_hint_normal), null);
                    recyclerView.sendMessage(3, 3003, SkinHelper.isNightMode() ?
                            R.color.skin_theme_loading_text_color_night : R.color.skin_theme_loading_text_color);
                    recyclerView.setFootViewClickListener(null);
                    footerState = 1;
                }
                // 没加载新数据
                else if (newsDatas == null && cacheMode == 2
                        && !"0x010100".equals(scenarioId) && !"0x01100b".equals(scenarioId)
                        && !"0x010180".equals(scenarioId)) {
                    // The jump prompt and the footer click listener are set only when the parent
                    // fragment implements IJumpToForYouEnable and enables it, but footerState
                    // becomes 2 either way.
                    if (getParentFragment() instanceof IJumpToForYouEnable
                            && ((IJumpToForYouEnable) getParentFragment()).isJumpToForYouEnabled()) {
                        recyclerView.sendMessage(3, 3001, String.format(getString(R.string.jump_to_foryou), scenarioName),
                                ContextCompat.getDrawable(getContext(), SkinHelper.isNightMode()
                                        ? R.drawable.news_arrow_no_more_guide_to_foryou_night
                                        : R.drawable.news_arrow_no_more_guide_to_foryou));
                        recyclerView.sendMessage(3, 3003, SkinHelper.isNightMode()
                                ? R.color.skin_color_jump_to_foryou_night : R.color.skin_color_jump_to_foryou);
                        recyclerView.setFootViewClickListener(ChannelFragment.this);
                    }
                    footerState = 2;
                } else {
                    recyclerView.sendMessage(3, 3001,
                            BaseMainApplication.getInstance().getString(R.string.xlistview_footer_hint_normal), null);
                    recyclerView.sendMessage(3, 3003, SkinHelper.isNightMode() ?
                            R.color.skin_theme_loading_text_color_night : R.color.skin_theme_loading_text_color);
                    recyclerView.setFootViewClickListener(null);
                    footerState = 3;
                }
            }
            //列表为空时的显示
            if (dataList.size() == 0) {
                recyclerView.showEmptyView();
            } else {
                recyclerView.showListView();
            }
            showEmptyState(); // 检查是否需要显示空白

            // The quick-read dialog is skipped on the first qualifying pull and shown from the
            // second on, while the setting still asks for it; e.g. tipShownCount 0 only increments
            // the counter, and 1 shows the dialog.
            if (this.type == 1 && refreshedCount > 0
                    && scenarioId.equals("0x010100")
                    && SettingManager.isQuickReadTipNeeded(BaseMainApplication.getInstance())) {
                if (tipShownCount != 0) {
                    // 显示提示弹框
                    showQuickReadTip();
                }
                tipShownCount++;
            }

            if (this.type == 1) {
                // Ends the refreshing state started in onPullDown and tells the activity whether
                // the list has content.
                refreshing = false;
                if (refreshListener != null) {
                    refreshListener.onRefreshStop(dataList.size() > 0);
                }
            }

            // Load time is measured from lastLoadTime, set when the request was sent, and is
            // reported only for a visible fragment that received items.
            if (getUserVisibleHint() && !isHidden() && newsDatas != null && newsDatas.size() > 0) {
                NetTimeConsumeStatistics.reportLoadTime(scenarioId,
                        System.currentTimeMillis() - lastLoadTime);
            }

            // The two picture scenarios share their data through PhotosSingleInstance; this event
            // tells picture listeners that preloading has finished.
            if ("0x010125".equals(scenarioId) || "0x010130".equals(scenarioId)) {
                Bundle args = new Bundle();
                args.putBoolean("isPreLoading", false);
                EventEye.notifyObservers("com.hotoday.news.get.pics.data", null, args);
            }

            if (this.type == 1) {
                // Cleared so that the next separator attached to the window reports the cache size
                // again; for 0x010100 the shown count is first reset to 0.
                cacheSizeReported = false;
                if ("0x010100".equals(scenarioId)) {
                    refreshListener.onUpdateCacheSize(0);
                }
            }

            if (refreshListener != null) {
                refreshListener.onStartInitiateTask();
            }

            PhotosSingleInstance.getInstance().onDataLoaded(cacheMode);
            // Clears the parameters so that a later run without fetchPage matches neither
            // direction; cacheMode 3 is the same default the timeouts use.
            this.type = 0;
            this.offset = 0;
            cacheMode = 3;
        }
    }

    /**
     * After a playing item finishes, scrolls to the next item with display 524288 and a first
     * image URL. onVideoStop sets target and posts this with a 500 ms delay; scroll-state changes
     * and card clicks cancel it.
     */
    private class AutoNextRunnable implements Runnable {
        Object target; // 播放结束的动图

        @Override
        public void run() {
            int targetPos = dataList.indexOf(target);
            // Needs at least two items after the target; e.g. with 10 items, a target at 8 returns
            // at once and a target at 7 searches items 8 and 9.
            if (targetPos < 0 || targetPos >= dataList.size() - 2) { // 达不到自动切换
                return;
            }

            int imgPos = 0;
            for (int i = targetPos + 1; i <= dataList.size() - 1; i++) {
                FlowNewsinfo next = BaseObj.isFlowNews(
                        dataList.get(i)) ? (FlowNewsinfo) dataList.get(i)
                        : null;
                String url = null;
                if (next != null && next.display == 524288 && next.list_images != null && next.list_images.size() > 0) {
                    Imgs imgs = next.list_images.get(0);
                    url = imgs.img_url;
                }

                if (!TextUtils.isEmpty(url)) {
                    imgPos = i;
                    break;
                }
            }
            if (imgPos <= 0) return; // 没有下一个动图

            // Adapter positions include header views, hence the header count offset. A target row
            // that is not laid out, or not on screen, ends the attempt.
            RecyclerView.ViewHolder cur = recyclerView.findViewHolderForAdapterPosition(targetPos + recyclerView.getHeaderViewsCount());
            if (cur == null) return;
            View item = cur.itemView;
            if (item == null) return;
            Rect rect = new Rect();
            if (!item.getLocalVisibleRect(rect)) return;
            // hidden is the part of the current row outside the visible area; e.g. a 600 px row
            // showing 450 px has hidden 150.
            int hidden = item.getHeight() - rect.height();

            RecyclerView.ViewHolder next = recyclerView.findViewHolderForAdapterPosition(imgPos + recyclerView.getHeaderViewsCount());
            // If the next candidate is not laid out yet, the list scrolls by the visible part of
            // the current row plus 10dp to bring it closer; e.g. 450 px visible scrolls 450 px
            // plus 10dp.
            if (next == null) {
                int scrolly = item.getHeight() - hidden + DensityUtils.dp2px(BaseMainApplication.getInstance(), 10);
                recyclerView.smoothScrollBy(0, scrolly);
                return;
            }

            View nItem = next.itemView;
            if (nItem == null) return;
            int hidden2;
            if (nItem.getLocalVisibleRect(rect)) {
                hidden2 = nItem.getHeight() - rect.height();
            } else {
                hidden2 = nItem.getHeight();
            }

            // Scrolls past the hidden parts and centres the next row; e.g. hidden 0, a 600 px next
            // row fully off screen and an 1800 px list give 0 + 600 + (1800 - 600) / 2 = 1200.
            int scrolly = hidden + hidden2 + (recyclerView.getHeight() - nItem.getHeight()) / 2;
            recyclerView.smoothScrollBy(0, scrolly);
        }
    }

    /**
     * requestList posts this 20 seconds after each request. If no response has arrived by then, it
     * completes the pending load with cacheMode 3, so no news are read and the pull or load-more
     * indicator ends. fetchPage removes it when a response comes first, and releaseResources
     * clears it with every other pending callback.
     */
    public static class PullTimeOutRunnable implements Runnable {
        public int type; // 1为下拉刷新，2为上拉加载
        public ChannelFragment fragment;

        public PullTimeOutRunnable(int type, ChannelFragment fragment) {
            this.type = type;
            this.fragment = fragment;
        }

        @Override
        public void run() {
            if (this.fragment != null) {
                this.fragment.fetchPage(this.type, 0, 3);
            }
        }
    }

    /**
     * Finger-travel threshold of 66.66dp in pixels. Moves beyond it decide the scroll direction
     * directly; smaller ones compare visible positions instead.
     */
    private static int touchMoveThreshold = DensityUtils.dp2px(BaseMainApplication.getInstance(), 66.66f);

    /**
     * initData reads these arguments back and derives cacheKey from the scenario id.
     */
    public static ChannelFragment newInstance(UserInterest uInterest) {
        ChannelFragment fragment = new ChannelFragment();
        Bundle bundle = new Bundle();
        bundle.putString("scenarioId", uInterest.scenario);
        bundle.putString("scenarioName", uInterest.title);
        bundle.putBoolean("isVideo", uInterest.isVideo);
        fragment.setArguments(bundle);
        return fragment;
    }

    private String logTag = "";
    private IHandler uiHandler = new IHandler();
    /**
     * One processor per direction; fetchPage picks one by type and overwrites its fields before
     * handing it to the list.
     */
    private NetResponseProcessor pullResponseProcessor = new NetResponseProcessor();
    private NetResponseProcessor loadMoreResponseProcessor = new NetResponseProcessor();
    private AdInsertProcessor adInsertProcessor = new AdInsertProcessor();
    private LinearLayout rootLayout;
    private RecyclerView.ItemDecoration itemDecoration;
    private IRecyclerView recyclerView; // 列表控件
    private ChannelListAdapter listAdapter; // 列表适配器
    private LinearLayoutManager layoutManager; // 布局管理器
    private CommonLog logger = LogFactory.createLog();
    protected String scenarioId = ""; // 场景id
    private String scenarioName = ""; // 场景名称
    /**
     * Shared by reference with ChannelListAdapter and, for the two picture scenarios, with
     * PhotosSingleInstance. Items are therefore changed in place, and each structural change is
     * followed by an adapter notification.
     */
    private ArrayList<BaseObj> dataList; // 列表显示源数据集合
    private ArrayList<FlowNewsinfo> offlineDataList; // 离线模式数据源
    private String cacheKey = ""; // 缓存文件名
    private boolean listLoaded = false; // 列表是否加载完成
    private boolean networkLoaded = false; // 是否从网络加载过数据
    private boolean needReset = false; // 是否要被重置
    private int loadCount = 0; // 加载数据次数
    private MutableBoolean dataChanged = new MutableBoolean(false); // 数据是否发生变化的标志
    /**
     * 1为下拉刷新,2为上拉加载
     */
    private int pullDirection = -1;
    /**
     * Both tokens hold the request's lastLoadTime in milliseconds. getListObserver ignores any
     * response whose request_token matches neither, which also drops answers to a request that a
     * later one of the same direction replaced.
     */
    private long pullRequestToken; // 请求token标识请求
    private long loadMoreRequestToken; // 请求token标识请求
    private boolean isVideoChannel; // 是否是视频频道
    /**
     * Set in onPullDown and cleared at the end of a pull's processing. While it is true, the
     * deep-link and push observers skip insertion, and onVisible re-shows the activity's refresh
     * state.
     */
    private boolean refreshing = false; // 更新状态标志
    private IRefreshListener refreshListener; // 更新监听器
    private boolean autoRefreshPending = false; // 自动更新待处理标志
    private boolean offlineLoaded; // 离线数据是否被加载过
    /**
     * Image-loading permission read at creation and re-read on each resume.
     */
    private boolean canLoadImage = GlideImageLoader.canLoadImg(BaseMainApplication.getInstance());
    private Dialog tipDialog;
    /**
     * Set by the scroll and read triggers that start a load-more. While it is true, requestList
     * asks for a full page and the read observer starts no second preload.
     */
    private boolean preLoading = false; // 是否正在预加载
    /**
     * True when initData finds an existing dataList, meaning the view was rebuilt over retained
     * data. Resume or unhide then re-shows the empty state and stops the refresh animation once.
     */
    private boolean needRefreshOnResume = false; // 视图重建时需要刷新的标志
    private long lastLoadTime; // 上次加载数据的时间
    private int tipShownCount = 0; // 提示弹框提示次数

    private PullTimeOutRunnable pullTimeOut = new PullTimeOutRunnable(1, this);
    private PullTimeOutRunnable loadMoreTimeOut = new PullTimeOutRunnable(2, this);
    private AutoNextRunnable autoNextRunnable = null; // 自动切换
    /**
     * Set on any touch of the list and cleared after each pull. While it is false after a pull,
     * bottom ad positions are reported negated.
     */
    private boolean userTouching = false; // 是否触摸过列表

    /**
     * Set when scrollToTop runs while the fragment is not added; onResume then performs the jump.
     */
    private boolean scrollToTopPending; // 是否等待视图直接跳到第一个item
    private boolean cacheSizeReported = false; // 是否已上报缓存数量
    /**
     * 0 until the first load-more, then 1, 2 or 3 as set by NetResponseProcessor; updateFooter
     * replays it.
     */
    private int footerState = 0; // Footer显示内容状态
    private boolean isSubscriptionScenario = false; //是否属于订阅场景
    private MySubscription mySubscription; //储存订阅
    private boolean subscriptionChanged; //订阅状态是否被修改过
    private String lastCommonParams;
    /**
     * Card bookkeeping for 0x010100. Each index holds the number of cards of that kind inserted
     * minus one (-1 for none), and each position holds the list index of the last one inserted.
     * Resets restore -1 and 0. circleIndex and circlePosition serve both circle and circle post
     * cards.
     */
    private int hotWordIndex = -1;
    private int hotWordPosition = 0;
    private int circleIndex = -1;
    private int circlePosition = 0;
    private int shortVideoIndex = -1;
    private int shortVideoPosition = 0;
    /**
     * Visible range snapshot taken when a drag starts and updated by the touch listener; small
     * finger moves are compared against it to infer the direction.
     */
    private int firstVisiblePos;
    private int lastVisiblePos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set only when the host activity implements IRefreshListener. initData on reuse,
        // loadMySubscription and the cache-size updates call it directly, so those paths rely on
        // such a host.
        if (getActivity() instanceof IRefreshListener) {
            refreshListener = (IRefreshListener) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        inflateLayout(inflater, container);
        return rootLayout;
    }

    /**
     * Builds the view only once; later onCreateView calls return the retained rootLayout and its
     * list unchanged. The order matters: initData creates dataList, the layout manager and the
     * adapter; initRecyclerView finds the list; registerObservers sets the layout manager and
     * listeners on it; and bindAdapter attaches the adapter last.
     */
    protected void inflateLayout(LayoutInflater inflater, ViewGroup container) {
        if (rootLayout == null) {
            rootLayout = (LinearLayout) inflater.inflate(R.layout.news_list, container, false);
            initData();
            initRecyclerView(rootLayout, inflater);
            registerObservers();
            bindAdapter();
        }
        setFragmentViewCreated(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeRefresh();
    }

    /**
     * Re-reads the image permission and rebinds the visible rows. It then auto-refreshes a loaded,
     * visible, online list that is expired, marked for reset, or a short video list from an older
     * session.
     */
    protected void onResumeRefresh() {
        boolean changed = GlideImageLoader.canLoadImg(BaseMainApplication.getInstance());
        if (canLoadImage != changed) {
            canLoadImage = changed;
        }
        refreshVisibleItems();
        // A hidden or not-yet-loaded channel skips this refresh and waits for onLazyLoad instead.
        if (isFragmentViewCreated() && getUserVisibleHint() && !isHidden() && listLoaded && !isOfflineMode()) { // 页面被恢复，刷新
            if (ExpireManager.getInstance().isExpired(scenarioId) || needReset || needShortVideoRefresh()) {
                refresh("auto");
            }
        }

        // Runs once after a view rebuild over retained data.
        if (needRefreshOnResume) {
            needRefreshOnResume = false;
            if (listLoaded) {
                showEmptyState();
                recyclerView.stopRefresh();
            }
        }

        if (recyclerView != null && scrollToTopPending) {
            scrollToTopPending = false;
            layoutManager.scrollToPositionWithOffset(0, 0);
        }

        // Resumes video ads in the rows currently attached; onPause stops them.
        playVisibleVideoAds();
    }

    @Override
    protected void onVisible() {
        // Re-syncs the activity's shared refresh indicator with this fragment's own refreshing
        // flag.
        super.onVisible();
        if (refreshListener != null) {
            if (refreshing) {
                refreshListener.onRefreshStart();
            } else {
                refreshListener.onRefreshStop(false);
            }
        }

        if (gifAutoPlayer != null) {
            gifAutoPlayer.resume();
        }
    }

    @Override
    protected void onInVisible() {
        super.onInVisible();
        if (gifAutoPlayer != null) {
            gifAutoPlayer.pause();
        }
    }

    /**
     * Loads on first visibility, in one of three cases. If network data is already present, it
     * refreshes when the data is stale and otherwise just stops the animation. If nothing is
     * loaded yet, it reads the file cache (and offline data in offline mode) and then loads. If
     * the cache is loaded but was never refreshed from the network, it goes straight to
     * loadInitialData.
     */
    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        if (!isFragmentViewCreated() || !getUserVisibleHint() || isHidden()) {
            return;
        }

        // Start time for the load-time report made in NetResponseProcessor.
        lastLoadTime = System.currentTimeMillis();

        if (listLoaded && networkLoaded) { // 数据存在并且网络加载过数据,检查频道数据是否过期
            if (ExpireManager.getInstance().isExpired(scenarioId) || needReset || needShortVideoRefresh()) {
                refresh("auto");
            } else {
                recyclerView.stopRefresh();
            }
        } else if (!listLoaded) {
            ObjectSaveUtils.asyncReadFromFileCache(BaseMainApplication.getInstance(),
                    cacheKey, new ObjectSaveUtils.IFileCache() {
                        @Override
                        public void onCacheResponse(int retCode, Object data) {
                            // cached collects offline items from the offline callback; the posted
                            // runnable below reads whatever the list holds at that moment.
                            final ArrayList<FlowNewsinfo> cached = new ArrayList<FlowNewsinfo>(
                                    20);
                            if (isOfflineMode()) {
                                OfflineManagerTools.readOfflineData(scenarioId,
                                        new OfflineManager.OfflineManagerGetDataCallback() {

                                            @Override
                                            public void onGetData(
                                                    ArrayList<FlowNewsinfo> offlineList) {
                                                if (offlineList != null
                                                        && offlineList.size() > 0) {
                                                    cached.addAll(offlineList);
                                                }
                                            }
                                        });
                            }

                            // All list work is posted to uiHandler, whatever thread the cache
                            // callback arrives on.
                            uiHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    // Another path may have filled the list while the file was
                                    // being read; in that case only loadInitialData runs.
                                    if (!listLoaded) {
                                        dataList.clear();
                                        boolean addFromOffline = false;
                                        // Offline items go first and cached items follow them.
                                        if (cached.size() > 0) {
                                            offlineDataList = cached;
                                            dataList.addAll(0, offlineDataList);
                                            addFromOffline = true;
                                        }

                                        // The cached object is cast unchecked. Any failure while
                                        // filtering is caught, leaving the list with only its
                                        // offline items.
                                        try {
                                            boolean hadShortVideo = false;
                                            ArrayList<BaseObj> cacheList = (ArrayList<BaseObj>) data;
                                            if (cacheList != null && cacheList.size() > 0) {
                                                // Filters the cached page. Ads go back to the ad
                                                // cache and non-cacheable items are dropped. Flow
                                                // news are re-tagged with this scenario, then
                                                // dropped when they have no content id with display
                                                // 0, or when their first image has gif format. A
                                                // short video card is noted.
                                                for (Iterator<BaseObj> iterator = cacheList.iterator(); iterator.hasNext(); ) {
                                                    BaseObj info = iterator.next();
                                                    if (info == null) {
                                                        continue;
                                                    }
                                                    if (BaseObj.isAdNews(info)) {
                                                        AdNews ad = (AdNews) info;
                                                        iterator.remove();
                                                        AlnedexAdCache.getInstance().recycle(ad.adHolder, ad.adKey);
                                                    } else if (BaseObj.isNonCacheable(info)) {
                                                        iterator.remove();
                                                    } else if (BaseObj.isFlowNews(info)) {
                                                        FlowNewsinfo news = (FlowNewsinfo) info;
                                                        news.scenario = scenarioId;
                                                        if (TextUtils.isEmpty(news.content_id) && news.display == 0) {
                                                            iterator.remove();
                                                        } else if (news.list_images != null && news.list_images.size() > 0) {
                                                            Imgs imgs = news.list_images.get(0);
                                                            if (imgs != null && "gif".equalsIgnoreCase(imgs.format)) {
                                                                iterator.remove();
                                                            }
                                                        }
                                                    } else if (BaseObj.isShortVideoCard(info)) {
                                                        hadShortVideo = true;
                                                    }
                                                }

                                                // When the cache held a short video card, its
                                                // counters are rebuilt instead of inserting a new
                                                // card: shortVideoIndex takes the highest card index
                                                // and shortVideoPosition the last card's position,
                                                // scanning the first dcount entries of dataList.
                                                int dcount = cacheList.size();
                                                if (dcount > 0) {
                                                    dataList.addAll(cacheList);
                                                    insertHotWordCards(null);
                                                    insertCircleCards(null);
                                                    if (!hadShortVideo) {
                                                        insertShortVideoCards(null);
                                                    } else {
                                                        for (int i = 0; i < dcount; i++) {
                                                            if (BaseObj.isShortVideoCard(dataList.get(i))) {
                                                                RecommendShortVideoCard shortVideoCard = (RecommendShortVideoCard) dataList.get(i);
                                                                // The horizontal position is not restored from
                                                                // cache; each card starts at its first entry.
                                                                shortVideoCard.lastReadIndex = 0;
                                                                shortVideoIndex = Math.max(shortVideoIndex, shortVideoCard.index);
                                                                shortVideoPosition = i;
                                                            }
                                                        }

                                                    }
                                                    // Reused as a "something was added" flag, so that
                                                    // the list is shown and notified.
                                                    addFromOffline = true;
                                                }
                                            }

                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                        if (addFromOffline) {
                                            logger.i("notifyDataSetChanged");
                                            if (dataList.size() == 0) { // 列表为空时的显示
                                                recyclerView.showEmptyView();
                                            } else {
                                                recyclerView.showListView();
                                            }
                                            listAdapter.notifyDataSetChanged();
                                            recyclerView.setVisibility(View.VISIBLE);
                                            recyclerView.stopRefresh();
                                            // Sends empty footer text, clearing any earlier footer
                                            // hint.
                                            recyclerView.sendMessage(3, 3001, "");
                                            // 插入广告数据
                                            if (!ExpireManager.getInstance().isExpired(scenarioId)) {
                                                adInsertProcessor.resetIndex();
                                                adInsertProcessor.insertFromTop = false; // 不处理头广告
                                                adInsertProcessor.run();
                                            }
                                        }
                                        listLoaded = true;
                                    }
                                    // Runs whether or not this callback filled the list, so the
                                    // refresh decision is always made.
                                    loadInitialData();
                                }
                            });
                        }
                    });
        } else { // 显示缓存内容
            loadInitialData();
        }
    }

    /**
     * For the subscription scenario, an account id change in either direction since the last load
     * marks subscriptions changed; e.g. "" to "u1" and "u1" to "" both count, while two empty
     * values do not. A change expires the channel, clears both caches and refreshes. Otherwise
     * only MySubscription is reloaded when needed.
     */
    @Override
    protected void onUserVisibleChanged(boolean isVisibleToUser) {
        super.onUserVisibleChanged(isVisibleToUser);
        if (isSubscriptionScenario && isResumed() && getUserVisibleHint()) {
            String commonParams = CommonParams.getInstance().getAccountId();
            subscriptionChanged = subscriptionChanged || (!TextUtils.isEmpty(commonParams) && !commonParams.equals(lastCommonParams)) || (!TextUtils.isEmpty(lastCommonParams) && !lastCommonParams.equals(commonParams));
            if (subscriptionChanged) {
                lastCommonParams = commonParams;
                ExpireManager.getInstance().setExpired(scenarioId); // 设置过期
                NewsCacheMgr.getInstance().clearCache(scenarioId);
                SubscriptionCacheMgr.reset();
                loadMySubscription();
                refresh("auto");
            } else {
                loadMySubscription();
            }
        }
    }

    /**
     * Saves the cache only when it is dirty, and persists the next ad space position so numbering
     * continues after a restart. For the short video list it also records the session id that
     * needShortVideoRefresh compares against.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveCache();
        SharedPreferenceStorage.save(BaseMainApplication.getInstance().getApplicationContext(), "adspace_position_" + scenarioId, adSpacePosition);
        stopVisibleVideoAds();

        if (isShortVideoScenario()) {
            SharedPreferenceStorage.save(BaseMainApplication.getInstance().getApplicationContext(), "short_video_sid", Session.getInstance().getSessionId());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    /**
     * Mirrors registerObservers with the same action and key pairs. It also removes every pending
     * uiHandler callback, including timeouts, auto-next and posted list updates, so none of them
     * runs against released views.
     */
    protected void releaseResources() {
        DialogFactory.dismiss(tipDialog);
        tipDialog = null;
        if (recyclerView != null) {
            recyclerView.setPullCallBackListener(null); // 停止回调
            recyclerView.release();
        }
        uiHandler.removeCallbacksAndMessages(null);
        XZSDKManager.unregisterResetListener(scenarioId);
        EventEye.unRegisterObserver("ACTION_ON_FLOWNEWS_CHANGED", scenarioId,
                flowNewsChangedObserver);
        EventEye.unRegisterObserver("ACTION_ON_LOADING_ORIGINIMAGE", scenarioId,
                originImageObserver);
        EventEye.unRegisterObserver("ACTION_ON_NEGATIVE_FEEDBACK", scenarioId,
                negativeFeedbackObserver);
        EventEye.unRegisterObserver("ACTION_ON_AD_BACK", scenarioId,
                adBackObserver);
        EventEye.unRegisterObserver("ACTION_ON_PUSHNEWS_BACK", scenarioId,
                pushNewsBackObserver);
        EventEye.unRegisterObserver("ACTION_ON_GET_LIST", scenarioId, getListObserver);
        EventEye.unRegisterObserver("ACTION_ON_OFFLINE_MODE_CHANGED", scenarioId,
                offlineModeObserver);
        EventEye.unRegisterObserver("ACTION_ON_LABELSWITCH_CHANGED", scenarioId,
                labelSwitchObserver);
        EventEye.unRegisterObserver("SUBSCRIPTION_CHANGED", scenarioId, subscriptionChangedObserver);
        EventEye.unRegisterObserver("ACTION_ON_GET_RECOMMEND_SUBSCRIPTION", scenarioId, recommendSubscriptionObserver);

        if ("0x010100".equalsIgnoreCase(scenarioId)) {
            EventEye.unRegisterObserver("ACTION_ON_DEEPLINK_BACK", scenarioId,
                    deepLinkObserver);
            EventEye.unRegisterObserver("ACTION_GET_HOT_WORD", scenarioId, hotWordObserver);
            EventEye.unRegisterObserver("ACTION_GET_CIRCLE", scenarioId, circleCacheObserver);
            EventEye.unRegisterObserver("CIRCLE_UPDATE_POST_INFO", scenarioId, this);
            EventEye.unRegisterObserver("ACTION_ON_GET_LIST", "0x011032", this);
            EventEye.unRegisterObserver("ACTION_SHORT_VIDEO_PLAYED", scenarioId, this);
            EventEye.unRegisterObserver("ACTION_GET_TAB_CHANGED", scenarioId, tabChangedObserver);
        } else if ("0x011032".equalsIgnoreCase(scenarioId)) {
            EventEye.unRegisterObserver("ACTION_SHORT_VIDEO_PLAYED", scenarioId, this);
        }
        SkinManager.getInstance().removeListener(skinListenerRef);
        NetBroadReceiverUtil.unRegisterNetBroadReceiver(scenarioId, netReceiverObserver,
                BaseMainApplication.getInstance());
        NotificationMgr.removeObserver("ACTION_COLLECT", collectObserver);
        if (readObserver != null) {
            EventEye.unRegisterObserver("com.hotoday.news.item.read", logTag, readObserver);
        }

        if ("0x010125".equals(scenarioId) || "0x010130".equals(scenarioId)) {
            PhotosSingleInstance.getInstance().unbind(scenarioId);
        }

        // A pull still in progress would leave the activity's refresh indicator running, so it is
        // stopped here.
        if (refreshing && refreshListener != null) {
            refreshListener.onRefreshStop(false);
        }

        // Created either in initRecyclerView or by tabChangedObserver, and torn down here.
        if (taskCenterBar != null) {
            taskCenterBar.detach();
            taskCenterBar.onDestroy();
        }
    }

    /**
     * Writes the list to the file cache off the main thread, but only when dataChanged is set.
     */
    private void saveCache() {
        if (dataChanged == null || !dataChanged.value) { // 数据改变了，才再次保存
            return;
        }
        // Cleared before the write starts, so changes made during the write mark the cache dirty
        // again.
        dataChanged.value = false; // 重置数据状态
        // Without offline data, the first 80 items are taken before filtering, so the file may
        // hold fewer than 80; e.g. 120 items with 10 ads among the first 80, and nothing else
        // filtered, store 70.
        int maxCount = Math.min(dataList.size(), 80);
        ArrayList<BaseObj> tempList = new ArrayList<BaseObj>(maxCount);
        final ArrayList<BaseObj> tempCacheList;
        if (offlineDataList == null) {
            if (maxCount > 0) {
                tempList.addAll(dataList.subList(0, maxCount));
            }
            tempCacheList = tempList;
        } else { // 存在离线数据，移除
            tempList.addAll(dataList);
            removeOfflineItems(tempList);
            tempCacheList = new ArrayList<BaseObj>(tempList.subList(0, Math.min(tempList.size(), 80)));
        }

        // The snapshot lists are built on the calling thread; only filtering and the disk writes
        // happen in the background.
        ObjectSaveUtils.asyncTask(new Runnable() {

            @Override
            public void run() {
                if (tempCacheList.size() > 0) {
                    // 移除不参与缓存的数据
                    Iterator<BaseObj> iterator = tempCacheList.iterator();
                    while (iterator.hasNext()) {
                        BaseObj baseObj = iterator.next();
                        // These kinds are not stored; ads and cards are inserted again by
                        // AdInsertProcessor and the insert methods when the list loads.
                        if (baseObj == null || BaseObj.isAdNews(baseObj) || BaseObj.isSubscription(baseObj)
                                || BaseObj.isHotWordCard(baseObj) || BaseObj.isCircleCard(baseObj)
                                || BaseObj.isAdSpaceItem(baseObj)) {
                            iterator.remove();
                        }
                    }

                    // 移除最后一个分割线
                    if (tempCacheList.size() > 0) {
                        int lastIdx = tempCacheList.size() - 1;
                        BaseObj info = tempCacheList.get(lastIdx);
                        if (BaseObj.isArticleLine(info)) {
                            tempCacheList.remove(lastIdx);
                        }
                    }

                    // 将数据写入缓存文件中
                    ObjectSaveUtils.writeToFileCache(
                            BaseMainApplication.getInstance(), cacheKey, tempCacheList);

                    // 保存离线数据
                    OfflineManagerTools.saveOfflineData(scenarioId, offlineDataList);

                } else {
                    // An empty snapshot deletes the cache file, so an emptied channel is not
                    // restored from old content.
                    ObjectSaveUtils.deleteFileCache(BaseMainApplication.getInstance(),
                            cacheKey);
                }
            }
        }, null);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The same one-shot refresh as in onResume, for a fragment unhidden after a rebuild.
        if (!hidden && needRefreshOnResume) {
            needRefreshOnResume = false;
            if (listLoaded) {
                showEmptyState();
                recyclerView.stopRefresh();
            }
        }

        // Posted to the main thread; dismissAllowingStateLoss avoids the exception a normal
        // dismiss raises after state has been saved.
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                FragmentManager mFragmentManager = getFragmentManager();
                if (mFragmentManager != null) {
                    FeedBackDialogFragment feedBackFragment = (FeedBackDialogFragment) mFragmentManager.findFragmentByTag("FeedBackDialogFragment");

                    if (feedBackFragment != null) {
                        feedBackFragment.dismissAllowingStateLoss();
                    }
                }

            }
        });

        if (gifAutoPlayer != null) {
            if (hidden) {
                gifAutoPlayer.pause();
            } else {
                gifAutoPlayer.resume();
            }
        }
    }

    @Override
    public String getListReportScenario() {
        return scenarioId;
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        saveState(outState);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        restoreState(savedInstanceState);
    }

    /**
     * The snapshot goes through IssueTransactionTooLargeException keyed by scenarioId. The id
     * alone is also put in outState, because restoreState needs it as the key to fetch the
     * snapshot back.
     */
    protected void saveState(Bundle outState) {
        ISaveState savedState = new ISaveState();
        savedState.scenarioId = scenarioId;
        savedState.scenarioName = scenarioName;
        savedState.dataList = dataList;
        savedState.offlineDataList = offlineDataList;
        savedState.cacheKey = cacheKey;
        savedState.listLoaded = listLoaded;
        savedState.networkLoaded = networkLoaded;
        savedState.needReset = needReset;
        savedState.loadCount = loadCount;
        savedState.dataChanged = dataChanged;
        savedState.pullDirection = pullDirection;
        savedState.isVideoChannel = isVideoChannel;
        savedState.offlineLoaded = offlineLoaded;
        savedState.footerState = footerState;
        savedState.isSubscriptionScenario = isSubscriptionScenario;
        savedState.mySubscription = mySubscription;
        savedState.subscriptionChanged = subscriptionChanged;
        savedState.lastCommonParams = lastCommonParams;
        savedState.hotWordIndex = hotWordIndex;
        savedState.hotWordPosition = hotWordPosition;
        savedState.circleIndex = circleIndex;
        savedState.circlePosition = circlePosition;
        savedState.shortVideoIndex = shortVideoIndex;
        savedState.shortVideoPosition = shortVideoPosition;

        outState.putString("scenarioId", scenarioId);

        IssueTransactionTooLargeException
                .onSaveInstanceStateAsync(outState, scenarioId, savedState);
    }

    /**
     * When no snapshot is found, only scenarioId is restored, and initData then starts from the
     * arguments if dataList is still null.
     */
    protected void restoreState(Bundle savedInstanceState) {
        scenarioId = savedInstanceState.getString("scenarioId");
        ISaveState savedInstance = (ISaveState) IssueTransactionTooLargeException
                .onRestoreInstanceState(savedInstanceState, scenarioId);
        if (savedInstance != null) {
            scenarioId = savedInstance.scenarioId;
            scenarioName = savedInstance.scenarioName;
            dataList = savedInstance.dataList;
            offlineDataList = savedInstance.offlineDataList;
            cacheKey = savedInstance.cacheKey;
            listLoaded = savedInstance.listLoaded;
            networkLoaded = savedInstance.networkLoaded;
            needReset = savedInstance.needReset;
            loadCount = savedInstance.loadCount;
            dataChanged = savedInstance.dataChanged;
            pullDirection = savedInstance.pullDirection;
            isVideoChannel = savedInstance.isVideoChannel;
            offlineLoaded = savedInstance.offlineLoaded;
            footerState = savedInstance.footerState;
            isSubscriptionScenario = savedInstance.isSubscriptionScenario;
            mySubscription = savedInstance.mySubscription;
            subscriptionChanged = savedInstance.subscriptionChanged;
            lastCommonParams = savedInstance.lastCommonParams;
            hotWordIndex = savedInstance.hotWordIndex;
            hotWordPosition = savedInstance.hotWordPosition;
            circleIndex = savedInstance.circleIndex;
            circlePosition = savedInstance.circlePosition;
            shortVideoIndex = savedInstance.shortVideoIndex;
            shortVideoPosition = savedInstance.shortVideoPosition;
        }
    }

    /**
     * First creation reads the arguments and builds the cache key; e.g. language "en" and scenario
     * 0x010100 give "en_channel_0x010100". When dataList already exists, the view is being
     * rebuilt: a one-shot refresh is flagged, and any subscription change seen by the activity is
     * taken over and reset there.
     */
    private void initData() {
        if (dataList == null) {
            dataList = new ArrayList<BaseObj>();
            listLoaded = false;
            networkLoaded = false;
            Bundle bundle = getArguments();
            if (bundle != null) {
                scenarioId = bundle.getString("scenarioId");
                scenarioName = bundle.getString("scenarioName");
                isVideoChannel = bundle.getBoolean("isVideo");
                cacheKey = String.format("%s_%s_%s",
                        LanguageSetting.getLanguage(getActivity().getApplicationContext()),
                        "channel", scenarioId);
            }

            isSubscriptionScenario = "0x010180".equals(scenarioId);
            lastCommonParams = CommonParams.getInstance().getAccountId();
        } else {
            needRefreshOnResume = true;
            subscriptionChanged |= refreshListener.isSubscriptionStatusChanged();
            if (subscriptionChanged) {
                refreshListener.resetSubscriptionStatus();
            }
        }

        // The picture scenarios share this fragment's dataList with PhotosSingleInstance;
        // releaseResources unbinds it.
        if ("0x010125".equals(scenarioId) || "0x010130".equals(scenarioId)) {
            PhotosSingleInstance.getInstance().bind(scenarioId, dataList);
        }
        logTag = "ChannelFragment_" + scenarioId;
        // Restores the next ad space number saved in onPause, defaulting to 1.
        adSpacePosition = SharedPreferenceStorage.getInt(BaseMainApplication.getInstance().getApplicationContext(), "adspace_position_" + scenarioId, 1);

        // The short video list uses a two-column grid; every other scenario uses a vertical list.
        if (isShortVideoScenario()) {
            layoutManager = new GridLayoutManager(BaseMainApplication.getInstance(), 2);
        } else {
            layoutManager = new LinearLayoutManager(getContext()) {
                @Override
                public void onLayoutCompleted(RecyclerView.State state) {
                    super.onLayoutCompleted(state);
                }
            };
        }

        // The adapter receives the same dataList and dataChanged objects, so in-place changes
        // reach it, while assigning new objects to those fields later would not.
        listAdapter = new ChannelListAdapter(getActivity(), dataList, dataChanged, logTag, isVideoChannel, this, this, scenarioId);
        // 添加Circle/posts中间回调事件
        listAdapter.setCircleListAdapterListener(new CircleListAdapterListenerImpl(scenarioId, this, listAdapter));
    }

    private IntegrationView.ITaskCenterBar taskCenterBar;

    /**
     * On first creation the list starts invisible and is shown once cached data is bound; after a
     * rebuild it is visible at once.
     */
    private void initRecyclerView(ViewGroup parent, LayoutInflater inflater) {
        recyclerView = (IRecyclerView) parent.findViewById(R.id.channel_listView);
        recyclerView.setVisibility(needRefreshOnResume ? View.VISIBLE : View.INVISIBLE);
        recyclerView.setItemAnimator(null);

        // 头部View
        View headView = inflater.inflate(R.layout.news_listview_headbanner, parent, false);
        LinearLayout adContainer = (LinearLayout) headView.findViewById(R.id.channel_ad_layoutContainer);
        ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
        // The ad container's height is the device width times 0.5231481.
        layoutParams.height = (int) (DeviceConfig.getDeviceWidth() * 0.5231481F);
        adContainer.setLayoutParams(layoutParams);

        // 任务中心
        if ("0x010100".equals(scenarioId) && CommonUtil.isTaskCenterEnabled()) {
            taskCenterBar = IntegrationView.createTaskCenterBar();
            if (taskCenterBar != null) {
                taskCenterBar.attachParent(rootLayout);
            }
        }
    }

    /**
     * Registers the same observers that releaseResources removes, keyed by scenarioId. It then
     * finishes configuring the list: layout manager, decoration, pull callbacks, and the touch,
     * scroll and attach listeners. It needs recyclerView from initRecyclerView and layoutManager
     * from initData.
     */
    private void registerObservers() {
        XZSDKManager.registerResetListener(scenarioId, resetListener);
        EventEye.registerObserver("ACTION_ON_FLOWNEWS_CHANGED", scenarioId,
                flowNewsChangedObserver);
        EventEye.registerObserver("ACTION_ON_LOADING_ORIGINIMAGE", scenarioId, originImageObserver);
        EventEye.registerObserver("ACTION_ON_NEGATIVE_FEEDBACK", scenarioId, negativeFeedbackObserver);
        EventEye.registerObserver("ACTION_ON_AD_BACK", scenarioId, adBackObserver);
        EventEye.registerObserver("ACTION_ON_PUSHNEWS_BACK", scenarioId, pushNewsBackObserver);
        EventEye.registerObserver("ACTION_ON_GET_LIST", scenarioId, getListObserver);
        EventEye.registerObserver("ACTION_ON_OFFLINE_MODE_CHANGED", scenarioId,
                offlineModeObserver);
        EventEye.registerObserver("ACTION_ON_LABELSWITCH_CHANGED", scenarioId,
                labelSwitchObserver);
        EventEye.registerObserver("SUBSCRIPTION_CHANGED", scenarioId, subscriptionChangedObserver);
        if (isSubscriptionScenario) {
            EventEye.registerObserver("ACTION_ON_GET_RECOMMEND_SUBSCRIPTION", scenarioId, recommendSubscriptionObserver);
        }
        if ("0x010100".equalsIgnoreCase(scenarioId)) {
            EventEye.registerObserver("ACTION_ON_DEEPLINK_BACK", scenarioId,
                    deepLinkObserver);
            EventEye.registerObserver("ACTION_GET_HOT_WORD", scenarioId, hotWordObserver);
            EventEye.registerObserver("ACTION_GET_CIRCLE", scenarioId, circleCacheObserver);
            EventEye.registerObserver("CIRCLE_UPDATE_POST_INFO", scenarioId, this);
            EventEye.registerObserver("ACTION_ON_GET_LIST", "0x011032", this);
            EventEye.registerObserver("ACTION_SHORT_VIDEO_PLAYED", scenarioId, this);
            EventEye.registerObserver("ACTION_GET_TAB_CHANGED", scenarioId, tabChangedObserver);
        } else if ("0x011032".equalsIgnoreCase(scenarioId)) {
            EventEye.registerObserver("ACTION_SHORT_VIDEO_PLAYED", scenarioId, this);
        }
        // 注册收藏监听
        NotificationMgr.addObserver("ACTION_COLLECT", collectObserver);

        recyclerView.setLayoutManager(layoutManager);
        setItemDecoration(true);
        recyclerView.setPullCallBackListener(this);
        // 手指拖动距离超过阈值或可见项变化时通知列表滚动方向
        recyclerView.setTouchMoveDistanceChangedListener(new IRecyclerView.ITouchCoordinateChanged() {
            private float startY = -1.0F;

            @Override
            public void onTouchDown() {
                startY = -1.0F;
            }

            @Override
            public void onTouchMove(float lastY, float currentY) {
                if (startY == -1.0F) {
                    startY = lastY;
                }
                int distance = -(int) (currentY - startY);
                if (refreshListener != null && !refreshListener.isListScrolling() && distance != 0) {
                    int direction = 2;
                    if (Math.abs(distance) > touchMoveThreshold) {
                        if (distance > 0) {
                            direction = 1;
                        }
                    } else {
                        int first = layoutManager.findFirstVisibleItemPosition();
                        int last = layoutManager.findLastVisibleItemPosition();
                        if (first <= firstVisiblePos && last <= lastVisiblePos) {
                            if (first >= firstVisiblePos && last >= lastVisiblePos) {
                                direction = 0;
                            }
                        } else {
                            direction = 1;
                        }
                        if (direction != 0) {
                            firstVisiblePos = first;
                            lastVisiblePos = last;
                        }
                    }
                    if (direction != 0) {
                        refreshListener.onListScrollChanged(direction == 1);
                        startY = lastY;
                    }
                }
            }

            @Override
            public void onTouchUp() {
                startY = -1.0F;
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int startFirst = 0;
            int endFirst = 0;
            int startLast = 0;
            int endLast = 0;

            // Any scroll state change cancels a pending auto-next. The flag passed to the adapter
            // is true while scrolling, or when the first visible row has advanced past where the
            // drag began.
            @Override
            public void onScrollStateChanged(RecyclerView view, int state) {
                super.onScrollStateChanged(view, state);
                cancelAutoNext();
                listAdapter.onScrollStateChanged(view, state,
                        state != 0 || layoutManager.findFirstVisibleItemPosition() > startFirst);
                // State 1 is the start of a drag. The visible range is snapshotted for the
                // comparisons made at idle and by the touch listener.
                if (state == 1) {
                    startFirst = layoutManager.findFirstVisibleItemPosition();
                    startLast = layoutManager.findLastVisibleItemPosition();
                    firstVisiblePos = startFirst;
                    lastVisiblePos = startLast;
                    if (!isVideoChannel && refreshListener != null) {
                        refreshListener.onRefreshResetView();
                    }
                } else if (state == 0) {
                    endFirst = layoutManager.findFirstVisibleItemPosition();
                    endLast = layoutManager.findLastVisibleItemPosition();
                    if (!isVideoChannel && refreshListener != null
                            && NetworkUtil.isNetworkAvailable(getActivity()) && endLast < startLast && startLast > 15) {
                        refreshListener.onShowClickRefresh();
                    }
                    if (endFirst > startFirst) {
                        pullDirection = 2;
                    }
                    // 剩余未显示的数据不足一页时预加载
                    if (recyclerView.getAdapter().getItemCount()
                            - recyclerView.getFooterViewsCount()
                            - recyclerView.getLastVisiblePosition() < NewsCacheMgr.getPageSize()) {
                        preLoading = true;
                        recyclerView.startLoadMore();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                if (refreshListener != null && !refreshListener.isListScrolling() && dy != 0) {
                    int direction;
                    if (dy > 0) {
                        direction = 1;
                    } else {
                        direction = 2;
                    }
                    // Reports direction only for deltas above scrollThreshold, and forward moves
                    // (dy > 0) only once the first visible row is past 1, so small moves and
                    // forward moves near the top are not reported.
                    if (Math.abs(dy) > scrollThreshold
                            && (direction == 2 || recyclerView.getFirstVisiblePosition() > 1)) {
                        refreshListener.onListScrollChanged(direction == 1);
                    }
                }
            }
        });
        // Attaching a row counts as showing it. displayCount is incremented, and that count is the
        // read marker used everywhere else (0 means never shown); impressions are then reported
        // per item kind.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                int position = recyclerView.getChildAdapterPosition(view)
                        - recyclerView.getHeaderViewsCount();
                if (!(view instanceof IListViewHeader) && !(view instanceof IListViewFooter) && position >= 0
                        && position < dataList.size()) {
                    BaseObj obj = dataList.get(position);
                    if (obj == null) {
                        return;
                    }
                    obj.displayCount++;
                    if (BaseObj.isFlowNews(obj)) {
                        FlowNewsinfo newsinfo = (FlowNewsinfo) obj;
                        if (!newsinfo.isPush) {
                            AnalysisProxy.reportNewsShow(newsinfo, null, null);
                        }
                    } else if (BaseObj.isAdNews(obj)) {
                        AdNews news = (AdNews) obj;
                        // Any holder other than "5" is treated as "1" when checking ad
                        // availability.
                        String holder = "5".equals(news.adHolder) ? "5" : "1";
                        if (AdSetting.getInstance().hasAds(holder)) {
                            boolean positioned = false;
                            // A top ad always gets position 1. Bottom ads take adSpacePosition and
                            // advance it; e.g. 3 gives this ad 3 and the next ad 4. After a pull
                            // with no touch the value is negated first, giving this ad -3 while
                            // the next ad still gets 4.
                            if (news.adspace_position == 0 && "5".equals(news.adHolder)) {
                                news.adspace_position = 1;
                                positioned = true;
                            }
                            if ("1".equals(news.adHolder) && news.adspace_position == 0) {
                                if (pullDirection == 1 && !userTouching) {
                                    adSpacePosition *= -1;
                                }
                                news.adspace_position = adSpacePosition;
                                adSpacePosition = Math.abs(adSpacePosition) + 1;
                                positioned = true;
                            }
                            // Impressions are reported for newly positioned placeholders and for
                            // ads that have content.
                            if (positioned || !news.isEmpty()) {
                                AdStatistics.reportImpression(news.adHolder, news.adspace_position);
                            }
                            if (view instanceof NewsAdContainer) {
                                ((NewsAdContainer) view).onShowAd();
                            }
                        }
                    } else if (BaseObj.isCircleCard(obj)) {
                        CircleCard card = (CircleCard) obj;
                        if (card.circleModel != null) {
                            CircleReportAgent.reportShow(card.circleModel, scenarioId);
                        }
                    } else if (BaseObj.isCirclePostCard(obj)) {
                        CirclePostCard card = (CirclePostCard) obj;
                        if (card.cirPostCircleModel != null) {
                            CircleReportAgent.reportShow(card.cirPostCircleModel, scenarioId);
                        }
                    } else if (BaseObj.isHotWordCard(obj)) {
                        HotWordCard card = (HotWordCard) obj;
                        if (card != null && card.arrayList != null) {
                            XZReportAgent.reportHotWordShow(card.scenario, card.hotWordId, card.cpack, 0L, null, null, null);
                        }
                    } else if (BaseObj.isArticleLine(obj)) {
                        // The first separator attached after a pull reports the cache size, capped
                        // at one page; e.g. 35 cached with a page size of 20 reports 20.
                        if (!cacheSizeReported) {
                            if ("0x010100".equals(scenarioId)) {
                                int cacheSize = NewsCacheMgr.getInstance().getCacheSize(scenarioId);
                                refreshListener.onUpdateCacheSize(Math.min(cacheSize, NewsCacheMgr.getPageSize()));
                            }
                            cacheSizeReported = true;
                        }
                    } else if (BaseObj.isInterestTag(obj)) {
                        AnalysisProxy.onEvent(getContext(), "index_interest_show");
                    } else {
                        BaseObj.isAdSpaceItem(obj);
                    }
                    return;
                }
            }

            // Detaching an ad row reports how long it was shown, and detaching a short video card
            // stores its horizontal position in lastReadIndex. If the row's item has already been
            // removed from dataList, the ad is recovered from the view tag instead.
            @Override
            public void onChildViewDetachedFromWindow(View view) {
                int position = recyclerView.getChildAdapterPosition(view)
                        - recyclerView.getHeaderViewsCount();
                if (!(view instanceof IListViewHeader) && !(view instanceof IListViewFooter)) {
                    if (position >= 0 && position < dataList.size()) {
                        if (BaseObj.isAdNews(dataList.get(position))) {
                            AdNews news = (AdNews) dataList.get(position);
                            if (news != null) {
                                if (view instanceof NewsAdContainer) {
                                    ((NewsAdContainer) view).onUnShowAd();
                                }
                                if (!news.isEmpty()) {
                                    AdStatistics.reportShowDuration(news.adHolder, news.scenario,
                                            System.currentTimeMillis() - news.adBindTime, news.adDemandToken);
                                }
                            }
                        } else if (BaseObj.isShortVideoCard(dataList.get(position))) {
                            HorizontalListView2 listView = (HorizontalListView2) view.findViewById(R.id.imgset_scrollview);
                            if (listView != null) {
                                ((RecommendShortVideoCard) dataList.get(position)).lastReadIndex = listView.getFirstVisiblePosition();
                            }
                        }
                        return;
                    }
                    RecyclerView.ViewHolder childViewHolder = recyclerView.getChildViewHolder(view);
                    if (childViewHolder != null) {
                        Object tag = childViewHolder.itemView.getTag(R.id.channel_item_data);
                        if (tag instanceof AdNews) {
                            AdNews news = (AdNews) tag;
                            if (view instanceof NewsAdContainer) {
                                ((NewsAdContainer) view).onUnShowAd();
                            }
                            if (!news.isEmpty()) {
                                AdStatistics.reportShowDuration(news.adHolder, news.scenario,
                                        System.currentTimeMillis() - news.adBindTime, news.adDemandToken);
                            }
                        }
                    }
                    return;
                }
            }
        });
        // Returns false so the list still handles the touch itself.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                userTouching = true;
                return false;
            }
        });
        // Picture scenarios: when an item is read elsewhere, its displayCount is raised here.
        // Fewer than 4 unread items then start a preload and tell picture listeners that
        // preloading began.
        if ("0x010125".equals(scenarioId) || "0x010130".equals(scenarioId)) {
            readObserver = new EventEye.IObserver() {
                @Override
                public void onUpdate(String action, EventEye.CustomObservable where, Bundle args) {
                    String scenario = args.getString("scenario");
                    String contentId = args.getString("content_id");
                    if (!"0x010125".equals(scenario) && !"0x010130".equals(scenario) || TextUtils.isEmpty(contentId)) {
                        return;
                    }
                    for (BaseObj obj : dataList) {
                        FlowNewsinfo newsinfo;
                        if (BaseObj.isFlowNews(obj)) {
                            newsinfo = (FlowNewsinfo) obj;
                        } else {
                            newsinfo = null;
                        }
                        if (newsinfo != null && scenario.equals(newsinfo.scenario) && contentId.equals(newsinfo.content_id)) {
                            obj.displayCount++;
                            break;
                        }
                    }
                    int unReadCount = countUnread();
                    LogFactory.createLog("@@")
                            .i("  isPreLoading = " + preLoading + "  unReadCount = " + unReadCount + "   size = "
                                    + dataList.size());
                    // 未读数不足时预加载
                    if (unReadCount < 4 && !preLoading) {
                        preLoading = true;
                        recyclerView.startLoadMore();
                        if ("0x010130".equals(scenarioId) || "0x010125".equals(scenarioId)) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isPreLoading", true);
                            EventEye.notifyObservers("com.hotoday.news.get.pics.data", null, bundle);
                        }
                    }
                }
            };
            EventEye.registerObserver("com.hotoday.news.item.read", logTag, readObserver);
        }
    }

    /**
     * Rebuilt on every skin change because the divider drawables depend on night mode; only the
     * first call, with isAdd true, registers the skin listener.
     */
    private void setItemDecoration(boolean isAdd) {
        if (isShortVideoScenario()) {
            DividerGridHeaderFooterItemDecoration itemDecoration = new DividerGridHeaderFooterItemDecoration(ContextCompat.getDrawable(BaseMainApplication.getInstance(), R.drawable.linear_itemdecoration_short_video), false, false);
            recyclerView.addItemDecoration(itemDecoration);
            this.itemDecoration = itemDecoration;
        } else {
            CommonDividerLinearItemDecoration itemDecoration = new CommonDividerLinearItemDecoration(layoutManager.canScrollVertically() ? 2 : 1,
                    ContextCompat.getDrawable(getContext(), SkinHelper.isNightMode() ? R.drawable.linear_itemdecoration_night : R.drawable.linear_itemdecoration), false, false, 0, this);
            itemDecoration.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), SkinHelper.isNightMode() ? R.drawable.linear_itemdecoration_bg_night : R.drawable.linear_itemdecoration_bg));
            recyclerView.addItemDecoration(itemDecoration);
            this.itemDecoration = itemDecoration;
        }
        // 设定默认的视频播放类型
        if ("0x01010b".equalsIgnoreCase(scenarioId) || isVideoChannel) {
            recyclerView.sendMessage(3, 3002, 0);
        }

        if (isAdd) {
            SkinManager.getInstance().addListener(skinListenerRef);
        }
        recyclerView.setItemAnimator(null);
    }

    //自动播放逻辑

    @Override
    public boolean isViewPlayable(View view) {
        // gifAutoPlayer asks this before playing; an empty list never plays.
        return dataList.size() > 0; // 数据列表不为空时可以播放
    }

    /**
     * Picks the row to auto-play. With a bound item on mobile data (network but no Wi-Fi), only
     * that item is returned. Otherwise play requires visibility plus Wi-Fi or no network at all.
     * Candidates are visible items with display 524288, or display 2097152 outside 0x011032, whose
     * first frame view is at least half visible. The row that straddles the list's vertical centre
     * wins; otherwise the first candidate is used.
     */
    @Override
    public AutoPlayVideoInfo findVideoInfo(Object bindInfo, boolean bindNew) {
        boolean isUpdate = bindInfo != null && NetworkUtil.isNetworkAvailable(BaseMainApplication.getInstance()) && !NetworkUtil.isWifiConnected(BaseMainApplication.getInstance());
        boolean playable = isUpdate || (getUserVisibleHint() && (NetworkUtil.isWifiConnected(BaseMainApplication.getInstance()) || !NetworkUtil.isNetworkAvailable(BaseMainApplication.getInstance()))
                && dataList != null && dataList.size() > 0);
        if (!playable) {
            return null;
        }

        int first = recyclerView.getFirstVisiblePosition();
        int last = recyclerView.getLastVisiblePosition();
        int dataSize = dataList.size();
        AutoPlayVideoInfo autoPlayInfo = null;
        AutoPlayVideoInfo centerVideoInfo1 = null;
        AutoPlayVideoInfo centerVideoInfo2 = null;
        String url = null, title = null;
        float ratio;
        int centerY;
        for (int k = first; k <= last; k++) {
            int index = k - recyclerView.getHeaderViewsCount();
            if (index < 0 || index >= dataSize) {
                continue;
            }

            FlowNewsinfo mInfo = BaseObj.isFlowNews(dataList.get(index)) ? (FlowNewsinfo) dataList
                    .get(index) : null;
            if (mInfo != null
                    && ((mInfo.display == 524288) || (!"0x011032".equalsIgnoreCase(mInfo.scenario) && mInfo.display == 2097152))
                    && mInfo.list_images != null && mInfo.list_images.size() > 0) {
                Imgs imgs = mInfo.list_images.get(0);
                url = mInfo.display == 524288 ? imgs.img_url
                        : (mInfo.display == 2097152 ? (mInfo.list_video != null ? mInfo.list_video.url : "") : null);
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                int width = imgs.width;
                int height = imgs.height;
                // Aspect ratio comes from the first image, with 1.785 when a dimension is missing;
                // e.g. 640 x 360 gives about 1.78.
                ratio = width > 0 && height > 0 ? (width * 1.0f / height) : 1.785f;
                title = mInfo.getCoverImageUrl();
            } else {
                continue;
            }

            if (TextUtils.isEmpty(url)) {
                continue;
            }
            // k is an adapter position including headers, while index drops the headers to address
            // dataList.
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(k);
            if (viewHolder == null) {
                continue;
            }
            View itemView = viewHolder.itemView;
            if (itemView == null) {
                continue;
            }
            View targetView = itemView.findViewById(R.id.news_player);
            if (targetView == null) {
                continue;
            }
            View firstFrameView = itemView.findViewById(R.id.news_list_video_info_first_frame);
            if (firstFrameView == null) {
                continue;
            }
            int w = firstFrameView.getWidth();
            int h = firstFrameView.getHeight();
            if (w <= 0 || h <= 0) {
                continue;
            }
            Rect rect = new Rect();
            firstFrameView.getLocalVisibleRect(rect);
            // A first frame less than half visible is skipped; e.g. a 400 px frame showing 150 px
            // is rejected.
            if (rect.height() < firstFrameView.getHeight() / 2) {
                continue;
            }
            if (isUpdate && mInfo == bindInfo) {
                centerVideoInfo1 = new AutoPlayVideoInfo();
                centerVideoInfo1.container = (ViewGroup) targetView;
                centerVideoInfo1.videoUrl = url;
                centerVideoInfo1.videoTitle = title;
                centerVideoInfo1.visibleRatio = ratio;
                // position and index carry the first frame view's width and height.
                centerVideoInfo1.position = w;
                centerVideoInfo1.index = h;
                centerVideoInfo1.extra = mInfo;
            }
            if (centerVideoInfo2 == null) {
                centerVideoInfo2 = new AutoPlayVideoInfo();
                centerVideoInfo2.container = (ViewGroup) targetView;
                centerVideoInfo2.videoUrl = url;
                centerVideoInfo2.videoTitle = title;
                centerVideoInfo2.visibleRatio = ratio;
                centerVideoInfo2.position = w;
                centerVideoInfo2.index = h;
                centerVideoInfo2.extra = mInfo;
            }
            centerY = recyclerView.getHeight() / 2;

            int top = itemView.getTop();
            int bottom = itemView.getBottom();
            if (top < centerY && bottom > centerY) {
                autoPlayInfo = new AutoPlayVideoInfo();
                autoPlayInfo.container = (ViewGroup) targetView;
                autoPlayInfo.videoUrl = url;
                autoPlayInfo.videoTitle = title;
                autoPlayInfo.visibleRatio = ratio;
                autoPlayInfo.position = w;
                autoPlayInfo.index = h;
                autoPlayInfo.extra = mInfo;
                break;
            }
        }

        if (autoPlayInfo == null) {
            autoPlayInfo = centerVideoInfo2;
        }

        // In update mode the result is the bound item wherever it sits, or null if it is no longer
        // a candidate.
        if (isUpdate) {
            if (autoPlayInfo != null && autoPlayInfo.extra == bindInfo) {
                return autoPlayInfo;
            } else {
                return centerVideoInfo1;
            }
        } else {
            if (autoPlayInfo != null) {
                // playing is set only for display 2097152 items.
                autoPlayInfo.playing = (autoPlayInfo.extra instanceof FlowNewsinfo ? (((FlowNewsinfo) autoPlayInfo.extra).display == 2097152) : false);
            }
            return autoPlayInfo;
        }
    }

    /**
     * For a display 2097152 item, opens the short video screen with a list holding just that item.
     */
    @Override
    public void onVideoProgress(Object bindInfo, long progress) {
        if (bindInfo == null || !(bindInfo instanceof FlowNewsinfo)) {
            return;
        }

        FlowNewsinfo info = (FlowNewsinfo) bindInfo;
        if (info.display == 2097152) {
            ArrayList<FlowNewsinfo> temp = new ArrayList<FlowNewsinfo>(1);
            temp.add(info);
            NewsContract.getInstance().openShortVideo(BaseMainApplication.getInstance().getTopActivity(), temp, logTag,
                    recyclerView.getFirstVisiblePosition());
        }
    }

    /**
     * Each stop restarts the 500 ms countdown for the latest item; a null bindInfo only cancels
     * the pending one.
     */
    @Override
    public void onVideoStop(Object bindInfo) {
        if (autoNextRunnable == null) {
            autoNextRunnable = new AutoNextRunnable();
        } else {
            uiHandler.removeCallbacks(autoNextRunnable);
        }
        if (bindInfo != null) {
            autoNextRunnable.target = bindInfo;
            uiHandler.postDelayed(autoNextRunnable, 500); // 延迟500毫秒自动切换
        }
    }

    private void cancelAutoNext() {
        if (autoNextRunnable != null) {
            uiHandler.removeCallbacks(autoNextRunnable);
        }
    }

    /**
     * Handles the actions the fragment registers itself for: circle post updates, the short video
     * list and short video plays in 0x010100, and plays alone in 0x011032.
     */
    @Override
    public void onUpdate(String action, EventEye.CustomObservable where, Bundle args) {
        if ("CIRCLE_UPDATE_POST_INFO".equals(action)) {
            // 根据数据对其赋值
            if (args == null) {
                return;
            }
            // Like updates carry IS_LIKE and LIKE_COUNT, and share updates carry SHARE_COUNT. Only
            // the first card with the post id is updated, saved, broadcast and rebound.
            if (args.keySet().contains("IS_LIKE")) {
                int likeStatus = args.getInt("IS_LIKE");
                int count = args.getInt("LIKE_COUNT");
                String postId = args.getString("POST_ID", "");
                for (int i = 0; i < dataList.size(); i++) {
                    if (BaseObj.isCirclePostCard(dataList.get(i))) {
                        CirclePostCard info = (CirclePostCard) dataList.get(i);
                        if (info != null && info.cirPostCircleModel != null && postId.equals(info.cirPostCircleModel.getPostId())) {
                            info.cirPostCircleModel.setIsLike(likeStatus == 1);
                            info.cirPostCircleModel.setLikeCount(count);
                            CircleUtil.savePost(info.cirPostCircleModel);
                            CircleUtil.notifyPostChanged(info.cirPostCircleModel);
                            listAdapter.refreshItem(recyclerView, i);
                            return;
                        }
                    }
                }
            } else if (args.keySet().contains("SHARE_COUNT")) {
                int shareCount = args.getInt("SHARE_COUNT");
                String postId = args.getString("POST_ID");
                for (int i = 0; i < dataList.size(); i++) {
                    if (BaseObj.isCirclePostCard(dataList.get(i))) {
                        CirclePostCard info = (CirclePostCard) dataList.get(i);
                        if (info != null && info.cirPostCircleModel != null && postId.equals(info.cirPostCircleModel.getPostId())) {
                            info.cirPostCircleModel.setShareCount(shareCount);
                            CircleUtil.savePost(info.cirPostCircleModel);
                            CircleUtil.notifyPostChanged(info.cirPostCircleModel);
                            listAdapter.refreshItem(recyclerView, i);
                            return;
                        }
                    }
                }
            }
        } else if ("ACTION_SHORT_VIDEO_PLAYED".equals(action)) {
            if (args != null) {
                String sid = args.getString("data");
                if (TextUtils.isEmpty(sid)) {
                    return;
                }

                // In the short video grid, the played item is marked and scrolled to 2dp below the
                // top.
                if (isShortVideoScenario()) {
                    for (int j = 0; j < dataList.size(); j++) {
                        if (BaseObj.isFlowNews(dataList.get(j))) {
                            FlowNewsinfo itemInfo = (FlowNewsinfo) dataList.get(j);
                            if (sid.equals(itemInfo.content_id)) {
                                itemInfo.displayCount++;
                                int offset = DensityUtils.dp2px(BaseMainApplication.getInstance().getTopActivity(), 2);
                                layoutManager.scrollToPositionWithOffset(j + recyclerView.getHeaderViewsCount(), offset);
                                return;
                            }
                        }
                    }
                    return;
                }
                // In 0x010100, entries inside the visible short video cards are marked, and each
                // card remembers the played index; every visible card is checked.
                if ("0x010100".equals(scenarioId)) {
                    int itemCount = dataList.size();
                    int adapterStart = recyclerView.getFirstVisiblePosition();
                    int adapterEnd = recyclerView.getLastVisiblePosition();
                    for (int j = adapterStart; j <= adapterEnd; j++) {
                        int offset = j - recyclerView.getHeaderViewsCount();
                        if (offset < 0 || offset >= itemCount) {
                            continue;
                        }

                        RecommendShortVideoCard hv = BaseObj.isShortVideoCard(dataList.get(offset)) ? (RecommendShortVideoCard) dataList.get(offset) : null;
                        int hCount = hv != null && hv.arrayList != null ? hv.arrayList.size() : 0;
                        if (hCount > 0) {
                            for (int k = 0; k < hCount; k++) {
                                if (sid.equals(hv.arrayList.get(k).content_id)) {
                                    hv.arrayList.get(k).displayCount++;
                                    hv.lastReadIndex = k;
                                    break;
                                }
                            }
                        }
                    }

                    return;
                }
            }
        } else if ("ACTION_ON_GET_LIST".equals(action)) {
            // 小视频数据到达后，刷新可见区域内没有数据的小视频卡
            int hvalSize = NewsCacheMgr.getInstance().getCacheSize("0x011032");
            // When the short video cache has entries, the first visible short video card that
            // still has none is rebound.
            if (hvalSize == 0) {
                return;
            }

            if ("0x010100".equals(scenarioId)) {
                int itemCount = dataList.size();
                int adapterStart = recyclerView.getFirstVisiblePosition();
                int adapterEnd = recyclerView.getLastVisiblePosition();
                for (int j = adapterStart; j <= adapterEnd; j++) {
                    int offset = j - recyclerView.getHeaderViewsCount();
                    if (offset < 0 || offset >= itemCount) {
                        continue;
                    }

                    RecommendShortVideoCard hv = BaseObj.isShortVideoCard(dataList.get(offset)) ? (RecommendShortVideoCard) dataList.get(offset) : null;
                    if (hv != null && (hv.arrayList != null ? hv.arrayList.size() : 0) == 0) {
                        listAdapter.refreshItem(recyclerView, offset);
                        return;
                    }
                }
            }
        }
    }

    /**
     * After a rebuild over retained data, the list state and footer are restored, and offline data
     * is merged if that has not happened yet. gifAutoPlayer is then attached to the list.
     */
    private void bindAdapter() {
        recyclerView.setAdapter(listAdapter);
        if (needRefreshOnResume) {
            if (dataList.size() == 0) {
                recyclerView.showEmptyView();
            } else {
                recyclerView.showListView();
                updateFooter();
            }

            if (!offlineLoaded && isOfflineMode()) { // 自动加载离线数据
                loadOfflineData(false);
            }
        }
        gifAutoPlayer = new GifAutoPlayer();
        gifAutoPlayer.attach(this, recyclerView, this);
    }

    // 频道加载初始化数据
    private void loadInitialData() {
        // 判断数据是否过期、是否为空、是否有推送数据
        boolean hasPush = NewsCacheMgr.getInstance().hasPushNews(scenarioId);
        // Refreshes when the list is empty, expired, reset, has pending push news, or is a stale
        // short video list; an empty list with autoRefreshPending requests a pull directly.
        // Otherwise only push news are merged and the activity is told the list is filled. The
        // network receiver is registered on every call.
        int count = dataList.size();
        if (count <= 0 || ExpireManager.getInstance().isExpired(scenarioId) || needReset || hasPush || needShortVideoRefresh()) {
            if (count != 0) {
                refresh("auto");
            }
            if (count == 0) {
                if (autoRefreshPending) { // 处于待自动刷新状态时直接请求数据
                    requestList(1);
                } else {
                    refresh("auto");
                }
            }
        } else {
            if (refreshListener != null) {
                refreshListener.onStartInitiateTask();
            }

            mergePushNews();
            if (refreshListener != null) {
                refreshListener.onListFilled(true);
            }
        }

        // 注册网络广播
        NetBroadReceiverUtil.registerNetBroadReceiver(scenarioId, netReceiverObserver,
                BaseMainApplication.getInstance());
    }

    /**
     * Rebinds the visible rows; when either index lies beyond the list, every row is rebound. e.g.
     * first 2 and last 7 rebind 5 rows starting at 2.
     */
    public void refreshVisibleItems() {
        if (listAdapter != null) {
            int firstIndex = recyclerView.getFirstVisiblePosition();
            int lastIndex = recyclerView.getLastVisiblePosition();
            if (firstIndex < dataList.size() && lastIndex < dataList.size()) {
                listAdapter.refreshItemRange(recyclerView, firstIndex, lastIndex - firstIndex);
            } else {
                listAdapter.refreshItems(recyclerView);
            }
        }
    }

    public void refreshAllItems() {
        if (listAdapter != null) {
            listAdapter.refreshItems(recyclerView);
        }
    }

    // 从网络加载数据，参数1为下拉刷新。2为上拉加载
    private void requestList(final int type) {
        // Requests only the missing unread count; e.g. a page size of 20 with 15 unread asks for
        // 5, while expiry, reset or a preload ask for a full page. When nothing is needed, the
        // pending load is completed with cacheMode 3 through a posted fetchPage. Otherwise the
        // token is stamped and a 20 s timeout replaces any earlier one for that direction.
        loadMySubscription();
        //创建唯一UID
        UidManager.init(BaseMainApplication.getInstance());

        autoRefreshPending = false;

        int pageSize = NewsCacheMgr.getPageSize();
        int requestCount = pageSize - countUnread();
        if (ExpireManager.getInstance().isExpired(scenarioId) || needReset || preLoading) {
            requestCount = pageSize;
        }

        if (requestCount > 0) {
            lastLoadTime = System.currentTimeMillis();
            if (type == 1) {
                pullRequestToken = lastLoadTime;
            } else {
                loadMoreRequestToken = lastLoadTime;
            }

            NewsCacheMgr.getInstance()
                    .requestNews(lastLoadTime,
                            ExpireManager.getInstance().isExpired(scenarioId) || needReset, scenarioId,
                            isVideoChannel, requestCount, type);

            PullTimeOutRunnable timeoutRunner = type == 1 ? pullTimeOut : loadMoreTimeOut;
            uiHandler.removeCallbacks(timeoutRunner);
            uiHandler.postDelayed(timeoutRunner, 20000);
        } else {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    fetchPage(type, 0, 3);
                }
            });
        }
    }

    /**
     * 统计未读的数量，并顺带刷新当前列表，移除空项
     *
     * @return 未读数
     */
    private int countUnread() {
        // Nulls are removed as they are found and ads are not counted; any removal triggers a full
        // notify because positions shifted.
        int unReadCount = 0; // 未读数量
        int size = dataList.size();
        if (size > 0) {
            boolean hasDelete = false;
            BaseObj info = null;
            Iterator<BaseObj> iterator = dataList.iterator();
            while (iterator.hasNext()) {
                info = iterator.next();
                if (info == null) { // 此处判断，及时移除已经被回收的数据
                    iterator.remove();
                    hasDelete = true;
                } else {
                    if (BaseObj.isAdNews(info)) { // 不计算广告数据
                        continue;
                    } else if (info.displayCount == 0) { // 未读
                        unReadCount++;
                    }
                }
            }

            if (hasDelete) {
                listAdapter.notifyDataSetChanged();
            }
        }
        return unReadCount;
    }

    /**
     * The dialog is built only when an activity exists, but the tip is marked shown and reported
     * either way.
     */
    private void showQuickReadTip() {
        if (SettingManager.isQuickReadTipNeeded(BaseMainApplication.getInstance())) {
            if (getActivity() != null) {
                tipDialog = DialogFactory.createDialog
                        (getActivity(), getString(R.string.notification_ongoing_tips_title),
                                getString(R.string.notification_ongoing_tips_message),
                                getString(R.string.notification_ongoing_tips_no),
                                getString(R.string.got_it),
                                new DialogFactory.IDialogOnClickListener() {

                                    @Override
                                    public void onClick(View vclicked, Dialog dialog) {
                                        SettingManager.setPushOngoingEnabled(BaseMainApplication.getInstance(), false);
                                        DialogFactory.dismiss(dialog);
                                        DialogFactory.dismiss(tipDialog);
                                    }
                                }, new DialogFactory.IDialogOnClickListener() {

                                    @Override
                                    public void onClick(View vclicked, Dialog dialog) {
                                        PushDataHelper.getInstance().enableQuickRead();
                                        SettingManager.setPushOngoingEnabled(
                                                BaseMainApplication.getInstance(),
                                                true);
                                        AnalysisProxy.onEvent(
                                                BaseMainApplication.getInstance(),
                                                "quickread_tip_dialog_ok");
                                        DialogFactory.dismiss(dialog);
                                        DialogFactory.dismiss(tipDialog);
                                    }
                                });
            }
            AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "quickread_appear");
            SettingManager.markQuickReadTipShown(BaseMainApplication.getInstance());
        }
    }

    private boolean isOfflineMode() {
        return OfflineManagerTools.isOfflineMode();
    }

    /**
     * Re-enters list reporting so that view_mode reflects the new mode, and drops the cached
     * offline list so it is reloaded. In offline mode, offline items are then replaced with a
     * fresh load scrolled to the top.
     */
    @Override
    public void onOfflineModeChanged(boolean offline) {
        if (TextUtils.isEmpty(scenarioId)) {
            logger.i("离线下载--频道没有scenarioId");
            return;
        }

        if (getUserVisibleHint()) {
            XZReportAgent.reportListLeave(getListReportScenario());
            XZReportAgent.reportListEnter(getListReportScenario(), getXZReportExtra());
        }

        offlineDataList = null;
        if (isOfflineMode()) {
            if (dataList != null && removeOfflineItems(dataList)) {
                listAdapter.notifyDataSetChanged();
            }
            loadOfflineData(true);
        }
    }

    /**
     * Prepends the in-memory offline list; callers strip old offline items first.
     */
    private boolean mergeOfflineDataToHead() {
        boolean hasOfflineData = false;
        if (offlineDataList != null && offlineDataList.size() > 0) {
            // 将离线数据插入到当前数据列表的头部
            dataList.addAll(0, offlineDataList);
            hasOfflineData = true;
        }
        return hasOfflineData;
    }

    /**
     * Uses the in-memory list when present, and then only for a non-empty list. Otherwise it loads
     * from disk and, on the main thread, replaces any offline items already shown.
     */
    private void loadOfflineData(final boolean needScroll) {
        if (TextUtils.isEmpty(scenarioId)) {
            return;
        }

        if (offlineDataList != null) {
            if (dataList.size() > 0) {
                // 将离线数据插入到当前数据列表的头部
                dataList.addAll(0, offlineDataList);
                listAdapter.notifyDataSetChanged();
                if (needScroll) scrollToTop();
            }
        } else {
            OfflineManagerTools.loadOfflineData(scenarioId,
                    new OfflineManager.OfflineManagerGetDataCallback() {

                        @Override
                        public void onGetData(final ArrayList<FlowNewsinfo> list) {
                            uiHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (list != null && list.size() > 0 && dataList != null) {
                                        removeOfflineItems(dataList);
                                        offlineDataList = list;
                                        // 将离线数据插入到当前数据列表的头部
                                        dataList.addAll(0, list);
                                        listAdapter.notifyDataSetChanged();
                                        if (needScroll) scrollToTop();
                                    } else {
                                        logger.i("loadOfflineDataFromDisk() - Get offline data error"
                                                + ":没有数据");
                                    }
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Nulls are removed too, but only offline removals set the return value.
     */
    private boolean removeOfflineItems(ArrayList<BaseObj> list) {
        boolean hasOfflineItem = false;
        Iterator<BaseObj> iterator = list.iterator();
        BaseObj info;
        while (iterator.hasNext()) {
            info = iterator.next();
            if (info == null) { // 此处判断，及时移除已经被回收的数据
                iterator.remove();
            } else {
                if (BaseObj.isFlowNews(info)) {
                    FlowNewsinfo news = (FlowNewsinfo) info;
                    if (news.isOffline) { // 移除离线数据
                        iterator.remove();
                        hasOfflineItem = true;
                    }
                }
            }
        }

        return hasOfflineItem;
    }

    /**
     * Smooth-scrolls when visible, jumps when added but hidden, and otherwise defers the jump to
     * onResume.
     */
    private void scrollToTop() {
        if (recyclerView == null) {
            return;
        }

        if (getUserVisibleHint()) {
            recyclerView.smoothScrollToPosition(0);
        } else {
            if (isAdded()) {
                layoutManager.scrollToPositionWithOffset(0, 0);
            } else {
                scrollToTopPending = true;
            }
        }
    }

    @Override
    public void onPullUp() {
        // 处理数据请求
        requestList(2);
    }

    @Override
    public void onPullDown() {
        // Starts the refreshing state that NetResponseProcessor ends for pulls.
        refreshing = true;

        AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "index_refresh", "total");
        if (refreshListener != null) {
            refreshListener.onRefreshStart();
            refreshListener.onRefreshShowToastAlter(null, 0);
        }
        requestList(1);
    }

    /**
     * Reuses the processor for the direction, so a second call before the list runs it overwrites
     * its parameters. Removing the timeout here means a response cancels it, and a timeout's own
     * call only removes itself.
     */
    public void fetchPage(int type, int offset, int cacheMode) {
        NetResponseProcessor processor = type == 1 ? pullResponseProcessor
                : loadMoreResponseProcessor;
        processor.type = type;
        processor.offset = offset;
        processor.cacheMode = cacheMode;
        recyclerView.completeLoad(type, processor);
        uiHandler.removeCallbacks(type == 1 ? pullTimeOut : loadMoreTimeOut);
    }

    private void showEmptyState() {
        // The empty-list message depends on connectivity: a timeout message with a network, a
        // no-network message without one.
        if (dataList.size() == 0) { // 列表为空时显示空视图提示
            if (NetworkUtil.isNetworkAvailable(BaseMainApplication.getInstance())) {
                recyclerView.sendMessage(2, 4002, R.string.network_out_time,
                        R.drawable.lib_listview_emptyer_nodata);
            } else {
                recyclerView.sendMessage(2, 4002, R.string.home_lb_no_net,
                        R.drawable.lib_listview_network_error);
            }
        }
    }

    /**
     * Keeps the MySubscription card at index 0; e.g. a card found at 5 is removed and reinserted
     * at 0. A found card is adopted only when the field is still null.
     */
    private void updateMySubscription() {
        if (!isSubscriptionScenario) {
            return;
        }
        if (dataList.size() <= 0 || !((dataList.size() > 0 && BaseObj.isMySubscription(dataList.get(0))))) {
            MySubscription mySubscriptionCard = null;
            for (int i = 0; i < dataList.size(); i++) {
                if (BaseObj.isMySubscription(dataList.get(i))) {
                    //移除"My Subscription"卡
                    mySubscriptionCard = (MySubscription) dataList.remove(i);
                    listAdapter.removeItem(recyclerView, i);
                    break;
                }
            }

            if (mySubscription == null) {
                mySubscription = mySubscriptionCard;
            }

            if (mySubscription != null) {
                mySubscription.displayCount = 1;
                dataList.add(0, mySubscription);
                listAdapter.insertItem(recyclerView, 0);
            }
        }
    }

    public void insertDeepLinkNews() {
        int[] position = new int[2];
        if (insertPushNewsItem(position)) {
            dataChanged.value = true;
            if (position[0] == 1) {
                listAdapter.refreshItem(recyclerView, position[1]);
            } else {
                listAdapter.insertItemRange(recyclerView, 0, position[1]);
            }
        }
    }

    /**
     * Consumes the deep link, which is cleared before use so it is inserted at most once. An item
     * already listed moves to the top, reported as outInfo 1 with its old index; a new item is
     * inserted, reported as outInfo 2 with count 1.
     */
    private boolean insertPushNewsItem(int[] outInfo) {
        FlowNewsinfo info = PushDataHelper.getDeepLinkNews();
        // 先赋值再清空
        PushDataHelper.clearDeepLinkNews();
        boolean hasInsert = false;
        if (info != null && StringUtils.isNotEmpty(info.content_id)) {
            int pos = -1;
            FlowNewsinfo oInfo = null;
            boolean hasPosition = false;
            for (int i = 0; i < dataList.size(); i++) {
                if (BaseObj.isFlowNews(dataList.get(i))) {
                    oInfo = (FlowNewsinfo) dataList.get(i);
                } else {
                    oInfo = null;
                }
                if (oInfo != null) {
                    if (info.content_id.equals(oInfo.content_id)) {
                        pos = i;
                        hasPosition = true;
                        break;
                    }
                }
            }

            if (hasPosition) {
                BaseObj key = dataList.remove(pos);
                dataList.add(0, key);
            } else {
                dataList.add(0, info);
            }

            outInfo[0] = hasPosition ? 1 : 2;
            outInfo[1] = hasPosition ? pos : 1;
            hasInsert = true;
        }

        return hasInsert;
    }

    public void mergePushNews() {
        // Skipped while a refresh is due; NetResponseProcessor calls this again once the refreshed
        // list is merged.
        if (!ExpireManager.getInstance().isExpired(scenarioId) && !needReset) {
            ArrayList<FlowNewsinfo> pushList = PushDataHelper.getInstance().getPushNews(scenarioId);
            int[] position = new int[3];
            if (mergeNewsList(pushList, position)) {
                dataChanged.value = true;
                if (position[0] == 1) {
                    listAdapter.notifyDataSetChanged();
                } else {
                    listAdapter.insertItemRange(recyclerView, position[2], position[1]);
                }
            }
        } else {
            logger.d("需要刷新数据");
        }
    }

    /**
     * For each push item, a listed copy with the same content_id is removed, and that copy, marked
     * read, replaces the push entry. The combined list goes in before the first non-pinned row;
     * e.g. 3 pushes with 1 duplicate give count 2 and a full notify. If every row is pinned, pos
     * stays 0.
     */
    private boolean mergeNewsList(ArrayList<FlowNewsinfo> list, int[] position) {
        if (list == null || list.size() <= 0 || dataList == null) {
            return false;
        }
        ArrayList<FlowNewsinfo> pushList = list;
        FlowNewsinfo info, oInfo;
        int total = pushList.size();
        int count = total;
        boolean remove = false; // 是否发生了移除操作
        int adapterChanged;
        for (int i = 0; i < total; i++) {
            info = pushList.get(i);
            if (info == null || TextUtils.isEmpty(info.content_id)) {
                continue;
            }

            for (int j = 0; j < dataList.size(); j++) {
                if (BaseObj.isFlowNews(dataList.get(j))) {
                    oInfo = (FlowNewsinfo) dataList.get(j);
                } else {
                    oInfo = null;
                }
                if (oInfo == null || TextUtils.isEmpty(oInfo.content_id)) {
                    continue;
                }

                if (info.content_id.equals(oInfo.content_id)) { // 相同ID的，需要提取重复项，移动当前列表中
                    remove = true;
                    dataList.remove(oInfo);
                    oInfo.ifread = 1;
                    pushList.set(i, oInfo);
                    count--;
                    break;
                }

            }
        }

        int pos = 0;
        for (int i = 0; i < dataList.size(); i++) {
            if (BaseObj.isFlowNews(dataList.get(i))) {
                oInfo = (FlowNewsinfo) dataList.get(i);
            } else {
                oInfo = null;
            }
            if (oInfo == null || oInfo.top != 1) {
                pos = i;
                break;
            }
        }
        dataList.addAll(pos, list);

        // The list passed in is emptied after insertion, so a caller holding the same list sees it
        // consumed.
        list.clear(); // 清空加入列表的缓存数据
        adapterChanged = remove ? 1 : 2; // 1有数据被移动，通知变化，2，无数据移动，只有新增
        // 元素，无需通知变化
        position[0] = adapterChanged;
        position[1] = count;
        position[2] = pos;

        return true;

    }

    /**
     * Inserts at most one interest tag and reports it to the adapter.
     */
    private boolean insertInterestTag() {
        boolean insertInterestWord = false;
        int[] position = new int[2];
        if (addInterestTag(position)) {
            dataChanged.value = true;
            if (position[0] == 1) {
                listAdapter.refreshItem(recyclerView, position[1]);
            } else {
                listAdapter.insertItemRange(recyclerView, position[1], 1);
            }
            insertInterestWord = true;
        }

        return insertInterestWord;
    }

    // outInfo长度为2,outInfo[0]为类型，1为更新单项，2为插入单项。
    // outInfo[1]为插入的位置或者更新的索引
    private boolean addInterestTag(int[] outInfo) {
        if (dataList == null || dataList.size() == 0) {
            return false;
        }

        int recordTemp = 0;

        for (BaseObj item : dataList) {
            if (BaseObj.isInterestTag(item)) {
                recordTemp += 1;
                break;
            }
        }

        if (recordTemp > 0) { // 存在就返回
            return false;
        }

        BaseObj tag = new BaseObj();
        tag.item_type = 107;
        // The position comes from the last visible adapter position, clamped to the list; e.g. 30
        // items with last visible 8 give 8, and 5 items with last visible 9 give 5.
        int offset = recyclerView.getLastVisiblePosition(); // 当前展示最后一个元素
        int position;
        if (dataList.size() - 1 < offset) {
            position = dataList.size();
        } else {
            position = offset;
        }
        position = Math.max(Math.min(position, dataList.size()), 0); // position数据限制在0到dataList.size之间
        dataList.add(position, tag);
        outInfo[0] = 2;
        outInfo[1] = position;

        return true;
    }

    /**
     * An automatic refresh is skipped when offline if something is already shown. Otherwise the
     * list jumps to the top and starts its refresh.
     */
    public void refresh(String proxyType) {
        if (!NetworkUtil.isNetworkAvailable(getContext()) && dataList.size() > 0
                && "auto".equals(proxyType)) {
            // 不刷新
            return;
        }
        if (!refreshing) {
            AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "index_refresh", proxyType);
        }

        if (recyclerView != null) {
            if (refreshListener != null && !refreshListener.isListScrolling()) {
                refreshListener.onListScrollChanged(false);
            }
            //此处自动回滚到最顶端
            layoutManager.scrollToPositionWithOffset(0, 0);
            recyclerView.autoRefresh(1L);
        }
    }

    public void showRefreshTip(String tip) {
        if (recyclerView != null && !TextUtils.isEmpty(tip)) {
            recyclerView.sendMessage(1, 2001, tip);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Placeholder with no adKey; adBackObserver rebinds such visible placeholders when
     * ACTION_ON_AD_BACK names holder "5" or "1".
     */
    private AdNews createTopAdPlaceholder() {
        AdNews dummyAd = new AdNews();
        dummyAd.adHolder = "5";
        dummyAd.scenario = scenarioId;
        return dummyAd;
    }

    private AdNews createBottomAdPlaceholder() {
        AdNews dummyAd = new AdNews();
        dummyAd.adHolder = "1";
        dummyAd.scenario = scenarioId;
        return dummyAd;
    }

    /**
     * Ads never go next to a separator or a subscription item, and null neighbours are rejected.
     */
    private boolean canInsertAdBetween(BaseObj preInfo, BaseObj nextInfo) {
        return preInfo != null && nextInfo != null && !BaseObj.isArticleLine(preInfo)
                && !BaseObj.isSubscription(preInfo)
                && !BaseObj.isMySubscription(preInfo) // 不在订阅卡片周围投放广告
                && !BaseObj.isArticleLine(nextInfo)
                && !BaseObj.isSubscription(nextInfo)
                && !BaseObj.isMySubscription(nextInfo); // 不在订阅卡片周围投放广告
    }

    /**
     * An exception from an ad container is logged and ends the loop.
     */
    public void playVisibleVideoAds() { // 恢复播放视频广告
        if (recyclerView == null) {
            return;
        }

        int size = recyclerView.getChildCount();
        try {
            for (int i = 0; i < size; i++) {
                View itemView = recyclerView.getChildAt(i);
                if (itemView instanceof NewsAdContainer) {
                    ((NewsAdContainer) itemView).playVideoAd();
                }
            }
        } catch (Exception e) {
            LogFactory.createLog().w(e);
        }
    }

    public void stopVisibleVideoAds() {
        if (recyclerView == null) {
            return;
        }

        int size = recyclerView.getChildCount();
        try {
            for (int i = 0; i < size; i++) {
                View itemView = recyclerView.getChildAt(i);
                if (itemView instanceof NewsAdContainer) {
                    ((NewsAdContainer) itemView).stopVideoAd();
                }
            }
        } catch (Exception e) {
            LogFactory.createLog().w(e);
        }
    }

    public IRecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Scenario 0x01010b draws no dividers. Otherwise a divider is suppressed when the row at
     * position, or at position + 1, is a no-divider item; e.g. position 3 checks rows 3 and 4.
     */
    @Override
    public boolean isDisableLine(int position) {
        int i = position + 1;
        if (!TextUtils.isEmpty(scenarioId) && "0x01010b".equals(scenarioId)) {
            return true;
        }

        if (!TextUtils.isEmpty(scenarioId) && "0x010100".equals(scenarioId)) {
            return (i >= 0 && i < dataList.size()
                    && BaseObj.isNoDivider(dataList.get(i)))
                    || ((position >= 0 && position < dataList.size())
                    && BaseObj.isNoDivider(dataList.get(position)));
        }

        return (i >= 0 && i < dataList.size()
                && BaseObj.isNoDivider(dataList.get(i)))
                || ((position >= 0 && position < dataList.size())
                && BaseObj.isNoDivider(dataList.get(position)));
    }

    /**
     * Rebuilds the decoration for the new skin, rebinds all rows and re-colours the footer.
     */
    @Override
    public void onSkinChanged() {
        if (itemDecoration != null && recyclerView != null) {
            recyclerView.removeItemDecoration(itemDecoration);
            setItemDecoration(false);
            listAdapter.refreshAll();
            updateFooter();
        }
    }

    /**
     * Reapplies the colour and click listener of the last footer state; state 2 also redraws its
     * jump prompt when the parent enables it.
     */
    public void updateFooter() {
        if (footerState == 1) {
            recyclerView.sendMessage(3, 3003, SkinHelper.isNightMode() ? R.color.skin_theme_loading_text_color_night : R.color.skin_theme_loading_text_color);
            recyclerView.setFootViewClickListener(null);
        } else if (footerState == 2) {
            if (getParentFragment() instanceof IJumpToForYouEnable && ((IJumpToForYouEnable) getParentFragment()).isJumpToForYouEnabled()) {
                recyclerView.sendMessage(3, 3001, String.format(getString(R.string.jump_to_foryou), scenarioName), ContextCompat.getDrawable(getContext(), SkinHelper.isNightMode() ? R.drawable.news_arrow_no_more_guide_to_foryou_night : R.drawable.news_arrow_no_more_guide_to_foryou));
                recyclerView.sendMessage(3, 3003, SkinHelper.isNightMode() ? R.color.skin_color_jump_to_foryou_night : R.color.skin_color_jump_to_foryou);
                recyclerView.setFootViewClickListener(this);
            }
        } else if (footerState == 3) {
            recyclerView.sendMessage(3, 3003, SkinHelper.isNightMode() ? R.color.skin_theme_loading_text_color_night : R.color.skin_theme_loading_text_color);
            recyclerView.setFootViewClickListener(null);
        }
    }

    @Override
    public void onFooterViewClick() {
        // Reachable only in footer state 2, the only state that installs this fragment as footer
        // click listener.
        EventEye.notifyObservers(isVideoChannel ? "ACTION_INTEREST_TO_FORYOU_VIDEO" : "ACTION_INTEREST_TO_FORYOU", null, null);
    }

    /**
     * Applies changes made to a news item elsewhere: read state, counts, like, collect and
     * subscription. An event is for this fragment only when extra_class equals logTag. The item is
     * sought at the given position by id, then by id or content_id across the list, and a match
     * inside a short video card is updated in place and ends the search. Logged codes: 0 updated,
     * -4 unchanged, -5 no matching row, -3 position out of range, -2 no info, -1 negative
     * position, -100 another fragment.
     */
    private EventEye.IObserver flowNewsChangedObserver = new EventEye.IObserver() {

        @Override
        public void onUpdate(String action, EventEye.CustomObservable where, Bundle args) {
            if (args != null) {
                int success = -100;
                String cls = args.getString("extra_class");
                if (logTag.equals(cls)) {
                    int position = args.getInt("extra_position", -1);
                    FlowNewsinfo newInfo = (FlowNewsinfo) args
                            .getParcelable("extra_info");
                    if (position > -1) {
                        if (newInfo != null) {
                            int finalPos = -1;
                            if (dataList != null && dataList.size() > position) {
                                FlowNewsinfo oldInfo = null;
                                if (BaseObj.isFlowNews(dataList.get(position))) {
                                    oldInfo = (FlowNewsinfo) dataList.get(position);
                                }

                                boolean matched = false;
                                if (oldInfo != null && oldInfo.id == newInfo.id) {
                                    matched = true;
                                    finalPos = position;
                                } else {
                                    for (int i = 0; i < dataList.size(); i++) {
                                        oldInfo = null;
                                        if (BaseObj.isFlowNews(dataList.get(i))) {
                                            oldInfo = (FlowNewsinfo) dataList.get(i);
                                        }

                                        if (oldInfo != null) {
                                            if (oldInfo.id == newInfo.id
                                                    || newInfo.content_id.equals(oldInfo.content_id)) {
                                                matched = true;
                                                finalPos = i;
                                                break;
                                            }
                                        } else if (BaseObj.isShortVideoCard(dataList.get(i))) {
                                            // 小视频卡内的数据直接更新，不刷新列表
                                            RecommendShortVideoCard hv = (RecommendShortVideoCard) dataList.get(i);
                                            int size = hv.arrayList != null ? hv.arrayList.size() : 0;
                                            boolean updated = false;
                                            if (size > 0) {
                                                for (int j = 0; j < size; j++) {
                                                    FlowNewsinfo imgsetItem = hv.arrayList.get(j);
                                                    if (imgsetItem.id == newInfo.id || newInfo.content_id.equals(imgsetItem.content_id)) {
                                                        imgsetItem.ifread = newInfo.ifread;
                                                        imgsetItem.comment_count = newInfo.comment_count;
                                                        imgsetItem.like_count = newInfo.like_count;
                                                        imgsetItem.click_count = newInfo.click_count;
                                                        imgsetItem.is_liked = newInfo.is_liked;
                                                        imgsetItem.displayCount = newInfo.displayCount;
                                                        imgsetItem.setCollected(newInfo.isCollected());
                                                        updated = true;
                                                        break;
                                                    }
                                                }
                                            }
                                            if (updated) {
                                                break;
                                            }
                                        }
                                    }

                                    if (matched) {
                                        oldInfo = (FlowNewsinfo) dataList.get(finalPos);
                                    }
                                }

                                if (matched) {
                                    oldInfo.displayCount = newInfo.displayCount;
                                    boolean hasChanged = false;

                                    int readState = newInfo.ifread;
                                    int commentCount = newInfo.comment_count;
                                    int likeCount = newInfo.like_count;
                                    // The click count shown is at least the comment count; e.g. 12
                                    // comments and 8 clicks store 12.
                                    int clickCount = (newInfo.comment_count > newInfo.click_count ? newInfo.comment_count : newInfo.click_count);
                                    int isLike = newInfo.is_liked;
                                    boolean isCollected = newInfo.isCollected();

                                    if (oldInfo.ifread != readState
                                            || oldInfo.comment_count != commentCount
                                            || oldInfo.like_count != likeCount
                                            || oldInfo.click_count != clickCount
                                            || oldInfo.is_liked != isLike || (oldInfo.isCollected() != isCollected)) {
                                        hasChanged = true;
                                        oldInfo.ifread = readState;
                                        oldInfo.comment_count = commentCount;
                                        oldInfo.like_count = likeCount;
                                        oldInfo.click_count = clickCount;
                                        oldInfo.is_liked = isLike;
                                        oldInfo.setCollected(isCollected);
                                    }
                                    oldInfo.subscriptionStatus = newInfo.subscriptionStatus;

                                    // Push items that arrived without media borrow it from the
                                    // loaded detail: the first paragraph video when a video is
                                    // needed, and the detail's images when the item has none.
                                    if (oldInfo.isPush && newInfo.newsDetailInfo != null) {
                                        boolean needVideo = oldInfo.display == 4096 || "0x01010b"
                                                .equalsIgnoreCase(scenarioId);
                                        if ((needVideo && oldInfo.list_video == null)
                                                || (!needVideo && (oldInfo.display == 2 && (oldInfo.list_images == null || oldInfo.list_images
                                                .size() == 0)))) {
                                            if (needVideo
                                                    && newInfo.newsDetailInfo.paragraphs != null) {
                                                for (NewsDetailParagraph paragraph : newInfo.newsDetailInfo.paragraphs) {
                                                    if (paragraph.paragraph_video != null) {
                                                        oldInfo.list_video = paragraph.paragraph_video;
                                                        hasChanged = true;
                                                        break;
                                                    }
                                                }
                                            }

                                            if ((oldInfo.list_images == null || oldInfo.list_images
                                                    .size() == 0)
                                                    && newInfo.list_images != null && newInfo.list_images.size() > 0) {
                                                oldInfo.list_images = newInfo.list_images;
                                                hasChanged = true;
                                            }
                                        }
                                    }

                                    if (hasChanged) {
                                        dataChanged.value = true;
                                        // Tries a text-only rebind first and falls back to a full
                                        // row rebind.
                                        if (!listAdapter.reloadTextItemAt(recyclerView, finalPos)) {
                                            listAdapter.refreshItem(recyclerView, finalPos);
                                        }
                                        success = 0;
                                    } else {
                                        success = -4;
                                    }
                                } else {
                                    success = -5;
                                }
                            } else {
                                success = -3;
                            }
                        } else {
                            success = -2;
                        }
                    } else {
                        success = -1;
                    }
                }
                logger.v(String.format("onFlowNewsChangedListener Channel %s retCode %d",
                        logTag, success));
            }
        }
    };

    /**
     * data holds the scenario id and the content id, and data2 the image index. The image is
     * force-loaded once; later events for the same image change nothing.
     */
    private EventEye.IObserver originImageObserver = new EventEye.IObserver() {

        @Override
        public void onUpdate(String action, EventEye.CustomObservable where, Bundle args) {
            String[] res = args.getStringArray("data");
            int pos = args.getInt("data2");
            if (res == null || res.length < 2 || !scenarioId.equals(res[0])) {
                return;
            } else {
                for (int i = 0; i < dataList.size(); i++) {
                    FlowNewsinfo result = null;
                    if (BaseObj.isFlowNews(dataList.get(i))) {
                        result = (FlowNewsinfo) dataList.get(i);
                    }
                    if (result != null && result.content_id.equals(res[1])) {
                        if (result.list_images != null
                                && result.list_images.size() > pos) {
                            Imgs img = result.list_images.get(pos);
                            if (!img.isForceLoad) { // 传递看原图命令，刷新当前数据，重新加载图片
                                img.isForceLoad = true;
                                dataChanged.value = true;
                                listAdapter.refreshImageItem(recyclerView, i);
                            }
                        }

                        break;
                    }
                }
            }
        }
    };

    /**
     * Removes an item the user gave negative feedback on. Non-news items match by item_type and
     * token, and their neighbours are rebound; e.g. removing row 5 rebinds from row 4 for min(size
     * - 4, 2) rows. News items of this scenario match by positive id, and an offline copy is also
     * dropped and saved.
     */
    private EventEye.IObserver negativeFeedbackObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String action, EventEye.CustomObservable where, Bundle args) {
            Parcelable parcelable = args.getParcelable("data");
            if (parcelable == null) {
                return;
            }

            int retCode = 0;

            if (!(parcelable instanceof FlowNewsinfo)) {
                if (parcelable instanceof BaseObj) {
                    BaseObj baseObj = (BaseObj) parcelable;
                    BaseObj baseObjTemp = null;
                    for (int i = 0; i < dataList.size(); i++) {
                        baseObjTemp = dataList.get(i);
                        if (baseObjTemp != null && baseObjTemp.item_type == baseObj.item_type
                                && baseObjTemp.token == baseObj.token) {
                            dataList.remove(i);
                            listAdapter.removeItem(recyclerView, i);

                            // 数据被移除时更新样式
                            int removePosition = Math.max(i - 1, 0);
                            int removeCount = Math.min(dataList.size() - removePosition, 2);
                            listAdapter.refreshItemRange(recyclerView, removePosition, removeCount);
                            return;
                        }
                    }
                }
                return;
            }

            FlowNewsinfo info = (FlowNewsinfo) parcelable;
            if (info != null && scenarioId != null && scenarioId.equals(info.scenario)) {
                int position = -1;
                FlowNewsinfo itemInfo = null;
                for (int i = 0; i < dataList.size(); i++) {
                    FlowNewsinfo candidate = null;
                    if (BaseObj.isFlowNews(dataList.get(i))) {
                        candidate = (FlowNewsinfo) dataList.get(i);
                    }
                    if (candidate != null && candidate.id > 0 && candidate.id == info.id) {
                        itemInfo = candidate;
                        position = i;
                        break;
                    }
                }

                if (itemInfo != null) {
                    dataList.remove(itemInfo);
                    listAdapter.removeItem(recyclerView, position);
                    dataChanged.value = true;

                    if (itemInfo.isOffline && offlineDataList != null) {
                        int count = offlineDataList.size();
                        FlowNewsinfo cachedInfo = null;
                        for (int i = 0; i < count; i++) {
                            cachedInfo = null;
                            if (BaseObj.isFlowNews(offlineDataList.get(i))) {
                                cachedInfo = (FlowNewsinfo) offlineDataList.get(i);
                            }
                            if (cachedInfo != null && cachedInfo.id == itemInfo.id) {
                                offlineDataList.remove(i);

                                ObjectSaveUtils.asyncTask(new Runnable() {
                                    @Override
                                    public void run() {
                                        OfflineManagerTools.saveOfflineData(scenarioId, offlineDataList);
                                    }
                                }, null);
                                break;
                            }
                        }
                    }

                    // A position equal to the new size means the last row was removed; e.g. with
                    // 10 rows, removing row 9 leaves size 9.
                    if (position == dataList.size() || dataList.size() < 6) {
                        // 删除的是最后一项或剩余不足6项时，加载更多数据
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.startLoadMore();
                            }
                        });
                    }
                } else {
                    retCode = -1;
                }
            } else {
                retCode = -100;
            }

            Log.v(logTag, "onNegativeFeedBackListener delete retCode " + retCode);
        }
    };

    /**
     * Circle data changed: each circle card drops its model and is rebound.
     */
    private EventEye.IObserver circleCacheObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String action, EventEye.CustomObservable where, Bundle args) {
            for (int i = 0; i < dataList.size(); i++) {
                if (BaseObj.isCircleCard(dataList.get(i))) {
                    CircleCard circleCard = (CircleCard) dataList.get(i);
                    circleCard.circleModel = null;
                    listAdapter.refreshItem(recyclerView, i);
                }
            }
        }
    };

    /**
     * Ignored while scrolling or hidden. Visible placeholders without an adKey are rebound for
     * either ad holder.
     */
    private EventEye.IObserver adBackObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String action, EventEye.CustomObservable where, Bundle args) { // 被回收的广告提取
            if (getUserVisibleHint() && listAdapter != null && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) { // 处于滑动状态时不处理
                String holder = args.getString("adPlaceHolder");
                if ("5".equals(holder) || "1".equals(holder)) {
                    int first = recyclerView.getFirstVisiblePosition();
                    int last = recyclerView.getLastVisiblePosition();
                    int dataSize = dataList.size();
                    for (int i = first; i <= last; i++) {
                        int k = i - recyclerView.getHeaderViewsCount();
                        if (k < 0 || k >= dataSize) {
                            continue;
                        }

                        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);

                        AdNews adNews = BaseObj.isAdNews(dataList.get(k)) ? (AdNews) dataList.get(k) : null;
                        if (viewHolder instanceof ChannelListAdapter.ViewHolderAdX && adNews != null && TextUtils.isEmpty(adNews.adKey)) {
                            // 广告位还没有广告数据，刷新该项
                            listAdapter.refreshItem(recyclerView, k);
                        }
                    }
                }
            }
        }
    };

    /**
     * A java.util.Observer receiving a Bundle with the content id and the collect flag. Only the
     * first matching item changes; no row is rebound, but the cache is marked dirty.
     */
    private Observer collectObserver = new Observer() {

        @Override
        public void update(Observable observable, Object data) {
            Bundle bundle = (Bundle) data;
            String contentID = bundle.getString("id");
            boolean isCollect = bundle.getBoolean("isCollect");
            if (contentID != null) {
                FlowNewsinfo itemData = null;
                for (int i = 0; i < dataList.size(); i++) {
                    itemData = BaseObj.isFlowNews(dataList.get(i)) ? (FlowNewsinfo) dataList.get(i) : null;
                    if (itemData != null) {
                        if (contentID.equalsIgnoreCase(itemData.content_id)) {
                            itemData.setCollected(isCollect);
                            dataChanged.value = true;
                            return;
                        }
                    }
                }
            }

        }
    };

    /**
     * Each connectivity change reloads MySubscription if needed, and refreshes an empty visible
     * list when "ret" is true.
     */
    private EventEye.IObserver netReceiverObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String action, EventEye.CustomObservable where, Bundle args) {
            loadMySubscription();
            if (dataList.size() <= 0 && args != null && args.getBoolean("ret")
                    && getUserVisibleHint()) { // 网络被恢复，继续加载数据
                refresh("auto");
            }
        }
    };

    private EventEye.IObserver deepLinkObserver = new EventEye.IObserver() {

        @Override
        public void onUpdate(String action, EventEye.CustomObservable where, Bundle args) {
            // Skipped while refreshing; NetResponseProcessor inserts the deep link itself when the
            // pull ends.
            if (dataList.size() > 0 && !refreshing) {
                insertDeepLinkNews();
            }
        }
    };

    private EventEye.IObserver pushNewsBackObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String action, EventEye.CustomObservable where, Bundle args) {
            // Skipped while refreshing, for the same reason: the pull's processing merges push
            // news at its end.
            if (dataList.size() > 0 && !refreshing) {
                mergePushNews();
            }
        }
    };

    /**
     * Turns a response notification into a fetchPage call, dropping responses for other tokens.
     * request_Code 1 goes straight through. Any other code, except in the short video scenario,
     * first tries OfflineDBSource: a non-empty result is put into NewsCacheMgr and processed as
     * cacheMode 1 with its size as the offset, while an empty one keeps the original code with
     * offset 0.
     */
    private EventEye.IObserver getListObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String action, EventEye.CustomObservable where, Bundle args) {
            if (getContext() == null || getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            long reqToken = -1;
            if (args != null) {
                reqToken = args.getLong("request_token", -1);
            }

            if (reqToken != pullRequestToken && reqToken != loadMoreRequestToken) {
                return;
            }
            int type = 1;
            if (args != null) {
                type = args.getInt("request_pull", 1);
            }

            int oldLastReadIndex = 0;
            if (args != null) {
                oldLastReadIndex = args.getInt("request_size", NewsCacheMgr.getPageSize());
            }

            int cacheMode = 3;
            if (args != null) {
                cacheMode = args.getInt("request_Code", 3);
            }

            if (cacheMode == 1) {
                fetchPage(type, oldLastReadIndex, cacheMode);
            } else {
                if (isShortVideoScenario()) {
                    fetchPage(type, oldLastReadIndex, cacheMode);
                    return;
                }

                final int pull = type;
                final int fallbackCode = cacheMode;
                OfflineDBSource.getInstance().loadNews(scenarioId, oldLastReadIndex,
                        new IOfflineDBCallback() {

                            @Override
                            public void onLoaded(ArrayList<FlowNewsinfo> newsDatas) {
                                int lastReadIndex = 0;
                                if (newsDatas != null && newsDatas.size() > 0) {
                                    lastReadIndex = newsDatas.size();
                                }
                                int cacheMode = fallbackCode;
                                if (newsDatas != null && newsDatas.size() > 0) {
                                    cacheMode = 1;
                                }
                                if (cacheMode == 1) {
                                    NewsCacheMgr.getInstance().putCache(scenarioId, newsDatas);
                                }
                                final int pullType = pull;
                                final int oldRead = lastReadIndex;
                                final int mode = cacheMode;
                                uiHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        fetchPage(pullType, oldRead, mode);
                                    }
                                });
                            }

                            // Posts nothing, so the 20 s timeout from requestList is what
                            // completes such a load.
                            @Override
                            public void onFailed() {
                            }
                        });
            }
        }
    };

    /**
     * Adds recommended subscriptions to a list holding at most one row, normally the
     * MySubscription card, and always ends the load-more state.
     */
    private EventEye.IObserver recommendSubscriptionObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String action, EventEye.CustomObservable where, Bundle args) {
            if (!isSubscriptionScenario) {
                return;
            }
            if (getContext() == null || getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            if (dataList.size() <= 1 && !ExpireManager.getInstance().isExpired(scenarioId)) {//只有MySubscription时才添加
                ArrayList<Subscription> subscriptions = SubscriptionCacheMgr.getInstance().getRecommendList();
                int size = subscriptions != null ? subscriptions.size() : 0;
                if (size > 0) {
                    dataList.addAll(subscriptions);
                    listAdapter.insertItemRange(recyclerView, dataList.size() - size, size);
                }
            }
            recyclerView.finishLoadMore();
        }
    };

    private EventEye.IObserver offlineModeObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String action, EventEye.CustomObservable where, Bundle args) {
            onOfflineModeChanged(args != null && args.getBoolean("data"));
        }
    };

    /**
     * Starts the clicked card in gifAutoPlayer, using ratio 1.785 when sizes are missing, then
     * scrolls it fully into view.
     */
    @Override
    public void onGifCardClick(View imageView, FlowNewsinfo info) {
        cancelAutoNext();

        if (gifAutoPlayer == null) {
            return;
        }

        String url = null, title = "";
        float ratio = 1.785f;
        if (info != null && info.display == 524288 && info.list_images != null && info.list_images.size() > 0) {
            Imgs imgs = info.list_images.get(0);
            url = imgs.img_url;

            int width = imgs.width;
            int height = imgs.height;
            if (width > 0 && height > 0) {
                ratio = width * 1.0f / height;
            }
            title = info.getCoverImageUrl();
        }

        AutoPlayVideoInfo bind = new AutoPlayVideoInfo();
        bind.container = (ViewGroup) imageView;
        bind.videoUrl = url;
        bind.videoTitle = title;
        bind.visibleRatio = ratio;
        bind.position = imageView.getWidth();
        bind.index = imageView.getHeight();
        bind.extra = info;

        gifAutoPlayer.play(bind);

        scrollVideoIntoView(imageView, info);
    }

    /**
     * Scrolls a partly hidden first frame into view. rect.top 0 means the bottom is cut, so the
     * list scrolls down by the hidden part plus 50dp; otherwise it scrolls up by the hidden part
     * plus 10dp. e.g. a 400 px frame showing 300 px, cut at the bottom, scrolls 100 px plus 50dp.
     */
    private void scrollVideoIntoView(View itemLayoutContainer, FlowNewsinfo info) {
        int index = dataList.indexOf(info);
        if (index < 0) {
            return;
        }

        if (!(itemLayoutContainer.getParent() instanceof ViewGroup)) {
            return;
        }

        View video = ((ViewGroup) itemLayoutContainer.getParent()).findViewById(R.id.news_list_video_info_first_frame);
        if (video == null) {
            return;
        }

        Rect rect = new Rect();
        video.getLocalVisibleRect(rect);
        int visibltH = rect.height();
        int podyH = video.getHeight();
        // A fully visible frame needs no scroll.
        if (visibltH == podyH) { // 完全可见，直接跳出
            return;
        }

        int top = rect.top;
        int dy;
        if (top == 0) { // 底部未完全显示
            int originalDetaH = DensityUtils.dp2px(BaseMainApplication.getInstance(), 50); // 原始偏移高度
            dy = originalDetaH + (podyH - visibltH);
        } else { // 顶部未完全显示
            int originalDetaH = DensityUtils.dp2px(BaseMainApplication.getInstance(), 10);
            dy = -(originalDetaH + (podyH - visibltH));
        }

        recyclerView.smoothScrollBy(0, dy);
    }

    /**
     * The skin manager gets only a soft reference to this fragment.
     */
    private SoftReference<ISkinChangedListener> skinListenerRef = new SoftReference<ISkinChangedListener>(
            this);

    /**
     * Only raises the flag; the next load clears the list once its response arrives.
     */
    private IResetListener resetListener = new IResetListener() {
        @Override
        public void onReset() {
            needReset = true;
        }
    };

    private EventEye.IObserver readObserver;

    /**
     * Label setting changed: every row is rebound.
     */
    private EventEye.IObserver labelSwitchObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String action, EventEye.CustomObservable where, Bundle args) {
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Attaches or detaches the task center bar when the tab changes, creating the bar on first
     * need.
     */
    private EventEye.IObserver tabChangedObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String action, EventEye.CustomObservable where, Bundle args) {
            if (CommonUtil.isTaskCenterEnabled()) {
                if (taskCenterBar == null) {
                    taskCenterBar = IntegrationView.createTaskCenterBar();
                }
                taskCenterBar.attachParent(rootLayout);
            } else if (taskCenterBar != null) {
                taskCenterBar.detach();
            }
        }
    };

    /**
     * Applies a follow change for one source to news items and subscription rows with that source.
     * The detailed form carries status and follower count, the simple form status only.
     * Subscriptions are then marked changed, so MySubscription reloads now if this list is resumed
     * and visible, or later otherwise.
     */
    private EventEye.IObserver subscriptionChangedObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String action, EventEye.CustomObservable where, Bundle args) {
            String source = args.getString("SUBSCRIPTION_SOURCE", "");
            if (TextUtils.isEmpty(source)) {
                return;
            }
            if (args.containsKey("SUBSCRIPTION_STATUS_DETAIL")) {
                Subscription change = (Subscription) args.getParcelable("SUBSCRIPTION_STATUS_DETAIL");
                if (change == null) {
                    return;
                }
                for (int i = 0; i < dataList.size(); i++) {
                    FlowNewsinfo info = BaseObj.isFlowNews(dataList.get(i)) ? (FlowNewsinfo) dataList.get(i) : null;
                    if (info != null) {
                        if (info.subscriptionStatus != null && info.source != null && info.source.equals(source)) {
                            info.subscriptionStatus.setIsSubscribed(change.isSubscribed());
                            info.subscriptionStatus.setFollowerCount(change.getFollowerCount());
                            listAdapter.refreshItem(recyclerView, i);
                        }
                    } else {
                        Subscription subscription = BaseObj.isSubscription(dataList.get(i)) ? (Subscription) dataList.get(i) : null;
                        if (subscription != null && subscription.getSource().equals(source)) {
                            subscription.setSubscribed(change.isSubscribed());
                            subscription.setFollowerCount(change.getFollowerCount());
                            listAdapter.refreshItem(recyclerView, i);
                        }
                    }
                }
            } else if (args.containsKey("SUBSCRIPTION_STATUS_SIMPLE")) {
                for (int i = 0; i < dataList.size(); i++) {
                    FlowNewsinfo info = null;
                    if (BaseObj.isFlowNews(dataList.get(i))) {
                        info = (FlowNewsinfo) dataList.get(i);
                    }
                    if (info != null) {
                        if (info.subscriptionStatus != null && info.source != null && info.source.equals(source)) {
                            info.subscriptionStatus.setIsSubscribed(args.getBoolean("SUBSCRIPTION_STATUS_SIMPLE"));
                            listAdapter.refreshItem(recyclerView, i);
                        }
                    } else {
                        Subscription subscription = BaseObj.isSubscription(dataList.get(i)) ? (Subscription) dataList.get(i) : null;
                        if (subscription != null && subscription.getSource().equals(source)) {
                            subscription.setSubscribed(args.getBoolean("SUBSCRIPTION_STATUS_SIMPLE"));
                            listAdapter.refreshItem(recyclerView, i);
                        }
                    }
                }
            }
            subscriptionChanged = true;
            if (isSubscriptionScenario && isResumed() && getUserVisibleHint()) {
                loadMySubscription();
            }
        }
    };

    /**
     * Hot word data changed: each hot word card drops its entries and is rebound.
     */
    private EventEye.IObserver hotWordObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String action, EventEye.CustomObservable where, Bundle args) {
            for (int i = 0; i < dataList.size(); i++) {
                if (BaseObj.isHotWordCard(dataList.get(i))) {
                    HotWordCard hotWordCard = (HotWordCard) dataList.get(i);
                    hotWordCard.arrayList = null;
                    listAdapter.refreshItem(recyclerView, i);
                }
            }
        }
    };

    @Override
    public String getPageName() {
        return scenarioName;
    }

    @Override
    public HashMap<String, String> getXZReportExtra() {
        // view_mode is "2" in offline mode and "1" otherwise.
        HashMap<String, String> extra = new HashMap<String, String>();
        extra.put("view_mode", OfflineManagerTools.isOfflineMode() ? "2" : "1");
        return extra;
    }

    private boolean isShortVideoScenario() {
        return "0x011032".equalsIgnoreCase(scenarioId);
    }

    private boolean needShortVideoRefresh() {
        // True for the short video list when the session id saved in onPause differs from the
        // current session.
        return isShortVideoScenario() && SharedPreferenceStorage.getLong(BaseMainApplication.getInstance().getApplicationContext(), "short_video_sid") != Session.getInstance().getSessionId();
    }

    private GifAutoPlayer gifAutoPlayer;
    /**
     * Next bottom ad position; it is public and persisted per scenario in onPause.
     */
    public int adSpacePosition = 1;

    /**
     * Fetches subscriptions only when they changed or no card exists. The card's list is a tips
     * entry followed by the fetched subscriptions. setNoMore(false) below runs before the
     * callback, so an empty result can still turn paging off. On failure the change flag is set
     * again so the next call retries, and with a network a tips-only card is ensured.
     */
    private void loadMySubscription() {
        if (isSubscriptionScenario) {
            if (subscriptionChanged || mySubscription == null) {
                subscriptionChanged = false;
                refreshListener.resetSubscriptionStatus();
                XZDataAgent.getSubscriptions(500, 1, new IRequestCallback() {
                    @Override
                    public Object parseResponse(JSONObject result) {
                        return Subscription.parseList(result.optJSONArray("data"));
                    }

                    @Override
                    public void onSuccess(Result result) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        ArrayList<Subscription> list = (ArrayList<Subscription>) result.getData();
                        boolean mysubInserted = false;
                        for (int i = 0; i < dataList.size(); i++) {
                            BaseObj baseObj = dataList.get(i);
                            if (BaseObj.isMySubscription(baseObj)) {
                                mysubInserted = true;
                                mySubscription = (MySubscription) baseObj;
                                mySubscription.displayCount = 1;
                                // Capacity leaves room for the tips entry that always comes first.
                                mySubscription.subscriptionArrayList = new ArrayList<Subscription>(list.size() + 1);
                                Subscription tips = new Subscription();
                                tips.setSource(BaseMainApplication.getInstance().getString(R.string.lock_read_more));
                                mySubscription.subscriptionArrayList.add(tips);

                                if (list.size() > 0) {
                                    mySubscription.subscriptionArrayList.addAll(list);
                                }
                                listAdapter.refreshItem(recyclerView, i);
                                break;
                            }
                        }
                        if (!mysubInserted) {
                            if (mySubscription == null) {
                                mySubscription = new MySubscription();
                            }
                            mySubscription.displayCount = 1;
                            mySubscription.subscriptionArrayList = new ArrayList<Subscription>(list.size() + 1);
                            Subscription tips = new Subscription();
                            tips.setSource(BaseMainApplication.getInstance().getString(R.string.lock_read_more));
                            mySubscription.subscriptionArrayList.add(tips);

                            if (list.size() > 0) {
                                mySubscription.subscriptionArrayList.addAll(list);
                            }
                            dataList.add(0, mySubscription);
                            listAdapter.insertItem(recyclerView, 0);
                        }
                        dataChanged.value = true;
                        // An empty result marks subscription paging as finished and disables
                        // load-more on the list.
                        if (list.size() <= 0) {
                            SubscriptionCacheMgr.getInstance().setNoMore(true);
                            recyclerView.disableLoadMore();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, JSONObject errorData, String message) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        subscriptionChanged = true;
                        if (NetworkUtil.isNetworkAvailable(BaseMainApplication.getInstance())) {
                            //无论任何登录状态都需要更新MySubscription
                            boolean mysubInserted = false;
                            for (int i = 0; i < dataList.size(); i++) {
                                BaseObj baseObj = dataList.get(i);
                                if (BaseObj.isMySubscription(baseObj)) {
                                    mysubInserted = true;
                                    break;
                                }
                            }
                            if (!mysubInserted) {
                                if (mySubscription == null) {
                                    mySubscription = new MySubscription();
                                }
                                mySubscription.displayCount = 1;
                                mySubscription.subscriptionArrayList = new ArrayList<Subscription>(1);

                                Subscription tips = new Subscription();
                                tips.setSource(BaseMainApplication.getInstance().getString(R.string.lock_read_more));
                                mySubscription.subscriptionArrayList.add(tips);
                                dataList.add(0, mySubscription);
                                listAdapter.insertItem(recyclerView, 0);
                            }
                        }
                    }
                });
            }
            SubscriptionCacheMgr.getInstance().setNoMore(false);
        }
    }

    /**
     * Places circle cards (config card type 2) in 0x010100. Cards removed unread by the last pull
     * are reinserted first: the first at firstPosition, the rest at findNextCircleSlot positions.
     * Placeholders then fill up to maxCount, counted by circleIndex. A slot beyond the list,
     * reported as Integer.MAX_VALUE, stops insertion.
     */
    private void insertCircleCards(ArrayList<CircleCard> circleCards) {
        if (!"0x010100".equals(scenarioId)) {
            return;
        }

        // 先向指定的位置插入一个CircleCard
        ConfigCard.Card cardType2 = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getCardType2();

        // A zero maxCount or a negative firstPosition disables the card, and more than one card
        // requires a positive interval.
        if (cardType2 == null || cardType2.maxCount <= 0 || cardType2.firstPosition < 0) {
            // 不插入
            return;
        } else if (cardType2.maxCount > 1 && cardType2.interval <= 0) {
            // 配置有问题
            return;
        }
        if (circleCards != null && circleCards.size() > 0) {
            boolean isFirstInsert = true;
            while (circleCards.size() > 0) {
                CircleCard circleCard = circleCards.remove(0);

                if (isFirstInsert) {
                    // The first card needs a list at least firstPosition long; otherwise the
                    // remaining cards are left uninserted.
                    if (dataList.size() >= cardType2.firstPosition) {
                        dataList.add(cardType2.firstPosition, circleCard);
                        listAdapter.insertItem(recyclerView, cardType2.firstPosition);
                        circlePosition = cardType2.firstPosition;
                    } else {
                        break;
                    }
                } else {
                    int pos = findNextCircleSlot(circlePosition, cardType2.interval);
                    if (dataList.size() >= pos) {
                        dataList.add(pos, circleCard);
                        listAdapter.insertItem(recyclerView, pos);
                        circlePosition = pos;
                    } else {
                        break;
                    }
                }

                isFirstInsert = false;
            }
        }

        // 再判断是否添加一个填充的CircleCard
        if (circleIndex + 1 >= cardType2.maxCount) {
            return;
        }
        // Example: firstPosition 4, interval 10, maxCount 3, 30 rows and no cards. Placeholder 0
        // goes to 4, then slots 15 and 26 follow as the list grows to 31 and 32 rows, and
        // circleIndex ends at 2.
        while (circleIndex + 1 < cardType2.maxCount) {
            CircleCard circleCard = null;
            if (circleIndex + 1 == 0) {
                if (dataList.size() >= cardType2.firstPosition) {
                    circleIndex += 1;
                    if (circleCards == null || circleCards.size() == 0) {
                        // 增加一个占位卡片
                        circleCard = new CircleCard(scenarioId, circleIndex);
                    } else {
                        circleCard = circleCards.remove(0);
                    }
                    dataList.add(cardType2.firstPosition, circleCard);
                    listAdapter.insertItem(recyclerView, cardType2.firstPosition);
                    circlePosition = cardType2.firstPosition;
                } else {
                    break;
                }
            } else {
                int pos = findNextCircleSlot(circlePosition, cardType2.interval);
                if (dataList.size() >= pos) {
                    circleIndex += 1;
                    if (circleCards == null || circleCards.size() == 0) {
                        // 增加一个占位卡片
                        circleCard = new CircleCard(scenarioId, circleIndex);
                    } else {
                        circleCard = circleCards.remove(0);
                    }
                    dataList.add(pos, circleCard);
                    listAdapter.insertItem(recyclerView, pos);
                    circlePosition = pos;
                } else {
                    break;
                }
            }
        }
    }

    // 从上一个卡片位置起查找下一个插入位置，区间内已有同类卡片时从该卡片继续查找
    private int findNextCircleSlot(int lastPos, int num) {
        while (true) {
            int fromPos = lastPos + 1;
            int toPos = fromPos + num;
            if (fromPos < 0 || toPos > dataList.size()) {
                return Integer.MAX_VALUE;
            }
            boolean exist = false;
            for (; fromPos >= 0 && fromPos < toPos; fromPos++) {
                if (BaseObj.isCircleCard(dataList.get(fromPos))) {
                    lastPos = fromPos;
                    exist = true;
                    break;
                }
            }
            if (exist) {
                continue;
            }
            int endPos = Math.min(toPos + num, dataList.size());
            for (; toPos >= 0 && toPos < endPos; toPos++) {
                if (BaseObj.isCircleCard(dataList.get(toPos))) {
                    lastPos = toPos;
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                break;
            }
        }
        return lastPos + num + 1;
    }

    /**
     * Same placement as circle cards, for post cards with config card type 5, but driven by
     * circleIndex and circlePosition, the counters also used by insertCircleCards.
     */
    private void insertCirclePostCards(ArrayList<CirclePostCard> circlePostCards) {
        if (!"0x010100".equals(scenarioId)) {
            return;
        }

        // 先向指定的位置插入一个CirclePostCard
        ConfigCard.Card cardType5 = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getCardType5();
        if (cardType5 == null || cardType5.maxCount <= 0 || cardType5.firstPosition < 0) {
            // 不插入
            return;
        } else if (cardType5.maxCount > 1 && cardType5.interval <= 0) {
            // 配置有问题
            return;
        }

        if (circlePostCards != null && circlePostCards.size() > 0) {
            boolean isFirstInsert = true;
            while (circlePostCards.size() > 0) {
                CirclePostCard circlePostCard = circlePostCards.remove(0);

                if (isFirstInsert) {
                    if (dataList.size() >= cardType5.firstPosition) {
                        dataList.add(cardType5.firstPosition, circlePostCard);
                        listAdapter.insertItem(recyclerView, cardType5.firstPosition);
                        circlePosition = cardType5.firstPosition;
                    } else {
                        break;
                    }
                } else {
                    int pos = findNextPostSlot(circlePosition, cardType5.interval);
                    if (dataList.size() >= pos) {
                        dataList.add(pos, circlePostCard);
                        listAdapter.insertItem(recyclerView, pos);
                        circlePosition = pos;
                    } else {
                        break;
                    }
                }

                isFirstInsert = false;
            }
        }

        // 再判断是否添加一个填充的CirclePostCard
        if (circleIndex + 1 >= cardType5.maxCount) {
            return;
        }
        while (circleIndex + 1 < cardType5.maxCount) {
            CirclePostCard circlePostCard = null;
            if (circleIndex + 1 == 0) {
                if (dataList.size() >= cardType5.firstPosition) {
                    circleIndex += 1;
                    if (circlePostCards == null || circlePostCards.size() == 0) {
                        // 增加一个占位卡片
                        circlePostCard = new CirclePostCard(scenarioId, circleIndex);
                    } else {
                        circlePostCard = circlePostCards.remove(0);
                    }
                    dataList.add(cardType5.firstPosition, circlePostCard);
                    listAdapter.insertItem(recyclerView, cardType5.firstPosition);
                    circlePosition = cardType5.firstPosition;
                } else {
                    break;
                }
            } else {
                int pos = findNextPostSlot(circlePosition, cardType5.interval);
                if (dataList.size() >= pos) {
                    circleIndex += 1;
                    if (circlePostCards == null || circlePostCards.size() == 0) {
                        // 增加一个占位卡片
                        circlePostCard = new CirclePostCard(scenarioId, circleIndex);
                    } else {
                        circlePostCard = circlePostCards.remove(0);
                    }
                    dataList.add(pos, circlePostCard);
                    listAdapter.insertItem(recyclerView, pos);
                    circlePosition = pos;
                } else {
                    break;
                }
            }
        }
    }

    // 从上一个卡片位置起查找下一个插入位置，区间内已有同类卡片时从该卡片继续查找
    private int findNextPostSlot(int lastPos, int num) {
        while (true) {
            int fromPos = lastPos + 1;
            int toPos = fromPos + num;
            if (fromPos < 0 || toPos > dataList.size()) {
                return Integer.MAX_VALUE;
            }
            boolean exist = false;
            for (; fromPos >= 0 && fromPos < toPos; fromPos++) {
                if (BaseObj.isCirclePostCard(dataList.get(fromPos))) {
                    lastPos = fromPos;
                    exist = true;
                    break;
                }
            }
            if (exist) {
                continue;
            }
            int endPos = Math.min(toPos + num, dataList.size());
            for (; toPos >= 0 && toPos < endPos; toPos++) {
                if (BaseObj.isCirclePostCard(dataList.get(toPos))) {
                    lastPos = toPos;
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                break;
            }
        }
        return lastPos + num + 1;
    }

    /**
     * Same placement for hot word cards, with config card type 1 and their own hotWordIndex and
     * hotWordPosition counters.
     */
    private void insertHotWordCards(ArrayList<HotWordCard> hotWordCards) {
        if (!"0x010100".equals(scenarioId)) {
            return;
        }

        // 先向指定的位置插入一个热词卡
        ConfigCard.Card cardType1 = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getCardType1();
        if (cardType1 == null || cardType1.maxCount <= 0 || cardType1.firstPosition < 0) {
            // 不插入
            return;
        } else if (cardType1.maxCount > 1 && cardType1.interval <= 0) {
            // 配置有问题
            return;
        }
        if (hotWordCards != null && hotWordCards.size() > 0) {
            boolean isFirstInsert = true;
            while (hotWordCards.size() > 0) {
                HotWordCard hotWordCard = hotWordCards.remove(0);

                if (isFirstInsert) {
                    if (dataList.size() >= cardType1.firstPosition) {
                        dataList.add(cardType1.firstPosition, hotWordCard);
                        listAdapter.insertItem(recyclerView, cardType1.firstPosition);
                        hotWordPosition = cardType1.firstPosition;
                    } else {
                        break;
                    }
                } else {
                    int pos = findNextHotWordSlot(hotWordPosition, cardType1.interval);
                    if (dataList.size() >= pos) {
                        dataList.add(pos, hotWordCard);
                        listAdapter.insertItem(recyclerView, pos);
                        hotWordPosition = pos;
                    } else {
                        break;
                    }
                }

                isFirstInsert = false;
            }
        }

        // 再判断是否添加一个填充的HotWordCard
        if (hotWordIndex + 1 >= cardType1.maxCount) {
            return;
        }
        while (hotWordIndex + 1 < cardType1.maxCount) {
            HotWordCard hotWordCard = null;
            if (hotWordIndex + 1 == 0) {
                if (dataList.size() >= cardType1.firstPosition) {
                    hotWordIndex += 1;
                    if (hotWordCards == null || hotWordCards.size() == 0) {
                        // 增加一个占位卡片
                        hotWordCard = new HotWordCard(scenarioId, hotWordIndex);
                    } else {
                        hotWordCard = hotWordCards.remove(0);
                    }
                    dataList.add(cardType1.firstPosition, hotWordCard);
                    listAdapter.insertItem(recyclerView, cardType1.firstPosition);
                    hotWordPosition = cardType1.firstPosition;
                } else {
                    break;
                }
            } else {
                int pos = findNextHotWordSlot(hotWordPosition, cardType1.interval);
                if (dataList.size() >= pos) {
                    hotWordIndex += 1;
                    if (hotWordCards == null || hotWordCards.size() == 0) {
                        // 增加一个占位卡片
                        hotWordCard = new HotWordCard(scenarioId, hotWordIndex);
                    } else {
                        hotWordCard = hotWordCards.remove(0);
                    }
                    dataList.add(pos, hotWordCard);
                    listAdapter.insertItem(recyclerView, pos);
                    hotWordPosition = pos;
                } else {
                    break;
                }
            }
        }
    }

    // 从上一个卡片位置起查找下一个插入位置，区间内已有同类卡片时从该卡片继续查找
    private int findNextHotWordSlot(int lastPos, int num) {
        while (true) {
            int fromPos = lastPos + 1;
            int toPos = fromPos + num;
            if (fromPos < 0 || toPos > dataList.size()) {
                return Integer.MAX_VALUE;
            }
            boolean exist = false;
            for (; fromPos >= 0 && fromPos < toPos; fromPos++) {
                if (BaseObj.isHotWordCard(dataList.get(fromPos))) {
                    lastPos = fromPos;
                    exist = true;
                    break;
                }
            }
            if (exist) {
                continue;
            }
            int endPos = Math.min(toPos + num, dataList.size());
            for (; toPos >= 0 && toPos < endPos; toPos++) {
                if (BaseObj.isHotWordCard(dataList.get(toPos))) {
                    lastPos = toPos;
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                break;
            }
        }
        return lastPos + num + 1;
    }

    /**
     * Short video cards use config card type 6. Placeholders are created for scenario 0x011032
     * with their index, and onUpdate rebinds empty visible ones when that list arrives.
     */
    private void insertShortVideoCards(ArrayList<RecommendShortVideoCard> shortVideoCards) {
        if (!"0x010100".equals(scenarioId)) {
            return;
        }

        ConfigCard.Card cardType6 = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getCardType6();
        if (cardType6 == null || cardType6.maxCount <= 0 || cardType6.firstPosition < 0) {
            // 不插入
            return;
        } else if (cardType6.maxCount > 1 && cardType6.interval <= 0) {
            // 配置有问题
            return;
        }

        if (shortVideoCards != null && shortVideoCards.size() > 0) {
            boolean isFirstInsert = true;
            while (shortVideoCards.size() > 0) {
                RecommendShortVideoCard videoCard = shortVideoCards.remove(0);

                if (isFirstInsert) {
                    if (dataList.size() >= cardType6.firstPosition) {
                        dataList.add(cardType6.firstPosition, videoCard);
                        listAdapter.insertItem(recyclerView, cardType6.firstPosition);
                        shortVideoPosition = cardType6.firstPosition;
                    } else {
                        break;
                    }
                } else {
                    int pos = findNextVideoSlot(shortVideoPosition, cardType6.interval);
                    if (dataList.size() >= pos) {
                        dataList.add(pos, videoCard);
                        listAdapter.insertItem(recyclerView, pos);
                        shortVideoPosition = pos;
                    } else {
                        break;
                    }
                }

                isFirstInsert = false;
            }
        }

        if (shortVideoIndex + 1 >= cardType6.maxCount) {
            return;
        }
        while (shortVideoIndex + 1 < cardType6.maxCount) {
            RecommendShortVideoCard videoCard = null;
            if (shortVideoIndex + 1 == 0) {
                if (dataList.size() >= cardType6.firstPosition) {
                    shortVideoIndex += 1;
                    if (shortVideoCards == null || shortVideoCards.size() == 0) {
                        videoCard = new RecommendShortVideoCard("0x011032", shortVideoIndex);
                    } else {
                        videoCard = shortVideoCards.remove(0);
                    }
                    dataList.add(cardType6.firstPosition, videoCard);
                    listAdapter.insertItem(recyclerView, cardType6.firstPosition);
                    shortVideoPosition = cardType6.firstPosition;
                } else {
                    break;
                }
            } else {
                int pos = findNextVideoSlot(shortVideoPosition, cardType6.interval);
                if (dataList.size() >= pos) {
                    shortVideoIndex += 1;
                    if (shortVideoCards == null || shortVideoCards.size() == 0) {
                        videoCard = new RecommendShortVideoCard("0x011032", shortVideoIndex);
                    } else {
                        videoCard = shortVideoCards.remove(0);
                    }
                    dataList.add(pos, videoCard);
                    listAdapter.insertItem(recyclerView, pos);
                    shortVideoPosition = pos;
                } else {
                    break;
                }
            }
        }
    }

    // 从上一个卡片位置起查找下一个插入位置，区间内已有同类卡片时从该卡片继续查找
    private int findNextVideoSlot(int lastPos, int num) {
        while (true) {
            int fromPos = lastPos + 1;
            int toPos = fromPos + num;
            if (fromPos < 0 || toPos > dataList.size()) {
                return Integer.MAX_VALUE;
            }
            boolean exist = false;
            for (; fromPos >= 0 && fromPos < toPos; fromPos++) {
                if (BaseObj.isShortVideoCard(dataList.get(fromPos))) {
                    lastPos = fromPos;
                    exist = true;
                    break;
                }
            }
            if (exist) {
                continue;
            }
            int endPos = Math.min(toPos + num, dataList.size());
            for (; toPos >= 0 && toPos < endPos; toPos++) {
                if (BaseObj.isShortVideoCard(dataList.get(toPos))) {
                    lastPos = toPos;
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                break;
            }
        }
        return lastPos + num + 1;
    }

    /**
     * Consumes the exchange info once and places it at index 0; the caller uses the result to
     * suppress the refreshed-count tip.
     */
    private boolean insertExchangeInfo() {
        ExchangeInfo exchangeInfo = PushDataHelper.getExchangeInfo();
        if (exchangeInfo == null) {
            return false;
        }
        PushDataHelper.clearExchangeInfo();
        dataList.add(0, exchangeInfo);
        listAdapter.insertItem(recyclerView, 0);
        return true;
    }
}
