/*
 * Shows one user's profile page as a list: a header row at index 0 built from the launch extras,
 * followed by that user's posts, with pull-down refresh and pull-up paging handled by
 * AccountController. Finished loads come back through onRefreshResult and onLoadMoreResult. Each
 * fills one of two reusable PullResponseRunnable objects and hands it to the list, and the
 * runnable's run applies the items and sets the paging flags. Mp4AutoPlayer calls findVideoInfo to
 * choose the visible video to play inline. The pendingAutoPlay flag holds playback until the next
 * layout has finished. Event-bus observers and a connectivity receiver are registered in onCreate
 * and removed in onDestroy, and they keep the header and the list current after login, friend and
 * profile changes.
 */
package com.module.circle.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.android.exoplayer2.util.Util;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.event.NetBroadReceiverUtil;
import com.alnedex.core.statusbar.StatusBarUtil;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.module.report.XZReportAgent;
import com.alnedex.exoplayer.autoplay.AutoPlayVideoInfo;
import com.alnedex.exoplayer.autoplay.IAutoPlayerListener;
import com.alnedex.exoplayer.autoplay.impl.Mp4AutoPlayer;
import com.module.base.account.AccountInfo;
import com.module.base.application.AccountManager;
import com.module.base.application.BaseActivity;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.chat.adapter.NAViewPagerAdapter;
import com.module.base.circle.detail.listener.CircleListAdapterListenerImpl;
import com.module.base.circle.home.adapter.CircleListAdapter;
import com.module.base.circle.home.controller.CircleItemClickHandler;
import com.module.base.circle.model.CirImg;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.model.CircleListItemModel;
import com.module.base.circle.util.CircleReportAgent;
import com.module.base.common.CommonUtil;
import com.module.base.common.Task;
import com.module.base.main.ui.CommonDividerLinearItemDecoration;
import com.module.base.router.controller.NewsContract;
import com.module.base.router.logic.IntegrationLogic;
import com.module.base.share.ShareNews;
import com.module.base.skin.SkinHelper;
import com.module.base.user.model.User;
import com.module.base.widget.listview.IListViewEmptyer;
import com.module.base.widget.listview.IPullCallBacks;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.circle.R;
import com.module.circle.chat.ui.ImageGalleryBrowserUI;
import com.module.circle.detail.controller.CircleDetailProgressBarController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Reached through the router path "/circle/account" and expects the string extras user_id,
 * user_name and user_icon. It serves as list callback, event observer, auto-player listener, pull
 * listener, controller view and progress-bar listener all at once.
 */
@Route(path = "/circle/account")
public class AccountActivity extends BaseActivity implements View.OnClickListener, RecyclerView.OnChildAttachStateChangeListener, EventEye.IObserver,
        IAutoPlayerListener, IPullCallBacks.IPullCallBackListener, AccountContracts.View, CircleDetailProgressBarController.Listener {

    private IRecyclerView recyclerView;
    private CircleListAdapter adapter;
    private IListViewEmptyer emptyer;
    private ImageView topLeftView;
    private ImageView topRightView;
    private TextView titleView;
    /**
     * Required: parseIntent fails and the activity finishes when this is null or empty. It is also
     * the key for every controller load and every event match.
     */
    private String userId;
    private String userName;
    private String userIcon;
    /**
     * Created in initAdapter, so click and pull callbacks rely on initAdapter having run after
     * initViews.
     */
    private AccountController controller;
    private CircleDetailProgressBarController progressBarController;
    private Mp4AutoPlayer autoPlayer;
    private LinearLayoutManager layoutManager;
    /**
     * Once parseIntent succeeds, index 0 always holds the header model. Post rows start at index
     * 1, which is why code throughout treats a size of 1 as having no posts.
     */
    private List<CircleListItemModel> items = new ArrayList<>();
    /**
     * Reused for every first-page result and overwritten each time. nextPageRunnable below is used
     * the same way for later pages.
     */
    private PullResponseRunnable firstPageRunnable = new PullResponseRunnable();
    private PullResponseRunnable nextPageRunnable = new PullResponseRunnable();
    /**
     * True when the shown user_id equals the logged-in user's id. It chooses the adapter display
     * mode, hides the chat button and sets the header friendStatus to 0.
     */
    private Boolean isSelf = false;
    /**
     * Set whenever rows are rebound, and consumed once by the layout manager's onLayoutCompleted,
     * so playback starts only after the new views have sizes.
     */
    private boolean pendingAutoPlay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_activity_personal_center);
        StatusBarUtil.addStatusBarHeight(findViewById(R.id.toolbar), 1);
        // parseIntent must run first because initViews reads userName, isSelf and the header row
        // it adds, and initAdapter needs the recyclerView that initViews finds.
        if (parseIntent(savedInstanceState)) {
            initViews();
            initAdapter();
            registerObservers();
            new SlidingLayout(this);
        } else {
            // Without a user id there is nothing to show, so the activity closes before any view
            // or observer is set up.
            finish();
        }
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setDefaultStatusBar(this);
    }

    /**
     * Each observer is registered under the key "AccountActivity" and removed in onDestroy with
     * the same code and key. All of them deliver to onUpdate.
     */
    private void registerObservers() {
        EventEye.registerObserver("ACTION_AFTER_LOGIN", "AccountActivity", this);
        EventEye.registerObserver("CIRCLE_UPDATE_POST_INFO", "AccountActivity", this);
        EventEye.registerObserver("ACTION_FRIEND_CONFIRM", "AccountActivity", this);
        EventEye.registerObserver("ACTION_UPDATE_LOCAL_USER", "AccountActivity", this);

        // onUpdate handles this action code and reloads the list when connectivity changes.
        NetBroadReceiverUtil.registerNetBroadReceiver("android.net.conn.CONNECTIVITY_CHANGE", this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both are null when onCreate finished early for a missing user id, so the rebind is
        // skipped then.
        if (recyclerView != null && adapter != null) {
            adapter.notifyDataSetChanged();
            // notifyDataSetChanged forces a new layout, and the flag lets onLayoutCompleted
            // restart inline playback once that layout is done.
            pendingAutoPlay = true;
        }

        // The matching page end is reported in onPause on SDK 23 and below and in onStop above it.
        // Each API level therefore pairs one start with exactly one end.
        XZReportAgent.onPageStart("0x0823ff", null);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= 23) {
            XZReportAgent.onPageEnd("0x0823ff");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (Util.SDK_INT > 23) {
            XZReportAgent.onPageEnd("0x0823ff");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventEye.unRegisterObserver("ACTION_AFTER_LOGIN", "AccountActivity", this);
        EventEye.unRegisterObserver("CIRCLE_UPDATE_POST_INFO", "AccountActivity", this);
        EventEye.unRegisterObserver("ACTION_FRIEND_CONFIRM", "AccountActivity", this);
        EventEye.unRegisterObserver("ACTION_UPDATE_LOCAL_USER", "AccountActivity", this);

        NetBroadReceiverUtil.unRegisterNetBroadReceiver("android.net.conn.CONNECTIVITY_CHANGE", this, this);

        // Null when onCreate finished early, since the controller is created only in initViews.
        if (progressBarController != null) {
            progressBarController.release();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles result code RESULT_OK for request 1000, and only when the header row is present
        // at index 0.
        if (resultCode == RESULT_OK && requestCode == 1000 && items != null && items.size() > 0 && (items.get(0).data instanceof AccountInfo)) {
            AccountInfo accountInfo = (AccountInfo) items.get(0).data;
            // A "status" extra of 2 sets friendStatus to 2. Any other value, or a missing extra
            // (which reads as 1), sets it to 1. Only the header row is then rebound.
            if (data != null && data.getIntExtra("status", 1) == 2) {
                accountInfo.friendStatus = 2;
            } else {
                accountInfo.friendStatus = 1;
            }
            adapter.notifyItemChanged(0);
        }
    }

    private void initAdapter() {
        adapter = new CircleListAdapter(this, items, true);
        // Display mode 1 is used for the user's own profile and 0 for anyone else.
        adapter.setDisplayMode(isSelf ? 1 : 0);
        adapter.setListener(new CircleListAdapterListenerImpl("0x0819ff", null, adapter));
        adapter.setShowFollowButton(false);
        adapter.setShowCircleName(false);
        recyclerView.setAdapter(adapter);
        // Asks the list for an initial refresh as soon as the adapter is attached.
        recyclerView.autoRefresh(0L);

        controller = new AccountController(this);
        autoPlayer = new Mp4AutoPlayer();
        // Passing this as the listener is how the player reaches isViewPlayable, findVideoInfo and
        // onVideoProgress.
        autoPlayer.attachActivity(this, recyclerView, this);
    }

    /**
     * A size of 1 or less counts as empty because index 0 is the header. For example, right after
     * parseIntent items.size() is 1, so this returns true.
     */
    private boolean isItemsEmpty() {
        return items == null || items.size() <= 1;
    }

    private void initViews() {
        recyclerView = (IRecyclerView) findViewById(R.id.personal_ceneter_rv);
        // Anonymous subclass that hooks layout completion. The flag is cleared before play() so
        // that later layouts do not restart playback until something sets the flag again.
        layoutManager = new LinearLayoutManager(this) {
            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);
                if (pendingAutoPlay) {
                    pendingAutoPlay = false;
                    if (autoPlayer != null) {
                        autoPlayer.play();
                    }
                }
            }
        };
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setPullCallBackListener(this);
        addDivider(recyclerView);

        topLeftView = (ImageView) findViewById(R.id.top_left);
        titleView = (TextView) findViewById(R.id.top_title);
        topRightView = (ImageView) findViewById(R.id.top_right_next);
        emptyer = (IListViewEmptyer) findViewById(R.id.personal_center_emptyer);
        // Right after parseIntent the list holds only the header, so on creation this branch runs
        // and the empty view starts with the "no content" message.
        if (isItemsEmpty()) {
            emptyer.onEmptyerStart();
            emptyer.onHandMessage(4001, R.string.personal_center_null_msg);
        }
        // Lets onChildViewAttachedToWindow measure the header once it is attached, and then place
        // the empty view below it.
        recyclerView.addOnChildAttachStateChangeListener(this);
        // userName comes straight from the intent extra and is not checked, so it is formatted as
        // is.
        titleView.setText(getString(R.string.personal_center_tips, userName));
        // Own profile has no private chat entry
        topRightView.setVisibility(isSelf ? View.GONE : View.VISIBLE);
        topRightView.setOnClickListener(this);
        topLeftView.setOnClickListener(this);

        ProgressBar cirProgressBar = (ProgressBar) findViewById(R.id.circle_list_progress_bar);
        // Released in onDestroy.
        progressBarController = new CircleDetailProgressBarController(cirProgressBar, this);
    }


    private void addDivider(IRecyclerView recyclerView) {
        // Night mode is read once here, so the divider drawable does not change until the activity
        // is recreated.
        boolean isNight = SkinHelper.isNightMode();

        Context context = recyclerView.getContext();

        // isFirstItem is passed as the position predicate, and it marks only position 0, the
        // header row.
        CommonDividerLinearItemDecoration itemDecoration = new CommonDividerLinearItemDecoration(2,
                ContextCompat.getDrawable(context, isNight ? R.drawable.skin_circle_linear_itemdecoration_night : R.drawable.circle_skin_circle_linear_itemdecoration),
                false, false, 0, AccountActivity::isFirstItem);

        recyclerView.addItemDecoration(itemDecoration);
    }

    private static boolean isFirstItem(int pos) {
        return pos == 0;
    }

    /**
     * Reads the three extras and returns false when user_id is null or empty. On success it
     * decides isSelf and inserts the header row, so a true result always leaves items with exactly
     * one element.
     */
    private boolean parseIntent(Bundle savedInstanceState) {
        if (getIntent() != null) {
            userId = getIntent().getStringExtra("user_id");
            userName = getIntent().getStringExtra("user_name");
            userIcon = getIntent().getStringExtra("user_icon");
        }
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        User user = AccountManager.getInstance().getUser();
        // With no logged-in user, isSelf keeps its default of false.
        if (user != null && userId.equals(user.userId)) {
            isSelf = true;
        }
        addHeaderModel();
        return true;
    }

    @Override
    public void onChildViewAttachedToWindow(final View view) {
        // Acts only on the list's first child, the header. The listener removes itself at once, so
        // this setup runs a single time.
        if (recyclerView != null && view == recyclerView.getChildAt(0)) {
            recyclerView.removeOnChildAttachStateChangeListener(this);
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The header's height is known only after layout, so the work waits for one
                    // global layout pass and then unregisters the listener.
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) emptyer.getLayoutParams();
                    // Pushes the empty view below the header. For example, a 600 px header gives a
                    // topMargin of 600. The cast requires the empty view to sit inside a
                    // FrameLayout.
                    layoutParams.topMargin = view.getHeight();
                    // The margin is applied and the view shown only while no posts have loaded.
                    if (isItemsEmpty()) {
                        emptyer.setLayoutParams(layoutParams);
                        emptyer.setVisibility(View.VISIBLE);
                        emptyer.onEmptyerStart();
                    }
                }
            });
        }
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {

    }

    /**
     * Builds the header row with type 4 from the launch extras. Post and fan counts start at "0"
     * until setAccountInfo replaces the data, and friendStatus starts at 0 for the user's own
     * profile and 6 otherwise.
     */
    public void addHeaderModel() {
        if (items != null) {
            CircleListItemModel itemModel = new CircleListItemModel();
            itemModel.type = 4;
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.userName = userName;
            accountInfo.avatar = userIcon;
            accountInfo.postCount = "0";
            accountInfo.fans = "0";
            accountInfo.friendStatus = isSelf ? 0 : 6;
            accountInfo.userId = userId;
            itemModel.data = accountInfo;
            // Inserted at index 0 so the header precedes any posts already present.
            items.add(0, itemModel);
        }
    }

    @Override
    public boolean isViewPlayable(View view) {
        // Allows playback only when at least one post follows the header row.
        return items.size() > 1;
    }

    @Override
    public AutoPlayVideoInfo findVideoInfo(Object key, boolean next) {
        List<CircleListItemModel> items = this.items;
        IRecyclerView recyclerView = this.recyclerView;
        AutoPlayVideoInfo result = null;
        int startPos = recyclerView.getFirstVisiblePosition();

        int endPos = recyclerView.getLastVisiblePosition();

        int size = items.size();
        for (int targetPos = startPos; targetPos <= endPos; targetPos++) {
            // Adapter positions are shifted by the list's header view count to index into items.
            // Positions that fall outside the list are skipped.
            int dataPos = targetPos - recyclerView.getHeaderViewsCount();
            if (dataPos >= 0 && dataPos < size) {
                CirPostModel postModel = null;
                String url = null;
                String surl = "";
                CircleListItemModel itemModel = items.get(dataPos);
                int targetType = 0;
                // Fallback width-to-height ratio for when the thumbnail size is unknown. A 1280 by
                // 720 thumbnail replaces it with about 1.778, and a zero width or height keeps
                // 1.785.
                float videoRatio = 1.785f;
                // Only item types 5 and 3 that carry a CirPostModel are considered. Sources are
                // tried in this order: the post's own video (targetType 0), shared news of display
                // type 524288 or 2097152 (1), the shared post's video (3), and the shared post's
                // shared news (2).
                if ((itemModel.type == 5 || itemModel.type == 3) && itemModel.data instanceof CirPostModel) {
                    postModel = (CirPostModel) itemModel.data;
                    if (postModel.getVideo() != null && postModel.getVideo().getThumbnail() != null) {
                        url = postModel.getVideo().getUrl();
                        surl = postModel.getVideo().getThumbnail().getUrl();
                        int width = postModel.getVideo().getThumbnail().getWidth();
                        int height = postModel.getVideo().getThumbnail().getHeight();
                        if (width != 0 && height != 0) {
                            Float ratio = (float) width / (float) height;
                            videoRatio = ratio;
                        }
                    } else if (postModel.shareNews != null && (postModel.shareNews.display_type == 524288 || postModel.shareNews.display_type == 2097152) && postModel.shareNews.thumbnail != null) {
                        CirImg cirImg = postModel.shareNews.thumbnail;
                        url = cirImg.getUrl();
                        if (TextUtils.isEmpty(url)) {
                            // A shared-news thumbnail with an empty URL cannot play, so the whole
                            // item is skipped.
                            continue;
                        }
                        surl = cirImg.getSurl();
                        int width = cirImg.getWidth();
                        int height = cirImg.getHeight();
                        if (width != 0 && height != 0) {
                            Float ratio = (float) width / (float) height;
                            videoRatio = ratio;
                        }
                        targetType = 1;
                    } else if (postModel.sharePost != null) {
                        if (postModel.sharePost.video != null && postModel.sharePost.video.getThumbnail() != null) {
                            url = postModel.sharePost.video.getUrl();
                            surl = postModel.sharePost.video.getThumbnail().getUrl();
                            int width = postModel.sharePost.video.getThumbnail().getWidth();
                            int height = postModel.sharePost.video.getThumbnail().getHeight();
                            if (width != 0 && height != 0) {
                                Float ratio = (float) width / (float) height;
                                videoRatio = ratio;
                            }
                            targetType = 3;
                        } else if (postModel.sharePost.shareNews != null && (postModel.sharePost.shareNews.display_type == 524288 || postModel.sharePost.shareNews.display_type == 2097152) && postModel.sharePost.shareNews.thumbnail != null) {
                            CirImg cirImg =  postModel.sharePost.shareNews.thumbnail;
                            url = cirImg.getUrl();
                            if (TextUtils.isEmpty(url)) {
                                continue;
                            }
                            surl = cirImg.getSurl();
                            int width = cirImg.getWidth();
                            int height = cirImg.getHeight();
                            if (width != 0 && height != 0) {
                                Float ratio = (float) width / (float) height;
                                videoRatio = ratio;
                            }
                            targetType = 2;
                        }
                    }
                }
                // Items left without a URL, such as text-only posts, fall through without being
                // checked for visibility.
                if (!TextUtils.isEmpty(url)) {
                    RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(targetPos);
                    if (vh == null) {
                        // A missing ViewHolder ends the scan, so positions after it are not
                        // checked.
                        break;
                    }
                    View itemView = vh.itemView;
                    if (itemView == null) {
                        continue;
                    }
                    View videoView = null;
                    View thumbnail = null;
                    int thumbnailWidth = 0;
                    int thumbnailHeight = 0;
                    // Each targetType keeps its player container and thumbnail in different child
                    // views. Items whose views are missing or not yet measured (zero width or
                    // height) are skipped.
                    if (targetType == 1) {
                        videoView = itemView.findViewById(R.id.circle_post_from_share_news_mems_gif_news_player);
                        if (videoView == null) {
                            continue;
                        }
                        thumbnail = itemView.findViewById(R.id.circle_post_from_share_news_mems_gif_thumbnail);
                        if (thumbnail == null) {
                            continue;
                        }
                        thumbnailWidth = thumbnail.getWidth();
                        thumbnailHeight = thumbnail.getHeight();
                        if (thumbnailWidth > 0 && thumbnailHeight > 0) {

                        } else {
                            continue;
                        }
                    } else if (targetType == 2) {
                        ViewGroup viewGroup = (ViewGroup) itemView.findViewById(R.id.circle_post_from_share_post);
                        if (viewGroup == null) {
                            continue;
                        }
                        videoView = viewGroup.findViewById(R.id.circle_post_from_share_news_mems_gif_news_player);
                        if (videoView == null) {
                            continue;
                        }
                        thumbnail = viewGroup.findViewById(R.id.circle_post_from_share_news_mems_gif_thumbnail);
                        if (thumbnail == null) {
                            continue;
                        }
                        thumbnailWidth = thumbnail.getWidth();
                        thumbnailHeight = thumbnail.getHeight();
                        if (thumbnailWidth > 0 && thumbnailHeight > 0) {

                        } else {
                            continue;
                        }
                    } else if (targetType == 3) {
                        ViewGroup viewGroup = (ViewGroup) itemView.findViewById(R.id.circle_post_from_share_post);
                        if (viewGroup == null) {
                            continue;
                        }
                        videoView = viewGroup.findViewById(R.id.circle_post_from_share_post_photos_news_player);
                        if (videoView == null) {
                            continue;
                        }
                        thumbnail = viewGroup.findViewById(R.id.circle_post_from_share_post_photos);
                        if (thumbnail == null) {
                            continue;
                        }
                        thumbnailWidth = thumbnail.getWidth();
                        thumbnailHeight = thumbnail.getHeight();
                        if (thumbnailWidth > 0 && thumbnailHeight > 0) {

                        } else {
                            continue;
                        }
                    } else {
                        videoView = itemView.findViewById(R.id.news_player);
                        if (videoView == null) {
                            continue;
                        }
                        // For a post's own video, the thumbnail is the first child of the media
                        // grid. The cast requires post_list_media_content_gv to be a ViewGroup.
                        thumbnail = ((ViewGroup) itemView.findViewById(R.id.post_list_media_content_gv)).getChildAt(0);
                        if (thumbnail == null) {
                            continue;
                        }
                        thumbnailWidth = thumbnail.getWidth();
                        thumbnailHeight = thumbnail.getHeight();
                        if (thumbnailWidth > 0 && thumbnailHeight > 0) {

                        } else {
                            continue;
                        }
                    }

                    Rect rect = new Rect();
                    // getLocalVisibleRect gives the on-screen part of the thumbnail. With integer
                    // division, a 400 px thumbnail qualifies once 200 px or more are visible.
                    thumbnail.getLocalVisibleRect(rect);
                    if (rect.height() >= (thumbnail.getHeight() / 2)) {
                        // Only the first qualifying item is kept as the fallback result, so later
                        // ones do not overwrite it.
                        if (result == null) {
                            result = new AutoPlayVideoInfo();
                            // position carries the thumbnail width, index its height and
                            // videoTitle the thumbnail URL. extra carries the post model, which
                            // onVideoProgress casts back to CirPostModel.
                            result.container = (ViewGroup) videoView;
                            result.videoUrl = url;
                            result.videoTitle = surl;
                            result.visibleRatio = videoRatio;
                            result.position = thumbnailWidth;
                            result.index = thumbnailHeight;
                            result.extra = postModel;
                        }

                        // Prefer the item that crosses the vertical center of the list
                        int centerLine = recyclerView.getHeight() / 2;
                        int itemTop = itemView.getTop();
                        int itemBottom = itemView.getBottom();
                        // For example, in a list 1000 px tall the center line is 500, so an item
                        // spanning 300 to 700 is returned at once.
                        if (itemTop < centerLine && itemBottom > centerLine) {
                            AutoPlayVideoInfo autoPlayVideoInfo = new AutoPlayVideoInfo();
                            autoPlayVideoInfo.container = (ViewGroup) videoView;
                            autoPlayVideoInfo.videoUrl = url;
                            autoPlayVideoInfo.videoTitle = surl;
                            autoPlayVideoInfo.visibleRatio = videoRatio;
                            autoPlayVideoInfo.position = thumbnailWidth;
                            autoPlayVideoInfo.index = thumbnailHeight;
                            autoPlayVideoInfo.extra = postModel;
                            return autoPlayVideoInfo;
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void onVideoProgress(Object view, long position) {
        // Steps back 200 and clamps at zero. For example, 5000 becomes 4800, and 150 becomes 0.
        long targetPosition = Math.max(0L, position - 200L);
        CirPostModel postModel = (CirPostModel) view;
        if (postModel.shareNews != null && (postModel.shareNews.display_type == 524288 || postModel.shareNews.display_type == 2097152) && postModel.shareNews.thumbnail != null) {
            if (postModel.shareNews.display_type == 2097152) {
                ArrayList<FlowNewsinfo> flowModels = new ArrayList<>(1);
                flowModels.add(ShareNews.shiftToNews(((CirPostModel) view).shareNews));
                // New screens are started from the application's top activity, not from this
                // activity's context.
                NewsContract.getInstance().openShortVideo(BaseMainApplication.getInstance().getTopActivity(), flowModels);
            } else {
                ShareNews shareNews= ((CirPostModel) view).shareNews;
                if (shareNews.thumbnail == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(BaseMainApplication.getInstance().getTopActivity(), ImageGalleryBrowserUI.class);
                List<NAViewPagerAdapter.Gallery> galleries = new ArrayList<>();
                NAViewPagerAdapter.Gallery gallery = new NAViewPagerAdapter.Gallery();
                // Uses the small URL when present and otherwise falls back to the full URL.
                gallery.thumbnailUrl = TextUtils
                        .isEmpty(shareNews.thumbnail.getSurl()) ? shareNews.thumbnail
                        .getUrl() : shareNews.thumbnail.getSurl();
                gallery.videoUrl = shareNews.thumbnail.getUrl();
                gallery.thumbnailHeight = shareNews.thumbnail.getHeight();
                gallery.thumbnailWidth = shareNews.thumbnail.getWidth();
                gallery.gType = 2;
                gallery.fileSize = shareNews.thumbnail.getFileSize();
                galleries.add(gallery);
                intent.putExtra("image_gallery_model", (Serializable) galleries);
                // The list holds one entry, so the start position is always 0.
                intent.putExtra("image_gallery_position", galleries.indexOf(gallery));
                BaseMainApplication.getInstance().getTopActivity().startActivity(intent);
                BaseMainApplication.getInstance().getTopActivity().overridePendingTransition(R.anim.photos_activity_open_enter_anim,
                        R.anim.photos_activity_open_exit_anim);
            }
        } else if (postModel.sharePost != null && postModel.sharePost.shareNews != null && (postModel.sharePost.shareNews.display_type == 524288 || postModel.sharePost.shareNews.display_type == 2097152) && postModel.sharePost.shareNews.thumbnail != null) {
            // Same routing as above, applied to the news carried inside a shared post.
            if (postModel.sharePost.shareNews.display_type == 2097152) {
                ArrayList<FlowNewsinfo> flowModels = new ArrayList<>(1);
                ShareNews shareNews = ((CirPostModel) view).sharePost.shareNews;
                flowModels.add(ShareNews.shiftToNews(shareNews));
                NewsContract.getInstance().openShortVideo(BaseMainApplication.getInstance().getTopActivity(), flowModels);
            } else {
                ShareNews shareNews = ((CirPostModel) view).sharePost.shareNews;
                if (shareNews.thumbnail == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(BaseMainApplication.getInstance().getTopActivity(), ImageGalleryBrowserUI.class);
                List<NAViewPagerAdapter.Gallery> galleries = new ArrayList<>();
                NAViewPagerAdapter.Gallery gallery = new NAViewPagerAdapter.Gallery();
                gallery.thumbnailUrl = TextUtils
                        .isEmpty(shareNews.thumbnail.getSurl()) ? shareNews.thumbnail
                        .getUrl() : shareNews.thumbnail.getSurl();
                gallery.videoUrl = shareNews.thumbnail.getUrl();
                gallery.thumbnailHeight = shareNews.thumbnail.getHeight();
                gallery.thumbnailWidth = shareNews.thumbnail.getWidth();
                gallery.gType = 2;
                gallery.fileSize = shareNews.thumbnail.getFileSize();
                galleries.add(gallery);
                intent.putExtra("image_gallery_model", (Serializable) galleries);
                intent.putExtra("image_gallery_position", galleries.indexOf(gallery));
                BaseMainApplication.getInstance().getTopActivity().startActivity(intent);
                BaseMainApplication.getInstance().getTopActivity().overridePendingTransition(R.anim.photos_activity_open_enter_anim,
                        R.anim.photos_activity_open_exit_anim);
            }
        } else if (postModel.sharePost != null && postModel.sharePost.video != null) {
            CircleItemClickHandler.playVideoAt(this, ((CirPostModel) view).sharePost.video, targetPosition, null);
        } else {
            // Only the post's own video triggers the click report. The shared-post branch above
            // plays without one.
            CircleReportAgent.reportVideoClick("0x0819ff", (CirPostModel) view);
            CircleItemClickHandler.playVideoAt(this, ((CirPostModel) view).getVideo(), targetPosition, null);
        }
    }

    @Override
    public void onVideoStop(Object view) {

    }

    @Override
    public long getUserIdLong() {
        if (userId != null && !TextUtils.isEmpty(userId)) {
            try {
                return Long.valueOf(userId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.top_left) {
            controller.finishActivity();
        } else if (id == R.id.top_right_next) {
            // The chat button is hidden on the user's own profile, so this branch fires only for
            // other users.
            controller.openChat(userId, userName);
        }
    }

    @Override
    public void onPullUp() {
        // Loads the next page of posts for the shown user.
        controller.loadMorePosts(userId);
    }

    @Override
    public void onPullDown() {
        // Reloads the shown user's account data.
        controller.loadAccount(userId);
    }

    @Override
    public void onUpdate(String code, EventEye.CustomObservable customObservable, Bundle data) {
        if ("CIRCLE_UPDATE_POST_INFO".equals(code)) {
            if (adapter != null && recyclerView != null) {
                // A post changed elsewhere, so all rows are rebound and autoplay is re-armed for
                // the next layout.
                adapter.notifyDataSetChanged();
                pendingAutoPlay = true;
            }
        } else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(code)) {
            if (recyclerView != null) {
                // Restarts the empty view's loading state only while no posts are shown, then
                // triggers a refresh.
                if (isItemsEmpty()) {
                    emptyer.onEmptyerStart();
                }
                recyclerView.autoRefresh(0L);
            }
        } else if ("ACTION_FRIEND_CONFIRM".equals(code)) {
            if (data != null) {
                // This local variable shadows the field. The event's id is compared with
                // this.userId, so only the matching profile's header changes to friendStatus 2.
                String userId = data.getString("data");
                if (!TextUtils.isEmpty(userId) && userId.equals(this.userId) && items != null && items.size() > 0 && (items.get(0).data instanceof AccountInfo)) {
                    AccountInfo accountInfo = (AccountInfo) items.get(0).data;
                    accountInfo.friendStatus = 2;
                    adapter.notifyItemChanged(0);
                }
            }
        } else if ("ACTION_AFTER_LOGIN".equals(code)) {
            // Reloads after login so that data depending on the logged-in user is fetched again.
            recyclerView.autoRefresh(0L);
        } else if ("ACTION_UPDATE_LOCAL_USER".equals(code)) {
            // Copies the logged-in user's current icon and name into the header, only when the
            // profile shown is that user's own.
            User user = AccountManager.getInstance().getUser();
            if (user != null && userId.equals(user.userId) && items != null && items.size() > 0 && (items.get(0).data instanceof AccountInfo)) {
                AccountInfo accountInfo = (AccountInfo) items.get(0).data;
                accountInfo.avatar = user.avatar;
                accountInfo.userName = user.userName;
                adapter.notifyItemChanged(0);
            }
        }
    }

    @Override
    public void onPostFailed(String error) {
    }

    @Override
    public void onPostSucceed(String msg, String error) {
        if (recyclerView != null) {
            recyclerView.setPulldownEnabled(true);
            recyclerView.setPullUpEnabled(true);
            recyclerView.setAutoPullUpEnabled(true);
            recyclerView.autoRefresh(0L);
        }
        if (CommonUtil.isIntegrationEnabled()) {
            IntegrationLogic.IIntegrationNewGuyTask task = IntegrationLogic.getNewGuyTask(this);
            if (task != null) {
                task.completeTask(true, Task.NEW_GUY_ACCOUNT, new IntegrationLogic.IDataLoadCallBack() {
                    @Override
                    public void onResult(int result) {
                        if (result == 1) {
                            IntegrationLogic.IIntegrationDailyTask task = IntegrationLogic.getDailyTask(AccountActivity.this);
                            if (task != null) {
                                task.completeTask(true, Task.DAILY_ACCOUNT);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onRefreshResult(List<CircleListItemModel> items) {
        if (items != null) {
            firstPageRunnable.items = (ArrayList<CircleListItemModel>) items;
            firstPageRunnable.status = 1;
            firstPageRunnable.mode = 1;
            recyclerView.completeLoad(1, firstPageRunnable);
        } else {
            firstPageRunnable.status = 2;
            recyclerView.completeLoad(1, firstPageRunnable);
        }
    }

    @Override
    public void onLoadMoreResult(List<CircleListItemModel> items) {
        if (items != null) {
            nextPageRunnable.items = (ArrayList<CircleListItemModel>) items;
            nextPageRunnable.status = 1;
            nextPageRunnable.mode = 2;
            recyclerView.completeLoad(2, nextPageRunnable);
        } else {
            nextPageRunnable.status = 2;
            recyclerView.completeLoad(2, nextPageRunnable);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onPostsAdded(List<CirPostModel> items) {
        if (isItemsEmpty()) {
            return;
        }
        int sizeBefore = this.items.size();
        this.items.addAll(1, AccountController.toListItems(items));
        adapter.notifyItemRangeInserted(1, this.items.size() - sizeBefore);
    }

    @Override
    public void setAccountInfo(AccountInfo accountInfo) {
        if (items != null) {
            items.get(0).data = accountInfo;
            adapter.notifyItemChanged(0);
        }
    }

    /**
     * Carries one load result to the list. status 1 means success and status 2 failure. mode 1
     * replaces the rows and keeps the header, and mode 2 appends.
     */
    private class PullResponseRunnable implements Runnable {
        ArrayList<CircleListItemModel> items = null;
        int status;
        int mode;

        @Override
        public void run() {
            // The result can arrive after the activity starts finishing, and in that case nothing
            // is applied.
            if (isFinishing()) {
                return;
            }
            if (status == 1) {
                int size = items != null ? items.size() : 0;
                if (mode == 1) {
                    if (items != null) {
                        adapter.replaceItemsKeepingHead(items);
                    }
                }
                if (mode == 2) {
                    if (items != null) {
                        adapter.appendItems(items);
                    }
                }
                adapter.notifyDataSetChanged();
                // An empty successful page marks the end of the data, so pull-up and load-more are
                // turned off. A non-empty page turns paging back on.
                if (size == 0) {
                    recyclerView.setPullUpEnabled(false);
                    recyclerView.setAutoPullUpEnabled(false);
                    recyclerView.disableLoadMore();
                } else {
                    recyclerView.setPulldownEnabled(true);
                    recyclerView.setPullUpEnabled(true);
                    recyclerView.setAutoPullUpEnabled(true);
                    recyclerView.finishLoadMore();
                }
            }
            if (status == 2) {
                // The fallback empty view is shown only when the adapter has no rows at all.
                // Otherwise failure just ends the load-more state.
                if (adapter != null && adapter.getItemCount() == 0) {
                    BaseActivity.initEmptyView(recyclerView);
                }

                recyclerView.finishLoadMore();
            }
            // The count excludes the header row. For example, 4 adapter rows report 3.
            emptyer.onEmptyerStop(adapter.getItemCount() - 1);
            recyclerView.sendMessage(3, 3001, getString(R.string.detail_learn_more));
            // Clears the reference so the runnable does not hold the page between loads.
            items = null;
        }
    }
}
