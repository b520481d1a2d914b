/*
 * Holds the search configuration: a URL template and a map from integer scenario keys to positive
 * tab values. Parser fills both from configData.
 */
package com.module.base.config;

import android.text.TextUtils;
import android.util.SparseIntArray;

import java.util.Iterator;

import org.json.JSONObject;

public class ConfigSearch {
    private String searchUrl;
    public SparseIntArray scenarioTabs;

    public static ConfigSearch create() {
        ConfigSearch cs = new ConfigSearch();
        return cs;
    }

    public boolean hasSearchUrl() {
        return !TextUtils.isEmpty(searchUrl);
    }

    public String getSearchUrl() {
        return searchUrl;
    }

    @Override
    public String toString() {
        return "ConfigSearch{" +
                ", searchUrl='" + searchUrl + '\'' +
                '}';
    }

    public static final class Parser {
        public static ConfigSearch parse(JSONObject jsonObject) {
            // Never returns null; a null input or a missing configData gives an instance with no
            // URL and null scenarioTabs.
            ConfigSearch configSearch = new ConfigSearch();
            if (jsonObject == null) {
                return configSearch;
            }
            final JSONObject configDataJO = jsonObject.optJSONObject("configData");
            if (configDataJO != null) {
                String searchUrl = configDataJO.optString("searchUrl");
                // The URL is kept only if it contains the "%%KEY_WORD%%" placeholder; otherwise
                // hasSearchUrl reports false.
                if (!TextUtils.isEmpty(searchUrl) && searchUrl.contains("%%KEY_WORD%%")) {
                    configSearch.searchUrl = searchUrl;
                }
                try {
                    final JSONObject tabJO = configDataJO.optJSONObject("scenario_tab_config");
                    if (tabJO != null) {
                        configSearch.scenarioTabs = new SparseIntArray(7);
                        final Iterator<String> keys = tabJO.keys();
                        while (keys.hasNext()) {
                            final String key = keys.next();
                            // optInt gives 0 for a missing or non-numeric value, so only values
                            // above zero are stored.
                            final int value = tabJO.optInt(key);
                            if (value > 0) {
                                // A non-numeric key makes Integer.valueOf throw. The catch keeps
                                // the entries added before it, and searchUrl, which was set before
                                // the try.
                                configSearch.scenarioTabs.put(Integer.valueOf(key), value);
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return configSearch;
        }

    }
}
