package com.module.news.interest;

import android.content.Context;
import android.text.TextUtils;

import com.alnedex.core.utils.DatesUtils;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.BaseMainApplication;
import com.module.news.interest.model.InterestKeyword;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Interest keywords: the ones the server offers (the interest config, refreshed once a day) and
 * the ones the user picked. Negative feedback on feed items is counted; after
 * NEGATIVE_FEEDBACK_THRESHOLD of them the For You feed offers the interest card (hasKeywords), and
 * clear() starts the count again.
 */
public class InterestKeywordsManager {

    public static final int NEGATIVE_FEEDBACK_THRESHOLD = 3;

    private static final String KEY_ALL = "interest_keywords_all";
    private static final String KEY_SELECTED = "interest_keywords_selected";
    private static final String KEY_UPDATE_TIME = "interest_keywords_time";

    private static volatile InterestKeywordsManager instance;

    private int negativeFeedbackCount = 0;
    private boolean updating = false;

    private InterestKeywordsManager() {
    }

    public static InterestKeywordsManager getInstance() {
        if (instance == null) {
            synchronized (InterestKeywordsManager.class) {
                if (instance == null) {
                    instance = new InterestKeywordsManager();
                }
            }
        }
        return instance;
    }

    public synchronized void increaseNegativeFeedbackCount() {
        negativeFeedbackCount++;
    }

    /**
     * True when enough negative feedback came in and there are keywords to offer.
     */
    public synchronized boolean hasKeywords(Context context) {
        return negativeFeedbackCount >= NEGATIVE_FEEDBACK_THRESHOLD && !getAllKeywords(context).isEmpty();
    }

    /**
     * Forgets the negative feedback counted so far.
     */
    public synchronized void clear() {
        negativeFeedbackCount = 0;
    }

    private static ArrayList<InterestKeyword> read(Context context, String key) {
        String json = SharedPreferenceStorage.getString(context, key);
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        try {
            return InterestKeyword.Parser.parse(new JSONArray(json));
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * The keywords the server offers.
     */
    public List<InterestKeyword> getAllKeywords(Context context) {
        return read(context, KEY_ALL);
    }

    /**
     * The keywords the user picked.
     */
    public List<InterestKeyword> getSelectedKeywords(Context context) {
        return read(context, KEY_SELECTED);
    }

    public void saveSelectedKeywords(Context context, ArrayList<InterestKeyword> keywords) {
        SharedPreferenceStorage.putValue(context, KEY_SELECTED, InterestKeyword.Parser.toJson(keywords).toString());
    }

    /**
     * True when the offered keywords were fetched today.
     */
    public boolean isUpToDate(Context context) {
        return DatesUtils.areSameDayMill(System.currentTimeMillis(), SharedPreferenceStorage.getLong(context, KEY_UPDATE_TIME));
    }

    /**
     * Fetches the offered keywords (the interest config of the For You feed) and stores them.
     */
    public synchronized void update() {
        if (updating) {
            return;
        }
        updating = true;
        final Context context = BaseMainApplication.getInstance();
        XZDataAgent.getNoInterestList("0x010100", new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject json) {
                JSONArray data = json.optJSONArray("data");
                ArrayList<InterestKeyword> keywords = InterestKeyword.Parser.parse(data);
                SharedPreferenceStorage.putValue(context, KEY_ALL, InterestKeyword.Parser.toJson(keywords).toString());
                SharedPreferenceStorage.putValue(context, KEY_UPDATE_TIME, System.currentTimeMillis());
                return keywords;
            }

            @Override
            public void onSuccess(Result result) {
                synchronized (InterestKeywordsManager.this) {
                    updating = false;
                }
            }

            @Override
            public void onFailure(int errorCode, JSONObject json, String errorMsg) {
                synchronized (InterestKeywordsManager.this) {
                    updating = false;
                }
            }
        });
    }
}
