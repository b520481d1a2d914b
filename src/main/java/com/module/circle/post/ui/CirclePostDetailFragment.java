/*
 * Shows one circle post and its comments in a pull-to-load list, with a footer bar for likes,
 * sharing and replies. Each pull-up does one step. With no post it loads the post. With a post but
 * no comment total it sends the first comment request, whose comments are held back. After that it
 * loads further pages, and the held comments are shown ahead of the first one. The two comment
 * totals are summed into the footer, the post and a broadcast event. Lifecycle callbacks report
 * the post's show and hide, reread likes from the post cache, and close the reply input and
 * dialogs.
 */
package com.module.circle.post.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alnedex.core.event.EventEye;
import com.alnedex.core.utils.NetworkUtil;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CirImg;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.util.CircleReportAgent;
import com.module.base.circle.util.CircleShareUtil;
import com.module.base.circle.util.CircleUtil;
import com.module.base.models.NewsDetailComment;
import com.module.base.widget.listview.IPullCallBacks;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.circle.R;
import com.module.circle.home.ui.CircleBaseFragment;
import com.module.circle.post.controller.CirclePostDetailFooterController;
import com.module.circle.post.controller.CirclePostDetailListController;
import com.module.circle.post.controller.CirclePostDetailSource;

import java.util.List;

public class CirclePostDetailFragment extends CircleBaseFragment implements
        IPullCallBacks.IPullCallBackListener, CirclePostDetailFooterController.Listener {
    /**
     * Null until the post is found in the cache or loaded; onPullUp uses null to decide that post
     * info must be fetched before any comments.
     */
    private CirPostModel postModel;
    private String circleId = null;
    private String postId = null;

    private CirclePostDetailListController listController = null;
    private CirclePostDetailFooterController footerController = null;
    private CirclePostDetailSource source = null;

    private View rootView;
    private IRecyclerView recyclerView;
    private CirclePostDetailFooterBar footerBar;
    /**
     * Both totals start at -1, meaning not yet known; updateCommentCount does nothing until each
     * is zero or more.
     */
    private int firstCommentCount = -1;
    private int secondCommentCount = -1;
    /**
     * Comments from the first request, held here until the next page arrives, then merged in front
     * of it and cleared.
     */
    private List<NewsDetailComment> pendingComments = null;
    private static String reportSceneId = "0x0819ff";

    /**
     * Stops overlapping post requests; it is cleared on both success and failure so a later
     * pull-up can retry.
     */
    private boolean loadingPost = false;

    /**
     * The two ids travel in the arguments under the same keys that onCreateView reads back.
     */
    public static CirclePostDetailFragment newInstance(String circleId, String postId) {
        CirclePostDetailFragment fragment = new CirclePostDetailFragment();
        Bundle args = new Bundle();
        args.putString("CIRCLE_ID", circleId);
        args.putString("POST_ID", postId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (getArguments() != null) {
            final Bundle bundle = getArguments();
            circleId = bundle.getString("CIRCLE_ID");
            postId = bundle.getString("POST_ID");
            // Reading the cache first lets a post already seen elsewhere show at once; the value
            // returned by cachePost replaces the local reference.
            postModel = CircleUtil.getCachedPost(postId);
            if (postModel != null) {
                postModel = CircleUtil.cachePost(postModel);
            }
        }

        // Views and controllers are built only once; a later onCreateView rereads the arguments
        // but returns the same rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.circle_post_detail_fragment, container, false);
            recyclerView = rootView.findViewById(R.id.post_list_rv);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setPullCallBackListener(this);
            initEmptyView(recyclerView, R.string.circle_post_deleted);
            footerBar = rootView.findViewById(R.id.post_list_footer_bar);

            // The source is keyed by postId, so the arguments must be read before this point.
            source = new CirclePostDetailSource(reportSceneId, postId);
            // getCircleId falls back to the cached post's circle id when the argument is empty,
            // which is why the cache lookup comes first.
            listController = new CirclePostDetailListController(recyclerView, getCircleId());
            if (getActivity() instanceof CirclePostDetailListController.OnCommentReplyListener) {
                listController.setReplyListener((CirclePostDetailListController.OnCommentReplyListener) getActivity());
            }
            footerController = new CirclePostDetailFooterController(getActivity(),
                    getCircleId(), postId, postId, footerBar);
            footerController.setListener(this);

            // With a cached post, the post and its like state are shown at once; otherwise the
            // footer keeps its layout visibility until a load finishes.
            if (postModel != null) {
                listController.setPost(postModel);
                footerController.updateLike(postModel);
                footerBar.setVisibility(View.VISIBLE);
            }
            recyclerView.startLoadMore();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        if (listController != null) {
            listController.release();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A show report is sent only while the list reports the post as shown, matching the hide
        // report in onPause.
        if (postModel != null && listController != null && listController.isPostShown()) {
            CircleReportAgent.reportPostShow(postModel, reportSceneId, 1);
        }

        if (footerController != null) {
            // The post is reread from the cache so likes changed on other screens show up here.
            // A post missing from the cache keeps the one already loaded.
            CirPostModel cachedPost = CircleUtil.getCachedPost(postId);
            if (cachedPost != null) {
                postModel = cachedPost;
            }
            footerController.updateLike(postModel);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (postModel != null && listController != null && listController.isPostShown()) {
            CircleReportAgent.reportPostHide(postModel, reportSceneId);
        }

        if (footerController != null) {
            footerController.hideReplyInput();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (footerController != null) {
            footerController.dismissDialog();
        }
    }

    private void loadPostInfo() {
        if (loadingPost) {
            return;
        }
        loadingPost = true;
        source.loadPostInfo(new CirclePostDetailSource.OnPostInfoLoadedCallback() {
            @Override
            public void onLoaded(CirPostModel postModel) {
                // The callback can arrive after the activity has finished; then nothing is
                // touched.
                if (isActivityFinish()) {
                    return;
                }
                // The circle id from the arguments is stamped on the loaded post before caching. A
                // null post skips this but still replaces the field below.
                if (postModel != null) {
                    postModel.setCircleId(circleId);
                    postModel = CircleUtil.cachePost(postModel);
                }

                // The callback parameter shadows the field, so the field is set through the outer
                // instance.
                CirclePostDetailFragment.this.postModel = postModel;
                loadingPost = false;
                listController.setPost(postModel);
                footerController.updateLike(CirclePostDetailFragment.this.postModel);
                footerBar.setVisibility(View.VISIBLE);

                CircleReportAgent.reportPostShow(postModel, reportSceneId, 1);

                // Once the list finishes this load, startLoadMore is posted to the view's queue to
                // start a further load. postModel is now set, so that pull-up goes on to comments.
                recyclerView.completeLoad(2, new Runnable() {
                    @Override
                    public void run() {
                        finishAfterLayout();
                    }
                });
            }

            private void finishAfterLayout() {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        completeLoad();
                    }
                });
            }

            private void completeLoad() {
                recyclerView.startLoadMore();
            }

            // With a network, only the "Parse failed" message swaps in the deleted-post empty
            // view. Without one, the network-error view is shown. In both cases the footer is
            // hidden and the guard is cleared.
            @Override
            public void onFailed(String errorMsg) {
                if (isActivityFinish()) {
                    return;
                }
                recyclerView.completeLoad(2, null);
                if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    if (errorMsg != null && errorMsg.equals("Parse failed")) {
                        initEmptyView(recyclerView, R.string.circle_post_deleted);
                    }
                } else {
                    initEmptyViewNetworkError(recyclerView, R.string.no_network);
                }
                footerBar.setVisibility(View.INVISIBLE);
                loadingPost = false;
            }
        });
    }

    /**
     * The first request only records its total and holds its comments. The next page is requested
     * only after this one succeeds. On failure firstCommentCount stays
     * -1, and the next pull-up retries the first request.
     */
    private void loadComments() {
        source.loadFirstComments(new CirclePostDetailSource.OnCommentLoadedCallback() {
            @Override
            public void onLoaded(int total, boolean isLastPage, List<NewsDetailComment> comments) {
                if (isActivityFinish()) {
                    return;
                }
                // The first total is kept and the next page is requested at once, so the held
                // comments appear together with it.
                firstCommentCount = total;
                pendingComments = comments;
                loadMoreComments();
            }

            @Override
            public void onFailed(String errorMsg) {
                // The counts stay unchanged, so isCommentLoaded is still false and the next
                // pull-up repeats the first request.
                recyclerView.completeLoad(2, null);
            }
        });
    }

    private void loadMoreComments() {
        // mLoadingState comes from the base class; values 1 and 2 block a new request, and it is
        // set to 2 here until the callback resets it to 0.
        if (mLoadingState == 1 || mLoadingState == 2) {
            return;
        }
        mLoadingState = 2;
        source.loadNextComments(new CirclePostDetailSource.OnCommentLoadedCallback() {
            @Override
            public void onLoaded(int total, final boolean isLastPage, List<NewsDetailComment> items) {
                if (isActivityFinish()) {
                    return;
                }
                // The footer total changes only once both this total and firstCommentCount are
                // known.
                secondCommentCount = total;
                updateCommentCount();

                // Comments are appended only after the list has finished its load state.
                recyclerView.completeLoad(2, new Runnable() {
                    @Override
                    public void run() {
                        showComments(isLastPage, items);
                    }
                });
            }

            // Example: 10 held comments and a page of 20 give one list of 30 appended in one call.
            // The held list is cleared so those 10 are never shown twice.
            private void showComments(boolean isLastPage, List items) {
                disablePullUp(isLastPage);
                // comments from the first request are shown ahead of this page
                List<NewsDetailComment> commentList;
                if (pendingComments != null && pendingComments.size() > 0) {
                    commentList = pendingComments;
                    pendingComments = null;
                    if (items != null && items.size() > 0) {
                        commentList.addAll(items);
                    }
                } else {
                    commentList = items;
                }
                listController.appendComments(commentList, true);
                // The guard is released only after the comments are appended, so a pull-up during
                // the append is ignored.
                mLoadingState = 0;
            }

            @Override
            public void onFailed(String errorMsg) {
                recyclerView.completeLoad(2, null);
                mLoadingState = 0;
            }
        });
    }

    /**
     * Example: totals 5 and 18 put "23" in the footer, store 23 on the post, and notify observers
     * with the circle id, post id and count.
     */
    private void updateCommentCount() {
        if (firstCommentCount < 0 || secondCommentCount < 0) {
            return;
        }
        int totalCommentCount = firstCommentCount + secondCommentCount;
        footerBar.setCommentCount(firstCommentCount + secondCommentCount + "");
        if (postModel != null) {
            postModel.setCommentCount(totalCommentCount);
            Bundle bundle = new Bundle();
            bundle.putString("CIRCLE_ID", getCircleId());
            bundle.putString("POST_ID", postModel.getPostId());
            bundle.putInt("CIRCLE_COMMENT_COUNT", totalCommentCount);
            EventEye.notifyObservers("CIRCLE_UPDATE_POST_INFO", null, bundle);
        }
    }

    /**
     * Pull-up stays enabled while more pages remain; only the last page turns off manual pull,
     * auto pull and load-more.
     */
    private void disablePullUp(boolean isLastPage) {
        if (isLastPage) {
            recyclerView.setPullUpEnabled(false);
            recyclerView.setAutoPullUpEnabled(false);
            recyclerView.disableLoadMore();
        }
    }

    /**
     * The argument id wins. If it is null or empty, the post's circle id is used, or "" when there
     * is no post yet.
     */
    public String getCircleId() {
        if (TextUtils.isEmpty(circleId)) {
            return postModel != null ? postModel.getCircleId() : "";
        }
        return circleId;
    }

    /**
     * True once the first comment request has succeeded and stored a total of zero or more.
     */
    private boolean isCommentLoaded() {
        return firstCommentCount >= 0;
    }

    @Override
    public String getListReportScenario() {
        return null;
    }

    @Override
    public boolean hasData() {
        return false;
    }

    /**
     * Order of loading: post info, then the first comment request, then further pages.
     */
    @Override
    public void onPullUp() {
        if (postModel == null) {
            loadPostInfo();
        } else {
            if (isCommentLoaded()) {
                loadMoreComments();
            } else {
                loadComments();
            }
        }
    }

    @Override
    public void onPullDown() {

    }

    /**
     * Updates the comment that onCommentSubmitting already placed in the list.
     */
    @Override
    public void onCommentSubmitted(NewsDetailComment comment) {
        if (isActivityFinish()) {
            return;
        }
        if (listController != null) {
            listController.refreshComment(comment);
        }
    }

    /**
     * The comment is shown before submission finishes. If the totals are still unknown,
     * secondCommentCount moves from -1 to 0 and the footer waits for firstCommentCount. Otherwise
     * the footer grows by one, and the cached circle's count is also raised by one.
     */
    @Override
    public void onCommentSubmitting(NewsDetailComment comment) {
        if (listController != null) {
            listController.addComment(comment, false);
            listController.resetReplyTarget();
        }
        secondCommentCount++;
        if (!TextUtils.isEmpty(getCircleId())) {
            CirCircleModel circleModel = CircleUtil.getCachedCircle(getCircleId());
            if (circleModel != null) {
                circleModel.setCommentCount(circleModel.getCommentCount() + 1);
            }
        }
        updateCommentCount();
    }

    /**
     * Shares the post, with a CirCircleModel that carries the post's title and, when present, its
     * cover URL as the image.
     */
    @Override
    public void onCommentButtonClicked() {
        if (postModel != null) {
            CirCircleModel model = null;
            if (postModel instanceof CirPostModel) {
                model = new CirCircleModel();
                model.setTitle(postModel.getTitle());

                CirPostModel.CoverBean cover = postModel.getCover();
                if (cover != null) {
                    CirCircleModel.Cover cover1 = new CirCircleModel.Cover();
                    cover1.image = new CirImg();
                    cover1.image.setUrl(cover.url);
                    model.setCover(cover1);
                }
            }
            CircleShareUtil.sharePost(getActivity(), model, postModel, reportSceneId,
                    "post_detail_share");
        }
    }

    /**
     * Opens a reply only when the list controller already holds a reply target.
     */
    @Override
    public void onFooterClicked(View view) {
        if (listController != null && listController.getReplyTarget() != null) {
            listController.replyTo(view, listController.getReplyTarget());
        }
    }

    @Override
    public void onReplyCancelled() {
        if (listController != null) {
            listController.resetReplyTarget();
        }
    }

    /**
     * Public entry for the host to reload the comment list through the list controller.
     */
    public void refreshComments() {
        if (listController != null) {
            listController.refresh();
        }
    }

    @Override
    public void onOfflineModeChanged(boolean offlineMode) {
        // NOP
    }
}
