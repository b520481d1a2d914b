/*
 * Shows a rewarded video ad for one placeholder, either at once from the ad cache or after a
 * preload wait of up to 10 seconds behind a loading dialog. showRewardVideo records the request,
 * then either plays a cached ready ad or starts a preload. While the dialog is up, the
 * "ACTION_ON_AD_BACK" event and the handler's message 1 race to end the wait, and handleTimeout
 * makes one last cache check before giving up. Outcomes reach the caller through
 * OnRewardedListener, and every statistics call shares the startTime and statKey set by
 * recordStart. release unregisters the observer, drops pending messages and destroys the current
 * ad.
 */
package com.module.base.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.misadex.AdModel;
import com.misadex.ad.AdRewardItem;
import com.misadex.ad.AdStatistics;
import com.misadex.ad.AlnedexAdCache;
import com.misadex.ad.AlnedexFullScreenAdListener;
import com.misadex.ad.AlnedexRewardedAd;
import com.alnedex.core.event.EventEye;
import com.module.base.R;
import com.module.base.application.BaseMainApplication;
import com.module.base.setting.ui.DialogFactory;

import java.lang.ref.WeakReference;

public class RewardVideoAdController implements EventEye.IObserver {
    private static final String TAG = RewardVideoAdController.class.getName();
    private String adPosition;
    private String adScenario;
    private String placeHolder;
    private String statKey;
    private AdModel adModel = null;
    private AdHandler handler;
    /**
     * Set when an ad-back event for this placeholder arrives and cleared each time the loading
     * wait starts; handleTimeout reads it to tell a timeout (no event came) from a no-fill (the
     * event came back empty).
     */
    private boolean adBackReceived = false;
    /**
     * Held weakly so the controller does not keep the activity alive; getActivity returns null
     * once it is collected or release has cleared the reference.
     */
    private WeakReference<Activity> activityRef;
    private Dialog loadingDialog = null;
    private OnRewardedListener rewardedListener = null;
    /**
     * Reset by recordStart on each show request; every reported duration is measured from here.
     */
    private long startTime = System.currentTimeMillis();

    public RewardVideoAdController(Activity activity, String adPosition, String adScenario, String placeHolder) {
        activityRef = new WeakReference<>(activity);
        this.adPosition = adPosition;
        this.adScenario = adScenario;
        this.placeHolder = placeHolder;
        // The Handler's no-argument constructor binds to the calling thread's looper, so this
        // constructor must run on a thread that has one, normally the main thread.
        handler = new AdHandler(this);

        // release unregisters with the same action and TAG key, so each controller must be
        // released or it stays registered.
        EventEye.registerObserver("ACTION_ON_AD_BACK", TAG, this);
    }

    public void release() {
        EventEye.unRegisterObserver("ACTION_ON_AD_BACK", TAG, this);

        if (handler != null) {
            // A null token removes every pending message, so a queued timeout cannot fire after
            // release; with handler null, showLoadingDialog schedules nothing and onUpdate ignores
            // events.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        // After this, getActivity returns null, so a later showRewardVideo fails in
        // showLoadingDialog without showing a dialog.
        activityRef.clear();
        destroyAd();
    }

    public void showRewardVideo() {
        recordStart();
        // Releases any ad model from an earlier call before a new one is taken from the cache.
        destroyAd();
        adModel = AlnedexAdCache.getInstance().getCachedAd("", placeHolder, adScenario, false);
        if (isRewardedAdReady(adModel)) {
            playRewardAd();
        } else {
            // The preload is tracked under the statKey that recordStart has just built, tying it
            // to this request's reports.
            AlnedexAdCache.getInstance().preloadAd(getActivity(), adPosition, placeHolder, adScenario,statKey);
            showLoadingDialog();
        }
    }

    private void showLoadingDialog() {
        // With no activity there is nothing to host the dialog, so the request is reported as a
        // no-fill and the listener sees onAdClosed straight away.
        if (getActivity() == null) {
            reportAdResult(false);
            if (rewardedListener != null) {
                rewardedListener.onAdClosed();
            }
            return;
        }
        loadingDialog = DialogFactory.createLoadingDialog(getActivity(), getActivity().getString(R.string.ad_loading));
        if (loadingDialog == null) {
            reportAdResult(false);
            if (rewardedListener != null) {
                rewardedListener.onAdClosed();
            }
            return;
        }
        // Cancelling the dialog, for example with back, drops the pending timeout and reports
        // onLoadFailed.
        loadingDialog.setOnCancelListener(this::onLoadingCancelled);
        loadingDialog.show();

        if (handler != null) {
            adBackReceived = false;
            // 10 * 1000 = 10000 ms. Message 1 is both the timeout and the marker onUpdate checks
            // with hasMessages(1) to see whether the wait is still running.
            handler.sendEmptyMessageDelayed(1, 10*1000);
        }
    }

    private void onLoadingCancelled(DialogInterface di) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (rewardedListener != null) {
            rewardedListener.onLoadFailed();
        }
    }

    private void playRewardAd() {
        reportDuration();
        final AlnedexRewardedAd ad = (AlnedexRewardedAd) adModel.getNativeAd();
        ad.setOnRewardedListener(new AlnedexRewardedAd.OnRewardedListener() {
            // Each show gets a fresh listener with its own flag, so onAdDismissed reports a
            // failure only when this ad was closed before the reward was earned.
            boolean rewarded = false;
            @Override
            public void onUserEarnedReward(AdRewardItem rewardItem) {
                rewarded = true;
                if (rewardedListener != null) {
                    rewardedListener.onRewarded();
                }
            }

            @Override
            public void onAdDismissed() {
                if (!rewarded && rewardedListener != null) {
                    rewardedListener.onLoadFailed();
                }
                destroyAd();
            }
        });
        // The ad is shown over the application's current top activity, not over the activity held
        // in activityRef.
        ad.showFullScreenAd(new AlnedexFullScreenAdListener() {
            @Override
            public void onAdClosed() {
                if (rewardedListener != null) {
                    rewardedListener.onAdClosed();
                }
            }

            @Override
            public void onAdShown() {

            }
        }, BaseMainApplication.getInstance().getTopActivity());

        trackImpression(adModel);
    }

    private void destroyAd() {
        if (adModel != null && adModel.getNativeAd() != null) {
            adModel.getNativeAd().destroy();

            // The model is cleared only when it wraps a native ad; a model without one is left in
            // place.
            adModel = null;
        }
    }

    private Activity getActivity() {
        return activityRef.get();
    }

    private boolean isAdCached() {
        return AlnedexAdCache.getInstance().hasCachedAd(placeHolder);
    }

    /**
     * Ready only when the model wraps an AlnedexRewardedAd that reports isLoaded. Any other ad type
     * takes the preload path.
     */
    private static boolean isRewardedAdReady(AdModel adModel) {
        return (adModel != null && adModel.getNativeAd() instanceof AlnedexRewardedAd && adModel.getNativeAd().isAdLoaded());
    }

    public void setOnRewardedListener(OnRewardedListener rewardedListener) {
        this.rewardedListener = rewardedListener;
    }

    /**
     * 打点以及上报
     */

    private void recordStart(){
        startTime = System.currentTimeMillis();
        // The -1 argument and the placeholder and scenario form the request id that later fill,
        // no-fill and timeout reports reuse.
        statKey = AdStatistics.buildRequestId(placeHolder, adScenario, -1);

        AdStatistics.reportRequest(placeHolder);
        AdStatistics.reportOriginalDemandWithRequest(placeHolder, adScenario, statKey);
    }

    /**
     * true reports a fill timeout and false a no-fill; both carry the time since the last
     * recordStart.
     */
    private void reportAdResult(boolean isTimeout) {
        long duration = System.currentTimeMillis() - startTime;
        if (isTimeout) {
            AdStatistics.reportFillTimeout(placeHolder, adScenario, duration, statKey);
        } else {
            AdStatistics.reportNoFill(placeHolder, adScenario, duration, statKey);
        }
    }

    private void reportDuration(){
        long duration = System.currentTimeMillis() - startTime;
        AdStatistics.reportFillSuccessWithRequest(adModel, placeHolder, adScenario, duration, statKey);
    }

    private void trackImpression(AdModel adModel){
        adModel.getNativeAd().reportShow(adModel,adScenario);
    }


    public interface OnRewardedListener{
        void onRewarded();
        void onAdClosed();
        void onLoadFailed();
    }


    @Override
    public void onUpdate(String s, EventEye.CustomObservable customObservable, Bundle bundle) {
        // Acts only while the timeout is still pending for this placeholder. With AdCount 2, the
        // delayed message is replaced by an immediate one, so handleTimeout plays the cached ad
        // now; with AdCount 0 (or no count), a no-fill is reported, the dialog closes and
        // onAdClosed fires. If no timeout is pending, only adBackReceived is set.
        if ("ACTION_ON_AD_BACK".equals(s)) {
            String holder = bundle.getString("adPlaceHolder");
            int adCount = bundle.getInt("AdCount", 0);
            // A missing holder string makes equals return false, so such events are ignored.
            if (placeHolder.equals(holder)) {
                adBackReceived = true;
                if (handler != null && handler.hasMessages(1)) {
                    handler.removeMessages(1);
                    if (adCount > 0) {
                        handler.sendEmptyMessage(1);
                    } else {
                        reportAdResult(false);
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        if (rewardedListener != null) {
                            rewardedListener.onAdClosed();
                        }
                    }
                }
            }
        }
    }


    private static class AdHandler extends Handler {
        private RewardVideoAdController controller;

        public AdHandler(RewardVideoAdController controller) {
            this.controller = controller;
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 1 is the only one handled, whether it arrives after the 10 s delay or at
            // once from onUpdate.
            switch (msg.what) {
                case 1:
                    handleTimeout();
                    break;
            }
        }

        private void handleTimeout() {
            boolean shown = false;
            // Last chance to play: a ready rewarded ad in the cache is shown even when the wait
            // ended by timeout.
            if (controller.isAdCached()) {
                controller.adModel = AlnedexAdCache.getInstance().getCachedAd("", controller.placeHolder, controller.adScenario, false);
                if (isRewardedAdReady(controller.adModel)) {
                    controller.playRewardAd();
                    shown = true;
                }
            }
            if (!shown) {
                // No ad-back event during the wait means the request timed out
                // (reportFillTimeout); an event that came back empty means no-fill.
                controller.reportAdResult(!controller.adBackReceived);
                if (controller.rewardedListener != null) {
                    controller.rewardedListener.onAdClosed();
                }
            }
            // The dialog is dismissed whether or not an ad was shown.
            controller.loadingDialog.dismiss();
            controller.loadingDialog = null;
        }
    }

}
