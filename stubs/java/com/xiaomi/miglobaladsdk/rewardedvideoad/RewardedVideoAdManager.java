package com.xiaomi.miglobaladsdk.rewardedvideoad;

import android.content.Context;

import com.xiaomi.miglobaladsdk.nativead.api.LoadConfigBean;
import com.xiaomi.miglobaladsdk.nativead.api.MiAdService;

/**
 * Stand-in for the Xiaomi mediation SDK's RewardedVideoAdManager (miglobaladsdk is not served): a
 * load is answered with a video for the tag id (or no fill); showAd plays it as a dialog on the
 * load config's activity (else the manager's context), the reward comes once it has played
 * MiAdService.VIDEO_MS, and closing the dialog dismisses it.
 */
public class RewardedVideoAdManager {

    private final Context context;
    private final String tagId;
    private RewardedVideoAdCallback callback;
    private LoadConfigBean loadConfig;
    private boolean ready;

    public RewardedVideoAdManager(Context context, String tagId) {
        this.context = context;
        this.tagId = tagId;
    }

    public void setRewardedVideoAdCallback(RewardedVideoAdCallback callback) {
        this.callback = callback;
    }

    public void setLoadConfig(LoadConfigBean loadConfig) {
        this.loadConfig = loadConfig;
    }

    public void loadAd() {
        MiAdService.answer(() -> {
            ready = !MiAdService.noFill();
            if (callback == null) {
                return;
            }
            if (ready) {
                callback.adLoaded();
            } else {
                callback.adFailedToLoad(MiAdService.NO_FILL);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (!ready) {
            return;
        }
        ready = false;
        Runnable completed = () -> {
            if (callback != null) {
                callback.onAdCompleted();
                callback.onAdRewarded();
            }
        };
        Context host = loadConfig != null && loadConfig.activity != null ? loadConfig.activity : context;
        if (MiAdService.showFullScreen(host, MiAdService.nativeAd(tagId).getAdTitle(), () -> {
            MiAdService.cancel(completed);
            if (callback != null) {
                callback.onAdDismissed();
            }
        }) != null && callback != null) {
            callback.onAdStarted();
            MiAdService.answerLater(completed, MiAdService.VIDEO_MS);
        }
    }

    public void destroyAd() {
        callback = null;
        ready = false;
    }
}
