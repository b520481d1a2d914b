package com.module.base.deeplink;

import android.app.Activity;

import android.text.util.Linkify;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.module.base.R;

import java.util.regex.Pattern;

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

    /**
     * Bit 16 of the mask: links in the app's own scheme (R.string.scheme_deeplink, "xiaozhi://...").
     */
    public static final int APP_LINKS = 0x10;

    /**
     * Makes the links in the text view's text clickable: the kinds of Linkify.ALL that the mask
     * names (web, e-mail, phone, map), and with APP_LINKS the app's own links, which open the app's
     * link entry (LoadingActivity) like a link from outside. Call after setText.
     */
    public static void addLinks(TextView textView, int mask) {
        Linkify.addLinks(textView, mask & Linkify.ALL);
        if ((mask & APP_LINKS) != 0) {
            String scheme = textView.getContext().getString(R.string.scheme_deeplink) + "://";
            Linkify.addLinks(textView, Pattern.compile(Pattern.quote(scheme) + "\\S+"), null);
        }
    }
}
