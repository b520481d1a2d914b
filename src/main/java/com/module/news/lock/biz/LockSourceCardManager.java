package com.module.news.lock.biz;

import android.content.Context;

import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.config.ConfigMgr;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The source cards of the lock screen: while the incremental config carries the
 * screenSaverSourceCard section, the recommended sources are fetched and kept for the lock screen
 * (LockViewPageActivity) under "lock_source_cards".
 */
public class LockSourceCardManager {
    public static final String KEY_SOURCE_CARDS = "lock_source_cards";
    private static final int CARD_COUNT = 10;

    /**
     * Fetches the cards again; does nothing while no source-card config is held. A failed request
     * keeps the cards fetched before.
     */
    public static void loadSources(final Context context) {
        if (ConfigMgr.getInstance(context).getLockScreenSourceCard() == null) {
            return;
        }
        XZDataAgent.getSubscribeRecommend(CARD_COUNT, 1, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject response) {
                JSONArray cards = response != null ? response.optJSONArray("data") : null;
                if (cards != null) {
                    SharedPreferenceStorage.putValue(context, KEY_SOURCE_CARDS, cards.toString());
                }
                return cards;
            }

            @Override
            public void onSuccess(Result result) {
            }

            @Override
            public void onFailure(int code, JSONObject errorResponse, String errorMessage) {
            }
        });
    }
}
