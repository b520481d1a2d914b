/*
 * Shows one comment and its child replies in a page that can be swiped away, and lets the user
 * post replies. onCreateView builds the views once, runs the initData hook, then creates the
 * adapter and foot bar and adds the subclass's starting items. Pulling up asks the subclass for
 * more replies, and each page comes back through onChildCommentsLoaded. A typed reply is listed at
 * once as a local placeholder, passed to sendComment, and filled in with server values when
 * onReplySent reports success.
 */
package com.module.circle.reply.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alnedex.core.statusbar.StatusBarUtil;
import com.module.base.circle.util.CircleUtil;
import com.module.base.models.CommentReplyDialog;
import com.module.base.models.IReplyClose;
import com.module.base.models.NewsDetailComment;
import com.module.base.widget.BaseSwipeFragment;
import com.module.base.widget.listview.IPullCallBacks;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.circle.R;
import com.module.circle.post.bean.QueryChildCommentModel;
import com.module.circle.reply.adapter.CircleReplyAdapter;
import com.module.circle.reply.controller.BaseReplySource;
import com.module.circle.reply.controller.ReplyFootBarController;
import com.module.circle.reply.model.ReplyItemModel;
import com.module.circle.reply.utils.CommentUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseReplyFragment extends BaseSwipeFragment implements View.OnClickListener,
        CommentReplyDialog.Builder.OnReplyListenerNewVersion, IPullCallBacks.IPullCallBackListener,
        CircleReplyAdapter.Listener, BaseReplySource.Listener {
    /**
     * The comment whose replies this page shows; a subclass must set it in initData, because the
     * foot bar is built with it right after.
     */
    protected NewsDetailComment comment;
    /**
     * The placeholder for the reply most recently typed here; it is already in the list when
     * onReplySent copies the server's values into it.
     */
    protected NewsDetailComment replyingComment;

    protected View rootView;
    protected IRecyclerView replyList;
    protected TextView titleView;
    protected View leftButton;
    protected View bottomView;

    protected CircleReplyAdapter adapter;
    protected ReplyFootBarController footBarController;

    /**
     * Set while a load-more request is running so that onPullUp does not start a second one; it is
     * cleared only in onChildCommentsLoaded's completion.
     */
    private boolean loadingMore;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Views are built only on the first call; when the view is created again, the same
        // rootView is returned and only a new load is started.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.circle_reply_comment_layout, container, false);
            rootView = wrapSwipeLayout(rootView);

            leftButton = rootView.findViewById(R.id.left_btn);
            titleView = rootView.findViewById(R.id.title);
            titleView.getPaint().setFakeBoldText(true);
            titleView.setText(buildTitle(0));
            replyList = (IRecyclerView) rootView.findViewById(R.id.reply_list);
            replyList.setLayoutManager(new LinearLayoutManager(getContext()));
            replyList.setPullCallBackListener(this);
            bottomView = rootView.findViewById(R.id.bottom_view);

            StatusBarUtil.addStatusBarHeight(rootView.findViewById(R.id.status_bar), 1);

            // initData runs before the adapter and foot bar are created, so values a subclass sets
            // there, such as comment, are ready for them.
            initData();

            adapter = createAdapter();
            replyList.setAdapter(adapter);
            leftButton.setOnClickListener(this);

            footBarController = new ReplyFootBarController(getContext(), bottomView, comment, this);
            adapter.addItems(buildReplyItems());
        }

        replyList.startLoadMore();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void closePage() {
        if (getActivity() instanceof IReplyClose) {
            ((IReplyClose) getActivity()).onReplyPageColosed(comment);
        }
    }

    /**
     * Picks the title from the count: 0 or less gives the plural string alone, 1 gives "1 " plus
     * the singular string, and 5 gives "5 " plus the plural string.
     */
    public String buildTitle(int count) {
        if (count <= 0) {
            return getString(R.string.reply_above_one);
        }

        if (count == 1) {
            return count + " " + getString(R.string.reply_only_one);
        }

        return count + " " + getString(R.string.reply_above_one);
    }

    public CircleReplyAdapter createAdapter() {
        return new CircleReplyAdapter(replyList, this);
    }

    public ReplyItemModel toReplyItem(NewsDetailComment comment) {
        return new ReplyItemModel(3, comment);
    }

    /**
     * Returns null rather than an empty list for null or empty input, so adapter.addItems can
     * receive null.
     */
    public List<ReplyItemModel> toReplyItems(List<NewsDetailComment> comments) {
        if (comments == null || comments.size() == 0) {
            return null;
        }

        List<ReplyItemModel> items = new ArrayList<>(comments.size());
        for (NewsDetailComment c : comments) {
            items.add(toReplyItem(c));
        }

        return items;
    }

    @Override
    public void onChildCommentsLoaded(QueryChildCommentModel childCommentModel, String s) {
        // The callback can arrive after the activity is finishing; in that case the list and title
        // are left untouched.
        if (isActivityFinish()) {
            return;
        }

        // The flag is cleared and the rows are added only after the list ends its load state; a
        // null model still clears the flag, so pulling up works again.
        replyList.completeLoad(2, () -> {
            loadingMore = false;
            if (childCommentModel != null) {
                if (titleView != null) titleView.setText(buildTitle(childCommentModel.getTotalCount()));
                if (adapter != null) adapter.addItems(toReplyItems(childCommentModel.getCommentList()));
            }
        });
    }

    @Override
    public void onReplySent(String commContent, String commId, String userSimpleName, String userAddress, boolean ifInner) {
        if (isActivityFinish()) {
            return;
        }

        // Only an inner reply with a pending placeholder takes the server's id, content and user
        // fields.
        if (replyingComment != null && ifInner) {
            // try store new reply id
            replyingComment.commContent = commContent;
            replyingComment.commId = commId;
            replyingComment.userSimpleName = userSimpleName;
            replyingComment.userAddress = userAddress;
        }
    }

    @Override
    public void onReplyFailed() {
        if (isActivityFinish()) {
            return;
        }

        CircleUtil.showRequestError(getActivity());
    }

    @Override
    public void onNoMoreReplies() {
        if (isActivityFinish()) {
            return;
        }

        // Both automatic and manual pull-up are turned off before the current load is finished, so
        // the list stops asking for pages.
        replyList.setAutoPullUpEnabled(false);
        replyList.setPullUpEnabled(false);
        replyList.finishLoadMore();
    }

    @Override
    public void onReply(String comment, boolean isReply) {
        // show the new reply in the list before sending it
        replyingComment = CommentUtils.createComment(getContext(), comment);
        // A reply placeholder takes the page's comment as its parent.
        if (isReply) replyingComment.parentCommentId = this.comment.commId;
        adapter.addItem(toReplyItem(replyingComment));

        sendComment(comment, isReply);
    }

    @Override
    public void onPullUp() {
        if (comment != null && !loadingMore) {
            // loadMoreReplies reports whether a request was started; when none was, the load state
            // is ended at once so the list is not left waiting.
            loadingMore = loadMoreReplies();
            if (!loadingMore) replyList.completeLoad(2, null);
        }
    }

    @Override
    public void onPullDown() {}

    @Override
    public void onClick(View v) {
        closePage();
    }

    /**
     * Hook for subclasses, called once from onCreateView before the adapter and foot bar exist; it
     * does nothing by default.
     */
    public void initData() {
    }

    public abstract void sendComment(String comment, boolean isReply);

    /**
     * Return true only when a request was started, because loadingMore then stays set until
     * onChildCommentsLoaded clears it.
     */
    public abstract boolean loadMoreReplies();

    public abstract List<ReplyItemModel> buildReplyItems();
}
