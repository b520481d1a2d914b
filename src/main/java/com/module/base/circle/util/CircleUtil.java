package com.module.base.circle.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alnedex.core.TimeFormats;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.module.arouter.ServiceDispatcher;
import com.module.base.R;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.repository.CircleDataRepository;
import com.module.base.common.db.LoginUserSource;
import com.module.base.models.NewsDetailComment;

import java.util.List;

/**
 * 圈子工具: the signed-in user's shared circle and post instances (kept by LoginUserSource, so
 * every screen holding a circle or post sees the same object), image loading and time text.
 */
public class CircleUtil {

    /*********************************** 圈子缓存 ***********************************/

    /**
     * @return the cached circle of circleId, or null
     */
    public static CirCircleModel getCachedCircle(String circleId) {
        return LoginUserSource.getInstance().getCircle(circleId);
    }

    /**
     * Puts the circle into the cache. When the cache already holds that circle, the cached one is
     * updated with the new data and returned instead of the argument.
     */
    public static CirCircleModel cacheCircle(CirCircleModel circle) {
        return LoginUserSource.getInstance().cacheCircle(circle);
    }

    /**
     * Caches each circle as cacheCircle does.
     *
     * @return the cached instances in the same order, or null for a null list
     */
    public static List<CirCircleModel> cacheCircles(List<CirCircleModel> circles) {
        return LoginUserSource.getInstance().cacheCircles(circles);
    }

    /**
     * @return the circle of circleId: the cached one, else the one the feed loaded, else null
     */
    public static CirCircleModel findCircle(String circleId) {
        CirCircleModel circle = getCachedCircle(circleId);
        if (circle != null || TextUtils.isEmpty(circleId)) {
            return circle;
        }
        for (CirCircleModel model : CircleDataRepository.getInstance().getCircles()) {
            if (circleId.equals(model.getCircleId())) {
                return model;
            }
        }
        return null;
    }

    /**
     * @return the cached instance of the circle (it is cached when it was not), or null for null
     */
    public static CirCircleModel findCircle(CirCircleModel circle) {
        return circle == null ? null : cacheCircle(circle);
    }

    /**
     * Fetches the user's joined circles again (the chat module keeps them for its contact list).
     */
    public static void refreshUserCircles(Context context) {
        ServiceDispatcher.dispatch("/im/ImService", "get_my_circle", (OnDataLoadCallBack) null);
    }

    /**
     * @return a new circle holding the same data (the cache is not touched)
     */
    public static CirCircleModel copy(CirCircleModel circle) {
        CirCircleModel copy = new CirCircleModel();
        copy.setCircleId(circle.getCircleId());
        copy.update(circle);
        copy.setIsOpen(circle.getIsOpen());
        copy.setIconListJson(circle.getIconListJson());
        copy.setMsg(circle.getMsg());
        copy.group = circle.group;
        return copy;
    }

    /*********************************** 帖子缓存 ***********************************/

    /**
     * @return the cached post of postId, or null
     */
    public static CirPostModel getCachedPost(String postId) {
        return LoginUserSource.getInstance().getObject(postId, CirPostModel.class);
    }

    /**
     * Puts the post into the cache unless it already holds that post; returns the cached one.
     */
    public static CirPostModel cachePost(CirPostModel post) {
        return LoginUserSource.getInstance().cacheObject(post.getPostId(), post);
    }

    /**
     * Caches each post as cachePost does (the list keeps its own instances).
     */
    public static void preparePosts(List<? extends CirPostModel> posts) {
        if (posts == null) {
            return;
        }
        for (CirPostModel post : posts) {
            cachePost(post);
        }
    }

    /**
     * Drops the cached post of postId (its id is about to change).
     */
    public static void clearPostState(String postId) {
        LoginUserSource.getInstance().removeObject(postId, CirPostModel.class);
    }

    /**
     * Drops the cache entries of posts nobody holds any more.
     */
    public static void refreshPostCache(Context context) {
        LoginUserSource.getInstance().clearExpiredObjects();
    }

    /**
     * A comment of a post as the shared cached instance (likes made elsewhere show on it).
     */
    public static NewsDetailComment convertComment(NewsDetailComment comment) {
        if (comment == null || comment.commId == null) {
            return comment;
        }
        return LoginUserSource.getInstance().cacheObject(comment.commId, comment);
    }

    /**
     * Saves the post's current state: it becomes the cached post, or the cached one takes over
     * its data.
     */
    public static void savePost(CirPostModel post) {
        CirPostModel cached = cachePost(post);
        if (cached != post) {
            cached.updateModel(post);
        }
    }

    /**
     * Brings the post up to date with the cached post of the same id (likes, comments ... changed
     * elsewhere), if there is one.
     */
    public static void updatePostModel(CirPostModel post) {
        CirPostModel cached = getCachedPost(post.getPostId());
        if (cached != null && cached != post) {
            post.updateModel(cached);
        }
    }

    /**
     * Brings the circle information a post shows (title, cover, counts, member icons) up to date
     * with the cached circle of the post, if there is one.
     */
    public static void updatePostCircle(CirPostModel post) {
        CirCircleModel circle = getCachedCircle(post.getCircleId());
        if (circle == null) {
            return;
        }
        post.setTitle(circle.getTitle());
        post.setUpdateTime(circle.getUpdateTime());
        post.setPostCount(circle.getPostCount());
        post.setFansCount(circle.getFansCount());
        post.setCoverType(circle.getCoverType());
        post.setCover(CirPostModel.CoverBean.shiftFromCircleCover(circle.getCover()));
        post.setIconList(circle.getIconList());
    }

    /**
     * Tells the screens showing the post's circle that the post changed (CIRCLE_UPDATE_POST_INFO
     * with its CIRCLE_ID and POST_ID).
     */
    public static void notifyPostChanged(CirPostModel post) {
        Bundle bundle = new Bundle();
        bundle.putString("CIRCLE_ID", post.getCircleId());
        bundle.putString("POST_ID", post.getPostId());
        EventEye.notifyObservers("CIRCLE_UPDATE_POST_INFO", null, bundle);
    }

    /*********************************** 显示 ***********************************/

    public static void loadImage(Context context, ImageView imageView, String url) {
        GlideImageLoader.loadOriginImage(context, imageView, url, GlideImageLoader.getNormalPlaceholder(), 0,
                false, null);
    }

    /**
     * A user's head picture, the default head until it is loaded (or when there is none).
     */
    public static void loadAvatar(Context context, ImageView imageView, String url) {
        GlideImageLoader.loadOriginImage(context, imageView, url, R.drawable.user_default_avatar,
                R.drawable.user_default_avatar, false, null);
    }

    /**
     * As loadAvatar(context, imageView, url), the picture described by the user's name.
     */
    public static void loadAvatar(Context context, ImageView imageView, String url, String userName) {
        imageView.setContentDescription(userName);
        loadAvatar(context, imageView, url);
    }

    /**
     * Relative time text ("5 minutes ago" ...) of a time in milliseconds.
     */
    public static String formatTime(Context context, long timeMillis) {
        return TimeFormats.getInstance().format(timeMillis, context.getResources().getConfiguration().locale);
    }

    /**
     * Relative time text of a server time in seconds (circles' and posts' times).
     */
    public static String formatTime(Context context, int timeSeconds) {
        return formatTime(context, timeSeconds * 1000L);
    }

    /*********************************** 跳转 ***********************************/

    /**
     * Opens the circle's page ("/circle/details").
     */
    public static void openCircle(Context context, long circleId) {
        ARouter.getInstance().build("/circle/details")
                .withString("circle_id", String.valueOf(circleId))
                .navigation(context);
    }

    /**
     * Opens the main screen at its circle tab.
     */
    public static void openCircleHome(Context context) {
        ARouter.getInstance().build("/app/home")
                .withInt("target_radio_id", 3)
                .navigation(context);
    }

    /*********************************** 提示 ***********************************/

    public static void showToast(Context context, String text) {
        ToastUtils.show(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * The request failed (no answer, or the server could not do it).
     */
    public static void showRequestError(Context context) {
        showToast(context, context.getString(R.string.circle_request_error));
    }

    /**
     * Joining a circle was refused: code "321", the circle takes no new members; any other code
     * is a failed request.
     */
    public static void showJoinErrorTip(Context context, String code) {
        if ("321".equals(code)) {
            showToast(context, context.getString(R.string.circle_join_refused));
        } else {
            showRequestError(context);
        }
    }

    /**
     * The video (of duration seconds) is played over mobile data.
     */
    public static void showVideoDataTip(Context context, long duration) {
        showToast(context, context.getString(R.string.circle_video_mobile_data,
                String.format(java.util.Locale.US, "%d:%02d", duration / 60, duration % 60)));
    }
}
