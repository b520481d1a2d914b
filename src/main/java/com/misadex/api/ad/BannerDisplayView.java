/*
 * Renders ad HTML in a transparent web view with JavaScript on, sized exactly to the width and
 * height given to loadData. Any page navigation is reported to the listener as a click and opened
 * through AdUtil.openUrl instead of inside the view. SSL errors cancel the load. destroy blanks
 * the page, removes the clients and detaches the view before releasing it.
 */
package com.misadex.api.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.misadex.api.request.RequestManager;
import com.misadex.api.util.AdUtil;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;

/**
 * This class is used for banner display
 */
public class BannerDisplayView extends WebView {

    private static final String TAG = "AdApi-BannerView";
    private AdListener adListener = null;
    private int width = 0;
    private int height = 0;


    public BannerDisplayView(@NonNull Context context) {
        super(context);
        init();
    }

    public BannerDisplayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The ad size, passed through DensityUtils.dp2px, plus padding becomes an EXACTLY spec, so
        // the parent's MATCH_PARENT and WRAP_CONTENT params are overridden; before loadData both
        // sizes are 0 and only padding is measured.
        int widthdp = DensityUtils.dp2px(getContext(), width);
        int heightdp = DensityUtils.dp2px(getContext(), height);

        widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthdp + getPaddingStart() + getPaddingEnd(), MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightdp + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        setBackgroundColor(0);

        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);

        setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps every navigation out of this view; an exception from the
                // listener or from opening the URL is only logged in debug mode, and true is still
                // returned.
                try {
                    if (adListener != null) {
                        adListener.onAdClicked();
                    }

                    AdUtil.openUrl(view.getContext(), url);
                } catch (Exception e) {
                    if (RequestManager.isDebugEnabled()) {
                        LogFactory.createLog().d(TAG + " - shouldOverrideUrlLoading() exception=" + e);
                    }
                }

                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling refuses the page load on any certificate error.
                handler.cancel();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    /**
     * The size is stored before loading so the next measure pass uses it; nothing here requests a
     * new layout.
     */
    public void loadData(int width, int height, String data){
        this.width = width;
        this.height = height;

        String mimeType = "text/html; charset=UTF-8";
        // Loaded as plain text, so a '#' or '%' in the markup stays part of the page.
        loadDataWithBaseURL(null, data, mimeType, "UTF-8", null);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void destroy() {
        // Blanking the page stops the ad content, and removing the clients means no late
        // navigation reaches the listener.
        loadUrl("about:blank");
        stopLoading();
        setWebChromeClient(null);
        setWebViewClient(null);

        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }

        super.destroy();
    }
}
