/*
 * Splash screen fragment that takes a cached splash ad for position "20", shows it full screen
 * with a skip countdown, and tells its host through OnAdFlashFragmentListener when the splash
 * should end or the ad was clicked. The view is inflated and the ad loaded only in the first
 * onCreateView. If there is no activity, no cached ad or no view can be built, finishFlash is
 * called at once. Ads of type 1 get a SplashNativeAdView with the ad's media view placed inside
 * it; ads of type 2 get a SplashBannerAdView. The ad is destroyed 3 s after onDestroy.
 */
package com.module.base.ad.splash;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.misadex.AdModel;
import com.misadex.AdUtils;
import com.misadex.ad.AdStatistics;
import com.misadex.ad.AlnedexAdCache;
import com.misadex.ad.AlnedexNativeAd;
import com.misadex.setting.AdSetting;
import com.module.base.R;
import com.module.base.application.BaseMainApplication;

import java.util.HashMap;

/**
 * 开屏广告Fragment
 */
public class SplashAdFragment extends Fragment {

    private String adPosition;
    private String adScenario;
    /**
     * readArguments reduces this to either "hot" or "cold".
     */
    private String startType;

    private AdModel adModel;
    private View rootView;
    private TextView skipView;

    private Runnable countdownTask;
    private OnAdFlashFragmentListener flashListener;

    /**
     * Set by every click handler; while true, onStart skips the fade-in, so coming back after a
     * click does not replay it.
     */
    private boolean adClicked;

    public static SplashAdFragment newInstance(String position, String scenario, String startType) {
        SplashAdFragment fragment = new SplashAdFragment();
        Bundle args = new Bundle();
        // readArguments never reads this key; adPosition is always set to "20".
        args.putString("splash_ad_position", position);
        args.putString("splash_ad_scenario", scenario);
        args.putString("start_type", startType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is kept, so when the fragment's view is created again the same view is
        // returned and the ad is not loaded a second time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.splash_ad_fragment, container, false);
            loadAd();
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!adClicked) {
            // Fades from alpha 0 to 1 over 500 ms on each start.
            rootView.startAnimation(createFadeIn());
        }
    }

    @Override
    public void onDestroy() {
        if (adModel != null && rootView != null) {
            // Runs only when an ad was loaded, since destroyAd does not check adModel. Destruction
            // is posted 3000 ms later on the main thread.
            new Handler(Looper.getMainLooper()).postDelayed(this::destroyAd, 3000);
        }
        super.onDestroy();
    }


    private void destroyAd() {
        // No null check here; the only caller is the post in onDestroy, which runs only when
        // adModel was non-null.
        adModel.getNativeAd().destroy();
        adModel = null;
    }

    private void finishFlash() {
        if (flashListener != null) {
            flashListener.onFlashFinished();
        }
    }

    private void initSkipView() {

        skipView = rootView.findViewById(R.id.tv_skip);
        skipView.setVisibility(View.VISIBLE);
        skipView.setOnClickListener(this::onSkipClick);
    }

    private void onSkipClick(View v) {
        finishFlash();
    }

    /**
     * With countTime 3 the label shows 3, 2, 1, 0 one second apart, and on the tick after 0 is
     * shown the countdown drops to -1 and finishFlash runs. The count drops only while the
     * fragment is resumed, so the countdown freezes while it is paused and the same number is
     * shown again.
     */
    private void startCountdown(final int countTime) {
        countdownTask = new Runnable() {
            int countdown = countTime;

            @Override
            public void run() {

                // Stops the loop once the fragment is detached, since getString needs an attached
                // fragment.
                if (!isAdded()) return;

                if (skipView != null) {
                    skipView.setText(getString(R.string.ad_flash_skip, countdown));
                }

                if (isResumed()) {
                    countdown--;
                }

                if (countdown < 0) {
                    // A negative count is only reached by a decrement made while resumed, so this
                    // check passes in that same run.
                    if (isResumed()) {
                        finishFlash();
                    }
                } else {

                    if (rootView != null) {
                        rootView.postDelayed(this, 1000);
                    }
                }
            }
        };

        if (rootView != null) {
            rootView.post(countdownTask);
        }
    }


    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // Bundle.getString with a default also returns "0x0711ff" when the stored value is
            // null; the check below covers a missing argument bundle.
            adScenario = args.getString("splash_ad_scenario", "0x0711ff");
            startType = args.getString("start_type");
        }
        adPosition = "20";

        if (adScenario == null) {
            adScenario = "0x0711ff";
        }

        // Any other value, including null, is treated as a cold start.
        if (!"hot".equals(startType)) {
            startType = "cold";
        }


    }


    private void loadAd() {
        if (getActivity() == null) {
            finishFlash();
            return;
        }

        BaseMainApplication.getInstance();
        adModel = AlnedexAdCache.getInstance().getCachedSplashAd("", adPosition, adScenario, false);

        // 广告读秒展示时长
        int durationSeconds = AdSetting.getInstance().getExtraPrimaryInt(adPosition);
        // A setting of 0 or below, for example an unset one, gives a 3 second countdown.
        if (durationSeconds <= 0) durationSeconds = 3;

        boolean adShow = false;
        View adView = null;
        if (adModel != null) {
            adView = createAdView(adModel);
            adShow = adView != null;
            if (adShow) {
                // 广告填充成功
                String requestId = AdStatistics.buildRequestId(adPosition, adScenario, -1);
                AdStatistics.reportFillSuccessWithRequest(adModel, adPosition, adScenario, 1, requestId);
                AlnedexAdCache.getInstance().setAdShown(adPosition, adModel.adUUID, true); // 标记当前广告已展示
            }
        }

        if (adShow) {
            // isShow lives on the cached model, so the show report goes out once per model even if
            // the same model is displayed again.
            if (!adModel.isShow) {
                adModel.getNativeAd().reportShow(adModel, adScenario);
                adModel.isShow = true;
            }

            ViewGroup adContainer = rootView.findViewById(R.id.layout_ad);
            // A View can have only one parent; addView would throw IllegalStateException if adView
            // were still attached elsewhere.
            AdUtils.removeFromParent(adView);
            adContainer.addView(adView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            initSkipView();
            startCountdown(durationSeconds);
        } else {
            finishFlash();
        }


    }

    private View createAdView(AdModel adModel) {
        if (adModel == null || adModel.getNativeAd() == null)
            return null;


        View adView = null;
        AlnedexNativeAd nativeAd = adModel.getNativeAd();
        if (1 == adModel.adType) {
            adView = createNativeView(adModel);

            // A SplashNativeAdView reports touch-ups through onWillClick; any other view relies on
            // the native ad's own click listener.
            if (adView instanceof SplashNativeAdView) {
                ((SplashNativeAdView) adView).setWillClickListener(this::onWillClick);
            } else {
                nativeAd.setOnAdClickListener(this::onNativeAdClick);
            }


            // When the ad supplies a media view, it takes the place of the layout's
            // R.id.adContainer placeholder at full size, centered vertically; otherwise the
            // placeholder itself becomes the container.
            View adContainer = adModel.getNativeAd().getMediaView();
            if (adContainer != null) {
                // 用媒体视图替换布局中的广告容器
                View placeholder = adView.findViewById(R.id.adContainer);
                // The parent is read before the placeholder is removed, because getParent returns
                // null afterwards.
                ViewGroup parent = (ViewGroup) placeholder.getParent();

                AdUtils.removeFromParent(placeholder);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);

                parent.addView(adContainer, params);

            } else {
                adContainer = adView.findViewById(R.id.adContainer);
            }
            ViewGroup viewGroup = (ViewGroup) adContainer.getParent();

            HashMap mapInfo = AdUtils.getViewInfo(adContainer);

            // The ad is registered against whichever container was chosen above, with the current
            // time in milliseconds, as text, as one argument; the view it returns is added only
            // when the container's parent is a RelativeLayout.
            View videoView = nativeAd.registerView(adModel, adScenario, System.currentTimeMillis() + "", adModel.adId, adContainer, mapInfo);

            adContainer.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;

            AdUtils.removeFromParent(videoView);

            if (videoView != null && viewGroup instanceof RelativeLayout) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                viewGroup.addView(videoView, params);
            }
        } else if (2 == adModel.adType) {
            adView = new SplashBannerAdView(getActivity(), adModel);
            nativeAd.setOnAdClickListener(this::onBannerAdClick);
        }

        // Any adType other than 1 or 2 leaves this null, so loadAd ends the splash.
        return adView;
    }

    /**
     * Fires on every touch-up over the native view and, unlike the other two click handlers, does
     * not stop the countdown.
     */
    private void onWillClick() {
        adClicked = true;
        if (flashListener != null) {
            flashListener.onAdClicked();
        }
    }

    private void onNativeAdClick() {
        adClicked = true;
        removeCountdown();
        if (flashListener != null) {
            flashListener.onAdClicked();
        }
    }

    private void onBannerAdClick() {
        removeCountdown();
        adClicked = true;
        if (flashListener != null) {
            flashListener.onAdClicked();
        }
    }

    private View createNativeView(AdModel adModel) {
        SplashNativeAdView nativeAdView = new SplashNativeAdView(getActivity(), adModel);
        return nativeAdView;
    }

    private void removeCountdown() {
        if (rootView != null && countdownTask != null) {
            // With the pending tick removed, the countdown no longer ends the splash; the host
            // must call finishFlash's listener path another way.
            rootView.removeCallbacks(countdownTask);
        }
    }

    private Animation createFadeIn() {
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(500);
        return animation;
    }

    public void setFlashListener(OnAdFlashFragmentListener flashListener) {
        this.flashListener = flashListener;
    }

    public interface OnAdFlashFragmentListener {

        void onAdClicked();

        void onFlashFinished();
    }

}
