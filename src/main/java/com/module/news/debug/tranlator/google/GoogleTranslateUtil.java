package com.module.news.debug.tranlator.google;

import android.text.TextUtils;

import com.alnedex.core.config.AppConfig;
import com.module.news.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Debug translator of feed titles through Google's Cloud Translation API (v2): a GET with q, source,
 * target, format=text and key, answered with {"data":{"translations":[{"translatedText":..}]}}.
 * The address and key are settings: the system properties xiaozhi.google_translate_url and
 * xiaozhi.google_translate_key, else the strings misc_google_translate_url/_key. With no address set
 * nothing is requested and "" comes back.
 */
public class GoogleTranslateUtil {

    /**
     * Translates text from one language code ("es") to another ("zh"). Returns the translation, or
     * "" when the service gave none. A failed request throws.
     */
    public static String translate(String from, String to, String text) throws Exception {
        String url = setting("xiaozhi.google_translate_url", R.string.misc_google_translate_url);
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String key = setting("xiaozhi.google_translate_key", R.string.misc_google_translate_key);
        String requestUrl = url + (url.contains("?") ? "&" : "?")
                + "q=" + URLEncoder.encode(text, "UTF-8")
                + "&source=" + from + "&target=" + to + "&format=text"
                + "&key=" + URLEncoder.encode(key, "UTF-8");

        JSONObject data = new JSONObject(get(requestUrl)).optJSONObject("data");
        JSONArray translations = data == null ? null : data.optJSONArray("translations");
        if (translations == null || translations.length() == 0) {
            return "";
        }
        return translations.getJSONObject(0).optString("translatedText");
    }

    private static String setting(String property, int resId) {
        String value = System.getProperty(property);
        if (value == null && AppConfig.context != null) {
            value = AppConfig.context.getString(resId);
        }
        return value == null ? "" : value.trim();
    }

    private static String get(String requestUrl) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
