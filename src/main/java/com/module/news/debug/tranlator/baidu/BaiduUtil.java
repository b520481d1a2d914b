package com.module.news.debug.tranlator.baidu;

import android.text.TextUtils;

import com.alnedex.core.config.AppConfig;
import com.alnedex.core.utils.MD5Util;
import com.module.news.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Debug translator of feed titles through Baidu's general text translation API: a GET with q, from,
 * to, appid, salt and sign = md5(appid + q + salt + key), answered with
 * {"from":..,"to":..,"trans_result":[{"src":..,"dst":..}]} (or {"error_code":..,"error_msg":..}).
 * The address, app id and key are settings: the system properties xiaozhi.baidu_translate_url,
 * xiaozhi.baidu_translate_appid and xiaozhi.baidu_translate_key, else the strings
 * misc_baidu_translate_url/_appid/_key. With no address set nothing is requested and "" comes back.
 */
public class BaiduUtil {

    /**
     * Translates query from one Baidu language code ("spa", "en" ...) to another ("zh"). Returns the
     * translated lines joined by "\n", or "" when the service gave none. A failed request throws.
     */
    public static String translate(String from, String to, String query) throws Exception {
        String url = setting("xiaozhi.baidu_translate_url", R.string.misc_baidu_translate_url);
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String appId = setting("xiaozhi.baidu_translate_appid", R.string.misc_baidu_translate_appid);
        String key = setting("xiaozhi.baidu_translate_key", R.string.misc_baidu_translate_key);
        String salt = String.valueOf(System.currentTimeMillis());
        String sign = MD5Util.getMD5(appId + query + salt + key);
        String requestUrl = url + (url.contains("?") ? "&" : "?")
                + "q=" + URLEncoder.encode(query, "UTF-8")
                + "&from=" + from + "&to=" + to
                + "&appid=" + URLEncoder.encode(appId, "UTF-8")
                + "&salt=" + salt + "&sign=" + sign;

        JSONArray results = new JSONObject(get(requestUrl)).optJSONArray("trans_result");
        if (results == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < results.length(); i++) {
            if (i > 0) {
                text.append('\n');
            }
            text.append(results.getJSONObject(i).optString("dst"));
        }
        return text.toString();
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
