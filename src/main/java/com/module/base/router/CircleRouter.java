package com.module.base.router;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.module.base.circle.model.CirCircleModel;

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
}
