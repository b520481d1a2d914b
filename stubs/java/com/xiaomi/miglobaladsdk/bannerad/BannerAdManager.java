package com.xiaomi.miglobaladsdk.bannerad;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.MiAdService;

import java.util.List;

/**
 * Stand-in for the Xiaomi mediation SDK's BannerAdManager (miglobaladsdk is not served): a load is
 * answered with a banner of the first size naming the tag id (or no fill); showAd puts it into the
 * container, records the impression, and a tap on it is a click.
 */
public class BannerAdManager {

    private final Context context;
    private final String tagId;
    private BannerAdCallback callback;
    private BannerAdSize size = BannerAdSize.BANNER_320_50;
    private BaseNativeAd ad;

    public BannerAdManager(Context context, String tagId) {
        this.context = context;
        this.tagId = tagId;
    }

    public void setBannerAdCallback(BannerAdCallback callback) {
        this.callback = callback;
    }

    public void setBannerSizeList(List<BannerAdSize> sizes) {
        if (sizes != null && !sizes.isEmpty()) {
            size = sizes.get(0);
        }
    }

    public void loadAd() {
        MiAdService.answer(() -> {
            if (callback == null) {
                return;
            }
            if (MiAdService.noFill()) {
                callback.adFailedToLoad(MiAdService.NO_FILL);
                return;
            }
            ad = MiAdService.nativeAd(tagId);
            callback.adLoaded(size.getWidth(), size.getHeight());
            callback.adLoaded();
        });
    }

    public void showAd(ViewGroup container) {
        if (ad == null) {
            return;
        }
        TextView banner = new TextView(context);
        banner.setText(ad.getAdTitle());
        banner.setGravity(Gravity.CENTER);
        banner.setBackgroundColor(Color.rgb(0xff, 0x67, 0x00));
        banner.setOnClickListener(v -> {
            if (callback != null) {
                callback.adClicked(ad);
            }
        });
        float density = context.getResources().getDisplayMetrics().density;
        container.addView(banner, new ViewGroup.LayoutParams((int) (size.getWidth() * density), (int) (size.getHeight() * density)));
        if (callback != null) {
            callback.adImpression(ad);
        }
    }

    public void destroyAd() {
        callback = null;
        ad = null;
    }
}
