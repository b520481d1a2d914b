/*
 * Runs comment, like and circle push database work off the main thread and hands the results back
 * on the main thread. Each public request method wraps its input and callback in a DBArgs, puts an
 * operation code in arg1 and posts the message to a WorkerHandler on a dedicated HandlerThread.
 * The worker switches on that code and calls CommentMessageSource or CircleMessageSource. It
 * stores any list or row id in the same DBArgs and posts it back to this handler, which runs on
 * the main looper and calls the callback. One shared instance owns the worker thread and both data
 * sources.
 */
package com.module.base.message2.db;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.alnedex.core.log.LogFactory;
import com.module.base.application.BaseMainApplication;
import com.module.base.message2.model.CommentLike;
import com.module.base.models.NewsDetailComment;
import com.module.base.push.gcm.model.PushCircle;
import com.module.base.push.gcm.model.PushCircleData;
import com.module.base.push.gcm.model.PushCirclePostCommentReply;
import com.module.base.push.gcm.model.PushCirclePostData;
import com.module.base.push.gcm.model.PushPost;
import com.module.base.push.gcm.model.PushReport;

import java.util.ArrayList;

public class CommentMessageAsynHandler extends Handler {

    /**
     * Created lazily in getInstance and shared by every caller, so all requests queue on one
     * worker thread and run in the order they were posted.
     */
    private static CommentMessageAsynHandler instance;
    /**
     * Looper of the background HandlerThread started in the constructor; the WorkerHandler is
     * bound to it.
     */
    private Looper looper = null;
    private WorkerHandler workerHandler;
    /**
     * Obtained once in the constructor; each worker case checks it for null and skips its database
     * call if it is null.
     */
    private CommentMessageSource messageSource;
    private CircleMessageSource circleMessageSource;

    /**
     * 获取实例
     */
    public static CommentMessageAsynHandler getInstance() {
        // Double-checked lock: the outer test avoids locking once the instance exists, and the
        // inner test keeps two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (CommentMessageAsynHandler.class) {
                if (instance == null) {
                    instance = new CommentMessageAsynHandler(BaseMainApplication.getContext());
                }
            }
        }
        return instance;
    }

    private CommentMessageAsynHandler(final Context context) {
        // Binding this handler to the main looper makes handleMessage, and so every callback, run
        // on the main thread.
        super(Looper.getMainLooper());
        synchronized (CommentMessageAsynHandler.class) {
            if (looper == null) {
                HandlerThread handlerThread = new HandlerThread("CommentMessageAsynHandler");
                // HandlerThread.getLooper() returns null for a thread that is not alive, so
                // start() must come first; getLooper then waits until the thread has prepared its
                // looper.
                handlerThread.start();
                looper = handlerThread.getLooper();
            }
        }

        // Every request method posts to this handler, so database calls run on the background
        // thread one at a time.
        workerHandler = new WorkerHandler(looper);
        messageSource = CommentMessageSource.getInstance(context);
        circleMessageSource = CircleMessageSource.getInstance(context);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // arg1 is the operation code, copied back by the worker; what is the taskReqCode, which is
        // 0 here because every request is obtained with (int) Math.random().
        int msgId = msg.arg1;
        int taskReqCode = msg.what;
        DBArgs msgObj = (DBArgs) msg.obj;
        LogFactory.createLog("@@").i("thread = " + Thread.currentThread().getName());
        // Requests sent without a callback end here after their database work has already run:
        // codes 1, 5, 6 and 16, and the by-id deletes, which pass null.
        if (msgObj.callback == null) {
            return;
        }

        // Results computed on the worker thread are delivered here on the main thread
        switch (msgId) {
            // Codes 2, 3, 4, 8, 10 and 15 carry a list, which is null if the data source was missing.
            // Codes 9, 12 and 13 carry no list, so their callback receives null.
            case 9:
            case 12:
            case 13:
            case 4:
                msgObj.callback.onResult(msgObj.results);
                break;
            case 3:
                msgObj.callback.onResult(msgObj.results);
                break;
            case 8:
                msgObj.callback.onResult(msgObj.results);
                break;
            case 10:
                msgObj.callback.onResult(msgObj.results);
                break;
            case 2:
                msgObj.callback.onResult(msgObj.results);
                break;
            // Insert codes 7, 11 and 14 report a row id instead of a list; it stays 0 if the data
            // source was missing. The insert methods take an IDatabaseCallback, so the instanceof
            // check passes for their callers.
            case 7:
                if (msgObj.callback instanceof IDatabaseCallback) {
                    IDatabaseCallback callbackCircle = (IDatabaseCallback) msgObj.callback;
                    callbackCircle.onInserted(msgObj.rowId);
                }
                break;
            case 11:
                if (msgObj.callback instanceof IDatabaseCallback) {
                    IDatabaseCallback callbackPost = (IDatabaseCallback) msgObj.callback;
                    callbackPost.onInserted(msgObj.rowId);
                }
                break;
            case 14:
                if (msgObj.callback instanceof IDatabaseCallback) {
                    IDatabaseCallback commentReplyCallBack = (IDatabaseCallback) msgObj.callback;
                    commentReplyCallBack.onInserted(msgObj.rowId);
                }
                break;
            case 15:
                msgObj.callback.onResult(msgObj.results);
                break;
        }
    }

    /**
     * 插入一条评论数据
     *
     * @param ele
     */
    public void insertComment(NewsDetailComment ele) {
        // Math.random() is in [0, 1), so the cast always gives 0 and every message's what is 0;
        // requests are told apart by arg1 alone. Code 1 saves the comment through
        // saveCommentReply, and with no callback nothing is reported back.
        Message msg = workerHandler.obtainMessage((int) Math.random());
        msg.arg1 = 1;
        DBArgs<NewsDetailComment> args = new DBArgs<NewsDetailComment>();
        args.sender = this;
        args.value = ele;
        msg.obj = args;
        workerHandler.sendMessage(msg);
    }

    /**
     * 获取一条Like
     *
     * @param ele
     */
    public void queryLike(CommentLike ele, IAsyncCallback<CommentLike> callback) {
        // Code 2 calls updateCommentLike on the worker; the callback gets the like with its new
        // count.
        Message msg = workerHandler.obtainMessage((int) Math.random());
        msg.arg1 = 2;
        DBArgs<CommentLike> args = new DBArgs<CommentLike>();
        args.sender = this;
        args.callback = callback;
        args.value = ele;
        msg.obj = args;
        workerHandler.sendMessage(msg);
    }

    /**
     * 获取数据库中所有like
     */
    public void queryAllLikes(IAsyncCallback<CommentLike> callback) {
        // Code 4 reads getCommentLikeList on the worker thread.
        Message msg = workerHandler.obtainMessage((int) Math.random());
        msg.arg1 = 4;
        DBArgs<CommentLike> args = new DBArgs<CommentLike>();
        args.sender = this;
        args.callback = callback;
        msg.obj = args;
        workerHandler.sendMessage(msg);
    }

    /**
     * 获取评论数据
     *
     * @param callback
     */
    public void queryAllComments(IAsyncCallback<NewsDetailComment> callback) {
        // Code 3 reads getCommentReplyList on the worker thread.
        Message msg = workerHandler.obtainMessage((int) Math.random());
        msg.arg1 = 3;
        DBArgs<NewsDetailComment> args = new DBArgs<NewsDetailComment>();
        args.sender = this;
        args.callback = callback;
        msg.obj = args;
        workerHandler.sendMessage(msg);
    }

    /**
     * 通过contentid删除数据
     *
     * @param contentid
     */
    public void deleteByContentId(String contentid) {
        // Code 5 passes the id to messageSource.markCommentReplyRead; no callback is attached, so
        // the caller is not told when it finishes.
        Message msg = workerHandler.obtainMessage((int) Math.random());
        msg.arg1 = 5;
        DBArgs<String> args = new DBArgs<String>();
        args.sender = this;
        args.value = contentid;
        msg.obj = args;
        workerHandler.sendMessage(msg);
    }

    /**
     * 更新like
     *
     * @param like
     */
    public void updateLike(CommentLike like) {
        // Code 6 passes the like to setCommentLikeReadStatus, with no callback.
        Message msg = workerHandler.obtainMessage((int) Math.random());
        msg.arg1 = 6;
        DBArgs<CommentLike> args = new DBArgs<CommentLike>();
        args.sender = this;
        args.value = like;
        msg.obj = args;
        workerHandler.sendMessage(msg);
    }

    /**
     * 删除外部圈子消息
     * @param contentid
     */
    public void deleteCircleMessages(String contentid) {
        // Code 16 hands the id to circleMessageSource.markCommentReplyRead, not to the comment
        // source that deleteByContentId uses.
        Message msg = workerHandler.obtainMessage((int) Math.random());
        msg.arg1 = 16;
        DBArgs<String> args=new DBArgs<String>();
        args.sender = this;
        args.value = contentid;
        msg.obj = args;
        workerHandler.sendMessage(msg);
    }

    /**
     * One request and its result: the same object goes to the worker and back, so the worker
     * writes results or rowId into it and the main handler reads them from it.
     */
    protected static class DBArgs<T> {
        /**
         * Extra int for the circle and post inserts, set from their likes argument and passed to
         * the save call.
         */
        public int flag;
        public long rowId;
        /**
         * Handler that receives the reply; the request methods set it to this main-thread
         * instance, and its obtainMessage builds the reply.
         */
        public Handler sender;
        public IAsyncCallback<T> callback;
        public T value;
        public ArrayList<T> results;
    }

    /**
     * Lets a caller that only wants the insert row id implement onInserted alone; list results are
     * ignored.
     */
    public abstract static class IDatabaseCallbackImp implements IDatabaseCallback {

        @Override
        public void onResult(ArrayList object) {

        }
    }

    /**
     * Callback for insert codes 7, 11 and 14, which deliver a row id through onInserted.
     */
    public interface IDatabaseCallback extends IAsyncCallback {
        void onInserted(long rowId);
    }


    /**
     * Non-static inner class, so it reads the outer instance's data sources directly; it runs on
     * the HandlerThread looper.
     */
    public class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int msgId = msg.arg1;
            int taskReqCode = msg.what;
            DBArgs msgObj = (DBArgs) msg.obj;
            // The reply is obtained from the sender before the work runs and carries the request's
            // what value, so the main handler sees the same taskReqCode.
            Message m = msgObj.sender.obtainMessage(taskReqCode);
            LogFactory.createLog("@@").i("thread = " + Thread.currentThread().getName());
            // When a case's source is null it does no work, leaving results null and rowId 0; an
            // unknown code also does no work but is still answered.
            switch (msgId) {
                case 1:
                    if (messageSource != null) {
                        messageSource.saveCommentReply((NewsDetailComment) msgObj.value);
                    }
                    break;
                case 2:
                    if (messageSource != null) {
                        CommentLike likes = (CommentLike) msgObj.value;
                        msgObj.results = messageSource.updateCommentLike(likes);
                    }
                    break;
                case 5:
                    if (messageSource != null) {
                        messageSource.markCommentReplyRead((String) msgObj.value);
                    }
                    break;
                case 6:
                    if (messageSource != null) {
                        messageSource.setCommentLikeReadStatus((CommentLike) msgObj.value);
                    }
                    break;
                case 4:
                    if (messageSource != null) {
                        msgObj.results = (ArrayList) messageSource.getCommentLikeList();
                    }
                    break;
                case 3:
                    if (messageSource != null) {
                        msgObj.results = (ArrayList) messageSource.getCommentReplyList();
                    }
                    break;
                case 7:
                    if (circleMessageSource != null) {
                        // flag carries the likes count given to insertCirclePush.
                        msgObj.rowId = circleMessageSource.saveCirclePushMessage((PushCircleData) msgObj.value, msgObj.flag);
                    }
                    break;
                case 8:
                    if (circleMessageSource != null) {
                        msgObj.results = (ArrayList) circleMessageSource.getCirclePushMessages();
                    }
                    break;
                case 9:
                    if (circleMessageSource != null) {
                        // The int id becomes a string through + "" and the read status is set to
                        // 1; deleteCircle and deleteCircleById run this case.
                        circleMessageSource.updateCirclePushReadStatus(((PushCircle) msgObj.value)._id + "", 1);
                    }
                    break;
                case 11:
                    if (circleMessageSource != null) {
                        msgObj.rowId = circleMessageSource.saveCirclePostPushMessage((PushCirclePostData) msgObj.value, msgObj.flag);
                    }
                    break;
                case 10:
                    if (circleMessageSource != null) {
                        msgObj.results = (ArrayList) circleMessageSource.getCirclePostPushMessages();
                    }
                    break;
                case 12:
                    if (circleMessageSource != null) {
                        // Same as code 9 for posts; deletePost and deletePostById run this case.
                        circleMessageSource.updateCirclePostReadStatus(((PushPost) msgObj.value)._id + "", 1);
                    }
                    break;
                case 13:
                    // Runs only when both sources exist; if either is null, nothing is cleared.
                    if (circleMessageSource != null && messageSource != null) {
                        messageSource.clearCommentLikes();
                        circleMessageSource.clearAll();
                    }
                    break;
                case 14:
                    if (circleMessageSource != null) {
                        msgObj.rowId = circleMessageSource.saveCommentReply((PushCirclePostCommentReply) msgObj.value);
                    }
                    break;
                case 15:
                    if (circleMessageSource != null) {
                        msgObj.results = (ArrayList) circleMessageSource.getCommentReplies();
                    }
                    break;
                case 16:
                    if (circleMessageSource != null) {
                        circleMessageSource.markCommentReplyRead((String) msgObj.value);
                    }
                    break;
            }
            // Every code is posted back, with or without a callback, and the main handler decides
            // whether to call back; arg1 is copied because the reply was obtained with what only.
            m.obj = msgObj;
            m.arg1 = msg.arg1;
            m.sendToTarget();
        }
    }

    /**
     * 插入一条提到的圈子数据
     * @param circle
     * @param report
     * @param likes
     */
    public CommentMessageAsynHandler insertCirclePush(PushCircle circle, PushReport report, int likes, IDatabaseCallback callback) {
        Message msg = workerHandler.obtainMessage((int) Math.random());
        msg.arg1 = 7;
        // Combines the circle and report into the PushCircleData that code 7 saves.
        PushCircleData pushCircleData = new PushCircleData(circle, report);
        DBArgs<PushCircleData> args = new DBArgs<PushCircleData>();
        args.sender = this;
        args.value = pushCircleData;
        args.flag = likes;
        args.callback = callback;
        msg.obj = args;
        workerHandler.sendMessage(msg);
        // Returns this so several inserts can be chained.
        return this;
    }

    /**
     * 删除圈子数据
     * @param circle
     */
    public void deleteCircle(PushCircle circle, IAsyncCallback<PushCircle> callback) {
        Message msg = workerHandler.obtainMessage((int) Math.random());
        msg.arg1 = 9;
        DBArgs<PushCircle> args = new DBArgs<PushCircle>();
        args.sender = this;
        args.callback = callback;
        args.value = circle;
        msg.obj = args;
        workerHandler.sendMessage(msg);
    }

    /**
     * 根据circle id删除数据
     * @param id
     */
    public void deleteCircleById(long id) {
        PushCircle circle = new PushCircle();
        // The long id is narrowed to int, so values above Integer.MAX_VALUE wrap; for example
        // 2147483648 becomes -2147483648. The null callback means no caller is notified.
        circle._id = (int) id;
        deleteCircle(circle, null);
    }

    /**
     * 插入一条圈子中的帖子数据
     * @param post
     * @param report
     * @param likes
     * @param callback
     */
    public CommentMessageAsynHandler insertPostPush(PushPost post, PushReport report, int likes, IDatabaseCallback callback) {
        Message msg = workerHandler.obtainMessage((int) Math.random());
        msg.arg1 = 11;
        // Combines the post and report into the PushCirclePostData that code 11 saves.
        PushCirclePostData pushCircleData = new PushCirclePostData(post, report);
        DBArgs<PushCirclePostData> args = new DBArgs<PushCirclePostData>();
        args.sender = this;
        args.value = pushCircleData;
        args.flag = likes;
        args.callback = callback;
        msg.obj = args;
        workerHandler.sendMessage(msg);
        return this;
    }

    /**
     * 获取所有的圈子数据
     * @param callback
     */
    public void queryCircles(IAsyncCallback<PushCircle> callback) {
        Message msg = workerHandler.obtainMessage((int) Math.random());
        msg.arg1 = 8;
        DBArgs<PushCircle> args = new DBArgs<PushCircle>();
        args.sender = this;
        args.callback = callback;
        msg.obj = args;
        workerHandler.sendMessage(msg);
    }

    /**
     * 获取所有圈子中的帖子数据
     * @param callback
     */
    public void queryPosts(IAsyncCallback<PushPost> callback) {
        Message msg = workerHandler.obtainMessage((int) Math.random());
        msg.arg1 = 10;
        DBArgs<PushPost> args = new DBArgs<PushPost>();
        args.sender = this;
        args.callback = callback;
        msg.obj = args;
        workerHandler.sendMessage(msg);
    }

    /**
     * Code 14 saves the reply through circleMessageSource.saveCommentReply and gives the row id to
     * onInserted; returns this for chaining.
     */
    public CommentMessageAsynHandler insertCommentReply(PushCirclePostCommentReply reply, IDatabaseCallback callback) {
        Message msg = workerHandler.obtainMessage((int) Math.random());
        msg.arg1 = 14;
        DBArgs<PushCirclePostCommentReply> args = new DBArgs<PushCirclePostCommentReply>();
        args.sender = this;
        args.value = reply;
        args.callback = callback;
        msg.obj = args;
        workerHandler.sendMessage(msg);
        return this;
    }

    /**
     * Code 15 loads getCommentReplies from the circle source.
     */
    public void queryCommentReplies(IAsyncCallback<PushCirclePostCommentReply> callback) {
        Message msg = workerHandler.obtainMessage((int) Math.random());
        msg.arg1 = 15;
        DBArgs<PushCirclePostCommentReply> args = new DBArgs<PushCirclePostCommentReply>();
        args.sender = this;
        args.callback = callback;
        msg.obj = args;
        workerHandler.sendMessage(msg);
    }

    /**
     * Code 12 sets the post's read status to 1 through updateCirclePostReadStatus; the callback's
     * onResult receives null.
     */
    public void deletePost(PushPost post, IAsyncCallback<PushPost> callback) {
        Message msg = workerHandler.obtainMessage((int) Math.random());
        msg.arg1 = 12;
        DBArgs<PushPost> args = new DBArgs<PushPost>();
        args.sender = this;
        args.callback = callback;
        args.value = post;
        msg.obj = args;
        workerHandler.sendMessage(msg);
    }

    /**
     * 根据post id删除数据
     * @param id
     */
    public void deletePostById(long id) {
        PushPost post = new PushPost();
        // Narrowing as in deleteCircleById: ids beyond the int range wrap.
        post._id = (int) id;
        deletePost(post, null);
    }

    public void clearAll(IAsyncCallback<PushPost> callback) {
        Message msg = workerHandler.obtainMessage((int) Math.random());
        msg.arg1 = 13;
        DBArgs<PushPost> args = new DBArgs<PushPost>();
        args.sender = this;
        args.callback = callback;
        // Code 13 ignores value: it clears comment likes and all circle data, then the callback
        // receives null.
        args.value = null;
        msg.obj = args;
        workerHandler.sendMessage(msg);
    }
}
