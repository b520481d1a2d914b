/*
 * Drives a short-video detail screen: it turns view actions (like, share, subscribe, collect,
 * comment, not-interested) into XZDataAgent requests and pushes the results back to the view. One
 * FlowNewsinfo, stored by setNewsInfo, is shared by all actions, and its like, subscription,
 * collect and comment-count fields change only after the server answers with code 200. The static
 * helpers at the bottom wrap each request and turn the JSON reply into a Boolean, a
 * CommentListPackage or a CommentResult. Each presenter callback first checks that the view exists
 * and its activity is not finishing. Top-level and reply comments use separate page counters.
 */
package com.module.news.video.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.SubscriptionStatus;
import com.alnedex.datasdk.network.IRequestCallback;
import com.alnedex.se.config.MustParam;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.CircleServerCodeHandler;
import com.module.base.common.ShareEventUtil;
import com.module.base.common.ShareUtil;
import com.module.base.consts.CommonConsts;
import com.module.base.models.NewsDetailComment;
import com.module.base.models.NewsDetailCommentTools;
import com.module.base.models.ShareDialog;
import com.module.base.setting.ui.DialogFactory;
import com.module.news.R;
import com.module.news.video.contract.NewsVideoContracts;
import com.module.news.video.model.CommentListItemModel;
import com.module.news.video.model.ToggleData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsVideoDetailPlayPresenter implements NewsVideoContracts.INewsVideoDetailPlayPresenter {
    /**
     * Passed unchanged as the module argument to both comment-list requests.
     */
    private final String moduleId="0x011032";
    private NewsVideoContracts.INewsVideoDetailPlayView view;
    private CommonLog log = LogFactory.createLog("ShortVideo");
    /**
     * Set through setNewsInfo; every action except toggleLike reads it without a null check, so it
     * must be set before they run.
     */
    private FlowNewsinfo newsInfo;
    private Context context;
    /**
     * Next top-level comment page to fetch. It starts at 1, advances only after a non-null page
     * arrives, and is set back to 1 by resetCommentPaging.
     */
    private int commentPage=1;
    /**
     * Child pages start at 2 and are reset to 2. This one counter follows the last parent
     * comment and is reset when loadChildComments switches to another parent.
     */
    private int childCommentPage=2;
    private String childCommentParentId;
    /**
     * Kept so a new share, or notifyFlowNewsChanged, can dismiss the dialog that is already open.
     */
    private ShareDialog shareDialog;
    /**
     * Stored by setExtraInfo and only sent back out in the ACTION_ON_FLOWNEWS_CHANGED bundle; it
     * stays null and position stays 0 until setExtraInfo is called.
     */
    private String extraClass;
    private int extraPosition;

    /**
     * Registers itself with the view before reading the view's context, which is later used for
     * strings, dialogs and routing.
     */
    public NewsVideoDetailPlayPresenter(NewsVideoContracts.INewsVideoDetailPlayView view){
        this.view=view;
        view.setPresenter(this);
        this.context=view.getViewContext();
    }

    @Override
    public void toggleLike() {
        if(newsInfo!=null){
            // True when the item is not yet liked, so the flag means "send a like". For example,
            // is_liked 0 sends 1 to praise, and is_liked 1 sends 2.
            final boolean isLiked=newsInfo.is_liked==0?true:false;
            requestNewsLike(newsInfo.content_id, isLiked, new OnDataLoadCallBack<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    if(view==null||view.isActivityFinish()){return;}
                    if(result){
                        // The local count and flag change only after the server confirms. A failed
                        // or non-200 reply leaves the displayed state as it was.
                        if(isLiked){
                            newsInfo.is_liked=1;
                            newsInfo.like_count++;
                        }else{
                            newsInfo.is_liked=0;
                            newsInfo.like_count--;
                        }
                        view.bindNewsInfo(newsInfo);
                    }
                }

                @Override
                public void onFailure(int code, JSONObject result, String message) {
                    if(view==null||view.isActivityFinish()){return;}
                    CircleServerCodeHandler.handleResponse(code,result,message);
                }
            });
        }
    }

    @Override
    public void share() {
        // Analytics are reported before the dialog opens; any exception here, including a missing
        // newsInfo, is caught and printed so the dialog still shows.
        JSONObject analysisObj = new JSONObject();
        try {
            analysisObj.put("from", "article_bottom_share");
            analysisObj.put("content_id", newsInfo.content_id);
            analysisObj.put("content_type", StringUtils.intToHexString(newsInfo.content_type,8));
            analysisObj.put("scenario", newsInfo.scenario);
            AnalysisProxy.reportEvent(BaseMainApplication.getInstance(), "article_share", analysisObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closes any share dialog still open, so at most one is tracked and shown at a time.
        DialogFactory.dismiss(shareDialog);
        shareDialog = null;
        shareDialog = new ShareDialog.Builder(context, new ShareDialog.OnWhichOneChoose() {
            @Override
            public void onChoose(Dialog dialog, int which) {
                try {
                    dialog.dismiss();
                    // The extra coin flag is set only for the first share option (which 0) and
                    // only when the item's scenario equals this exact string.
                    boolean coinShare=which==0&&"0x010125".equals(newsInfo.scenario);
                    // The context is cast to Activity here; the surrounding try catches the
                    // failure if the view context is not one.
                    ShareUtil.shareNews((Activity) context,which,newsInfo, newsInfo.share_url,coinShare, "article_bottom_share");
                    ShareEventUtil.reportShareEventWithScenario(context, which, "article_bottom_share", newsInfo.content_id, newsInfo.content_type, newsInfo.scenario);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).create();
        shareDialog.show();

    }

    @Override
    public void toggleSubscription() {
        // Both subscriptionStatus and newsDetailInfo must be non-null here; unlike toggleLike,
        // there is no guard.
        final SubscriptionStatus status=newsInfo.subscriptionStatus;
        final boolean subscribed=status.isSubscribed();
        OnDataLoadCallBack callback = new OnDataLoadCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if(view==null||view.isActivityFinish()){return;}
                if(result){
                    // Flips the cached status only after a confirmed reply, then broadcasts the
                    // source and new state so other screens can update the same source.
                    if(subscribed){
                        status.setIsSubscribed(false);
                    }else{
                        status.setIsSubscribed(true);
                    }
                    view.bindNewsInfo(newsInfo);
                    Bundle b = new Bundle();
                    b.putString("SUBSCRIPTION_SOURCE", newsInfo.t_source);
                    b.putBoolean("SUBSCRIPTION_STATUS_SIMPLE", status.isSubscribed());
                    EventEye.notifyObservers("SUBSCRIPTION_CHANGED", null, b);
                }
            }

            @Override
            public void onFailure(int code, JSONObject result, String message) {
                if(view==null||view.isActivityFinish()){return;}
                CircleServerCodeHandler.handleResponse(code,result,message);
            }
        };
        // Sends the desired state (the opposite of the current one). requestSubscribe inverts it
        // again to pick the operation code: currently subscribed gives false, then 2; not
        // subscribed gives true, then 1.
        requestSubscribe(newsInfo.newsDetailInfo.source,!subscribed,callback);
    }

    @Override
    public void resetCommentPaging(String contentId) {
        // Puts both counters back at their starts, so the next loadComments fetches page 1 and
        // goes to showCommentList, not showCommentPage.
        this.childCommentPage=2;
        this.commentPage=1;
        view.showCommentDialog();
    }

    @Override
    public void loadComments(String contentId) {
        // Top-level comments are fetched ten per page with the fixed "2" argument. Parsing
        // flattens each comment's inline replies into the same list.
        fetchChildCommentList(contentId, "2", moduleId, commentPage, 10, new OnDataLoadCallBack<CommentListPackage>() {
            @Override
            public void onSuccess(CommentListPackage result) {
                if(view==null||view.isActivityFinish()){return;}
                if(result!=null){
                    // Page 1 replaces the list in the view, and later pages are appended. Because
                    // the counter only moves on success, a failed page is asked for again on the
                    // next call.
                    if(commentPage==1){
                        view.showCommentList(result);
                    }else{
                        view.showCommentPage(result);
                    }
                    commentPage++;
                }
            }

            @Override
            public void onFailure(int code, JSONObject result, String message) {
                if(view==null||view.isActivityFinish()){return;}
                CircleServerCodeHandler.handleResponse(code,result,message);
                view.onCommentLoadFailed();
            }
        });
    }

    @Override
    public void loadChildComments(final String parentId) {
        // A new parent id restarts reply paging at 2; repeat calls for the same parent continue
        // from where they left off.
        if(!TextUtils.equals(parentId, childCommentParentId)){
            childCommentParentId=parentId;
            childCommentPage=2;
        }
        log.i("loadChildComment parent comment id: %s, page: %s", parentId, childCommentPage);
        // Reply pages hold three items each and are built by buildItems, so every item is a plain
        // type-1 comment.
        fetchCommentList(moduleId, parentId, childCommentPage, 3, new OnDataLoadCallBack<CommentListPackage>() {
            @Override
            public void onSuccess(CommentListPackage result) {
                if(view==null||view.isActivityFinish()){return;}
                if(result!=null){
                    view.appendComments(parentId, result.items);
                    childCommentPage++;
                }
            }

            @Override
            public void onFailure(int code, JSONObject result, String message) {
                if(view==null||view.isActivityFinish()){return;}
                CircleServerCodeHandler.handleResponse(code,result,message);
            }
        });
    }

    /**
     * The view's like state for a comment changes only when the server confirms. Failures are
     * dropped without a message.
     */
    @Override
    public void updateCommentLike(final String commentId, final boolean like) {
        requestCommentLike(commentId, like, new OnDataLoadCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if(view==null||view.isActivityFinish()){return;}
                if(result){
                    view.setCommentLiked(commentId, like);
                }
            }

            @Override
            public void onFailure(int code, JSONObject result, String message) {
                if(view==null||view.isActivityFinish()){return;}
            }
        });
    }

    @Override
    public void postComment(String contentId, String text, String replyId, String parentId, final String commentId) {
        // The arguments are forwarded in order with no change. commentId is not sent; it is only
        // handed back to the view with the result.
        requestPostComment(contentId, text, replyId, parentId, new OnDataLoadCallBack<CommentResult>() {
            @Override
            public void onSuccess(CommentResult result) {
                if(view==null||view.isActivityFinish()){return;}
                if(result!=null){
                    // The local comment count grows by one for each accepted post and is rebound,
                    // so the counter stays in step without reloading the item.
                    newsInfo.comment_count+=1;
                    view.bindNewsInfo(newsInfo);
                    view.showCommentResult(commentId,result);
                }
            }

            @Override
            public void onFailure(int code, JSONObject result, String message) {
                if(view==null||view.isActivityFinish()){return;}
                CircleServerCodeHandler.handleResponse(code,result,message);
            }
        });
    }

    @Override
    public void setNewsInfo(FlowNewsinfo newsInfo) {
        this.newsInfo=newsInfo;
    }

    @Override
    public void notInterested() {
        requestNotInterested(newsInfo.content_id, new OnDataLoadCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if(view==null||view.isActivityFinish()){return;}
                // On success, two events go out: one with just the content id and one with the
                // whole item as a Parcelable.
                if(result){
                    view.showToast(context.getString(R.string.news_video_op_success));
                    Bundle bundle = new Bundle();
                    bundle.putString("Key_flownews_id", newsInfo.content_id);
                    EventEye.notifyObservers("ACTION_FLOWNEWS_NOT_LIKE", null, bundle);
                    Bundle bundle1 = new Bundle();
                    bundle1.putParcelable("data", newsInfo);
                    EventEye.notifyObservers("ACTION_ON_NEGATIVE_FEEDBACK", null, bundle1);
                }
            }

            @Override
            public void onFailure(int code, JSONObject result, String message) {
                if(view==null||view.isActivityFinish()){return;}
                CircleServerCodeHandler.handleResponse(code,result,message);
            }
        });
    }

    @Override
    public void openFeedback() {
        // Opens the feedback screen through ARouter, passing only the content id of the current
        // item.
        ARouter.getInstance().build("/news/shortvideo_feedback")
                .withString(CommonConsts.NewsDetailFeedbackConsts.KEY_CONTENT_ID, newsInfo.content_id)
                .navigation(context);
    }

    @Override
    public void batchReportComments(HashMap<String, Boolean> comments) {
            // Only the comment ids (the map's keys) are used; the Boolean values are ignored. The
            // stored local token goes with the request.
            requestBatchReportComments(comments, MustParam.getInstance(context).getLocalToken(), new OnDataLoadCallBack<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    if(view==null||view.isActivityFinish()){return;}
                }

                @Override
                public void onFailure(int code, JSONObject result, String message) {
                    if(view==null||view.isActivityFinish()){return;}
                    CircleServerCodeHandler.handleResponse(code,result,message);
                }
            });
    }

    @Override
    public void toggleCollect() {
        // Chooses remove or add from the cached flag. The flag flips and a toast shows only on a
        // confirmed reply; the view is not rebound here.
        if(newsInfo.isCollected()){
            requestRemoveCollect(newsInfo.content_id, new OnDataLoadCallBack<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    if(view==null||view.isActivityFinish()){return;}
                    if(result){
                        newsInfo.setCollected(false);
                        view.showToast(context.getString(R.string.news_video_not_collect_success));
                    }
                }

                @Override
                public void onFailure(int code, JSONObject result, String message) {
                    if(view==null||view.isActivityFinish()){return;}
                    CircleServerCodeHandler.handleResponse(code,result,message);
                }
            });
        }else{
            requestAddCollect(newsInfo.content_id, new OnDataLoadCallBack<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    if(view==null||view.isActivityFinish()){return;}
                    if(result){
                        newsInfo.setCollected(true);
                        view.showToast(context.getString(R.string.news_video_collect_success));
                    }
                }

                @Override
                public void onFailure(int code, JSONObject result, String message) {
                    if(view==null||view.isActivityFinish()){return;}
                    CircleServerCodeHandler.handleResponse(code,result,message);
                }
            });
        }
    }

    @Override
    public void setExtraInfo(String extra_class, int extraPosition) {
        this.extraClass=extra_class;
        this.extraPosition=extraPosition;
    }

    @Override
    public void notifyFlowNewsChanged() {
        // Closes the share dialog first so it does not outlive the item, then broadcasts the
        // extras stored by setExtraInfo together with the current item.
        DialogFactory.dismiss(shareDialog);
        Bundle b=new Bundle();
        b.putString("extra_class",extraClass);
        b.putInt("extra_position",extraPosition);
        b.putParcelable("extra_info",newsInfo);
        EventEye.notifyObservers("ACTION_ON_FLOWNEWS_CHANGED",null,b);
    }

    /**
     * One parsed page of comments. The static parsers below set its private fields directly, and
     * items stays null when the comment list cannot be parsed.
     */
    public static class CommentListPackage {
        private int contentId;
        private int totalCount;
        private int contentType;
        private List<CommentListItemModel> items;

        public List<CommentListItemModel> getItems() {
            return items;
        }

        public int getTotalCount() {
            return totalCount;
        }
        /**
         * Wraps any payload with a view type. Within this class, 0 is a top-level comment, 1 a
         * comment or reply, 2 an expand/collapse toggle and 3 a marker that holds the parent id.
         */
        public static CommentListItemModel createItem(Object obj,int type) {
            CommentListItemModel item = new CommentListItemModel();
            item.type = type;
            item.data = obj;
            return item;
        }
        public static List<CommentListItemModel> buildItems(List<NewsDetailComment> comments) {
            List<CommentListItemModel> items = new ArrayList<>();
            for(NewsDetailComment comment : comments) {
                items.add(createItem(comment, 1));
            }
            return items;
        }
        /**
         * Flattens each comment and its inline replies into one run of items. A comment with two
         * replies gives five items: type 0, marker 3, reply 1, reply 1, then toggle 2. A comment
         * with no replies gives one type-0 item.
         */
        public static List<CommentListItemModel> buildChildItems(List<NewsDetailComment> comments) {
            List<CommentListItemModel> items = new ArrayList<>();
            for(NewsDetailComment comment : comments) {
                if(ListUtils.isEmpty(comment.subCommentList)) {
                    items.add(createItem(comment, 0));
                } else {
                    items.add(createItem(comment, 0));
                    for(NewsDetailComment child : comment.subCommentList) {
                        // The position is found with indexOf on each pass, so the marker and
                        // toggle depend on equals matching the first and last entries.
                        int index = comment.subCommentList.indexOf(child);
                        if(index == 0) { //子评论列表开头的标记项
                            items.add(createItem(child.parentCommentId, 3));
                        }
                        items.add(createItem(child, 1));
                        if(index == comment.subCommentList.size()-1) { //子评论列表末尾的展开/收起项
                            // The toggle starts expanded or collapsed to match the parent's
                            // current isExpanded state, and it carries the parent id.
                            items.add(createItem(comment.isExpanded()?ToggleData.createExpanded(child.parentCommentId):ToggleData.createCollapsed(child.parentCommentId), 2));
                        }
                    }
                    // Clears the nested list after flattening, so the same comment objects are not
                    // flattened twice; the replies now live only in the returned list.
                    comment.subCommentList = null;
                }
            }
            return items;
        }
    }

    /**
     * Fetches one page of replies under a parent comment. Only a reply with code 200 gives a
     * package; any other code or a null reply gives null, which the presenter's onSuccess ignores.
     */
    static void fetchCommentList(String moduleId,String contentId,int page,int pageSize,final OnDataLoadCallBack callback){
        XZDataAgent.queryChildComments(moduleId,contentId, page, pageSize, new IRequestCallback.SimpleRequestCallback<CommentListPackage>(callback) {
            // Both parseResult and parseResponse are overridden and give the same package, so
            // either entry point of the callback base parses the same way.
            public Object parseResult(JSONObject response) {
                return parseResponse(response);
            }
            public CommentListPackage parseResponse(JSONObject response) {
                if(response != null) {
                    int code = response.optInt("code");
                    if(code == 200) {
                        CommentListPackage data = new CommentListPackage();
                        data.totalCount = response.optInt("totalCnt");
                        ArrayList<NewsDetailComment> comments = NewsDetailCommentTools.parseCommentList((response));
                        if(comments != null) {
                            data.items = CommentListPackage.buildItems(comments);
                        }
                        return data;
                    }
                }
                return null;
            }
        });
    }


    /**
     * Fetches one page of top-level comments for a content item. Unlike fetchCommentList, it also
     * reads contentId and contentType, and it builds items with reply flattening.
     */
    static void fetchChildCommentList(String contentId,String commentId,String moduleId,int page,int pageSize,final OnDataLoadCallBack callback) {
        XZDataAgent.getArticleCommentsWithScenario(contentId, commentId, moduleId, page, pageSize, new IRequestCallback.SimpleRequestCallback<CommentListPackage>(callback) {
            public Object parseResult(JSONObject response) {
                return parseResponse(response);
            }
            public CommentListPackage parseResponse(JSONObject response) {
                if(response != null) {
                    int code = response.optInt("code");
                    if(code == 200) {
                        CommentListPackage data = new CommentListPackage();
                        data.contentId = response.optInt("contentId");
                        data.totalCount = response.optInt("totalCnt");
                        data.contentType = response.optInt("contentType");
                        ArrayList<NewsDetailComment> comments = NewsDetailCommentTools.parseCommentList((response));
                        if(comments != null) {
                            data.items = CommentListPackage.buildChildItems(comments);
                        }
                        return data;
                    }
                }
                return null;
            }
        });
    }
    /**
     * The flag is the desired state. Its inverse picks the code: true sends 1 and false sends 2.
     */
    static void requestSubscribe(String sourceLabel,boolean subscribed,final OnDataLoadCallBack callback){
        XZDataAgent.setSubscriptionHandle(sourceLabel,!subscribed?2:1, new IRequestCallback.SimpleRequestCallback<Boolean>(callback) {
            @Override
            public Object parseResponse(JSONObject response) {
                // The result is true only for a non-null reply whose code is 200; a missing code
                // reads as 0 and gives false.
                return response != null && response.optInt("code") == 200 ? true : false;
            }
        });

    }

    /**
     * A like sends operation 1 and an unlike sends 2; success follows the same code-200 rule as
     * the other Boolean requests.
     */
    static void requestCommentLike(String commentId,boolean like,final OnDataLoadCallBack callback){
            XZDataAgent.updateComment(commentId, like ? 1 : 2, new IRequestCallback.SimpleRequestCallback<Boolean>(callback) {
                @Override
                public Object parseResponse(JSONObject response) {
                    return response != null && response.optInt("code") == 200 ? true : false;
                }
            });
    }

    /**
     * Despite its name, isLiked is the desired state from toggleLike: true sends 1 (like) and
     * false sends 2.
     */
    static void requestNewsLike(String contentId,boolean isLiked,final OnDataLoadCallBack callback){
        XZDataAgent.praise(contentId, isLiked?1:2, new IRequestCallback.SimpleRequestCallback<Boolean>(callback) {
            @Override
            public Object parseResponse(JSONObject response) {
                return response != null && response.optInt("code") == 200 ? true : false;
            }
        });
    }

    /**
     * Reply to a posted comment. Only the comment id has a getter; the user fields are parsed but
     * not read in this class.
     */
    public static class CommentResult {
        private String commentId;
        private String userName;
        private String userSimpleName;
        private String userAddress;

        public String getCommentId() {
            return commentId;
        }
        /**
         * Returns null for a missing data object. optString gives an empty string for any missing
         * key, not null.
         */
        public static CommentResult parse(JSONObject data) {
            if(data != null) {
                CommentResult result = new CommentResult();
                result.commentId = data.optString("commId");
                result.userAddress = data.optString("userAddress");
                result.userSimpleName = data.optString("userSimpleName");
                result.userName = data.optString("userName");
                return result;
            }
            return null;
        }

    }

    /**
     * Sends the fixed "2" argument with the parameters in the order shown. A non-200 code or
     * missing data object gives a null result, which postComment ignores.
     */
    static void requestPostComment(String contentId,String content,String replyCommentId,String contentType,final OnDataLoadCallBack callback){
        XZDataAgent.addCommentWithParent(contentId,"2",content,contentType,replyCommentId,new IRequestCallback.SimpleRequestCallback<CommentResult>(callback){

            public Object parseResult(JSONObject response) {
                return parseResponse(response);
            }
            public CommentResult parseResponse(JSONObject response){
                if(response != null) {
                    int code = response.optInt("code");
                    if(code == 200) {
                        return CommentResult.parse(response.optJSONObject("data"));
                    }
                }
                return null;

            }
        });
    }

    static void requestAddCollect(String contentId,final OnDataLoadCallBack callback){
        XZDataAgent.collect(contentId,new IRequestCallback.SimpleRequestCallback<Boolean>(callback){
            public Object parseResult(JSONObject response) {
                return parseResponse(response);
            }

            // Success means a non-null reply with code 200; any other code or a null reply gives
            // false.
            public Boolean parseResponse(JSONObject response){
                boolean collectSuccess=false;
                if(response!=null){
                    int code=response.optInt("code");
                    collectSuccess=code==200?true:false;
                }
                return collectSuccess;
            }
        });
    }
    static void requestRemoveCollect(String contentId,final OnDataLoadCallBack callback){
        XZDataAgent.cancelCollect(contentId, new IRequestCallback.SimpleRequestCallback<Boolean>(callback) {
            public Object parseResult(JSONObject response) {
                return parseResponse(response);
            }

            // Same code-200 check as adding, so toggleCollect treats both directions alike.
            public Boolean parseResponse(JSONObject response){
                boolean collectSuccess=false;
                if(response!=null){
                    int code=response.optInt("code");
                    collectSuccess=code==200?true:false;
                }
                return collectSuccess;
            }
        });
    }

    static void requestNotInterested(String contentId, final OnDataLoadCallBack callback){
        // Builds a one-entry map from the content id to the reason code 102, sent as a string.
        HashMap<String, String> notlikemap = new HashMap<>();
        notlikemap.put(contentId, String.valueOf(102));
        XZDataAgent.sendNoInterestFeedback(notlikemap, new IRequestCallback.SimpleRequestCallback<Boolean>(callback) {
            public Object parseResult(JSONObject response) {
                return parseResponse(response);
            }
            public Boolean parseResponse(JSONObject result){
                boolean success = false;
                if(null != result) {
                    int code = result.optInt("code");
                    if(code == 200) {
                        success = true;
                    }
                }
                return success;
            }
        });
    }

    static void requestBatchReportComments(HashMap<String, Boolean> comments, String localToken, final OnDataLoadCallBack callback){
        JSONArray map = new JSONArray();
        // An empty map sends an empty array; the request is still made.
        if(comments.size() > 0) {
            Set<String> keySets = comments.keySet();
            try {
                // Each id becomes an object with commId and a fixed optType of "1". If building
                // one fails, the loop stops and logs the error, and the ids added so far are still
                // sent.
                for (String commId : keySets) {
                    JSONObject obj = new JSONObject();
                    obj.put("commId", commId);
                    obj.put("optType", "1");
                    map.put(obj);
                }
            } catch (Exception e) {
                LogFactory.createLog().w(e);
            }
        }
        XZDataAgent.batchUpdateComments(map, localToken, new IRequestCallback.SimpleRequestCallback<Boolean>(callback) {
            @Override
            public Object parseResponse(JSONObject response) {
                // A batch counts as successful only for a non-null reply with code 200;
                // batchReportComments does nothing more on success.
                return response != null && response.optInt("code") == 200 ? true : false;
            }
        });
    }
}
