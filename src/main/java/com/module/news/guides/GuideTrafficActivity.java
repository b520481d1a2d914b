/*
 * Shows one guide item in a WebView. start() puts the item into the intent, and onCreate reads it
 * back, then picks a page to show. It prefers the extracted index.html in the package's md5 folder
 * and otherwise uses the item's url. When the intent carries no item, the activity closes at once.
 */
package com.module.news.guides;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.module.base.application.BaseActivity;
import com.module.base.config.ConfigGuideTraffic;
import com.module.news.R;

import java.io.File;

/**
 * A user-centre service row of the guide type (GuideTrafficItem.TYPE_GUIDE / TYPE_ZIP). Its page
 * comes in the item's zip, which InitiateTask downloads and extracts into
 * ConfigGuideTraffic.getDir()/&lt;md5&gt;/; the extracted index.html is shown. While the package is
 * not there yet, the item's url is shown instead.
 */
public class GuideTrafficActivity extends BaseActivity {

    private static final String EXTRA_ITEM = "extra_guide_traffic_item";

    /**
     * Does nothing when either argument is null. The item travels as a Parcelable under
     * EXTRA_ITEM, which is the key onCreate reads back.
     */
    public static void start(Activity activity, ConfigGuideTraffic.GuideTrafficItem item) {
        if (activity == null || item == null) {
            return;
        }
        Intent intent = new Intent(activity, GuideTrafficActivity.class);
        intent.putExtra(EXTRA_ITEM, item);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigGuideTraffic.GuideTrafficItem item = getIntent().getParcelableExtra(EXTRA_ITEM);
        if (item == null) {
            finish();
            return;
        }
        setContentView(R.layout.user_guide_traffic_activity);
        ((TextView) findViewById(R.id.guide_title)).setText(item.title);

        WebView webView = (WebView) findViewById(R.id.guide_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());

        String page = null;
        if (item.resource != null && !TextUtils.isEmpty(item.resource.md5)) {
            // No separator is added between getDir's result and the md5, so that directory string
            // is expected to end with one. For md5 "ab12" the path becomes <dir>ab12/index.html.
            File index = new File(ConfigGuideTraffic.getDir(this) + item.resource.md5 + File.separator + "index.html");
            // isFile is false while the package is not yet extracted, and then the url fallback
            // below is used.
            if (index.isFile()) {
                page = "file://" + index.getAbsolutePath();
            }
        }
        if (page == null) {
            page = item.url;
        }
        // When there is no local page and the url is null or empty, nothing is loaded and the
        // WebView stays blank.
        if (!TextUtils.isEmpty(page)) {
            webView.loadUrl(page);
        }
    }
}
