/*
 * Keeps the rows behind the post detail recycler view: the post row, a comments title row, then
 * comment rows, with a placeholder row standing in when there are no comments. The list and the
 * adapter are updated together, so each insert or removal is reported at the index where it
 * happened. Adapter clicks arrive through the listener methods: media clicks open viewers, like
 * clicks toggle likes, and reply clicks record the target comment and its row so
 * scrollToPendingIndex can highlight it later. After release the adapter is null, and the update
 * methods return early.
 */
package com.module.circle.post.controller;

import android.app.Activity;
import android.view.View;

import com.alnedex.core.utils.ListUtils;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.post.bean.CirclePostDetailListItemModel;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.circle.util.CircleUtil;
import com.module.base.controller.LoginController;
import com.module.base.models.NewsDetailComment;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.circle.R;
import com.module.circle.post.adapter.CirclePostDetailListAdapter;
import com.module.circle.post.adapter.ICirclePostDetailListAdapterListener;

import java.util.ArrayList;
import java.util.List;

public class CirclePostDetailListController implements ICirclePostDetailListAdapterListener {

    public interface OnCommentReplyListener {
        void onCommentReply(View view, NewsDetailComment comment);
    }

    /**
     * The post row; null until setPost receives a post.
     */
    private CirclePostDetailListItemModel headerItem;
    /**
     * The single placeholder instance that list lookups and removals below look for.
     */
    private CirclePostDetailListItemModel placeholderItem;
    private IRecyclerView recyclerView;
    private CirclePostDetailListAdapter adapter;
    private List<CirclePostDetailListItemModel> items;
    /**
     * Index of the first comment row: 2 once the post and title rows exist; otherwise it keeps its
     * previous value.
     */
    private int commentStartIndex = 0;
    private String circleId = "";

    private OnCommentReplyListener replyListener;
    private NewsDetailComment replyTarget;
    private boolean keepPosition = true;
    /**
     * Row index of the comment last replied to, or -1 for none.
     */
    private int pendingScrollIndex = -1;

    public CirclePostDetailListController(IRecyclerView recyclerView, String circleId) {
        this.recyclerView = recyclerView;
        this.circleId = circleId;
        items = new ArrayList<>();
        // The adapter is given this same list, so changes to items show after the notify and
        // insert calls.
        adapter = new CirclePostDetailListAdapter(recyclerView.getContext(), items);
        adapter.setItemListener(this);

        this.recyclerView.setAdapter(adapter);

        placeholderItem = CirclePostDetailListItemModel.createEmpty();
    }

    public void release() {
        if (null != adapter) {
            adapter.release();
            // Nulling the adapter makes later update calls return early.
            adapter = null;
        }
        if (null != recyclerView) {
            recyclerView = null;
        }
        if (null != items) {
            items.clear();
        }
    }

    public void setPost(CirPostModel post) {
        if (null == adapter) return;

        // Clears every row, comments included; with a null post the list stays empty and
        // commentStartIndex is left unchanged.
        items.clear();
        headerItem = null;
        if (null != post) {
            headerItem = CirclePostDetailListItemModel.fromPost(post);
            CirclePostDetailListItemModel commentHeaderItem = CirclePostDetailListItemModel.fromTitle(R.string.comments);
            items.add(headerItem);
            items.add(commentHeaderItem);
            commentStartIndex = 2;
        }
        adapter.notifyDataSetChanged();
    }

    public CirclePostDetailListItemModel getHeaderItem() {
        return headerItem;
    }

    public void appendComments(List<NewsDetailComment> comments, boolean append) {
        if (null == adapter) return;

        List<CirclePostDetailListItemModel> ranks = toItemModels(comments);
        if (ListUtils.isEmpty(ranks)) {
            // The placeholder is added only when there are no comment rows yet. For example, post
            // and title rows give size 2, which equals commentStartIndex, so the placeholder goes
            // to index 2. If comments are already shown, an empty page adds nothing.
            if (items.size() == commentStartIndex && !items.contains(placeholderItem)) {
                items.add(placeholderItem);
                adapter.insertItem(recyclerView, items.size() - 1);
            }
            return;
        }

        // The placeholder is only ever added at the end, so after removing it the new size equals
        // the index it had.
        if (items.remove(placeholderItem))
            adapter.removeItem(recyclerView, items.size());
        if (append) {
            items.addAll(ranks);
            // The range starts at the old size; for example, 5 rows plus 3 new comments report an
            // insert at 5 with count 3.
            adapter.insertItemRange(recyclerView, items.size() - ranks.size(), ranks.size());
        } else {
            if (items.size() > 0) {
                // The non-append case puts the new page above the existing comments and redraws
                // everything; it is skipped when the list is empty.
                items.addAll(commentStartIndex, ranks);
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void addComment(NewsDetailComment comment, boolean append) {
        if (null == adapter) return;

        if (items.remove(placeholderItem))
            adapter.removeItem(recyclerView, items.size());
        CirclePostDetailListItemModel item = CirclePostDetailListItemModel.fromComment(comment);
        if (append) {
            items.add(item);
            adapter.insertItem(recyclerView, items.size() - 1);
        } else {
            // The non-append case places the new comment first, directly under the title row.
            items.add(commentStartIndex, item);
            adapter.insertItem(recyclerView, commentStartIndex);
        }
    }

    public void refreshComment(NewsDetailComment comment) {
        if (null == adapter) return;

        if (null == items || null == comment) return;
        final int size = items.size();
        for (int i = 0; i < size; i++) {
            CirclePostDetailListItemModel item = items.get(i);
            // Rows without a comment (post, title, placeholder) or without an id are skipped; ids
            // match ignoring case, and only the first match is highlighted.
            if (null == item.comment || null == item.comment.commId) continue;
            if (item.comment.commId.equalsIgnoreCase(comment.commId)) {
                adapter.highlightItem(recyclerView, i);
                break;
            }
        }
    }

    public void scrollToComments() {
        if (null == recyclerView || null == adapter) return;

        // Position 2 is the first comment row when the post and title rows exist; min keeps the
        // target within the item count, so a list with 1 row scrolls to 1.
        recyclerView.smoothScrollToPosition(Math.min(2, adapter.getItemCount()));
    }

    private List<CirclePostDetailListItemModel> toItemModels(List<NewsDetailComment> comments) {
        // Returns null on empty input; appendComments checks for that with isEmpty.
        if (ListUtils.isEmpty(comments)) return null;

        List<CirclePostDetailListItemModel> models = new ArrayList<>();
        CirclePostDetailListItemModel item;
        NewsDetailComment comment;
        final int size = comments.size();
        int i = 0;
        for (i = 0; i < size; i++) {
            comment = comments.get(i);
            item = CirclePostDetailListItemModel.fromComment(comment);
            // A model equal to one already collected is skipped, so duplicates within a page
            // collapse; only kept models are converted.
            if (models.contains(item)) continue;

            item.comment = CircleUtil.convertComment(item.comment);
            models.add(item);
        }

        return models;
    }

    /**
     * True while the post row is within the visible rows of the list.
     */
    public boolean isPostShown() {
        if (null == headerItem || null == recyclerView) return false;
        int first = recyclerView.getFirstVisiblePosition();
        // With 1 header view, a first visible position of 0 or 1 gives true and 2 gives false; a
        // negative position means nothing is laid out yet.
        return first >= 0 && first <= recyclerView.getHeaderViewsCount();
    }

    public NewsDetailComment getReplyTarget() {
        return replyTarget;
    }

    public void resetReplyTarget() {
        replyTarget = null;
    }

    public void replyTo(View view, NewsDetailComment comment) {
        // Sets the target before telling the listener; resetReplyTarget clears it.
        replyTarget = comment;
        if (null != replyListener) {
            replyListener.onCommentReply(view, comment);
        }
    }

    /**
     * Rebinds the rows, so changes made on the reply page (likes, reply counts) show.
     */
    public void refresh() {
        if (null == adapter || null == recyclerView) return;
        adapter.refreshItems(recyclerView);
    }

    public boolean isKeepPosition() {
        return keepPosition;
    }

    public void setReplyListener(OnCommentReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    @Override
    public void onVideoClick(View view, CirclePostDetailListItemModel item) {
        // 视频
        keepPosition = true;
        if (null != recyclerView && recyclerView.getContext() instanceof Activity) {
            CirclePostItemClickHandler.openVideo((Activity) recyclerView.getContext(), item);
        }
    }

    @Override
    public void onImageClick(View view, CirclePostDetailListItemModel item, int position) {
        // 阅图
        keepPosition = true;
        if (null != recyclerView && recyclerView.getContext() instanceof Activity
                && null != item.post) {
            CirclePostItemClickHandler.openImageViewer((Activity) recyclerView.getContext(), item.post.getImages(), position);
        }
    }

    @Override
    public void onLikeClick(View view, CirclePostDetailListItemModel item) {
        // 赞
        if (!CircleUserUtil.isLoggedIn()) {
            LoginController.startLogin(view.getContext());
        } else {
            // Comment rows toggle the comment like; a row with only a post toggles the post like.
            if (null != item.comment) {
                CirclePostItemClickHandler.toggleCommentLike(view, item.comment);
            } else if (null != item.post) {
                CirclePostItemClickHandler.toggleLike(view, item.post, circleId);
            }
        }
    }

    @Override
    public void onReplyClick(View view, CirclePostDetailListItemModel item) {
        // 回复
        keepPosition = true;
        if (!CircleUserUtil.isLoggedIn()) {
            LoginController.startLogin(view.getContext());
        } else {
            // The target and pending index are recorded only when a listener is set; indexOf gives
            // -1 when the item is no longer in the list.
            if (null != replyListener) {
                replyTarget = item.comment;
                replyListener.onCommentReply(view, item.comment);
                pendingScrollIndex = items.indexOf(item);
            }
        }
    }

    public void scrollToPendingIndex() {
        if (-1 != pendingScrollIndex) {
            // An index that falls outside the current rows is ignored; the index is reset to -1 in
            // every case, so each reply click highlights at most once.
            if (pendingScrollIndex >= 0 && pendingScrollIndex < items.size()) {
                adapter.highlightItem(recyclerView, pendingScrollIndex);
            }
        }
        pendingScrollIndex = -1;
    }
}
