/*
 * Drives the reply screen for one parent comment: it loads pages of child comments, sends replies,
 * tracks like toggles and keeps an unsent top-level reply draft across sessions. Requests go
 * through XZDataAgent, and results come back through IReplyCallback; the paging flags live in the
 * StateData shared with the adapter. Like changes are only buffered in praiseChanges and go out in
 * one batch from release. release also dismisses the dialog and persists the draft under the
 * parent comment's id, so it must be called when the screen goes away. showReplyDialog must
 * precede sendReply, because nested replies read the target it stores.
 */
package com.module.base.models;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.network.IRequestCallback;
import com.alnedex.se.config.MustParam;
import com.module.base.R;
import com.module.base.application.AccountManager;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.model.CirclePostThumbnailInfo;
import com.module.base.statistics.NetTimeConsumeStatistics;
import com.module.base.user.model.User;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplyPresenter
{
    /**
     * Page number used by loadReplies; the caller advances it, and a failed later page is rolled
     * back by one.
     */
    public int page = 1;
    private Activity activity;
    /**
     * The caller's list; loadReplies only inspects its last row to decide footer handling.
     */
    private List<NewsDetailComment> comments;
    private IReplyCallback callback;

    // 当前回复的对象
    private NewsDetailComment parentComment;
    // 被回复的对象
    private NewsDetailComment targetComment;

    private CirclePostThumbnailInfo postInfo;
    private FlowNewsinfo newsInfo;
    private StateData stateData;

    /**
     * Maps commId to its like state at load for comments liked in this session. The value is
     * always 0, since only comments not liked at load are stored, and unliked comments are
     * removed.
     */
    private HashMap<String, Integer> praiseChanges;
    private AccountManager accountManager = null;
    private String tag = "ReplyPresenter";
    /**
     * Set true after a top-level reply succeeds, and false when one fails. Cancelling a top-level
     * dialog sets it true if a draft was present, so a cleared draft is stored. release stores
     * the draft when this is true or failedContent is non-empty.
     */
    private boolean hasFailedReply;
    /**
     * Draft of a top-level reply that failed or was cancelled; the constructor restores it when
     * the stored id matches the parent comment.
     */
    public String failedContent = null; /* 发送失败的评论内容 */
    /**
     * Kept so dismissDialog can reach the dialog opened last.
     */
    private CommentReplyDialog replyDialog;
    private CommentReplyDialog.Builder replyDialogBuilder;
    public ReplyPresenter(Activity activity, NewsDetailComment parentComment,
                          List<NewsDetailComment> comments, IReplyCallback callback,
                          StateData stateData,FlowNewsinfo newsInfo)
    {
        this.activity = activity;
        this.comments = comments;
        this.parentComment = parentComment;
        this.callback = callback;
        this.stateData = stateData;
        this.newsInfo = newsInfo;
        praiseChanges = new HashMap<>();
        hasFailedReply = false;

        String failedId = SharedPreferenceStorage.getString(BaseMainApplication.getInstance().getApplicationContext(), "REPLY_FAIL_KEY_COMMENT_ID");
        // parentComment must be non-null, since its commId is read here and by every request. A
        // draft stored for another thread is left in storage and ignored.
        if (!StringUtils.isEmpty(failedId) && failedId.equals(parentComment.commId)) {
            failedContent = SharedPreferenceStorage.getString(BaseMainApplication.getInstance().getApplicationContext(), "REPLY_FAIL_KEY_COMMENT");
        }
    }

    public void showReplyDialog(NewsDetailComment comment, final boolean isTopLevel)
    {
        // Stored for sendReply, which uses it as the nested reply target.
        this.targetComment = comment;

        // A new builder is created on each call, replacing the one hideSoftInput reaches.
        replyDialogBuilder = new CommentReplyDialog.Builder(activity, new CommentReplyDialog.Builder.OnReplyListenerNewVersion() {
            @Override
            public void onReply(String reply, boolean isTopLevel) {
                sendReply(reply, isTopLevel);
                replyDialogBuilder.hideSoftInput();
            }
        });
        // failedContent is passed to the dialog along with the top-level flag; only top-level
        // dialogs update the draft on cancel.
        replyDialog = replyDialogBuilder.create(comment, failedContent, isTopLevel);
        if (replyDialog != null) {
            replyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (isTopLevel) {
                        // Evaluated before failedContent is overwritten, so it reflects whether a
                        // draft existed when the dialog was cancelled.
                        hasFailedReply = hasFailedReply || !StringUtils.isEmpty(failedContent);
                        failedContent = replyDialogBuilder.getInputText(replyDialog);
                    }
                    replyDialogBuilder.hideSoftInput();
                }
            });
            replyDialog.show();
            replyDialogBuilder.showSoftInput();
        }
    }

    private void sendReply(final String commContent, final boolean isTopLevel)
    {
        final long startTime = System.nanoTime();
        IRequestCallback callback = new IRequestCallback()
        {
            @Override
            public Object parseResponse(JSONObject t)
            {
                return t;
            }

            @Override
            public void onSuccess(Result result)
            {
                // Responses arriving after the activity is finishing are dropped.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                JSONObject json = (JSONObject) result.getData();
                // The elapsed time is reported in milliseconds: 250,000,000 ns divided by
                // 1,000,000 gives 250.
                NetTimeConsumeStatistics.report(activity.getApplicationContext(), "request_replay_comment", (System.nanoTime() - startTime) / 1000000L);
                try {
                // Nothing is added or toasted unless the response carries a data object; missing
                // fields become empty strings.
                JSONObject object = json.optJSONObject("data");
                    if (object != null) {
                        addLocalReply(commContent, object.optString("commId", ""), object.optString("userName", ""), object.optString("userAddress", ""));
                        ToastUtils.showShort(activity.getApplicationContext(), json.optString("msg"));
                        // Clearing the draft while setting hasFailedReply makes release overwrite
                        // any stored draft with a null one.
                        if (isTopLevel) {
                            failedContent = null;
                            hasFailedReply = true;
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, JSONObject res, String msg)
            {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                try {
                    JSONObject result = res;
                    // Without a response object, the raw message is parsed as JSON; if that fails,
                    // the timeout string is shown instead.
                    if (result == null) {
                        result = new JSONObject(msg);
                    }
                    String message = result.optString("msg");
                    ToastUtils.showShort(activity.getApplicationContext(), message);
                    // Only top-level failures keep the text as a draft; nested reply text is not
                    // saved.
                    if (isTopLevel) {
                        failedContent = commContent;
                        hasFailedReply = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShort(activity.getApplicationContext(), activity.getResources().getString(R.string.timeout));
                    if (isTopLevel) {
                        failedContent = commContent;
                        hasFailedReply = false;
                    }
                }
            }
        };

        // With no newsInfo, no request is made and neither callback runs.
        if(newsInfo != null)
        {
            if(isTopLevel)
            {
                // A top-level reply answers the parent comment and carries the local token.
                XZDataAgent.addCommentWithParentAndLtk(newsInfo.content_id, newsInfo.content_type + "", commContent,
                        parentComment.commId, MustParam.getInstance(activity).getLocalToken(), callback);
            }else
            {
                // A nested reply names both the parent and the target set by showReplyDialog.
                XZDataAgent.addCommentFull(null,newsInfo.content_id, newsInfo.content_type + "", commContent,
                        parentComment.commId, targetComment.commId, callback);
            }

        }
    }


    /**
     * Builds the new reply locally so it can be shown without reloading. User fields come from the
     * signed-in account or the default nickname, the server's userName overrides the name, and
     * likes start at zero.
     */
    private void addLocalReply(String commContent, String commId, String userName, String userAddress)
    {
        NewsDetailComment comments = new NewsDetailComment();
        accountManager = AccountManager.getInstance();
        User user = accountManager.getUser();
        if(user != null)
        {
            comments.userName = user.userName;
            comments.userSimpleName = user.userName;
            comments.userPhoto = user.avatar;
            comments.userId = user.userId;
        }else
        {
            comments.userName = activity.getString(R.string.news_detail_nick_name);
            comments.userSimpleName = activity.getString(R.string.news_detail_nick_name);
        }
        comments.userAddress = userAddress;

        // Only userName is overridden; userSimpleName, which the adapter shows, keeps the account
        // or default name.
        if(!TextUtils.isEmpty(userName))
        {
            comments.userName = userName;
        }
        comments.commId = commId;
        comments.commContent = commContent;
        comments.commInsertTime = System.currentTimeMillis();
        comments.commLike = 0;
        comments.isUserPointLikeComment = false;

        // The built comment reaches the screen only through onReplyAdded.
        if(callback != null){
            callback.onReplyAdded(comments);
        }
    }

    /**
     * Fetches one page of 10 child comments for the current page value; fewer than 10 results
     * marks the end of the thread.
     */
    public void loadReplies(final String url)
    {
        // Set before the request so a footer bound meanwhile shows loading.
        stateData.loading = true;
        IRequestCallback callback = new IRequestCallback()
        {
            @Override
            public void onSuccess(Result result)
            {
                if(!isActivityAlive())
                {
                    return;
                }
                JSONObject json = (JSONObject) result.getData();
                List<NewsDetailComment> resultComments = NewsDetailCommentTools.parseCommentList(json);

                // Page 1 updates the count and footer state; later pages only pass results on
                // through onCommentsReceived.
                if(page == 1){

                    // refresh list
                    if(ReplyPresenter.this.callback != null)
                    {
                        ReplyPresenter.this.callback.hideLoading();
                    }

                    int totalCount = json.optInt("totalCnt");
                    if(ReplyPresenter.this.callback != null){
                        ReplyPresenter.this.callback.onReplyCountChanged(totalCount);
                        // Example: 7 results on page 1 set end to true, while exactly 10 leave it
                        // false and allow another page.
                        if(resultComments.size() < 10)
                        {
                            // 已经加载完全部评论数据
                            stateData.end = true;
                            // With the end reached, the footer is still refreshed when the last
                            // row is not a load-more marker or when results exist. An empty result
                            // with an empty list or a trailing marker skips it.
                            if(comments.size() > 0 && comments.get(comments.size() - 1).item_type != 26)
                            {
                                updateListView(resultComments);
                            }else if(resultComments.size() > 0)
                            {
                                updateListView(resultComments);
                            }
                        }else
                        {
                            updateListView(resultComments);
                        }
                        stateData.loading = false;
                        ReplyPresenter.this.callback.onCommentsReceived(resultComments);
                    }
                }else{
                    if(resultComments.size() < 10)
                    {
                        // 已经加载完全部评论数据
                        stateData.end = true;
                    }
                    stateData.loading = false;
                    if(ReplyPresenter.this.callback != null){
                        ReplyPresenter.this.callback.onCommentsReceived(resultComments);
                    };
                }
                // Subclass hook run after every successful page, whatever its number.
                onCommentsLoaded(url, json);
            }

            @Override
            public void onFailure(int code, JSONObject response, String message)
            {
                if(!isActivityAlive())
                {
                    return;
                }

                if(page == 1){
                    if(ReplyPresenter.this.callback != null){
                        ReplyPresenter.this.callback.hideLoading();
                    };
                }else
                {
                    // Undoes the page advance so the same page is requested again.
                    page--;

                    if(ReplyPresenter.this.callback != null){
                        ReplyPresenter.this.callback.refreshList(url);
                    };

                }
                stateData.loading = false;
                onReplyFailed(code, response, message);
            }

            @Override
            public Object parseResponse(JSONObject json)
            {
                return json;
            }
        };
        // The local callback shadows the field, which is why the field is reached as
        // ReplyPresenter.this.callback.
        XZDataAgent.queryChildComments(url, parentComment.commId, page, 10, callback);

        // showLoading runs after the request is issued, and the page 1 responses call hideLoading.
        if(page == 1){
            if(ReplyPresenter.this.callback != null){
                ReplyPresenter.this.callback.showLoading();
            };
        }
    }


    /**
     * Empty hooks for subclasses, called after failed and successful loads.
     */
    protected void onReplyFailed(int code, JSONObject response, String message) { }

    protected void onCommentsLoaded(String url, JSONObject json) { }

    /**
     * Uses callback without a null check; its only caller runs inside a non-null check.
     * showLoadMore runs only for non-empty results, while showFooter always runs.
     */
    private void updateListView(List<NewsDetailComment> resultComments)
    {
        if(resultComments.size() > 0)
        {
            // 更新评论列表
            callback.showLoadMore();
        }
        // 自动刷新事件
        callback.showFooter();
    }

    private boolean isActivityAlive()
    {
        // Both finishing and destroyed count as gone, so results stop being applied as soon as
        // finish() is called.
        if (this.activity.isFinishing() || this.activity.isDestroyed())
        {
            return false;
        }
        return true;
    }

    public void release()
    {
        // Likes are sent and the dialog closed before the draft is saved.
        submitPraiseChanges();
        dismissDialog();

        // Saves when a draft exists, when a top-level reply has succeeded, or when a draft was
        // present at cancel. After a success, the null draft overwrites the earlier one under the
        // same parent id.
        if (hasFailedReply || !StringUtils.isEmpty(failedContent)) {
            SharedPreferenceStorage.putString(BaseMainApplication.getInstance().getApplicationContext(), "REPLY_FAIL_KEY_COMMENT_ID", parentComment.commId);
            SharedPreferenceStorage.putString(BaseMainApplication.getInstance().getApplicationContext(), "REPLY_FAIL_KEY_COMMENT", failedContent);
        }

    }

    /**
     * Sends one entry per liked commId with optType "1", and the stored values are not sent. The
     * request is made even when the array is empty, and its responses are ignored.
     */
    private void submitPraiseChanges()
    {
        JSONArray praisedArray = new JSONArray();
        if (praiseChanges.size() > 0)
        {
            Set<String> key_set = praiseChanges.keySet();
            try {
                JSONObject obj;
                for (String key : key_set) {
                    obj = new JSONObject();
                    // 点赞评论的ID
                    obj.put("commId", key);
                    // 点赞的类型
                    obj.put("optType", "1");
                    praisedArray.put(obj);
                }
            } catch (Exception e) {
                LogFactory.createLog().w(e);
            }
        }
        XZDataAgent.batchUpdateComments(praisedArray, MustParam.getInstance(activity).getLocalToken(), new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject json) {
                return json;
            }

            @Override
            public void onSuccess(Result result) {

            }

            @Override
            public void onFailure(int code, JSONObject res, String msg) {

            }
        });
    }

    public void hideSoftInput()
    {
        if(replyDialogBuilder != null){
            replyDialogBuilder.hideSoftInput();
        }

    }

    public void dismissDialog()
    {
        if(replyDialog != null){
            replyDialog.dismiss();
        }
    }

    public void togglePraise(NewsDetailComment items,boolean isPraised)
    {
        // -1 means the like state at load has not been captured yet; the first toggle records it
        // as 1 or 0.
        if (items.originalPraiseType == -1) {
            // 第一次赞操作
            items.originalPraiseType = items.isUserPointLikeComment ? 1 : 0;
        }

        items.isUserPointLikeComment = isPraised;

        // Example with 5 likes, not liked at load: liking gives 6 and records the id; unliking
        // removes it and gives 5; liking again gives 6. Liked at load: unliking gives 4 and resets
        // the original to 0, so liking again records the id and gives 5.
        if(isPraised)
        {
            if (items.originalPraiseType != 1) {
                // 增加点赞评论项
                praiseChanges.put(items.commId, items.originalPraiseType);
                items.commLike += 1;
            }
        }else
        {
            praiseChanges.remove(items.commId);
            // The count never drops below zero.
            items.commLike = Math.max(0, items.commLike - 1);
            // Resetting to 0 makes a later like count as a new change.
            items.originalPraiseType = 0;
        }
    }

    public void setNewsInfo(FlowNewsinfo newsInfo)
    {
        this.newsInfo = newsInfo;
    }

    public void setPostInfo(CirclePostThumbnailInfo postInfo)
    {
        this.postInfo = postInfo;
    }
}
