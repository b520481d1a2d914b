/*
 * Loads comments page by page through XZDataAgent, posts new ones and toggles likes. The first
 * load goes to IDataLoadProgressListener; later pages and posted comments go to
 * ICommentActionListener. onPageLoaded advances page, commentCount and isNoMore after each page
 * that arrives, and saveState/restoreState carry them across recreation. Every request goes
 * through JsonCallback, which drops replies once onDestroy has cleared the activity.
 */
package com.module.news.detail.presenter;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.models.CommentReplyDialog;
import com.module.base.models.NewsDetailComment;
import com.module.base.models.NewsDetailCommentTools;
import com.module.news.R;
import com.module.news.detail.model.IDataLoadProgressListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻详情的评论逻辑(加载、发表、点赞)。NewsDetailController.openComments 把它交给评论列表页
 * (NewsDetailCommentActivity.Extra.commentPresenter)。Comments come in pages of PAGE_SIZE, newest
 * first; the first load brings the hot comments too. A comment typed but not sent is kept as a
 * draft for the next input box.
 */
public class CommentPresenter {

    /**
     * Besides sizing each request, this decides isNoMore: any page shorter than this ends paging.
     */
    private static final int PAGE_SIZE = 10;

    /** Set by the detail page that shows this presenter's comments inline. */
    public boolean isInDetail;
    /** All comments of the item on the server. */
    public int commentCount;
    /** True once the last page has been loaded. */
    public boolean isNoMore;

    private Activity activity;
    private FlowNewsinfo newsInfo;
    private IDataLoadProgressListener loadListener;
    private ICommentActionListener actionListener;
    /**
     * Number of the last page loaded, 0 before any. loadMore asks for page + 1.
     */
    private int page = 0;
    /**
     * Blocks overlapping loadMore requests. It is cleared in the callback, on failure too.
     */
    private boolean loadingMore;
    /**
     * Text typed but not yet posted. It is kept when the box is cancelled or a post fails.
     */
    private String draft;
    private CommentReplyDialog.Builder inputBuilder;
    private CommentReplyDialog inputDialog;

    /** The page's part in commenting: a further page of comments arrived, a comment was posted. */
    public interface ICommentActionListener {
        void onCommentLoadMore(List<NewsDetailComment> comments, int commentCount, boolean isNoMore);

        void onCommentReply(NewsDetailComment comment);
    }

    /** What survives the page's recreation: paging, counts and the draft. */
    public static class ICommentPresenterSaveState implements Parcelable {
        int page;
        int commentCount;
        boolean isNoMore;
        String draft;

        public ICommentPresenterSaveState() {
        }

        protected ICommentPresenterSaveState(Parcel in) {
            page = in.readInt();
            commentCount = in.readInt();
            isNoMore = in.readByte() != 0;
            draft = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(page);
            dest.writeInt(commentCount);
            dest.writeByte(isNoMore ? (byte) 1 : (byte) 0);
            dest.writeString(draft);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ICommentPresenterSaveState> CREATOR = new Creator<ICommentPresenterSaveState>() {
            @Override
            public ICommentPresenterSaveState createFromParcel(Parcel source) {
                return new ICommentPresenterSaveState(source);
            }

            @Override
            public ICommentPresenterSaveState[] newArray(int size) {
                return new ICommentPresenterSaveState[size];
            }
        };
    }

    public CommentPresenter(Activity activity, FlowNewsinfo newsInfo, ArrayList<NewsDetailComment> hotComments,
                            ArrayList<NewsDetailComment> allComments, IDataLoadProgressListener loadListener,
                            ICommentActionListener actionListener) {
        this.activity = activity;
        this.newsInfo = newsInfo;
        this.loadListener = loadListener;
        this.actionListener = actionListener;
    }

    /** Hot comments and the first page; a failed part counts as empty. */
    public void loadComments() {
        // Page 1 is requested only inside the hot-comments callback, so the listener receives both
        // lists in a single onCommentsLoaded call.
        XZDataAgent.getHotComments(newsInfo.content_id, new JsonCallback() {
            @Override
            void onResult(JSONObject json) {
                final List<NewsDetailComment> hot = NewsDetailCommentTools.parseCommentList(json);
                loadPage(1, new JsonCallback() {
                    @Override
                    void onResult(JSONObject json) {
                        List<NewsDetailComment> all = NewsDetailCommentTools.parseCommentList(json);
                        // A null reply is skipped by onPageLoaded, so a failed first page leaves
                        // page at 0 and the counters unchanged, yet the listener is still called.
                        onPageLoaded(1, json, all);
                        if (loadListener != null) {
                            loadListener.onCommentsLoaded(hot, all, commentCount, isNoMore);
                        }
                    }
                });
            }
        });
    }

    /** The next page; asked again while one is loading or after the last one, it does nothing. */
    public void loadMore() {
        if (loadingMore || isNoMore) {
            return;
        }
        loadingMore = true;
        // page itself only advances in onPageLoaded. After a failure the next loadMore asks for
        // the same page again.
        final int next = page + 1;
        loadPage(next, new JsonCallback() {
            @Override
            void onResult(JSONObject json) {
                loadingMore = false;
                if (json == null) {
                    return;
                }
                List<NewsDetailComment> list = NewsDetailCommentTools.parseCommentList(json);
                onPageLoaded(next, json, list);
                if (actionListener != null) {
                    actionListener.onCommentLoadMore(list, commentCount, isNoMore);
                }
            }
        });
    }

    private void loadPage(int pageNo, JsonCallback callback) {
        XZDataAgent.getArticleComments(newsInfo.content_id, newsInfo.scenario, null, pageNo, PAGE_SIZE, callback);
    }

    private void onPageLoaded(int pageNo, JSONObject json, List<NewsDetailComment> list) {
        if (json == null) {
            return;
        }
        page = pageNo;
        // A reply without totalCnt keeps the previous count.
        commentCount = json.optInt("totalCnt", commentCount);
        // Example with PAGE_SIZE 10 and commentCount 25: page 2 with 10 items gives 20 < 25, so
        // paging goes on; page 3 with 5 items is short, so it ends. With commentCount 20, page 2
        // already gives 20 >= 20, so no empty extra page is requested.
        isNoMore = list.size() < PAGE_SIZE || pageNo * PAGE_SIZE >= commentCount;
    }

    /** Opens the comment box, starting with the draft; a posted comment goes to onCommentReply. */
    public void showCommentInput() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Closes any box still open before a new builder and dialog replace the fields.
        hideCommentInput();
        inputBuilder = new CommentReplyDialog.Builder(activity, new CommentReplyDialog.Builder.OnReplyListener() {
            @Override
            public void onSure(String replyText) {
                // The text is saved as the draft before posting, so a failed post leaves it for
                // the next box. Only a successful post clears it.
                draft = replyText;
                postComment(replyText);
            }
        });
        inputDialog = inputBuilder.create(draft);
        // When the builder yields no dialog, nothing is shown and the draft is left as it was.
        if (inputDialog == null) {
            return;
        }
        // Cancelling keeps whatever was typed as the draft for the next showCommentInput.
        inputDialog.setOnCancelListener(dialog -> draft = inputBuilder.getInputText(inputDialog));
        inputDialog.show();
        inputBuilder.showSoftInput();
    }

    public void hideCommentInput() {
        if (inputBuilder != null) {
            inputBuilder.hideSoftInput();
        }
        if (inputDialog != null && inputDialog.isShowing()) {
            inputDialog.dismiss();
        }
    }

    private void postComment(String text) {
        XZDataAgent.addComment(newsInfo.content_id, newsInfo.scenario, text, null, new JsonCallback() {
            @Override
            void onResult(JSONObject json) {
                if (activity == null) {
                    return;
                }
                // A post only counts as sent when the reply's "data" parses into a comment;
                // anything else shows the failure toast and keeps the box open.
                NewsDetailComment comment = json == null ? null : NewsDetailCommentTools.parseComment(json.optJSONObject("data"));
                if (comment == null) {
                    ToastUtils.show(activity, activity.getString(R.string.comment_send_failed), 1000);
                    return;
                }
                draft = null;
                hideCommentInput();
                if (actionListener != null) {
                    actionListener.onCommentReply(comment);
                }
            }
        });
    }

    /** Likes (agree) or takes back the like of comment, at once here and then on the server. */
    public void agreeComment(NewsDetailComment comment, boolean agree) {
        // Does nothing when the comment is already in the requested state, so repeated taps cannot
        // count twice.
        if (comment == null || comment.isUserPointLikeComment == agree) {
            return;
        }
        comment.isUserPointLikeComment = agree;
        // Never goes below zero: unliking a comment with commLike 0 leaves it at 0.
        comment.commLike = Math.max(0, comment.commLike + (agree ? 1 : -1));
        // The server gets 1 to like and 2 to take the like back; its reply is ignored.
        XZDataAgent.updateComment(comment.commId, agree ? 1 : 2, new JsonCallback() {
            @Override
            void onResult(JSONObject json) {
            }
        });
    }

    public void saveState(ICommentPresenterSaveState state) {
        if (state == null) {
            return;
        }
        state.page = page;
        state.commentCount = commentCount;
        state.isNoMore = isNoMore;
        // While the box is open, the live text is saved instead of the stored draft.
        state.draft = inputDialog != null && inputDialog.isShowing() ? inputBuilder.getInputText(inputDialog) : draft;
    }

    /**
     * Restores only counters and the draft; comments are not reloaded here.
     */
    public void restoreState(ICommentPresenterSaveState state) {
        if (state == null) {
            return;
        }
        page = state.page;
        commentCount = state.commentCount;
        isNoMore = state.isNoMore;
        draft = state.draft;
    }

    /**
     * Hides only the keyboard; the input dialog stays open.
     */
    public void onPause() {
        if (inputBuilder != null) {
            inputBuilder.hideSoftInput();
        }
    }

    /**
     * Clearing activity makes every pending JsonCallback drop its reply.
     */
    public void onDestroy() {
        hideCommentInput();
        loadListener = null;
        actionListener = null;
        activity = null;
    }

    /** A reply's JSON on success, null on failure; nothing once the page is gone. */
    private abstract class JsonCallback implements IRequestCallback {
        /**
         * Receives the reply JSON, or null when the request failed.
         */
        abstract void onResult(JSONObject json);

        @Override
        public Object parseResponse(JSONObject json) {
            return json;
        }

        @Override
        public void onSuccess(Result result) {
            if (activity != null) {
                // parseResponse hands back the reply JSON unchanged, so getData is cast back to
                // JSONObject here.
                onResult((JSONObject) result.getData());
            }
        }

        @Override
        public void onFailure(int code, JSONObject json, String message) {
            if (activity != null) {
                onResult(null);
            }
        }
    }
}
