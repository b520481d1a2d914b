/*
 * Static helpers that turn circle-list clicks into navigation, server requests and app-wide
 * EventEye broadcasts keyed by CIRCLE_ID and POST_ID. Joining or leaving and liking first check
 * login, and a logged-out user is sent to the login route instead. Join state is written to the
 * model only after the server succeeds. Like state is flipped locally first, and the request is
 * then sent without a callback. Circles and posts with an empty or virtual id are ignored by the
 * like and share paths.
 */
package com.module.base.circle.home.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.arouter.ServiceDispatcher;
import com.module.base.R;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.CircleServerCodeHandler;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CirImg;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.model.CirVideo;
import com.module.base.circle.model.CircleListItemModel;
import com.module.base.circle.setting.dialog.ConfirmDialog;
import com.module.base.circle.util.CircleShareUtil;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.circle.util.CircleUtil;
import com.module.base.common.CommonUtil;
import com.module.base.common.Task;
import com.module.base.router.CircleRouter;
import com.module.base.router.logic.IntegrationLogic;
import com.module.base.util.CircleCoreUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 圈子点击
 */
public class CircleItemClickHandler {

    /**
     * Optional listener for toggleCircleJoin: on success the changed method is called after the
     * model is updated, and on failure the failed method is called before any error tip.
     */
    public interface OnCircleStatusChangedCallback {
        void onCircleStatusChanged (CirCircleModel circle, boolean isJoin);

        void onCircleStatusFailed (CirCircleModel circle);
    }

    /**
     * 进入圈子或帖子
     */
    public static void openItem (View component, CircleListItemModel item) {
        if (item.data instanceof CirCircleModel) {
            CirCircleModel circle = (CirCircleModel) item.data;
            CircleRouter.openCircleDetail( component.getContext(), circle.getCircleId(), circle.getRoleId() );
            return;
        } else if (item.data instanceof CirPostModel) {
            CirPostModel post = (CirPostModel) item.data;
            CircleRouter.openPostDetail( component.getContext(), post.getCircleId(), post.getPostId() );
        }
    }

    /**
     * 进入帖子
     */
    public static void openPost (View component, CirPostModel post) {
        CircleRouter.openPostDetail( component.getContext(), post.getCircleId(), post.getPostId() );
    }

    /**
     * 切换加入/退出圈子状态
     *
     * @param fromPage 来源
     * @param context 上下文
     * @param circle 圈子
     */
    public static void toggleCircleJoin (String fromPage, final Context context, final CirCircleModel circle, final OnCircleStatusChangedCallback callback) {
        if (!CircleUserUtil.isLoggedIn()) {
            // 跳转登录界面
            ARouter.getInstance().build( "/news/third_login" ).navigation( context );
            return;
        }
        // The target state is the opposite of the current one and is sent as the string "1" to
        // join or "0" to leave.
        final boolean join = !circle.isAttention();
        final int joinState = join ? 1 : 0; // 加入状态
        IRequestCallback callback1 = new IRequestCallback() {
            @Override
            public Object parseResponse (JSONObject jsonObject) {
                return jsonObject;
            }

            @Override
            public void onSuccess (Result result) {
                // The model changes only here, after success, unlike toggleLike, which changes its
                // model before the request.
                circle.setIsAttention( join );
                if (callback != null) {
                    callback.onCircleStatusChanged( circle, join );
                }
                // 更新用户收藏的圈子
                CircleUtil.refreshUserCircles( context );
                // 修改本地圈子列表的状态
                CirCircleModel leCircle = CircleUtil.findCircle( circle.getCircleId() );
                if (leCircle != null) {
                    leCircle.setIsAttention( join );
                }
                // The newcomer task is completed only when joining, not leaving, and only when
                // integration is on.
                if (join && CommonUtil.isIntegrationOpen()) {
                    IntegrationLogic.IIntegrationNewGuyTask task = IntegrationLogic.getNewGuyTask();
                    if (task != null) {
                        task.completeTask( true, Task.JOIN_CIRCLE );
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putString( "CIRCLE_ID", circle.getCircleId() );
                bundle.putInt( "CIRCLE_JOIN_STATE", joinState );
                // The event name depends on the direction, and the bundle carries the circle id
                // and the 1 or 0 state.
                EventEye.notifyObservers( join ? "CIRCLE_JOINED_CIRCLE" : "CIRCLE_EXIT_CIRCLE", null, bundle );
            }

            @Override
            public void onFailure (int errorCode, JSONObject jsonObject, String errorMsg) {
                // 通知失败
                if (callback != null) {
                    callback.onCircleStatusFailed( circle );
                }
                // Only a response body whose code is "321" gets the dedicated join tip. Every
                // other failure, including a null body, goes to the generic server-code handler.
                boolean isTip = false;
                String code = null;
                if(null!=jsonObject){
                    code =jsonObject.optString( "code" );
                    if ("321".equals( code )) {
                        isTip = true;
                    }
                }
                if (isTip) {
                    CircleUtil.showJoinErrorTip( context, code );
                } else {
                    CircleServerCodeHandler.handleResponse( errorCode, jsonObject, errorMsg );
                }

            }
        };
        // Joining is requested at once. Leaving first asks for confirmation and sends the same
        // request only when the user confirms, while the leave analytics event is logged as soon
        // as the dialog appears.
        if (join) {
            AnalysisProxy.onEvent( BaseMainApplication.getInstance(), "Join_circle_button" );
            XZDataAgent.manageCircleUserStatus( fromPage, circle.getCircleId(), null, String.valueOf( joinState ), callback1 );
        } else {
            showExitConfirm( context, R.string.circle_not_join_dialog, new Runnable() {
                @Override
                public void run () {
                    requestJoinState( fromPage, circle, joinState, callback1 );
                }
            } );
            AnalysisProxy.onEvent( BaseMainApplication.getInstance(), "Out_circle_button" );
        }
    }

    private static void requestJoinState (String fromPage, CirCircleModel circle, int joinState, IRequestCallback callback) {
        XZDataAgent.manageCircleUserStatus( fromPage, circle.getCircleId(), null, String.valueOf( joinState ), callback );
    }

    public static void shareItem (Activity parent,CirCircleModel circle, CircleListItemModel item, String fromPage, String from) {
        if (item == null) {
            return;
        }
        // A missing or finishing activity cannot host the share UI, so nothing is shared.
        if (parent == null || parent.isFinishing()) {
            return;
        }
        if (item.data instanceof CirCircleModel) {
            CirCircleModel circle1 = (CirCircleModel) item.data; // 分享圈子
            if (TextUtils.isEmpty( circle1.getCircleId() )||CircleCoreUtil.CircleCreate.isVirCircle( circle1 )) {
                return;
            }
            CircleShareUtil.shareCircle(parent, circle1, fromPage, from );
        } else if (item.data instanceof CirPostModel) {
            CirPostModel post = (CirPostModel)item.data; // 分享帖子
            if (TextUtils.isEmpty( post.getPostId() )|| CircleCoreUtil.PostCreate.isVirPost( post)) {
                return;
            }
            // When no circle is supplied for a post, a minimal circle is built from the post's
            // title and cover image URL and passed to sharePost.
            if(circle==null && post instanceof CirPostModel){
                circle = new CirCircleModel();
                circle.setTitle( post.getTitle());
                CirPostModel.CoverBean coverBean = post.getCover();
                if(null!=coverBean){
                    CirCircleModel.Cover c = new CirCircleModel.Cover();
                    c.image = new CirImg();
                    c.image.setUrl( coverBean.url );
                    circle.setCover( c);
                }
            }
            CircleShareUtil.sharePost(parent,circle, post, fromPage, from );
        }
    }

    /**
     *播放视频
     */
    public static void playItemVideo(Activity activity, CircleListItemModel item) {
        // A circle plays its cover video, and a circle without a cover does nothing. A post passes
        // its video, which may be null and is handled in playVideoAt.
        if (item.data instanceof CirCircleModel) {
            CirCircleModel model = (CirCircleModel) item.data;
            if (model.getCover()!=null) {
                playVideo( activity, model.getCover().video, null );
            }
        } else if (item.data instanceof CirPostModel) {
            CirPostModel model = (CirPostModel) item.data;
            playVideo( activity, model.getVideo(), null );
        }
    }

    /**
     * 播放某个视频
     */
    public static void playVideo ( Activity activity, CirVideo bean, Intent jsonObject) {
        // Plays from the start by seeking to 0.
        playVideoAt( activity, bean, 0, jsonObject );
    }

    public static void playVideoAt (Activity activity, CirVideo bean, long seek, Intent jsonObject) {
        // These defaults remain when the bean or its thumbnail is null, and an empty URL means no
        // player is opened.
        long duration = 0;
        String videoUrl = "";
        String thumb = "";
        int width = 0;
        int height = 0;
        if (bean != null) {
            videoUrl = bean.getUrl();
            duration = bean.getDuration();
            if (bean.getThumbnail() != null) {
                thumb = bean.getThumbnail().getUrl();
                width = bean.getThumbnail().getWidth();
                height = bean.getThumbnail().getHeight();
            }
        }
        if (!TextUtils.isEmpty( videoUrl )) {
            CircleRouter.openVideoPlayer( activity, videoUrl, width, height, thumb, width, height, seek, jsonObject );
            // The data-usage tip is shown after the player opens, and only for a positive
            // duration, a URL starting with "http" and a network type other than 0 or 1. For
            // example, duration 30 with type 2 shows it, while type 1 does not.
            int network = NetworkUtil.getNetworkType( activity );
            if (duration > 0 && videoUrl.startsWith( "http" )
                    && network != 0 && network != 1) {
                CircleUtil.showVideoDataTip( activity, duration );
            }
        }
    }

    /**
     * 预览图片
     */
    public static void openImagePreview (Activity activity, String circleId, String postId, List<CirImg> imgList, int rect) {
        // The fourth argument, named rect, gets the tapped image index from the list listener and
        // is passed on as the viewer's starting position.
        CircleRouter.openImageViewer( activity, imgList, rect, null );
    }

    /**
     * 切换喜欢/取消喜欢状态
     *
     * @param component 视图
     * @param item 圈子
     */
    public static void toggleLike (String fromPage, View component, CircleListItemModel item) {
        if (!CircleUserUtil.isLoggedIn()) {
            ARouter.getInstance().build( "/news/third_login" ).navigation( component.getContext() );
            return;
        }
        // tv is set only when the clicked view is a TextView, which then shows the updated count.
        TextView tv;
        if (component instanceof TextView) {
            tv = ((TextView) component);
        } else {
            tv = null;
        }
        if (item.data instanceof CirCircleModel) {
            CirCircleModel circle = (CirCircleModel) item.data;
            if (TextUtils.isEmpty( circle.getCircleId() ) || CircleCoreUtil.CircleCreate.isVirCircle( circle)) {
                return;
            }
            // 修改图标状态
            circle.setIsLike( !circle.isLike() );
            circle.setLikeCount( circle.getLikeCount() + (circle.isLike() ? 1 : -1) );
            component.setSelected( circle.isLike() );
            if (tv != null) {
                tv.setText( String.valueOf( circle.getLikeCount() ) );
            }
            Bundle bundle = new Bundle();
            bundle.putString( "CIRCLE_ID", circle.getCircleId() );
            bundle.putInt( "IS_LIKE", circle.getIsLike() );
            bundle.putInt( "LIKE_COUNT", circle.getLikeCount() );
            EventEye.notifyObservers( "CIRCLE_UPDATE_CIRCLE_INFO", null, bundle );
            // Object type 1 marks a circle like, and the post branch below sends type 2.
            sendLikeRequest( fromPage, circle.getCircleId(), 1, circle.isLike() );
        } else if (item.data instanceof CirPostModel) {
            CirPostModel post = (CirPostModel) item.data;
            if (TextUtils.isEmpty( post.getPostId() ) || CircleCoreUtil.PostCreate.isVirPost( post )) {
                return;
            }
            // 修改图标状态
            post.setIsLike( !post.isLike() );
            post.setLikeCount( post.getLikeCount() + (post.isLike() ? 1 : -1) );
            component.setSelected( post.isLike() );
            if (tv != null) {
                tv.setText( String.valueOf( post.getLikeCount() ) );
            }
            Bundle bundle = new Bundle();
            bundle.putString( "CIRCLE_ID", post.getCircleId() );
            bundle.putString( "POST_ID", post.getPostId() );
            bundle.putInt( "IS_LIKE", post.getIsLike() );
            bundle.putInt( "LIKE_COUNT", post.getLikeCount() );
            EventEye.notifyObservers( "CIRCLE_UPDATE_POST_INFO", null, bundle );
            sendLikeRequest( fromPage, post.getPostId(), 2, post.isLike() );
        }
    }


    public static void setPostState (CirPostModel post, int operation, String fromPage) {
        // A null post is ignored. The request is dispatched by route and method name, and its
        // empty callbacks discard the result.
        if(null==post){
            return;
        }
        ServiceDispatcher.dispatch("/circle/XZCircleDataAgent",  "setPostState",post.getCircleId(), post.getPostId(),operation,fromPage,new IRequestCallback() {
            @Override
            public Object parseResponse (JSONObject jsonObject) {
                return jsonObject;
            }

            @Override
            public void onSuccess (Result result) {

            }

            @Override
            public void onFailure (int i, JSONObject jsonObject, String s) {

            }
        } );
    }

    /**
     * 发送喜欢、取消喜欢请求
     */
    public static void sendLikeRequest (String fromPage, String infoId, int objectType, boolean hasLiked) {
        // The action code is 2 when the item is now liked and 3 when it is now unliked.
        XZDataAgent.interactive( fromPage, infoId, objectType, (hasLiked ? 2 : 3), (OnDataLoadCallBack) null );
    }

    /**
     * 提示退出圈子
     */
    private static void showExitConfirm (Context context, @StringRes int resId, final Runnable run) {
        // Confirm runs the action before dismissing, cancel only dismisses, and each choice logs
        // its own analytics event.
        ConfirmDialog dialog = new ConfirmDialog( context );
        dialog.setMessage( resId );
        dialog.setClickListener( new ConfirmDialog.IConfirmDialogClickListener() {
            @Override
            public void onConfirm (ConfirmDialog dialog) {
                AnalysisProxy.onEvent( BaseMainApplication.getInstance(), "Out_circle_dialog_confirm" );
                if (run != null) {
                    run.run();
                }
                dialog.dismiss();
            }

            @Override
            public void onCancel (ConfirmDialog dialog) {
                AnalysisProxy.onEvent( BaseMainApplication.getInstance(), "Out_circle_dialog_cancel" );
                dialog.dismiss();
            }
        } );
        dialog.show();
    }
}
