package com.module.base.controller;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Opens the app's common web page ("/news/web_common", the news module's CommonWebActivity).
 */
public class CommonWebViewController {

    /**
     * @param hideTopBar true to show the page without the title bar
     * @param from       where the page was opened from ("extra_from"; 8 the task centre)
     */
    public static void openWebView(Context context, String url, String title, boolean hideTopBar, int from) {
        // A null context or an empty URL does nothing.
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        ARouter.getInstance().build("/news/web_common")
                .withString("url", url)
                .withString("title", title)
                .withBoolean("hideTopBar", hideTopBar)
                .withInt("extra_from", from)
                .navigation(context);
    }
}
