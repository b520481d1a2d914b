package com.module.news.detail.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.application.SettingManager;
import com.module.base.skin.SkinHelper;
import com.module.news.detail.ui.IProgressBarListener;

/**
 * The content row of a web article (link types 1 and 8192): a web view showing the item's page,
 * reporting its loading progress, at the text zoom of the settings' font size.
 */
public class NewsDetailWebParent extends FrameLayout {

    /** Text zoom in percent for each font size index. */
    private static final int[] TEXT_ZOOMS = {90, 100, 115, 130};

    private WebView webView;
    private IProgressBarListener progressListener;

    public NewsDetailWebParent(Context context) {
        this(context, null);
    }

    public NewsDetailWebParent(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressListener != null) {
                    progressListener.onProgress(newProgress);
                    if (newProgress >= 100) {
                        progressListener.onComplete();
                    }
                }
            }
        });
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        checkSize();
        changeSkin();
    }

    /** Loads the item's page. */
    public void bind(FlowNewsinfo newsInfo) {
        String url = newsInfo.newsDetailInfo != null && newsInfo.newsDetailInfo.url != null
                ? newsInfo.newsDetailInfo.url : newsInfo.getPreferredUrl();
        if (url != null && !url.equals(webView.getUrl())) {
            webView.loadUrl(url);
        }
    }

    public void setIProgressListener(IProgressBarListener listener) {
        this.progressListener = listener;
    }

    public void onResume() {
        webView.onResume();
    }

    public void onPause() {
        webView.onPause();
    }

    public void onDestroy() {
        removeView(webView);
        webView.destroy();
    }

    public void changeSkin() {
        webView.setBackgroundColor(SkinHelper.isNightMode() ? Color.parseColor("#FF1E1E1E") : Color.WHITE);
    }

    /** Applies the settings' font size as the page's text zoom. */
    public void checkSize() {
        int index = SettingManager.getFontSizeIndex(getContext());
        if (index >= 0 && index < TEXT_ZOOMS.length) {
            webView.getSettings().setTextZoom(TEXT_ZOOMS[index]);
        }
    }

    /** Height of the whole page as laid out, which can exceed the view's height. */
    public int getMaxContentHeight() {
        return (int) (webView.getContentHeight() * getResources().getDisplayMetrics().density);
    }
}
