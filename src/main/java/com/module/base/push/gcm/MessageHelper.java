package com.module.base.push.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.alibaba.android.arouter.utils.TextUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.event.NotificationMgr;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.im.IMSession;
import com.module.arouter.DispatcherUtils;
import com.module.arouter.ServiceDispatcher;
import com.module.base.R;
import com.module.base.application.SettingManager;
import com.module.base.circle.chat.data.PushInstantMessage;
import com.module.base.circle.chat.data.PushInviteMessage;
import com.module.base.circle.chat.util.ActivityManagerImpl;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.common.NotificationUtil;
import com.module.base.common.ResourceUtils;
import com.module.base.controller.MessageController;
import com.module.base.message.contact.bean.PushInviteFriend;
import com.module.base.message2.broadcast.NotificationClickReceiver;
import com.module.base.message2.db.CommentMessageAsynHandler;
import com.module.base.message2.db.IAsyncCallback;
import com.module.base.message2.model.CommentLike;
import com.module.base.models.NewsDetailComment;
import com.module.base.models.NewsDetailCommentTools;
import com.module.base.push.gcm.model.CustomNotifyH5Bean;
import com.module.base.push.gcm.model.PushCircle;
import com.module.base.push.gcm.model.PushCircleChatMessage;
import com.module.base.push.gcm.model.PushCirclePostCommentReply;
import com.module.base.push.gcm.model.PushGroupChatMessage;
import com.module.base.push.gcm.model.PushPost;
import com.module.base.push.gcm.model.PushReport;
import com.module.base.push.gcm.model.ZdyNotifyBean;
import com.module.base.router.CommonRouter;
import com.module.base.util.CircleCoreUtil;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 通知管理辅助类
 */
public class MessageHelper {
    private static final String TAG = "MessageHelper";

    /**
     * @param commandId 指令类型
     *                  501 评论回复
     *                  502 评论被赞
     *                  503 帖子被评论
     *                  504 帖子被赞
     *                  505 用户加入圈子
     *                  506 圈子有新帖
     *                  507 评论被赞
     *                  508 圈子被赞
     *                  509 好友请求消息
     *                  510 即时聊天消息
     *                  511 邀请他人加入圈子
     *                  512 评论被回复（区别于评论回复）
     *                  513 群组聊天
     *                  514 圈子聊天
     *                  515 我的群组列表
     */
    public static void dispatchPushMessage(Context context, String data, int commandId) {
        if (data == null) {
            return;
        }
        if (commandId == 501) { // 评论回复
            handleCommentReply(context, data, commandId);

        } else if (commandId == 502) { // 评论点赞
            handleCommentLike(context, data);

        } else if (commandId == 601) { // 系统自定义通知
            handleZdyNotify(context, data, commandId);

        } else if (commandId == 602) { // 系统自定义通知 h5
            handleCustomH5Notify(context, data, commandId);

        } else if (commandId == 506 || commandId == 508) {// 506 圈子有新帖 | 508 圈子被赞

            handleCirclePush(context, data, commandId);

        } else if (commandId == 503 || commandId == 507 || commandId == 504) {// 503 帖子被评论 | 507 评论被赞 ｜ 504 帖子被赞

            handlePostPush(context, data, commandId);

        } else if (commandId == 505) {
            handleCircleJoin(context, data, commandId);

        } else if (commandId == 512) { // 评论被回复（区别于评论回复）
            handleCirclePostCommentReply(context, data, commandId);

        } else if (commandId == 509) { // 好友请求
            handleInviteFriend(context, data, commandId);

        } else if (commandId == 510) { // 即时聊天
            handleInstantMessage(context, data, commandId);

        } else if (commandId == 511) { // 好友邀请你加入圈子
            handleInviteToCircle(context, data, commandId);

        } else if (commandId == 513) { // 群组聊天
            handleGroupChatMessage(context, data, commandId);

        } else if (commandId == 514) { // 圈子聊天
            handleCircleChatMessage(context, data, commandId);

        } else if (commandId == 515) { // 我的群组列表
            handleMyGroupListRequest(context, data, commandId);
        }
    }

    /**
     * 评论回复
     */
    private static void handleCommentReply(Context context, String data, int commandId) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            NewsDetailComment commentWrapper = NewsDetailCommentTools.parseComment(jsonObject);
            if (commentWrapper != null && commentWrapper.flowNewsinfo != null) {
                JSONObject json = new JSONObject();
                try {
                    json.put("content_id",
                            commentWrapper.flowNewsinfo.content_id);
                    json.put("cpack", commentWrapper.cpack);
                } catch (Exception e) {
                    LogFactory.createLog().w(e);
                }
                AnalysisProxy.onEvent(context, "push_arrive_reply", json);

                //If it is not wrapped correctly, return
                if (!commentWrapper.isValid()) {
                    return;
                }
                CommentMessageAsynHandler.getInstance().insertComment(commentWrapper);

                if (SettingManager.isPushCommentEnabled(context)) {
                    Intent replyIntent = new Intent(context, CommonRouter.getActivityClass("/news/user_message"));
                    replyIntent.putExtra("message_type", "comment_reply");
                    replyIntent.putExtra("comment_id", commentWrapper.commId);
                    PendingIntent replyPendingIntent = PendingIntent.getActivity(context, UUID.randomUUID().hashCode(),
                            replyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    showCommentNotification(context, replyPendingIntent, commentWrapper.childComment.commId,
                            context.getString(R.string.app_name), CircleCoreUtil.CircleCreate.buildReplyText(context,
                                    commentWrapper.childComment.userName, commentWrapper.childComment.commContent).toString());
                } else {
                    LogFactory.createLog().i("评论回复推送不展示");
                }
                // 评论回复+1
                incrementMessageCount(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 评论被点赞
     */
    private static void handleCommentLike(final Context context, String data) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(data);
        } catch (Exception e) {
            return;
        }

        final CommentLike commentLike = CommentLike.parse(jsonObject);

        //格式检查
        if (commentLike == null || !commentLike.isValid()) {
            return;
        } else {
            //点赞推送后台上报
            AnalysisProxy.onEvent(context, "push_arrive_like", commentLike.getCommentId());
        }

        CommentMessageAsynHandler.getInstance().queryLike(commentLike, new IAsyncCallback<CommentLike>() {

            @Override
            public void onResult(ArrayList<CommentLike> commentLikes) {
                if (commentLikes != null && commentLikes.size() > 0) {
                    showCommentLikeNotification(context, commentLikes.get(0));
                }
            }
        });

        // 评论被赞+1
        incrementMessageCount(context);
    }

    /**
     * 系统自定义通知1001
     */
    private static void handleZdyNotify(Context context, String data, int commandId) {
        try {
            LogFactory.createLog("zdy").i(data + "     z");

            JSONObject jsonObject = new JSONObject(data);
            JSONObject custData = jsonObject.optJSONObject("custData");

            ZdyNotifyBean bean = ZdyNotifyBean.Parser.parse(custData);
            if (null != bean) {
                if ("1001".equals(bean.getType())) {
                    Intent mIntent = new Intent(context, CommonRouter.getActivityClass("/news/user_feedback_new"));
                    mIntent.putExtra("isPush", true);
                    PendingIntent pIntent = PendingIntent.getActivity(context, UUID.randomUUID().hashCode(), mIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    String title = bean.title;
                    if (StringUtils.isEmpty(title)) {
                        title = "title";
                    }
                    showCommentNotification(context, pIntent, String.valueOf(UUID.randomUUID().hashCode()), title,
                            bean.getContent());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogFactory.createLog(TAG).i("MessageHelper cmd:%s, data:%s", commandId, data);
        }
    }

    private static void handleCustomH5Notify(Context context, String data, int commandId) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONObject custData = jsonObject.optJSONObject("custData");

            CustomNotifyH5Bean bean = CustomNotifyH5Bean.Parser.parse(custData);
            if (null != bean) {
                switch (bean.openType) {
                    case "1":
                        Intent mIntent = new Intent(context, CommonRouter.getActivityClass("/news/web_common"));
                        mIntent.putExtra("title", bean.title);
                        mIntent.putExtra("url", bean.url);
                        PendingIntent pIntent = PendingIntent.getActivity(context, UUID.randomUUID().hashCode(), mIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        String title = bean.title;
                        if (StringUtils.isEmpty(title)) {
                            title = context.getString(R.string.app_name);
                        }
                        showCommentNotification(context, pIntent, String.valueOf(UUID.randomUUID().hashCode()), title,
                                bean.content);
                        break;
                    case "2":
                        Intent bintent = new Intent();
                        bintent.setAction("android.intent.action.VIEW");
                        bintent.addCategory("android.intent.category.BROWSABLE");
                        Uri uri = Uri.parse(bean.url);
                        bintent.setData(uri);
                        context.startActivity(bintent);

                        PendingIntent bpItent = PendingIntent.getActivity(context, UUID.randomUUID().hashCode(), bintent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        String btitle = bean.title;
                        if (StringUtils.isEmpty(btitle)) {
                            btitle = context.getString(R.string.app_name);
                        }
                        showCommentNotification(context, bpItent, String.valueOf(UUID.randomUUID().hashCode()), btitle,
                                bean.content);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 506 圈子有新帖 | 508 圈子被赞
     */
    private static void handleCirclePush(Context context, String data, int commandId) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONObject circle = jsonObject.optJSONObject("circle");
            PushCircle pushCircle = PushCircle.Parser.parse(circle);
            final JSONObject report = jsonObject.optJSONObject("report");
            // 推送到达客户端上报
            if (report != null) {
                AnalysisProxy.onEvent(context, "push_arrive_reply", report);
            }
            final PushReport pushReport = PushReport.Parser.parse(report);

            if (pushCircle != null) {
                CommentMessageAsynHandler.getInstance().insertCirclePush(pushCircle, pushReport, commandId, new CommentMessageAsynHandler.IDatabaseCallbackImp() {

                    @Override
                    public void onInserted(final long _id) {
                        if (SettingManager.isPushCommentEnabled(context)) {
                            String desc = "";
                            if (commandId == 506) {
                                desc = context.getString(R.string.push_who_post_in_circle, pushCircle.userName);
                            } else if (commandId == 508) {
                                desc = context.getString(R.string.push_who_like_your_circle, pushCircle.userName);
                            }
                            Intent notificationIntent = new Intent(context, NotificationClickReceiver.class);
                            notificationIntent.putExtra("code", commandId);
                            notificationIntent.putExtra("circle_id", pushCircle.circleId);
                            notificationIntent.putExtra("from", MessageHelper.class.getSimpleName());
                            notificationIntent.putExtra("_id", _id);
                            PendingIntent pIntent = PendingIntent.getBroadcast(context, UUID.randomUUID().hashCode(), notificationIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT);

                            showNotificationWithIcon(context, pIntent, String.valueOf(UUID.randomUUID().hashCode()),
                                    context.getString(R.string.nc_title_group), desc, pushCircle.userIcon);
                        }
                        // 圈子有新帖(506)和圈子被赞(508)+1
                        incrementMessageCount(context);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 503 帖子被评论 | 507 评论被赞 ｜ 504 帖子被赞
     */
    private static void handlePostPush(Context context, String data, int commandId) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONObject circle = jsonObject.optJSONObject("circle");
            final PushPost pushPost = PushPost.Parser.parse(circle);
            final JSONObject report = jsonObject.optJSONObject("report");
            // 推送到达客户端上报
            if (report != null) {
                AnalysisProxy.onEvent(context, "push_arrive_reply", report);
            }
            final PushReport pushReport = PushReport.Parser.parse(report);

            if (pushPost != null) {
                CommentMessageAsynHandler.getInstance().insertPostPush(pushPost, pushReport, commandId, new CommentMessageAsynHandler.IDatabaseCallback() {

                    @Override
                    public void onInserted(final long _id) {
                        if (SettingManager.isPushCommentEnabled(context)) {
                            String desc = "";
                            if (commandId == 503) {//503 帖子被评论
                                desc = context.getString(R.string.push_who_comment_post, pushPost.userName, pushPost.commContent);
                            } else if (commandId == 507) {//507 评论被赞
                                desc = context.getString(R.string.push_who_like_your_comment, pushPost.userName);
                            } else if (commandId == 504) {//504 帖子被赞
                                desc = context.getString(R.string.push_who_like_your_post, pushPost.userName);
                            }
                            Intent notificationIntent;
                            PendingIntent pIntent;
                            notificationIntent = new Intent(context, NotificationClickReceiver.class);
                            notificationIntent.putExtra("code", commandId);
                            notificationIntent.putExtra("post_id", pushPost.postId);
                            notificationIntent.putExtra("from", MessageHelper.class.getSimpleName());
                            notificationIntent.putExtra("_id", _id);
                            pIntent = PendingIntent.getBroadcast(context, UUID.randomUUID().hashCode(), notificationIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT);

                            showNotificationWithIcon(context, pIntent, String.valueOf(UUID.randomUUID().hashCode()),
                                    context.getString(R.string.nc_title_comment), desc, pushPost.userIcon);
                        }
                        // 所有类型+1
                        incrementMessageCount(context);
                    }

                    @Override
                    public void onResult(ArrayList arrayList) {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static void handleCircleJoin(final Context context, String data, final int commandId) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONObject circle = jsonObject.optJSONObject("circle");
            final PushCircle pushCircle = PushCircle.Parser.parse(circle);
            final JSONObject report = jsonObject.optJSONObject("report");
            // 推送到达客户端上报
            if (report != null) {
                AnalysisProxy.onEvent(context, "push_arrive_reply", report);
            }
            final PushReport pushReport = PushReport.Parser.parse(report);

            if (pushCircle != null) {

                ServiceDispatcher.dispatch("/circle/XZCircleDataAgent", "getCircleById"
                        , pushCircle.circleId, new OnDataLoadCallBack<CirCircleModel>() {
                            @Override
                            public void onSuccess(final CirCircleModel circleModel) {
                                if (circleModel == null) {
                                    return;
                                }

                                CommentMessageAsynHandler.getInstance().insertCirclePush(pushCircle, pushReport, commandId, new CommentMessageAsynHandler.IDatabaseCallbackImp() {

                                    @Override
                                    public void onInserted(final long _id) {
                                        if (SettingManager.isPushCommentEnabled(context)) {
                                            String desc = context.getString(R.string.push_who_join_circle, pushCircle.userName);

                                            Intent notificationIntent;
                                            PendingIntent pIntent;
                                            notificationIntent = new Intent(context, NotificationClickReceiver.class);
                                            notificationIntent.putExtra("code", commandId);
                                            notificationIntent.putExtra("circle", circleModel);
                                            notificationIntent.putExtra("from", MessageHelper.class.getSimpleName());
                                            notificationIntent.putExtra("_id", _id);
                                            pIntent = PendingIntent.getBroadcast(context, UUID.randomUUID().hashCode(), notificationIntent,
                                                    PendingIntent.FLAG_UPDATE_CURRENT);

                                            showNotificationWithIcon(context, pIntent, String.valueOf(UUID.randomUUID().hashCode()),
                                                    context.getString(R.string.nc_title_group), desc, pushCircle.userIcon);
                                        }
                                        incrementMessageCount(context);
                                    }
                                });


                            }

                            @Override
                            public void onFailure(int status, JSONObject response, String message) {

                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void handleCirclePostCommentReply(Context context, String data, int commandId) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONObject report = jsonObject.optJSONObject("report");
            // 推送到达客户端上报
            if (report != null) {
                AnalysisProxy.onEvent(context, "push_arrive_reply", report);
            }

            final PushCirclePostCommentReply pushCirclePostCommentReply = PushCirclePostCommentReply.Parser.parse(new JSONObject(data));

            CommentMessageAsynHandler.getInstance().insertCommentReply(pushCirclePostCommentReply, new CommentMessageAsynHandler.IDatabaseCallback() {
                @Override
                public void onInserted(long _id) {
                    if (SettingManager.isPushCommentEnabled(context)) {
                        Intent replyIntent = new Intent(context, CommonRouter.getActivityClass("/news/user_message"));
                        replyIntent.putExtra("message_type", "comment_reply");
                        replyIntent.putExtra("comment_id", pushCirclePostCommentReply.comment.childComment.commId);
                        PendingIntent replyPendingIntent = PendingIntent.getActivity(context, UUID.randomUUID().hashCode(),
                                replyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        String desc = CircleCoreUtil.CircleCreate.buildReplyText(context,
                                pushCirclePostCommentReply.comment.childComment.userName,
                                pushCirclePostCommentReply.comment.childComment.commContent).toString();
                        showNotificationWithIcon(context, replyPendingIntent, String.valueOf(UUID.randomUUID().hashCode()),
                                context.getString(R.string.nc_title_comment), desc, pushCirclePostCommentReply.comment.childComment.userPhoto);

                    }
                    // 评论被回复+1
                    incrementMessageCount(context);
                }

                @Override
                public void onResult(ArrayList list) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void handleInviteFriend(final Context context, String data, final int commandId) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONObject reportJson = jsonObject.optJSONObject("report");
            if (reportJson != null) {
                AnalysisProxy.onEvent(context, "push_arrive_reply", reportJson);
            }

            final PushInviteFriend pushInviteFriend = PushInviteFriend.Parser.parse(jsonObject);
            if (pushInviteFriend != null) {

                if ("0".equals(pushInviteFriend.status)) { //1 是接受   0是请求
                    //刷新数据
                    DispatcherUtils.dispatch("NewFriendServerSource_query");
                } else if ("1".equals(pushInviteFriend.status)) {
                    //刷新数据
                    DispatcherUtils.dispatch("MyFriendServerSource_query");
                    Bundle bundle = new Bundle();
                    bundle.putString("data", pushInviteFriend.userId);
                    EventEye.notifyObservers("ACTION_FRIEND_CONFIRM", null, bundle);
                }

                int width = DensityUtils.dp2px(context, 41.33f);
                int height = DensityUtils.dp2px(context, 41.33f);
                Glide.with(context).asBitmap().load(pushInviteFriend.avatarUrl).into(
                        new SimpleTarget<Bitmap>(width, height) {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                showNotification(resource, transition);
                            }

                            public void showNotification(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                showNotification(resource);
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                showNotification(null);
                            }

                            private void showNotification(Bitmap resource) {
                                Intent notificationIntent = new Intent(context, NotificationClickReceiver.class);
                                notificationIntent.putExtra("code", commandId);
                                notificationIntent.putExtra("data", pushInviteFriend);
                                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, UUID.randomUUID().hashCode(), notificationIntent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);

                                int id = MessageController.getNotificationId(commandId, pushInviteFriend.userId);
                                String title = context.getResources().getString(R.string.nc_title_friend);
                                NotificationUtil.showNotification(context, id, resource, pendingIntent,
                                        title, pushInviteFriend.content, "", "", 2);
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void handleInstantMessage(final Context context, String data, final int commandId) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONObject reportJson = jsonObject.optJSONObject("report");
            if (reportJson != null) {
                AnalysisProxy.onEvent(context, "push_arrive_reply", reportJson);
            }

            final PushInstantMessage pushMessage = PushInstantMessage.Parser.parse(jsonObject);
            if (pushMessage != null) {

                //处在当前聊天记录页面则不推送通知
                if (ActivityManagerImpl.isTopActivity(CommonRouter.getActivityClass("/circle/chat_detail"), pushMessage.sessionId)) {
                    return;
                }

                //检测是否接收该好友消息
                int senderStatus = (Integer)
                        DispatcherUtils.dispatch("MyFriendDBSource_getPushStatus", pushMessage.senderId);

                if (senderStatus == 2) {
                    return;
                }

                int width = DensityUtils.dp2px(context, 41.33f);
                int height = DensityUtils.dp2px(context, 41.33f);
                RequestOptions options = new RequestOptions();
                options.circleCrop();
                Glide.with(context).asBitmap().load(pushMessage.avatarUrl)
                        .apply(options).into(
                        new SimpleTarget<Bitmap>(width, height) {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                showNotification(resource, transition);
                            }

                            public void showNotification(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                showNotification(resource);
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                showNotification(null);
                            }

                            private void showNotification(final Bitmap resource) {
                                Intent notificationIntent = new Intent(context, NotificationClickReceiver.class);
                                notificationIntent.putExtra("code", commandId);
                                notificationIntent.putExtra("data", pushMessage);
                                PendingIntent pendingIntent = PendingIntent.getBroadcast(
                                        context, UUID.randomUUID().hashCode(),
                                        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                                DispatcherUtils.dispatch("IMSessionsUseCase_getPushCount",
                                        pushMessage.sessionId, new OnDataLoadCallBack<Integer>() {

                                            @Override
                                            public void onSuccess(Integer count) {
                                                count += 1;
                                                String content = "";
                                                if (pushMessage.body == null) {
                                                    content = context.getResources().getString(R.string.message_already_friend);
                                                } else if (pushMessage.body.type == 2) {
                                                    content = context.getResources().getString(R.string.message_session_img);
                                                } else if (pushMessage.body.type == 3) {
                                                    content = context.getResources().getString(R.string.message_session_video);
                                                } else if (pushMessage.body.type == 6) {
                                                    content = context.getResources().getString(R.string.message_session_news);
                                                } else if (pushMessage.body.type == 7) {
                                                    content = context.getResources().getString(R.string.message_session_post);
                                                } else if (pushMessage.body.type == 8) {
                                                    content = context.getResources().getString(R.string.message_session_circle);
                                                } else {
                                                    content = pushMessage.body.text;
                                                }

                                                DispatcherUtils.dispatch("IMSessionsUseCase_updateSessionPushNum", pushMessage.sessionId, count);
                                                content = "[" + count + "] " +
                                                        content;

                                                int id = MessageController.getNotificationId(510, pushMessage.senderId);
                                                NotificationUtil.showNotification(context,
                                                        id, resource, pendingIntent,
                                                        pushMessage.senderName, content, "", "",
                                                        2);
                                            }

                                            @Override
                                            public void onFailure(int kJuHeCode, JSONObject jsonObject, String s) {

                                            }
                                        });

                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void handleInviteToCircle(final Context context, String data, final int commandId) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONObject reportJson = jsonObject.optJSONObject("report");
            if (reportJson != null) {
                AnalysisProxy.onEvent(context, "push_arrive_reply", reportJson);
            }

            final PushInviteMessage pushMessage = PushInviteMessage.Parser.parse(jsonObject.optJSONObject("circle"));
            if (pushMessage != null) {
                int width = DensityUtils.dp2px(context, 41.33f);
                int height = DensityUtils.dp2px(context, 41.33f);
                Glide.with(context).asBitmap().load(pushMessage.avatarUrl)
                        .into(
                                new SimpleTarget<Bitmap>(width, height) {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        showNotification(resource, transition);
                                    }

                                    public void showNotification(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        showNotification(resource);
                                    }

                                    @Override
                                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                        super.onLoadFailed(errorDrawable);
                                        showNotification(null);
                                    }

                                    private void showNotification(Bitmap resource) {
                                        String content = context.getResources().getString(R.string.message_push_invite_friend_into_circle, pushMessage.inviterName);

                                        DispatcherUtils.dispatch("IMSessionsUseCase_saveLocalStorageSession_0",
                                                PushInviteMessage.Parser.toSession(pushMessage, content), new OnDataLoadCallBack<Boolean>() {

                                                    @Override
                                                    public void onSuccess(Boolean aBoolean) {
                                                        if (aBoolean) {
                                                            EventEye.notifyObservers("ACTION_UPDATE_SESSION", null, null);
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(int kJuHeCode, JSONObject jsonObject, String s) {

                                                    }
                                                });

                                        Intent notificationIntent = new Intent(context, NotificationClickReceiver.class);
                                        notificationIntent.putExtra("code", commandId);
                                        notificationIntent.putExtra("data", pushMessage);
                                        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                                                context, UUID.randomUUID().hashCode(),
                                                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                        String title = context.getResources().getString(R.string.nc_title_group);
                                        int id = MessageController.getNotificationId(commandId, pushMessage.id);

                                        NotificationUtil.showNotification(context,
                                                id, resource, pendingIntent,
                                                title, content, "", "",
                                                2);
                                    }
                                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void handleGroupChatMessage(final Context context, String data, final int commandId) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONObject reportJson = jsonObject.optJSONObject("report");
            if (reportJson != null) {
                AnalysisProxy.onEvent(context, "push_arrive_reply", reportJson);
            }

            final PushGroupChatMessage pushMessage = PushGroupChatMessage.Parser.parse(jsonObject);
            if (pushMessage != null) {

                //处在当前聊天记录页面则不推送通知
                if (ActivityManagerImpl.isTopActivity(CommonRouter.getActivityClass("/circle/chat_detail"), pushMessage.groupId)) {
                    return;
                }

                //检测是否接收消息
                boolean senderStatus = (Boolean)
                        DispatcherUtils.dispatch("MyGroupDBSource_getPushStatus_String", pushMessage.groupId);

                if (!senderStatus) {
                    return;
                }

                IMSession session = new IMSession();
                session.id = pushMessage.groupId;
                session.userId = "";
                session.avatarUrl = StringUtils.join(";", pushMessage.avatarUrls);
                session.userName = pushMessage.groupName;
                session.chatType = 2;
                session.pushDataTime = pushMessage.pushDataTime;
                session.personNum = pushMessage.personNum;
                session.roleId = pushMessage.roleId;

                DispatcherUtils.dispatch("IMSessionsUseCase_saveLocalStorageSession_0", session, new OnDataLoadCallBack<Boolean>() {

                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        DispatcherUtils.dispatch("IMSessionsUseCase_getPushCount", pushMessage.groupId, new OnDataLoadCallBack<Integer>() {
                            @Override
                            public void onSuccess(final Integer count) {
                                final int avatarCount = Math.min(pushMessage.avatarUrls != null ? pushMessage.avatarUrls.size() : 0, 4);
                                final byte[] imgStatus = new byte[1];
                                final Bitmap[] downloadBmps = new Bitmap[avatarCount];
                                if (avatarCount > 0) {
                                    final int avatarWidth = DensityUtils.dp2px(context, 30);
                                    final int avatarHeight = DensityUtils.dp2px(context, 30);
                                    for (int i = 0; i < avatarCount; i++) {
                                        final int index = i;
                                        RequestOptions options = new RequestOptions();
                                        options.centerCrop();
                                        options.override(avatarWidth, avatarHeight);

                                        Glide.with(context).asBitmap().load(pushMessage.avatarUrls.get(i)).apply(options).into(
                                                new SimpleTarget<Bitmap>() {
                                                    @Override
                                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                        storeAvatar(resource, transition);
                                                    }

                                                    public void storeAvatar(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                        imgStatus[0]++;
                                                        downloadBmps[index] = resource;
                                                        if (imgStatus[0] == avatarCount) {//图片下载完成或失败后再合并发送
                                                            Bitmap bitmap = composeGroupAvatar();
                                                            sendGroupChatNotification(count, bitmap);
                                                        }
                                                    }

                                                    @Override
                                                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                                        super.onLoadFailed(errorDrawable);
                                                        imgStatus[0]++;
                                                        downloadBmps[index] = null;
                                                        if (imgStatus[0] == avatarCount) {
                                                            Bitmap bitmap = composeGroupAvatar();
                                                            sendGroupChatNotification(count, bitmap);
                                                        }
                                                    }

                                                    private Bitmap composeGroupAvatar() {
                                                        int width = DensityUtils.dp2px(context, 41.33f);
                                                        int height = DensityUtils.dp2px(context, 41.33f);
                                                        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                                                        mPaint.setColor(Color.WHITE);
                                                        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                                                        Canvas mCanvas = new Canvas();
                                                        mCanvas.setBitmap(result);
                                                        mCanvas.drawColor(Color.TRANSPARENT);
                                                        mCanvas.drawCircle(width / 2.0f, height / 2.0f, width / 2.0f, mPaint);
                                                        int side = Math.min(width, height);
                                                        Rect[] rects = new Rect[avatarCount]; //每张头像的位置
                                                        int gap = DensityUtils.dp2px(context, 1f); //头像间距
                                                        if (avatarCount == 1) { // 只有1张图片
                                                            int x1 = (width - side) / 2;
                                                            int y1 = (height - side) / 2;
                                                            rects[0] = new Rect(x1, y1, x1 + side, y1 + side);
                                                        } else if (avatarCount == 2) { // 只有2张图片
                                                            int avatarWidth = side - gap;
                                                            int avatarHeight = avatarWidth;
                                                            int x1 = (width - gap) / 2 - avatarWidth;
                                                            int y1 = (height - avatarHeight) / 2;
                                                            rects[0] = new Rect(x1, y1, x1 + avatarWidth, y1 + avatarHeight);
                                                            x1 = x1 + avatarWidth + gap;
                                                            rects[1] = new Rect(x1, y1, x1 + avatarWidth, y1 + avatarHeight);
                                                        } else if (avatarCount == 3) { // 只有3张图片
                                                            int a = side - gap;
                                                            int avatarWidth = a / 2;
                                                            int avatarHeight = avatarWidth;
                                                            int x1 = (width - gap) / 2 - a;
                                                            int y1 = (width - a) / 2;
                                                            rects[0] = new Rect(x1, y1, x1 + a, y1 + a);
                                                            x1 = x1 + a + gap;
                                                            y1 = (height - 2 * avatarHeight - gap) / 2;
                                                            rects[1] = new Rect(x1, y1, x1 + avatarWidth, y1 + avatarHeight);
                                                            y1 = y1 + avatarHeight + gap;
                                                            rects[2] = new Rect(x1, y1, x1 + avatarWidth, y1 + avatarHeight);
                                                        } else if (avatarCount == 4) { // 有两排4张
                                                            int avatarWidth = (side - gap) / 2;
                                                            int avatarHeight = avatarWidth;
                                                            int x1 = (width - 2 * avatarWidth - gap) / 2;
                                                            int y1 = (height - 2 * avatarHeight - gap) / 2;
                                                            rects[0] = new Rect(x1, y1, x1 + avatarWidth, y1 + avatarHeight);
                                                            x1 = x1 + avatarWidth + gap;
                                                            rects[1] = new Rect(x1, y1, x1 + avatarWidth, y1 + avatarHeight);
                                                            x1 = x1 - avatarWidth - gap;
                                                            y1 = y1 + avatarHeight + gap;
                                                            rects[2] = new Rect(x1, y1, x1 + avatarWidth, y1 + avatarHeight);
                                                            x1 = x1 + avatarWidth + gap;
                                                            rects[3] = new Rect(x1, y1, x1 + avatarWidth, y1 + avatarHeight);
                                                        }
                                                        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                                                        Bitmap defaultBitmap = null;
                                                        for (int i = 0; i < avatarCount; i++) {
                                                            Rect rect = rects[i];
                                                            Bitmap avatarBitmap = downloadBmps[i];
                                                            if (avatarBitmap == null) {//如果图片下载失败，显示默认图片
                                                                if (defaultBitmap == null) {
                                                                    defaultBitmap = BitmapFactory.decodeResource(context.getResources(), com.alnedex.libcore.R.drawable.common_img_default0);
                                                                }
                                                                avatarBitmap = defaultBitmap;
                                                            }
                                                            if (rect != null) {//绘制avatarBitmap到相应的位置rect上
                                                                mCanvas.drawBitmap(avatarBitmap, null, rect, mPaint);
                                                            }
                                                        }
                                                        mPaint.setXfermode(null);
                                                        return result;
                                                    }
                                                });
                                    }
                                } else {
                                    sendGroupChatNotification(count, null);
                                }
                            }

                            void sendGroupChatNotification(int count, Bitmap resource) {
                                count += 1;
                                String content = "";
                                if (pushMessage.messageType == 2) {
                                    content = context.getResources().getString(R.string.message_session_img);
                                } else if (pushMessage.messageType == 3) {
                                    content = context.getResources().getString(R.string.message_session_video);
                                } else if (pushMessage.messageType == 6) {
                                    content = context.getResources().getString(R.string.message_session_news);
                                } else if (pushMessage.messageType == 7) {
                                    content = context.getResources().getString(R.string.message_session_post);
                                } else if (pushMessage.messageType == 8) {
                                    content = context.getResources().getString(R.string.message_session_circle);
                                } else {
                                    content = pushMessage.messageText;
                                }

                                DispatcherUtils.dispatch("IMSessionsUseCase_updateSessionPushNum", pushMessage.groupId, count);
                                content = "[" + count + "] " +
                                        pushMessage.senderName +
                                        ": " + content;

                                Intent notificationIntent = new Intent(context, NotificationClickReceiver.class);
                                notificationIntent.putExtra("code", commandId);
                                notificationIntent.putExtra("data", pushMessage);
                                PendingIntent pendingIntent = PendingIntent.getBroadcast(
                                        context, UUID.randomUUID().hashCode(),
                                        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                String title = pushMessage.groupName;
                                int id = MessageController.getNotificationId(commandId, pushMessage.groupId);

                                NotificationUtil.showNotification(context,
                                        id, resource, pendingIntent,
                                        title, content, "", "",
                                        2);
                            }

                            @Override
                            public void onFailure(int kJuHeCode, JSONObject jsonObject, String s) {

                            }
                        });
                    }

                    @Override
                    public void onFailure(int kJuHeCode, JSONObject jsonObject, String s) {

                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void handleCircleChatMessage(final Context context, String data, final int commandId) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONObject reportJson = jsonObject.optJSONObject("report");
            if (reportJson != null) {
                AnalysisProxy.onEvent(context, "push_arrive_reply", reportJson);
            }

            final PushCircleChatMessage pushMessage = PushCircleChatMessage.Parser.parse(jsonObject);
            if (pushMessage != null) {

                //处在当前聊天记录页面则不推送通知
                if (ActivityManagerImpl.isTopActivity(CommonRouter.getActivityClass("/circle/chat_detail"), pushMessage.circleId)) {
                    return;
                }

                //检测是否接收消息
                boolean senderStatus = (Boolean)
                        DispatcherUtils.dispatch("CircleDBSource_getPushStatus_String", pushMessage.circleId);

                if (!senderStatus) {
                    return;
                }

                IMSession session = new IMSession();
                session.id = pushMessage.circleId;
                session.userId = "";
                session.coverIcon = pushMessage.coverIcon;
                session.avatarUrl = StringUtils.join(";", pushMessage.avatarUrls);
                session.userName = pushMessage.circleName;
                session.chatType = 1;
                session.pushDataTime = pushMessage.pushDataTime;
                session.personNum = pushMessage.personNum;
                session.roleId = pushMessage.roleId;

                DispatcherUtils.dispatch("IMSessionsUseCase_saveLocalStorageSession_0", session, new OnDataLoadCallBack<Boolean>() {

                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        DispatcherUtils.dispatch("IMSessionsUseCase_getPushCount",
                                pushMessage.circleId, new OnDataLoadCallBack<Integer>() {

                                    @Override
                                    public void onSuccess(final Integer count) {

                                        int width = DensityUtils.dp2px(context, 41.33f);
                                        int height = DensityUtils.dp2px(context, 41.33f);
                                        RequestOptions options = new RequestOptions();
                                        options.override(width, height);
                                        options.transform(new BitmapTransformation() {

                                            @Override
                                            protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
                                                Bitmap bitmap = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
                                                Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
                                                if (result == null) {
                                                    result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                                }

                                                Canvas canvas = new Canvas(result);
                                                canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), null);
                                                Bitmap blueBm = BitmapFactory.decodeResource(context.getResources(), R.drawable.push_logo_small);
                                                Rect blueBmRect = new Rect();
                                                int maxBlueBmSize = DensityUtils.dp2px(context, 18f);
                                                int padding = 0;
                                                blueBmRect.left = blueBmRect.top = width - maxBlueBmSize - padding;
                                                blueBmRect.right = blueBmRect.bottom = blueBmRect.left + maxBlueBmSize;
                                                canvas.drawBitmap(blueBm, null, blueBmRect, null);
                                                return result;
                                            }

                                            @Override
                                            public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

                                            }
                                        });

                                        Glide.with(context).asBitmap().load(session.coverIcon).apply(options).into(
                                                new SimpleTarget<Bitmap>() {
                                                    @Override
                                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                        showNotification(resource, transition);
                                                    }

                                                    public void showNotification(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                        showNotification(resource);
                                                    }

                                                    @Override
                                                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                                        super.onLoadFailed(errorDrawable);
                                                        showNotification(null);
                                                    }

                                                    private void showNotification(Bitmap resource) {
                                                        int countTemp = count + 1;
                                                        String content = "";
                                                        if (pushMessage.messageType == 2) {
                                                            content = context.getResources().getString(R.string.message_session_img);
                                                        } else if (pushMessage.messageType == 3) {
                                                            content = context.getResources().getString(R.string.message_session_video);
                                                        } else if (pushMessage.messageType == 6) {
                                                            content = context.getResources().getString(R.string.message_session_news);
                                                        } else if (pushMessage.messageType == 7) {
                                                            content = context.getResources().getString(R.string.message_session_post);
                                                        } else if (pushMessage.messageType == 8) {
                                                            content = context.getResources().getString(R.string.message_session_circle);
                                                        } else {
                                                            content = pushMessage.messageText;
                                                        }
                                                        DispatcherUtils.dispatch("IMSessionsUseCase_updateSessionPushNum", pushMessage.circleId, countTemp);
                                                        content = "[" + countTemp + "] " +
                                                                pushMessage.senderName +
                                                                ": " + content;

                                                        Intent notificationIntent = new Intent(context, NotificationClickReceiver.class);
                                                        notificationIntent.putExtra("code", commandId);
                                                        notificationIntent.putExtra("data", pushMessage);
                                                        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                                                                context, UUID.randomUUID().hashCode(),
                                                                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                                        String title = pushMessage.circleName;
                                                        int id = MessageController.getNotificationId(commandId, pushMessage.circleId);

                                                        NotificationUtil.showNotification(context,
                                                                id, resource, pendingIntent,
                                                                title, content, "", "",
                                                                2);
                                                    }
                                                });
                                    }

                                    @Override
                                    public void onFailure(int kJuHeCode, JSONObject jsonObject, String s) {

                                    }
                                });
                    }

                    @Override
                    public void onFailure(int kJuHeCode, JSONObject jsonObject, String s) {

                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void handleMyGroupListRequest(Context context, String data, int commandId) {

        DispatcherUtils.dispatch("MyGroupDBSource_getGroupList");

    }

    /**
     * 显示被赞通知
     */
    private static void showCommentLikeNotification(Context context, CommentLike commentLike) {
        if (!SettingManager.isPushCommentEnabled(context)) {
            return;
        }
        int likeCount = commentLike.getLikeCount();
        if (isPowerOfThree(likeCount)) {
            Intent intent = new Intent(context, CommonRouter.getActivityClass("/news/user_message"));
            intent.putExtra("message_type", "comment_like");
            intent.putExtra("comment_id", commentLike.getCommentId());

            PendingIntent likePendingIntent = PendingIntent.getActivity(context, UUID.randomUUID().hashCode(),
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            showCommentNotification(context, likePendingIntent, commentLike.getCommentId() + "100",
                    context.getString(R.string.app_name),
                    MessageController.buildLikeText(context, likeCount, commentLike.getUserName()).toString());
            AnalysisProxy.onEvent(context, "push_imp_like", commentLike.getCommentId());

        }
    }

    /**
     * 检测数字是否为3乘以2的幂
     */
    private static boolean isPowerOfThree(int x) {
        if (x <= 0) {
            return false;
        }
        if (x % 3 != 0) {
            return false;
        }
        if (!isWholeNumber(Math.log(x / 3) / Math.log(2))) {
            return false;
        }
        return true;
    }

    private static boolean isWholeNumber(double logResult) {
        if (logResult - Math.floor(logResult) < 1E-10) {
            return true;
        }
        return false;
    }

    /**
     * 增加通知条数
     */
    private static void incrementMessageCount(Context context) {
        SharedPreferenceStorage.putInt(context, "MESSAGE_COUNT", SharedPreferenceStorage.getInt(context, "MESSAGE_COUNT") + 1);
        NotificationMgr.notify("NEW_MESSAGE", null);
    }

    /**
     * 检测是否有未读消息
     */
    public static boolean hasUnreadMessages(Context context) {
        return SharedPreferenceStorage.getInt(context, "MESSAGE_COUNT") > 0;
    }

    /**
     * 清除未读通知数
     */
    public static void clearUnreadMessages(Context context) {
        SharedPreferenceStorage.remove(context, "MESSAGE_COUNT");
    }

    /**
     * 清除已显示的通知
     */
    public static void cancelNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    /**
     * 显示自定义布局的通知
     */
    private static void showCommentNotification(Context context, PendingIntent pendingIntent, String id,
                                                String title, String content) {
        if (StringUtils.isEmpty(id)) {
            id = "1";
        }
        if (title == null) {
            title = "";
        }
        if (content == null) {
            content = "";
        }

        NotificationUtil.createChannel(context);

        ResourceUtils.switchResources(context);
        RemoteViews bigRemoteView = new RemoteViews(context.getPackageName(), R.layout.push_comment_message);
        bigRemoteView.setTextViewText(R.id.comment_push_title, title);
        bigRemoteView.setTextViewText(R.id.comment_push_desc, content);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String dateStr = simpleDateFormat.format(System.currentTimeMillis());
        bigRemoteView.setTextViewText(R.id.comment_push_time, dateStr);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "CHANNEL_ID_DEFAULT");
        builder.setContentTitle(title).setContentText(content)
                .setContent(bigRemoteView)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setTicker(context.getResources().getString(R.string.app_name))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setSmallIcon(R.drawable.ic_launcher_small)
                .setAutoCancel(true);
        Notification notification = builder.build();
        builder.setCustomContentView(bigRemoteView);
        ResourceUtils.restoreResources(context);
        notification.defaults = Notification.DEFAULT_SOUND;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(id.hashCode(), notification);
        }

    }

    private static void showNotificationWithIcon(final Context context, final PendingIntent pendingIntent, final String id, final String title,
                                                 final String content, String icon) {

        RequestOptions options = new RequestOptions();
        options.circleCrop();

        Glide.with(context).asBitmap().load(icon).apply(options).into(
                new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        showNotification(resource, transition);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        showNotification(null, null);
                    }

                    public void showNotification(Bitmap resource, Transition<? super Bitmap> transition) {
                        NotificationUtil.createChannel(context);

                        ResourceUtils.switchResources(context);
                        final NotificationCompat.Builder builder
                                = new NotificationCompat.Builder(context, "CHANNEL_ID_DEFAULT");
                        if (!TextUtils.isEmpty(title)) {
                            builder.setContentTitle(title);
                        }
                        if (!TextUtils.isEmpty(content)) {
                            builder.setContentText(content);
                        }

                        builder.setLargeIcon(resource == null ? BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher) : resource)
                                .setSmallIcon(R.drawable.ic_launcher_small)
                                .setColor(context.getResources().getColor(R.color.base_color))
                                .setContentIntent(pendingIntent)
                                .setTicker(context.getResources().getString(R.string.app_name))
                                .setWhen(System.currentTimeMillis())
                                .setAutoCancel(true);
                        ResourceUtils.restoreResources(context);

                        final Notification notification = builder.build();
                        notification.defaults = Notification.DEFAULT_SOUND;
                        NotificationManager notificationManager
                                = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (notificationManager != null) {
                            if (StringUtils.isEmpty(id)) {
                                notificationManager.notify("1".hashCode(), notification);
                            } else {
                                notificationManager.notify(id.hashCode(), notification);
                            }
                        }
                    }
                });
    }
}
