package com.module.base.circle.util;

import android.app.Activity;
import android.app.Dialog;

import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CirPostModel;
import com.module.base.common.ShareEventUtil;
import com.module.base.common.ShareUtil;
import com.module.base.models.ShareDialog;

/**
 * Shares a circle or a post: the share dialog lets the user pick where to (ShareUtil's share
 * types), then ShareUtil.sharePost shares it there.
 */
public class CircleShareUtil {

    // content type of circle posts, as comments on them carry it
    private static final int CONTENT_TYPE_POST = 131072;

    /**
     * @param fromPage the scenario of the screen the share starts from
     * @param from     the place on it (share analytics' "from")
     */
    public static void shareCircle(final Activity activity, final CirCircleModel circle, String fromPage, final String from) {
        final String icon = circle.getCover() != null ? circle.getCover().getCoverUrl() : null;
        new ShareDialog.Builder(activity, new ShareDialog.OnWhichOneChoose() {
            @Override
            public void onChoose(Dialog dialog, int which) {
                dialog.dismiss();
                ShareUtil.sharePost(activity, which, circle.getTitle(), circle.getDescription(), circle.getShareUrl(),
                        circle.getCircleId(), null, icon, circle, null);
                ShareEventUtil.reportShareEvent(activity, which, from, null, 0);
            }
        }).create().show();
    }

    /**
     * @param circle   the post's circle (its title and cover go with the share)
     * @param fromPage the scenario of the screen the share starts from
     * @param from     the place on it (share analytics' "from")
     */
    public static void sharePost(final Activity activity, final CirCircleModel circle, final CirPostModel post,
            final String fromPage, final String from) {
        final String icon = postIcon(circle, post);
        new ShareDialog.Builder(activity, new ShareDialog.OnWhichOneChoose() {
            @Override
            public void onChoose(Dialog dialog, int which) {
                dialog.dismiss();
                ShareUtil.sharePost(activity, which, circle != null ? circle.getTitle() : post.getTitle(), post.getText(),
                        post.getShareUrl(), post.getCircleId(), post.getPostId(), icon, circle, post);
                ShareEventUtil.reportShareEventWithScenario(activity, which, from, post.getPostId(), CONTENT_TYPE_POST, fromPage);
            }
        }).create().show();
    }

    /**
     * The post's first image, else its video's thumbnail, else the circle's cover.
     */
    private static String postIcon(CirCircleModel circle, CirPostModel post) {
        if (post.getImages() != null && !post.getImages().isEmpty()) {
            return post.getImages().get(0).getUrl();
        }
        if (post.getVideo() != null && post.getVideo().getThumbnail() != null) {
            return post.getVideo().getThumbnail().getUrl();
        }
        if (circle != null && circle.getCover() != null) {
            return circle.getCover().getCoverUrl();
        }
        return null;
    }
}
