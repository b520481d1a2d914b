package com.xiaomi.miglobaladsdk.nativead.api;

import android.content.Context;

/**
 * Stand-in for the Xiaomi mediation SDK's NativeAdManager (miglobaladsdk is not served): a load is
 * answered with a native ad built from the tag id (see MiAdService), or with no fill; the ad's
 * clicks and impression reach the manager's listener.
 */
public class NativeAdManager {

    public interface NativeAdManagerListener {
        void adLoaded();

        void adFailedToLoad(int errorCode);

        void adImpression(INativeAd nativeAd);

        void adClicked(INativeAd nativeAd);

        void adDisliked(INativeAd nativeAd, int dislikeCode);
    }

    private final String tagId;
    private NativeAdManagerListener listener;
    private BaseNativeAd ad;

    public NativeAdManager(Context context, String tagId) {
        this.tagId = tagId;
    }

    public void setNativeAdManagerListener(NativeAdManagerListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        MiAdService.answer(() -> {
            if (listener == null) {
                return;
            }
            if (MiAdService.noFill()) {
                listener.adFailedToLoad(MiAdService.NO_FILL);
                return;
            }
            ad = new ManagedAd(MiAdService.nativeAd(tagId));
            listener.adLoaded();
        });
    }

    public INativeAd getAd() {
        return ad;
    }

    public void destroyAd() {
        listener = null;
        ad = null;
    }

    /**
     * The served ad, its clicks and impression told to the app's listeners and to the manager's.
     */
    private final class ManagedAd extends BaseNativeAd {
        private final BaseNativeAd served;

        ManagedAd(BaseNativeAd served) {
            this.served = served;
            setTitle(served.getAdTitle());
            setAdBody(served.getAdBody());
            setAdCallToAction(served.getAdCallToAction());
            setAdCoverImageUrl(served.getAdCoverImageUrl());
            setAdIconUrl(served.getAdIconUrl());
            setPackageName(served.getAdPackageName());
        }

        @Override
        protected void notifyClick() {
            super.notifyClick();
            if (listener != null) {
                listener.adClicked(this);
            }
        }

        @Override
        protected void notifyImpression() {
            super.notifyImpression();
            if (listener != null) {
                listener.adImpression(this);
            }
        }

        @Override
        public String getAdTypeName() {
            return served.getAdTypeName();
        }

        @Override
        public Object getAdObject() {
            return served;
        }
    }
}
