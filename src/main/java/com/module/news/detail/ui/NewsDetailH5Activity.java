/*
 * Opens a news page inside the app in a WebView with JavaScript and DOM storage turned on.
 * onCreate reads the news item from the extras, shows its title, and loads the address that
 * getPageUrl returns. Subclasses override getPageUrl to choose another address, and an empty
 * result leaves the page blank. Back steps through the WebView's history before leaving, and the
 * WebView is destroyed along with the page.
 */
package com.module.news.detail.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.news.R;

/**
 * 资讯详情-网页 (link_type 16384, 以及没有 content_id 只有 url 的新闻): 在应用内打开新闻的网页。
 * Intent 带 "extra_info"(新闻) 和可选的 "url"(没有时用新闻自己的 url)。
 */
public class NewsDetailH5Activity extends NewsDetailBaseActivity {

    protected FlowNewsinfo newsInfo;
    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail_h5_activity);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Gives the bundle the news class's loader so the parcelled FlowNewsinfo can be
            // rebuilt when it is unpacked.
            extras.setClassLoader(FlowNewsinfo.class.getClassLoader());
            newsInfo = extras.getParcelable("extra_info");
        }

        findViewById(R.id.news_detail_h5_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleView = (TextView) findViewById(R.id.news_detail_h5_title);
        if (newsInfo != null) {
            titleView.setText(newsInfo.title);
        }

        webView = (WebView) findViewById(R.id.news_detail_h5_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links inside the page stay in this screen.
        webView.setWebViewClient(new WebViewClient());

        // Can be null or empty, for example when there is no news item and no "url" extra, and
        // then nothing is loaded.
        String pageUrl = getPageUrl();
        if (!TextUtils.isEmpty(pageUrl)) {
            webView.loadUrl(pageUrl);
        }
    }

    /**
     * The page to show: the "url" extra, else the news item's own url.
     */
    protected String getPageUrl() {
        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url) && newsInfo != null) {
            url = newsInfo.url;
        }
        return url;
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first, and the activity closes only from the first page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Released before the activity's own teardown and set to null, so the null check in
        // onBackPressed covers any later call.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
