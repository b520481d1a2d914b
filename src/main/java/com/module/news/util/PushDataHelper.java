package com.module.news.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;

import com.alnedex.datasdk.model.entity.news.ExchangeInfo;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.Imgs;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.SettingManager;
import com.module.base.router.CommonRouter;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Pushed news the user opened, on their way back into the feed. savePushNews records one (with
 * the images to show in the list); the home screen takes the new ones with getPushHistories,
 * selects their channel and tells it (ACTION_ON_PUSHNEWS_BACK); the channel then merges its own
 * with getPushNews. Also the quick-read (ongoing notification) switch, and the deep-link news and
 * exchange info waiting for the "For You" list.
 */
public class PushDataHelper {

    /**
     * One opened push: the news and the images to show for it in the list.
     */
    public static class PushHistory {
        public FlowNewsinfo newsInfo;
        public ArrayList<Imgs> images;

        PushHistory(FlowNewsinfo newsInfo, ArrayList<Imgs> images) {
            this.newsInfo = newsInfo;
            this.images = images;
        }
    }

    /**
     * Where the push registration keeps the device's push token.
     */
    public static final String KEY_PUSH_TOKEN = "push_token";

    private static final PushDataHelper INSTANCE = new PushDataHelper();

    private static FlowNewsinfo deepLinkNews;
    private static ExchangeInfo exchangeInfo;

    /**
     * Saved, not yet seen by the home screen.
     */
    private final ArrayList<PushHistory> newHistories = new ArrayList<PushHistory>();
    /**
     * Seen by the home screen, waiting for their channel to merge them.
     */
    private final ArrayList<PushHistory> pendingMerge = new ArrayList<PushHistory>();

    public static PushDataHelper getInstance() {
        return INSTANCE;
    }

    /**
     * An opened push news, to be shown at the top of its channel when the user gets back.
     */
    public synchronized void savePushNews(FlowNewsinfo newsInfo, ArrayList<Imgs> images) {
        if (newsInfo == null) {
            return;
        }
        // Saved again (e.g. once its images are known): the earlier entry is updated.
        ArrayList<PushHistory> saved = new ArrayList<PushHistory>(newHistories);
        saved.addAll(pendingMerge);
        for (PushHistory history : saved) {
            if (history.newsInfo == newsInfo || (history.newsInfo != null && newsInfo.content_id != null
                    && newsInfo.content_id.equals(history.newsInfo.content_id))) {
                history.newsInfo = newsInfo;
                history.images = images;
                return;
            }
        }
        newHistories.add(new PushHistory(newsInfo, images));
    }

    /**
     * The pushes saved since the last call (null when none); from now on they wait for getPushNews.
     */
    public synchronized ArrayList<PushHistory> getPushHistories() {
        if (newHistories.isEmpty()) {
            return null;
        }
        ArrayList<PushHistory> out = new ArrayList<PushHistory>(newHistories);
        pendingMerge.addAll(newHistories);
        newHistories.clear();
        return out;
    }

    /**
     * Takes the waiting push news whose scenario is this one (null when none).
     */
    public synchronized ArrayList<FlowNewsinfo> getPushNews(String scenario) {
        ArrayList<FlowNewsinfo> out = null;
        Iterator<PushHistory> it = pendingMerge.iterator();
        while (it.hasNext()) {
            PushHistory history = it.next();
            if (history.newsInfo != null && scenario != null && scenario.equals(history.newsInfo.scenario)) {
                if (out == null) {
                    out = new ArrayList<FlowNewsinfo>();
                }
                history.newsInfo.isPush = true;
                out.add(history.newsInfo);
                it.remove();
            }
        }
        return out;
    }

    /**
     * True when a push news of this scenario waits to be merged.
     */
    public synchronized boolean hasPushNews(String scenario) {
        for (PushHistory history : pendingMerge) {
            if (history.newsInfo != null && scenario != null && scenario.equals(history.newsInfo.scenario)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns the quick-read ongoing notification on.
     */
    public void enableQuickRead() {
        SettingManager.startOngoingPush(BaseMainApplication.getInstance());
    }

    /**
     * Switching quick read off stops the service that shows the ongoing notification; switching it
     * on is followed by SettingManager.startOngoingPush.
     */
    public void setOngoingEnabled(Context context, boolean enabled) {
        if (!enabled) {
            Class<?> service = CommonRouter.getActivityClass("/news/service_keep_alive");
            if (service != null) {
                context.stopService(new Intent(context, service));
            }
        }
    }

    /**
     * Sends the device's push token with the current push switches (news push, quick read) to
     * the server. Without a token (push not registered) there is nothing to send.
     */
    public void uploadPushData() {
        Context context = BaseMainApplication.getInstance();
        String token = SharedPreferenceStorage.getString(context, KEY_PUSH_TOKEN);
        if (TextUtils.isEmpty(token)) {
            return;
        }
        XZDataAgent.bindGcmToken(token, SettingManager.isPushMessageEnabled(context),
                SettingManager.isPushOngoingEnabled(context), new IRequestCallback() {
                    @Override
                    public Object parseResponse(JSONObject json) {
                        return json;
                    }

                    @Override
                    public void onSuccess(Result result) {
                    }

                    @Override
                    public void onFailure(int errorCode, JSONObject json, String errorMsg) {
                    }
                });
    }

    public static FlowNewsinfo getDeepLinkNews() {
        return deepLinkNews;
    }

    public static void clearDeepLinkNews() {
        deepLinkNews = null;
    }

    public static ExchangeInfo getExchangeInfo() {
        return exchangeInfo;
    }

    public static void clearExchangeInfo() {
        exchangeInfo = null;
    }
}
