/*
 * Static loaders fetch stored comment replies, comment likes, circle pushes, post pushes and
 * post-comment reply pushes through the CommentMessageAsynHandler singleton, reshape some of them,
 * and hand lists to caller callbacks. The combiner methods start several loads at once and share a
 * boolean flag array plus one result list. Whichever load finishes last sees every other flag set
 * and delivers the merged list. loadAllMessages nests two such combiners, so it answers only after
 * all five queries have returned. The save and remove methods pass writes straight to the handler,
 * and nothing here sorts results.
 */
package com.module.base.message2;

import android.content.Context;

import com.alnedex.core.utils.StringUtils;
import com.module.base.message2.db.CommentMessageAsynHandler;
import com.module.base.message2.db.IAsyncCallback;
import com.module.base.message2.model.BaseMessageObj;
import com.module.base.message2.model.CommentLike;
import com.module.base.message2.model.CommentLikeMessage;
import com.module.base.message2.model.CommentMessage;
import com.module.base.message2.model.CommentReplyMessage;
import com.module.base.models.NewsDetailComment;
import com.module.base.push.gcm.model.PushCircle;
import com.module.base.push.gcm.model.PushCirclePostCommentReply;
import com.module.base.push.gcm.model.PushPost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentMessageManager {


    /**
     * Turns stored replies into CommentReplyMessage objects. Entries for which obj.isValid() is false
     * are skipped.
     */
    public static void loadCommentReplies(final Context context, final IAsyncCallback<CommentReplyMessage> callback) {
        CommentMessageAsynHandler.getInstance().queryAllComments(new IAsyncCallback<NewsDetailComment>(){
            @Override
            public void onResult(ArrayList<NewsDetailComment> objs) {
                ArrayList<CommentReplyMessage> ret = new ArrayList();
                for(NewsDetailComment obj:objs) {
                    if(!obj.isValid()) {
                        continue;
                    }
                    CommentReplyMessage message = new CommentReplyMessage(obj,
                            !(StringUtils.isEmpty(obj.readStatus) || !"yes".equals(obj.readStatus)), obj.childComment.commInsertTime);
                    ret.add(message);
                }
                // Unlike the push loaders, this calls the callback without a null check, so
                // callers must pass one.
                callback.onResult(ret);
            }
        });
    }

    /**
     * Merges like records into one message per comment id. The first record for an id builds a
     * stub parent comment from the like's fields and uses its stored count, read flag and time.
     * Each later record adds 1 to the count and keeps the later like time. Example: two records
     * for comment c1 at times 100 and 250, the first with count 1, give one message with count 2
     * and time 250, read state from the first record.
     */
    public static void loadCommentLikes(Context context, final IAsyncCallback<CommentLikeMessage> callback) {
        CommentMessageAsynHandler.getInstance().queryAllLikes(new IAsyncCallback<CommentLike>(){
            @Override
            public void onResult(ArrayList<CommentLike> objs) {
                Map<String, CommentLikeMessage> mayBeDivided = new HashMap();
                for(CommentLike obj:objs) {
                    String commentId = obj.getCommentId();
                    String parentId =  obj.getParentCommentId();
                    CommentLikeMessage l = mayBeDivided.get(commentId);
                    if(l == null) {
                        NewsDetailComment parentComment = new NewsDetailComment();
                        parentComment.parentCommentId = parentId;
                        parentComment.commId = commentId;
                        parentComment.commContent = obj.getCommentContent();
                        CommentLikeMessage lm = new CommentLikeMessage(parentComment,obj.isRead(), obj.getLikeCount(), obj.getLikeTime());
                        mayBeDivided.put(commentId, lm);
                    } else {
                        l.setLikeCount(l.getLikeCount() + 1);
                        if(obj.getLikeTime() > l.getMessageTime()) {
                            l.setMessageTime(obj.getLikeTime());
                        }
                    }

                }
                // Messages come out in HashMap order, which has no defined relation to time.
                callback.onResult(new ArrayList<CommentLikeMessage>(mayBeDivided.values()));
            }
        });
    }

    /**
     * Passes the stored list through unchanged, and skips delivery when no callback is given; the
     * next two loaders do the same for posts and reply pushes.
     */
    public static void loadCirclePushes(Context context, final IAsyncCallback<PushCircle> callback) {
        CommentMessageAsynHandler.getInstance().queryCircles(new IAsyncCallback<PushCircle>(){
            @Override
            public void onResult(ArrayList<PushCircle> objs) {
                if(callback != null) {
                    callback.onResult(objs);
                }
            }
        });
    }

    public static void loadPostPushes(Context context, final IAsyncCallback<PushPost> callback) {
        CommentMessageAsynHandler.getInstance().queryPosts(new IAsyncCallback<PushPost>(){
            @Override
            public void onResult(ArrayList<PushPost> objs) {
                if(callback != null) {
                    callback.onResult(objs);
                }
            }
        });
    }

    public static void loadPostCommentReplyPushes(Context context, final IAsyncCallback<PushCirclePostCommentReply> callback) {
        CommentMessageAsynHandler.getInstance().queryCommentReplies(new IAsyncCallback<PushCirclePostCommentReply>(){
            @Override
            public void onResult(ArrayList<PushCirclePostCommentReply> objs) {
                if(callback != null) {
                    callback.onResult(objs);
                }
            }
        });
    }



    public static void loadCommentMessages(final Context context, final IAsyncCallback<CommentMessage> callback) {
        // flags[0] marks replies done and flags[1] likes done; each handler sets its own flag and
        // delivers only if the other is already set, so the callback fires once, from whichever
        // query returns second.
        final boolean[] flags = {false, false};
        final List results = new ArrayList();
        loadCommentReplies(context, new IAsyncCallback<CommentReplyMessage>() {
            @Override
            public void onResult(ArrayList<CommentReplyMessage> objs) {
                flags[0] = true;
                if(objs.size() > 0) {
                    results.addAll(objs);
                }
                if(flags[1]) {
                    // The raw cast lets the mixed list of reply and like messages go out as the
                    // callback's element type with no compile-time check.
                    callback.onResult((ArrayList)results);
                }
            }
        });
        loadCommentLikes(context, new IAsyncCallback<CommentLikeMessage>() {
            @Override
            public void onResult(ArrayList<CommentLikeMessage> objs) {
                flags[1] = true;
                if(objs.size() > 0) {
                    results.addAll(objs);
                }
                if(flags[0]) {
                    callback.onResult((ArrayList)results);
                }
            }
        });
    }

    /**
     * Combines the two comment sources and the three push sources. Example: if the push side
     * finishes first, it sets flags[1] and waits; when the comment side then sets flags[0], it
     * sees flags[1] and delivers one list holding both halves.
     */
    public static void loadAllMessages(final Context context,final IAsyncCallback<BaseMessageObj> callback) {
        final boolean[] flags = {false, false};
        final ArrayList results = new ArrayList();
        loadCommentMessages(context, new IAsyncCallback<CommentMessage>() {
            @Override
            public void onResult(ArrayList<CommentMessage> objs) {
                flags[0] = true;
                results.addAll(objs);
                if(flags[1]) {
                    callback.onResult(results);
                }
            }
        });

        loadCirclePushMessages(context, new IAsyncCallback<BaseMessageObj>() {
            @Override
            public void onResult(ArrayList<BaseMessageObj> objs) {
                flags[1] = true;

                results.addAll(objs);
                if(flags[0]) {
                    callback.onResult(results);
                }
            }
        });
    }

    /**
     * Three-way version of the same join: each handler sets its own flag and delivers only when
     * the other two are set, so the callback fires once, after all three queries.
     */
    public static void loadCirclePushMessages(Context context, final IAsyncCallback<BaseMessageObj> callback) {

        final boolean[] flags = {false, false, false};
        final ArrayList results = new ArrayList();
        loadCirclePushes(context, new IAsyncCallback<PushCircle>() {
            @Override
            public void onResult(ArrayList<PushCircle> objs) {
                flags[0] = true;
                if(objs.size() > 0) {
                    results.addAll(objs);
                }
                if(flags[1] && flags[2]) {
                    callback.onResult(results);
                }
            }
        });
        loadPostPushes(context, new IAsyncCallback<PushPost>() {
            @Override
            public void onResult(ArrayList<PushPost> objs) {
                flags[1] = true;
                if(objs.size() > 0) {
                    results.addAll(objs);
                }
                if(flags[0] && flags[2]) {
                    callback.onResult(results);
                }
            }
        });
        loadPostCommentReplyPushes(context, new IAsyncCallback<PushCirclePostCommentReply>() {
            @Override
            public void onResult(ArrayList<PushCirclePostCommentReply> objs) {
                flags[2] = true;
                if(objs.size() > 0) {
                    results.addAll(objs);
                }
                if(flags[0] && flags[1]) {
                    callback.onResult(results);
                }
            }
        });
    }

    /**
     * Writes a like record for the comment id marked as read ("yes") through the handler's
     * updateLike.
     */
    public static void saveCommentLike(Context context, String commId) {
        CommentLike obj = new CommentLike();
        obj.setReadStatus("yes");
        obj.setCommentId(commId);
        CommentMessageAsynHandler.getInstance().updateLike(obj);
    }

    public static void removeCommentLike(Context context, String commId) {
        // Drops stored records for this comment id through the handler.
        CommentMessageAsynHandler.getInstance().deleteByContentId(commId);
    }

    public static void removeComment(String commentId) {
        CommentMessageAsynHandler.getInstance().deleteCircleMessages(commentId);
    }
}
