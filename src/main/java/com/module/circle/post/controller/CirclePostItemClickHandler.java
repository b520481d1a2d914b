/*
 * Static handlers for clicks on post detail rows: opening a post's video or the image viewer, and
 * toggling a like on a post or a comment. Each toggle updates the model and the clicked view right
 * away and then notifies others. A post like broadcasts its new state as an event and sends a like
 * request. A comment like updates the clicked view's count text and icon, and only new likes are
 * reported.
 */
package com.module.circle.post.controller;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.core.event.EventEye;
import com.alnedex.datasdk.XZDataAgent;
import com.module.base.R;
import com.module.base.circle.home.controller.CircleItemClickHandler;
import com.module.base.circle.model.CirImg;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.post.bean.CirclePostDetailListItemModel;
import com.module.base.models.NewsDetailComment;
import com.module.base.router.CircleRouter;
import com.module.base.skin.SkinHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CirclePostItemClickHandler {
    public static void openVideo(Activity activity, CirclePostDetailListItemModel item) {
        // Does nothing unless the row holds a post with a video.
        if (null != item.post && null != item.post.getVideo()) {
            CircleItemClickHandler.playVideo(activity, item.post.getVideo(), null);
        }
    }

    public static void openImageViewer(Activity activity, List<CirImg> imgs, int index) {
        CircleRouter.openImageViewer(activity, imgs, index, null);
    }

    public static void toggleLike(View view, CirPostModel post, String circleId) {
        if (null == post) return;

        // Flips the flag, then moves the count by the new state: liking at 4 gives 5, unliking at
        // 5 gives 4; unlike comment likes, there is no floor.
        post.setIsLike(!post.isLike());
        post.setLikeCount(post.getLikeCount() + (post.isLike() ? 1 : -1));
        view.setSelected(post.isLike());

        // The event carries the post's own circle id and the like flag as an int for observers,
        // while the request below uses the circleId argument.
        Bundle bundle = new Bundle();
        bundle.putString("CIRCLE_ID", post.getCircleId());
        bundle.putString("POST_ID", post.getPostId());
        bundle.putInt("IS_LIKE", post.getIsLike());
        bundle.putInt("LIKE_COUNT", post.getLikeCount());

        EventEye.notifyObservers("CIRCLE_UPDATE_POST_INFO", null, bundle);
        CircleItemClickHandler.sendLikeRequest(circleId, post.getPostId(), 2, post.isLike());
    }

    public static void toggleCommentLike(View view, NewsDetailComment comment) {
        TextView countView = null;
        ImageView iconView = null;
        // The first TextView child is taken as the count and the first ImageView as the icon;
        // either stays null if absent or if the view has no children.
        if ((view instanceof ViewGroup) && ((ViewGroup) view).getChildCount() > 0) {
            final ViewGroup parent = (ViewGroup) view;
            int childCount = parent.getChildCount();
            View child = null;
            for (int i = 0; i < childCount; i++) {
                child = parent.getChildAt(i);
                if (child instanceof TextView) {
                    countView = (TextView) child;
                    break;
                }
            }
            for (int i = 0; i < childCount; i++) {
                child = parent.getChildAt(i);
                if (child instanceof ImageView) {
                    iconView = (ImageView) child;
                    break;
                }
            }
        }
        // Without a comment id, neither the model nor the view changes.
        if (null == comment || TextUtils.isEmpty(comment.commId)) return;

        comment.isUserPointLikeComment = !comment.isUserPointLikeComment;
        // Clamped at zero: unliking with commLike 0 gives max(-1, 0) = 0, while liking at 3 gives
        // 4.
        comment.commLike = Math.max(comment.commLike + (comment.isUserPointLikeComment ? 1 : -1), 0);
        view.setSelected(comment.isUserPointLikeComment);

        if (null != countView) {
            countView.setText(String.valueOf(comment.commLike));
        }

        if (null != iconView) {
            if (comment.isUserPointLikeComment) {
                // The icon is chosen by the new like state and by night mode.
                iconView.setImageResource(SkinHelper.isNightMode() ? R.drawable.comment_icon_zan_p_night : R.drawable.skin_channel_list_icon_zan_p);
            } else {
                iconView.setImageResource(SkinHelper.isNightMode() ? R.drawable.comment_icon_zan_n_night : R.drawable.skin_channel_list_icon_zan_n);
            }
        }

        // Only a new like is reported to the server
        if (!comment.isUserPointLikeComment) return;

        // The request is a one-element array holding the commId and optType "1".
        JSONObject commentObj = new JSONObject();
        try {
            commentObj.put("commId", comment.commId);
            commentObj.put("optType", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray array = new JSONArray();
        array.put(commentObj);
        XZDataAgent.batchUpdateComments(array, null, null);
    }
}
