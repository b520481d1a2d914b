package com.module.news.list.cache.news;

import android.os.Bundle;

import com.alnedex.common.LanguageSetting;
import com.alnedex.core.event.EventEye;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.news.FlowNews;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.application.BaseMainApplication;
import com.module.news.util.PushDataHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * The feed's news between the server and the lists. requestNews asks the data SDK for a page of a
 * scenario (pull = fresh page, load more = next page; the SDK handles expiry, reset and
 * de-duplication) and keeps the answer here, tagged with the request's token; the list is told
 * through EventEye "ACTION_ON_GET_LIST" (key: scenario) with request_token, request_pull,
 * request_size (news asked for: what the list then takes, from here or, without news, from the
 * offline store) and request_Code (1 news cached, 2 answered without news, 3 failed), and then
 * takes the news out with getNews. Pinned news (top == 1) of a pull are kept
 * apart for getTopNews. Everything is per language, so a language switch starts empty.
 */
public class NewsCacheMgr {

    /**
     * News asked for per request.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * At most this many news are kept per scenario; the oldest go first.
     */
    private static final int MAX_CACHE_SIZE = 100;

    public static final int CODE_CACHED = 1;
    public static final int CODE_NO_NEWS = 2;
    public static final int CODE_FAILED = 3;

    /**
     * Content types asked for: video channels only video (2), the others everything.
     */
    private static final int CONTENT_TYPE_VIDEO = 0x2;
    private static final int CONTENT_TYPE_ALL = 0xffff;
    /**
     * Link types NewsDetailController can open.
     */
    private static final int LINK_TYPES = 0x1 | 0x2 | 0x4 | 0x8 | 0x10 | 0x20 | 0x40 | 0x100 | 0x1000
            | 0x2000 | 0x4000 | 0x8000 | 0x10000;
    /**
     * Display styles the list adapter has rows for.
     */
    private static final int DISPLAYS = 0x1 | 0x2 | 0x4 | 0x8 | 0x10 | 0x40 | 0x400 | 0x1000 | 0x80000
            | 0x100000 | 0x200000;

    /**
     * Token of news put in without a request (offline store, returned cards); any getNews may
     * take them.
     */
    private static final long NO_TOKEN = -1L;

    private static final class Entry {
        final FlowNewsinfo info;
        final long token;

        Entry(FlowNewsinfo info, long token) {
            this.info = info;
            this.token = token;
        }
    }

    private static class SingletonHolder {
        static final NewsCacheMgr INSTANCE = new NewsCacheMgr();
    }

    private final Map<String, ArrayList<Entry>> caches = new HashMap<String, ArrayList<Entry>>();
    private final Map<String, ArrayList<FlowNewsinfo>> topNews = new HashMap<String, ArrayList<FlowNewsinfo>>();
    private final Set<String> pulledScenarios = new HashSet<String>();

    private NewsCacheMgr() {
    }

    public static NewsCacheMgr getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static int getPageSize() {
        return PAGE_SIZE;
    }

    public static int getMaxCacheSize() {
        return MAX_CACHE_SIZE;
    }

    public static String getLanguage() {
        return LanguageSetting.getLanguage(BaseMainApplication.getInstance());
    }

    private static String key(String language, String scenario) {
        return language + "_" + scenario;
    }

    /**
     * Loads a page of scenario: type 1 a fresh page (pull down), type 2 the next page. reset drops
     * the news still kept for the scenario when the answer arrives.
     */
    public void requestNews(final long token, final boolean reset, final String scenario, boolean isVideo,
                            final int count, final int type) {
        final String language = getLanguage();
        OnDataLoadCallBack<FlowNews> callBack = new OnDataLoadCallBack<FlowNews>() {
            @Override
            public void onSuccess(FlowNews data) {
                ArrayList<FlowNewsinfo> received = data != null ? data.newsBlocks : null;
                int size = received != null ? received.size() : 0;
                synchronized (NewsCacheMgr.this) {
                    if (reset || (data != null && data.reset)) {
                        ArrayList<Entry> old = caches.get(key(language, scenario));
                        if (old != null) {
                            old.clear();
                        }
                    }
                    if (size > 0) {
                        ArrayList<FlowNewsinfo> tops = null;
                        ArrayList<FlowNewsinfo> rest = new ArrayList<FlowNewsinfo>(size);
                        for (FlowNewsinfo info : received) {
                            if (info == null) {
                                continue;
                            }
                            if (info.scenario == null) {
                                info.scenario = scenario;
                            }
                            if (type == 1 && info.top == 1) {
                                if (tops == null) {
                                    tops = new ArrayList<FlowNewsinfo>();
                                }
                                tops.add(info);
                            } else {
                                rest.add(info);
                            }
                        }
                        if (tops != null) {
                            topNews.put(key(language, scenario), tops);
                        }
                        add(language, scenario, rest, token);
                    }
                }
                notifyGetList(scenario, token, type, count, size > 0 ? CODE_CACHED : CODE_NO_NEWS);
            }

            @Override
            public void onFailure(int code, JSONObject json, String message) {
                notifyGetList(scenario, token, type, count, CODE_FAILED);
            }
        };
        int contentType = isVideo ? CONTENT_TYPE_VIDEO : CONTENT_TYPE_ALL;
        if (type == 1) {
            XZDataAgent.loadFlowNewsRefresh(scenario, count, contentType, LINK_TYPES, DISPLAYS, false, callBack);
        } else {
            XZDataAgent.loadFlowNews(scenario, count, contentType, LINK_TYPES, DISPLAYS, true, callBack);
        }
    }

    private void notifyGetList(String scenario, long token, int type, int size, int code) {
        Bundle bundle = new Bundle();
        bundle.putLong("request_token", token);
        bundle.putInt("request_pull", type);
        bundle.putInt("request_size", size);
        bundle.putInt("request_Code", code);
        bundle.putString("scenario", scenario);
        EventEye.notifyObservers("ACTION_ON_GET_LIST", scenario, bundle);
    }

    private void add(String language, String scenario, ArrayList<FlowNewsinfo> list, long token) {
        String key = key(language, scenario);
        ArrayList<Entry> cache = caches.get(key);
        if (cache == null) {
            cache = new ArrayList<Entry>();
            caches.put(key, cache);
        }
        for (FlowNewsinfo info : list) {
            if (info != null) {
                cache.add(new Entry(info, token));
            }
        }
        while (cache.size() > MAX_CACHE_SIZE) {
            cache.remove(0);
        }
    }

    /**
     * Takes up to count news of the request token (and news put in without a request) out of the
     * scenario's cache. A pull (type 1) marks the scenario as loaded (see isFirstLoad).
     */
    public synchronized ArrayList<FlowNewsinfo> getNews(long token, String scenario, int count,
                                                        boolean isVideo, int type) {
        if (type == 1) {
            pulledScenarios.add(key(getLanguage(), scenario));
        }
        return take(token, scenario, getLanguage(), count);
    }

    /**
     * Takes the scenario's cached news of the token (-1: any) out of the cache: all of them when
     * takeAll, else one page.
     */
    public synchronized ArrayList<FlowNewsinfo> queryNewsList(long token, String scenario, String language,
                                                              boolean isVideo, int type, boolean takeAll) {
        return take(token, scenario, language, takeAll ? Integer.MAX_VALUE : PAGE_SIZE);
    }

    private ArrayList<FlowNewsinfo> take(long token, String scenario, String language, int count) {
        ArrayList<FlowNewsinfo> out = new ArrayList<FlowNewsinfo>();
        ArrayList<Entry> cache = caches.get(key(language, scenario));
        if (cache == null) {
            return out;
        }
        Iterator<Entry> it = cache.iterator();
        while (it.hasNext() && out.size() < count) {
            Entry entry = it.next();
            if (token == NO_TOKEN || entry.token == token || entry.token == NO_TOKEN) {
                out.add(entry.info);
                it.remove();
            }
        }
        return out;
    }

    /**
     * True until the first pull of the scenario has been taken (in this language).
     */
    public synchronized boolean isFirstLoad(String scenario) {
        return !pulledScenarios.contains(key(getLanguage(), scenario));
    }

    /**
     * The pinned news of the scenario's latest pull, or null.
     */
    public synchronized ArrayList<FlowNewsinfo> getTopNews(String scenario) {
        ArrayList<FlowNewsinfo> tops = topNews.get(key(getLanguage(), scenario));
        return tops != null ? new ArrayList<FlowNewsinfo>(tops) : null;
    }

    public synchronized void clearTopNews(String scenario) {
        topNews.remove(key(getLanguage(), scenario));
    }

    /**
     * Puts news in ahead of what is kept (e.g. read back from the offline store), for any request.
     */
    public synchronized void putCache(String scenario, ArrayList<FlowNewsinfo> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        String key = key(getLanguage(), scenario);
        ArrayList<Entry> cache = caches.get(key);
        if (cache == null) {
            cache = new ArrayList<Entry>();
            caches.put(key, cache);
        }
        ArrayList<Entry> head = new ArrayList<Entry>(list.size());
        for (FlowNewsinfo info : list) {
            if (info != null) {
                head.add(new Entry(info, NO_TOKEN));
            }
        }
        cache.addAll(0, head);
        while (cache.size() > MAX_CACHE_SIZE) {
            cache.remove(cache.size() - 1);
        }
    }

    /**
     * Puts news back behind what is kept (news taken but never shown), for any request.
     */
    public synchronized void appendCache(String scenario, ArrayList<FlowNewsinfo> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        add(getLanguage(), scenario, list, NO_TOKEN);
    }

    /**
     * News opened from the scenario but never shown (e.g. unseen recommendations of a detail
     * page) go back into its cache.
     */
    public synchronized void saveUnreadNews(String scenario, ArrayList<FlowNewsinfo> list) {
        appendCache(scenario, list);
    }

    public synchronized void clearCache(String scenario) {
        String language = getLanguage();
        caches.remove(key(language, scenario));
        topNews.remove(key(language, scenario));
    }

    public synchronized int getCacheSize(String scenario) {
        ArrayList<Entry> cache = caches.get(key(getLanguage(), scenario));
        return cache != null ? cache.size() : 0;
    }

    /**
     * True when a push of the scenario waits to be merged into its list.
     */
    public boolean hasPushNews(String scenario) {
        return PushDataHelper.getInstance().hasPushNews(scenario);
    }
}
