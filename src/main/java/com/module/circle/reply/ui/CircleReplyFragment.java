/*
 * Fills in the base reply page for one circle comment. initData reads the scenario, circle, post
 * and comment that newInstance stored in the arguments, and creates a ReplySource that reports
 * back to this fragment. Loads ask for that comment's child comments. Sends publish under that
 * comment, aimed at the list item last clicked unless the reply is to the page's comment itself.
 */
package com.module.circle.reply.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alnedex.core.log.LogFactory;
import com.module.base.models.NewsDetailComment;
import com.module.circle.account.AccountController;
import com.module.circle.post.controller.CirclePostItemClickHandler;
import com.module.circle.reply.controller.ReplySource;
import com.module.circle.reply.model.ReplyItemModel;

import java.util.ArrayList;
import java.util.List;

public class CircleReplyFragment extends BaseReplyFragment {
    private ReplySource replySource;

    /**
     * The list item last clicked; its id becomes the reply target when the reply is not to the
     * page's comment.
     */
    private NewsDetailComment selectedComment;

    private String scenario;
    private String scenarioName;
    private String circleId;
    private String postId;
    private int contentType;

    public static CircleReplyFragment newInstance(String circleId, String postId, int contentType, String scenario,
                                                  String scenarioName, NewsDetailComment comment) {
        Bundle bundle = new Bundle();
        bundle.putString(BundleKey.SCENARIO, scenario);
        bundle.putString(BundleKey.SCENARIO_NAME, scenarioName);
        bundle.putString(BundleKey.CIRCLE_ID, circleId);
        bundle.putString(BundleKey.POST_ID, postId);
        bundle.putInt(BundleKey.CONTENT_TYPE, contentType);
        bundle.putParcelable(BundleKey.COMMENT, comment);

        CircleReplyFragment fragment = new CircleReplyFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initData() {
        super.initData();

        Bundle args = getArguments();
        if (args != null) {
            scenario = args.getString(BundleKey.SCENARIO);
            scenarioName = args.getString(BundleKey.SCENARIO_NAME);
            circleId = args.getString(BundleKey.CIRCLE_ID);
            postId = args.getString(BundleKey.POST_ID);
            contentType = args.getInt(BundleKey.CONTENT_TYPE);
            comment = args.getParcelable(BundleKey.COMMENT);
        }

        // Created even when there are no arguments; comment then stays null, so loadMoreReplies
        // returns false.
        replySource = new ReplySource(scenario, scenarioName, this);
    }

    @Override
    public boolean loadMoreReplies() {
        // Returning false makes the base fragment end the pull at once.
        if (replySource == null || comment == null) {
            return false;
        }
        replySource.loadChildComments(comment.commId);
        return true;
    }

    @Override
    public void sendComment(String comment, boolean isReply) {
        if (replyList != null && adapter != null) {
            // Scrolls to position 2, or to the item count when that is below two: 5 items gives 2,
            // and 1 item gives 1.
            replyList.smoothScrollToPosition(Math.min(2, adapter.getItemCount()));
        }

        if (replySource == null || this.comment == null) {
            return;
        }

        // The page's comment is always the parent; replyToId is null for a reply to that comment,
        // and otherwise it is the clicked item's id, or null if nothing was clicked.
        String parentCommentId = selectedComment == null ? null : selectedComment.commId;
        replySource.sendReply(scenario, circleId, postId, contentType,
                comment, this.comment.commId, isReply ? null : parentCommentId);
    }

    @Override
    public List<ReplyItemModel> buildReplyItems() {
        // The page's own comment leads as a type 1 item, followed by a type 2 footer that holds no
        // comment.
        ReplyItemModel commentItem = toReplyItem(comment);
        commentItem.type = 1;
        ReplyItemModel footer = new ReplyItemModel(2, null);

        ArrayList<ReplyItemModel> items = new ArrayList<>(2);
        items.add(commentItem);
        items.add(footer);
        return items;
    }


    @Override
    public void onNickClick(View v, NewsDetailComment comment) {
        // Concatenating with "" passes userId on as a String.
        AccountController.start(getActivity(), comment.userId + "", comment.userSimpleName, comment.userPhoto);
    }

    @Override
    public void onPraiseClick(View v, NewsDetailComment comment) {
        CirclePostItemClickHandler.toggleCommentLike(v, comment);
    }

    @Override
    public void onItemClick(View v, NewsDetailComment comment) {
        selectedComment = comment;
        // selectedComment is stored before the check, so a click on an item without an id still
        // changes the reply target.
        if (comment == null || TextUtils.isEmpty(comment.commId)) return;

        // The ids are compared without regard to case.
        boolean ifCurrentHost = comment.commId.equalsIgnoreCase(this.comment.commId); //第一个选中的就是被评论者
        footBarController.showReplyDialog(v.getContext(), comment, ifCurrentHost);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogFactory.createLog("#AlnedexHotoday").i("CircleReplyFragment onPause");
    }

    /**
     * Argument keys shared by newInstance, which writes them, and initData, which reads them.
     */
    public interface BundleKey {
        String SCENARIO = "scenario";
        String SCENARIO_NAME = "scenarioName";
        String CIRCLE_ID = "circleId";
        String POST_ID = "postId";
        String CONTENT_TYPE = "contentType";
        String COMMENT = "comment";
    }
}
