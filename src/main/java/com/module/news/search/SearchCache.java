package com.module.news.search;

import android.content.Context;
import android.text.TextUtils;

import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.BaseMainApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Search words kept on the device: the user's search history and the server's hot words (general
 * and video), both saved in preferences. Hot words are fetched with the update time of the last
 * reply; a reply with the same update time keeps the cached result object.
 */
public class SearchCache {

    /** Hot words a feed hot-word card shows. */
    public static int displayCount = 5;

    private static final int MAX_HISTORY = 10;
    private static final String KEY_HISTORY = "search_history";
    private static final String KEY_HOT_WORDS = "search_hot_words";

    private static volatile SearchCache instance;

    private ArrayList<String> history;
    private HotWordResult hotWordResult;
    private boolean hotWordsRead = false;

    public static class HotWord {
        public String word;

        public HotWord(String word) {
            this.word = word;
        }
    }

    /**
     * One hot-word reply.
     */
    public static class HotWordResult {
        public String updateTime;
        public String hotWordId;
        public String cpack;
        public ArrayList<HotWord> hotWords = new ArrayList<>();
        public ArrayList<HotWord> videoHotWords = new ArrayList<>();

        public static HotWordResult parse(JSONObject response) {
            HotWordResult result = new HotWordResult();
            result.updateTime = response.optString("updateTime", "");
            result.hotWordId = response.optString("hotWordId", "");
            result.cpack = response.optString("cpack", "");
            readWords(response.optJSONArray("data"), result.hotWords);
            readWords(response.optJSONArray("videoData"), result.videoHotWords);
            return result;
        }

        private static void readWords(JSONArray array, ArrayList<HotWord> into) {
            if (array == null) {
                return;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                String word = item != null ? item.optString("word", null) : array.optString(i, null);
                if (!TextUtils.isEmpty(word)) {
                    into.add(new HotWord(word));
                }
            }
        }
    }

    private SearchCache() {
    }

    public static SearchCache getInstance() {
        if (instance == null) {
            synchronized (SearchCache.class) {
                if (instance == null) {
                    instance = new SearchCache();
                }
            }
        }
        return instance;
    }

    private static Context context() {
        return BaseMainApplication.getInstance();
    }

    // ------------------------------------------------------------------ history

    private synchronized ArrayList<String> history() {
        if (history == null) {
            history = new ArrayList<>();
            String json = SharedPreferenceStorage.getString(context(), KEY_HISTORY);
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONArray array = new JSONArray(json);
                    for (int i = 0; i < array.length(); i++) {
                        history.add(array.getString(i));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return history;
    }

    /**
     * The searched words, newest first (a copy).
     */
    public synchronized ArrayList<String> getHistory() {
        return new ArrayList<>(history());
    }

    /**
     * Puts the word first, dropping an older copy and the oldest words beyond MAX_HISTORY.
     */
    public synchronized void addHistory(String word) {
        if (TextUtils.isEmpty(word)) {
            return;
        }
        ArrayList<String> list = history();
        list.remove(word);
        list.add(0, word);
        while (list.size() > MAX_HISTORY) {
            list.remove(list.size() - 1);
        }
    }

    public synchronized void removeHistory(String word) {
        history().remove(word);
    }

    public synchronized void clearHistory() {
        history().clear();
        save();
    }

    /**
     * Writes the history to preferences.
     */
    public synchronized void save() {
        SharedPreferenceStorage.putValue(context(), KEY_HISTORY, new JSONArray(history()).toString());
    }

    // ------------------------------------------------------------------ hot words

    /**
     * The last hot-word reply (read from preferences the first time), or null.
     */
    public synchronized HotWordResult getHotWordResult() {
        if (!hotWordsRead) {
            hotWordsRead = true;
            String json = SharedPreferenceStorage.getString(context(), KEY_HOT_WORDS);
            if (!TextUtils.isEmpty(json)) {
                try {
                    hotWordResult = HotWordResult.parse(new JSONObject(json));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return hotWordResult;
    }

    /**
     * The general hot words (a copy the caller may change).
     */
    public ArrayList<HotWord> getHotWords() {
        HotWordResult result = getHotWordResult();
        return result == null ? new ArrayList<HotWord>() : new ArrayList<>(result.hotWords);
    }

    public ArrayList<HotWord> getVideoHotWords() {
        HotWordResult result = getHotWordResult();
        return result == null ? new ArrayList<HotWord>() : new ArrayList<>(result.videoHotWords);
    }

    /**
     * displayCount general hot words for the index-th showing: each index starts displayCount
     * words further on, wrapping round. Empty when there are none.
     */
    public ArrayList<String> getHotWords(int index) {
        return slice(getHotWords(), index);
    }

    public ArrayList<String> getVideoHotWords(int index) {
        return slice(getVideoHotWords(), index);
    }

    private static ArrayList<String> slice(ArrayList<HotWord> words, int index) {
        ArrayList<String> list = new ArrayList<>();
        int size = words.size();
        if (size == 0) {
            return list;
        }
        int count = Math.min(displayCount, size);
        int start = (int) (((long) Math.max(index, 0) * displayCount) % size);
        for (int i = 0; i < count; i++) {
            list.add(words.get((start + i) % size).word);
        }
        return list;
    }

    public String getHotWordId() {
        HotWordResult result = getHotWordResult();
        return result == null ? null : result.hotWordId;
    }

    public String getCpack() {
        HotWordResult result = getHotWordResult();
        return result == null ? null : result.cpack;
    }

    /**
     * With ready set and words cached, answers from the cache; otherwise asks the server.
     */
    public void loadHotWords(boolean ready, OnDataLoadCallBack<HotWordResult> callBack) {
        HotWordResult cached = getHotWordResult();
        if (ready && cached != null) {
            if (callBack != null) {
                callBack.onSuccess(cached);
            }
            return;
        }
        loadHotWords(callBack);
    }

    /**
     * Asks the server for the hot words changed since the cached reply. The callback gets the
     * cached result object when nothing changed, else the new one (which is then cached and saved).
     */
    public void loadHotWords(final OnDataLoadCallBack<HotWordResult> callBack) {
        HotWordResult cached = getHotWordResult();
        String requestTime = cached != null && cached.updateTime != null ? cached.updateTime : "0";
        XZDataAgent.getHotWords(requestTime, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject json) {
                HotWordResult result = HotWordResult.parse(json);
                synchronized (SearchCache.this) {
                    HotWordResult current = getHotWordResult();
                    if (current != null && TextUtils.equals(current.updateTime, result.updateTime)) {
                        return current;
                    }
                    hotWordResult = result;
                    SharedPreferenceStorage.putValue(context(), KEY_HOT_WORDS, json.toString());
                    return result;
                }
            }

            @Override
            public void onSuccess(Result result) {
                if (callBack != null) {
                    callBack.onSuccess((HotWordResult) result.getData());
                }
            }

            @Override
            public void onFailure(int errorCode, JSONObject json, String errorMsg) {
                if (callBack != null) {
                    callBack.onFailure(errorCode, json, errorMsg);
                }
            }
        });
    }
}
