package com.module.base.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alnedex.datasdk.model.entity.news.Imgs;
import com.alnedex.exoplayer.ExoController;
import com.module.base.R;
import com.module.base.circle.chat.adapter.NAViewPagerAdapter;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CirImg;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The circle module's screens, opened by their routes with the extras those screens read
 * (as CircleController builds them inside the module).
 */
public class CircleRouter {

    public static void openCircleDetail(Context context, String circleId) {
        openCircleDetail(context, circleId, 0);
    }

    /**
     * @param roleId the user's role in the circle, 0 when not known
     */
    public static void openCircleDetail(Context context, String circleId, int roleId) {
        ARouter.getInstance().build("/circle/details")
                .withString("circle_id", circleId)
                .withInt("role_id", roleId)
                .navigation(context);
    }

    public static void openCircleDetail(Context context, CirCircleModel circleModel) {
        openCircleDetail(context, circleModel.getCircleId(), circleModel.getRoleId());
    }

    public static void openPostDetail(Context context, String circleId, String postId) {
        ARouter.getInstance().build("/circle/post_details")
                .withString("circle_id", circleId)
                .withString("post_id", postId)
                .navigation(context);
    }

    public static void openAccountSecurity(Activity activity) {
        ARouter.getInstance().build("/circle/account/account_security").navigation(activity);
    }

    /**
     * The user's profile for editing.
     */
    public static void openProfileEditor(Context context, String userId) {
        ARouter.getInstance().build("/circle/account_details")
                .withString("K_details_userId", userId)
                .navigation(context);
    }

    public static void openUserPage(Activity activity, String userId) {
        AccountRouter.openUserHome(activity, userId, "", "");
    }

    /**
     * The image browser ("/circle/image_gallery_browser") over a post's images, from the one at
     * position. A firstIntent, when given, is started underneath the browser.
     */
    public static void openImageViewer(Activity activity, List<CirImg> images, int position, Intent firstIntent) {
        List<NAViewPagerAdapter.Gallery> galleries = new ArrayList<>();
        for (CirImg img : images) {
            NAViewPagerAdapter.Gallery gallery = new NAViewPagerAdapter.Gallery();
            gallery.url = img.getUrl();
            gallery.thumbnailUrl = TextUtils.isEmpty(img.getSurl()) ? img.getUrl() : img.getSurl();
            gallery.thumbnailWidth = img.getWidth();
            gallery.thumbnailHeight = img.getHeight();
            gallery.fileSize = img.getFileSize();
            gallery.gType = 0;
            galleries.add(gallery);
        }
        openGallery(activity, galleries, position, firstIntent);
    }

    /**
     * The image browser over a shared news item's images (news Imgs), from the one at position.
     */
    public static void openNewsImageViewer(Activity activity, ArrayList<Imgs> images, int position, Intent firstIntent) {
        List<NAViewPagerAdapter.Gallery> galleries = new ArrayList<>();
        for (Imgs img : images) {
            NAViewPagerAdapter.Gallery gallery = new NAViewPagerAdapter.Gallery();
            gallery.url = img.img_url;
            gallery.thumbnailUrl = TextUtils.isEmpty(img.surl) ? img.img_url : img.surl;
            gallery.thumbnailWidth = img.width;
            gallery.thumbnailHeight = img.height;
            gallery.gType = 0;
            galleries.add(gallery);
        }
        openGallery(activity, galleries, position, firstIntent);
    }

    private static void openGallery(Activity activity, List<NAViewPagerAdapter.Gallery> galleries, int position,
                                    Intent firstIntent) {
        Intent intent = new Intent(activity, CommonRouter.getActivityClass("/circle/image_gallery_browser"));
        intent.putExtra("image_gallery_model", (Serializable) galleries);
        intent.putExtra("image_gallery_position", position);
        startAbove(activity, firstIntent, intent);
    }

    /**
     * The full-screen player for a circle video: its address and size, its cover and the cover's
     * size, starting at seek (ms). A firstIntent, when given, is started underneath the player.
     */
    public static void openVideoPlayer(Activity activity, String videoUrl, int videoWidth, int videoHeight,
                                       String coverUrl, int coverWidth, int coverHeight, long seek,
                                       Intent firstIntent) {
        startAbove(activity, firstIntent, ExoController.createPlayerIntent(activity, videoUrl, videoWidth,
                videoHeight, coverUrl, coverWidth, coverHeight, seek));
    }

    /**
     * Starts intent with the photo open animation, or firstIntent and intent above it, so Back
     * from intent's screen lands on firstIntent's.
     */
    private static void startAbove(Activity activity, Intent firstIntent, Intent intent) {
        if (firstIntent == null) {
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.photos_activity_open_enter_anim,
                    R.anim.photos_activity_open_exit_anim);
        } else {
            activity.startActivities(new Intent[]{firstIntent, intent});
        }
    }
}
