package com.misadex.ad.push.preload;

import android.content.Context;

import com.misadex.ad.AlnedexAdCache;

import java.util.List;
import java.util.UUID;

/**
 * Loads the ads of the positions a push names into the ad cache, so they are ready when the
 * pushed screen opens.
 */
public class AdPreloadManager {

    private static final AdPreloadManager instance = new AdPreloadManager();

    public static AdPreloadManager getInstance() {
        return instance;
    }

    public void preload(Context context, List<AdPreloadModel> list) {
        if (list == null) {
            return;
        }
        for (AdPreloadModel model : list) {
            AlnedexAdCache.getInstance().preloadAd(context, "push", model.position, model.scenario,
                    UUID.randomUUID().toString());
        }
    }
}
