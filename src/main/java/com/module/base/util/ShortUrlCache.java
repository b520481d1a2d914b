/*
 * Turns long URLs into short URLs through a network call and keeps the results in a static
 * in-memory map. requestShortUrl answers a cache hit at once, and otherwise asks XZDataAgent. On
 * success it stores data.shortUrl from the response. Success and failure both hand the caller
 * whatever the cache then holds, which may be null.
 */
package com.module.base.util;

import com.alibaba.android.arouter.utils.TextUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;

import java.lang.ref.SoftReference;
import java.util.HashMap;

import org.json.JSONObject;

public class ShortUrlCache {
    /**
     * Keyed by the long URL. Soft references let the garbage collector drop short URLs under
     * memory pressure, and the key then maps to a cleared reference that reads as null. The map is
     * a plain HashMap with no locking.
     */
    static HashMap<String, SoftReference<String>> cache = new HashMap<>();

    /**
     * Returns null for an empty URL, a missing entry or a cleared reference. Otherwise it returns
     * the stored short URL.
     */
    public static String getCachedShortUrl(String url) {
        if (TextUtils.isEmpty(url)) return null;

        SoftReference<String> shortUrl = cache.get(url);
        if (shortUrl == null) return null;
        String result = shortUrl.get();
        if (TextUtils.isEmpty(result)) return result;

        cache.put(url, shortUrl);

        return result;
    }

    private static void cacheShortUrl(String longUrl, String shortUrl) {
        if (TextUtils.isEmpty(longUrl)) return;
        if (TextUtils.isEmpty(shortUrl)) return;

        cache.put(longUrl, new SoftReference<>(shortUrl));
    }

    public interface IGetShortUrl {
        void onShortUrlReady(String originUrl, String shortUrl);
    }

    /**
     * An empty URL returns without calling the callback. A cache hit calls the callback
     * synchronously on the caller's thread. Otherwise the callback runs later from the request
     * callback.
     */
    public static void requestShortUrl(String url, IGetShortUrl callback) {
        if (TextUtils.isEmpty(url)) return;

        String shortUrl = getCachedShortUrl(url);
        if (!TextUtils.isEmpty(shortUrl)) {
            if (callback != null) {
                callback.onShortUrlReady(url, shortUrl);
            }
            return;
        }

        XZDataAgent.getUrlVerifyCode(url, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject json) {
                return json;
            }

            @Override
            public void onSuccess(Result result) {
                // Expects a response shaped like {"data":{"shortUrl":"..."}}. optString gives ""
                // when the key is missing, and an empty value is not cached.
                JSONObject jsonObject = result.getJsonObject().optJSONObject("data");
                if (jsonObject != null) {
                    String shortUrl = jsonObject.optString("shortUrl");
                    if (!TextUtils.isEmpty(shortUrl)) {
                        cacheShortUrl(url, shortUrl);
                    }
                }
                if (callback != null) {
                    // The callback reads back from the cache rather than from the local variable,
                    // so it gets null when nothing was stored.
                    String shortUrl = getCachedShortUrl(url);
                    callback.onShortUrlReady(url, shortUrl);
                }
            }

            @Override
            public void onFailure(int code, JSONObject json, String message) {
                if (callback != null) {
                    // On failure the callback still fires, with any short URL cached earlier for
                    // this URL, or null.
                    String shortUrl = getCachedShortUrl(url);
                    callback.onShortUrlReady(url, shortUrl);
                }
            }
        });
    }
}
