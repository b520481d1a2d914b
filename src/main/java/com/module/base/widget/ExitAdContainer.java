/*
 * A RelativeLayout that shows a loading placeholder until an ad model arrives, then adds either a
 * native ad view or a banner view. When a new ad is shown, the previous ad view is removed on a
 * posted callback, and the placeholder is hidden at the same time. The registered ExitAdListener
 * is told after each ad view is added. destroy removes the current ad view.
 */
package com.module.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.misadex.AdModel;
import com.misadex.AdUtils;
import com.alnedex.core.utils.DensityUtils;
import com.module.base.R;
import com.module.base.skin.SkinHelper;

import java.util.HashMap;

public class ExitAdContainer extends RelativeLayout {
    /**
     * Added once in the constructor and never removed; it is only shown or hidden.
     */
    View loadingView = null;
    View adView = null;
    private ExitAdListener listener;

    public ExitAdContainer(Context context) {
        super(context);
        initLoadingView(context);
    }

    public ExitAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLoadingView(context);
    }

    private void initLoadingView(Context context) {
        loadingView = LayoutInflater.from(context).inflate(R.layout.ad_exit_interstitial_loading, null);
        // Width -1 is MATCH_PARENT, and the height is a fixed 300dp.
        addView(loadingView, -1, DensityUtils.dp2px(getContext(),300));
    }

    public void showAd(AdModel adModel) {
        // A null model keeps the placeholder visible, so the dialog can call this before any ad is
        // ready.
        if (adModel == null) {
            if (loadingView != null) {
                loadingView.setVisibility(VISIBLE);
            }
            return;
        }
        // Holds the old ad view before showNativeAd or showBannerAd overwrite adView, so the
        // posted cleanup removes the old view and not the new one.
        View temp = adView;
        if (adModel.adType == 1) {   //原生广告
            showNativeAd(adModel);
        } else if (adModel.adType == 2) {  //横幅广告
            showBannerAd(adModel);
        }
        // post defers removing the old ad and hiding the placeholder to a later turn of the UI
        // thread, after the new view has been added.
        post(() -> {
            cleanAd(temp);
            if (loadingView != null && GONE != loadingView.getVisibility()) {
                loadingView.setVisibility(GONE);
            }
        });

    }

    /**
     * INVISIBLE hides the placeholder's content but keeps its 300dp space, unlike GONE in showAd.
     */
    public void showEmptyView() {
        if (loadingView != null){
            loadingView.setVisibility(INVISIBLE);
        }
    }


    public void destroy() {
        cleanAd(adView);
    }

    private void cleanAd(View adV) {
        if (adV != null) {
            removeView(adV);
        }
        // Every cleanup also clears the container's own click listener.
        setOnClickListener(null);
    }

    public void setAdListener(ExitAdListener listener) {
        this.listener = listener;
    }

    /**
     * Uses the ad's own container view, or inflates the default layout. It binds the ad data,
     * collects view info and detaches the view from any old parent. registerView then returns the
     * view to add. If that view is null, adView becomes null, yet listeners are still notified.
     */
    private void showNativeAd(AdModel adModel) {
        Context context = getContext();
        if (context == null || adModel == null || adModel.getNativeAd() == null) {
            return;
        }

        View adItemContainerView = adModel.getNativeAd().getItemContainerView();
        if (adItemContainerView == null) {
            adItemContainerView = LayoutInflater.from(context).inflate(com.module.base.R.layout.ad_exit_interstitial, null);
        }

        AdUtils.bindNativeAdView(context, adModel, adItemContainerView);
        HashMap viewMap = AdUtils.getViewInfo(adItemContainerView);
        AdUtils.removeFromParent(adItemContainerView);
        String eventId = "0x010100";
        // The scene ID passed to registerView is the current time in milliseconds, written as a
        // string.
        String sceneId = "" + System.currentTimeMillis();
        View view = adModel.getNativeAd().registerView(adModel, eventId, sceneId, null, adItemContainerView, viewMap);

        if (view != null) {
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            addView(view, -1, -2);
        }
        adView = view;
        onAdShow();
    }

    private void showBannerAd(AdModel adModel) {
        // For this one ad source, the native ad first adds itself to this container. Then the
        // generic getAdView path below also runs.
        if ("Xiaomi".equals(adModel.getAdSource())) {
            if (adModel.getNativeAd() != null) {
                adModel.getNativeAd().addToContainer(this);
            }
        }

        View view = adModel.getAdView();
        if (view == null) {
            // Without a banner view, nothing is added and the listener is not notified.
            return;
        }
        setPadding(0, 0, 0, 0);
        // Shown at half opacity in night mode, full opacity otherwise.
        view.setAlpha(SkinHelper.isNightMode() ? 0.5f : 1.0f);
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DensityUtils.dp2px(getContext(), 20);
        layoutParams.bottomMargin = DensityUtils.dp2px(getContext(), 12);
        // A View can have only one parent, so it is detached before being added here.
        AdUtils.removeFromParent(view);
        addView(view, layoutParams);
        adView = view;
        onAdShow();
    }

    //通知广告展示了
    private void onAdShow() {
        if (listener != null) {
            listener.onAdShow();
        }
    }

    public interface ExitAdListener {
        void onAdShow();
    }

}
