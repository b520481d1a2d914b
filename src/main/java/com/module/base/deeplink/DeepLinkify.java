package com.module.base.deeplink;

import android.app.Activity;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Opens an app link (a news item or a circle / post) found inside the app, e.g. a
 * "xiaozhi://...?contentid=..." link in a web page. The link goes to the home screen as
 * "extra_external_link_info", the same way the splash screen hands on an external deep link, and
 * the home screen opens the detail or circle page.
 */
public class DeepLinkify {

    public static void open(DeepLinkInfo info, Activity activity) {
        if (info == null || activity == null) {
            return;
        }
        ARouter.getInstance().build("/app/home")
                .withParcelable("extra_external_link_info", info)
                .navigation(activity);
    }
}
