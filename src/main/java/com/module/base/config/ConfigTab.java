package com.module.base.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnedex.core.utils.MD5Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 底部 tab 配置（configName: tabbarConfig）。
 */
public class ConfigTab {
    public List<TabBean> tabs;

    /**
     * The built-in tab bar: news, video, messages, circle, tasks and user, all native modules with
     * local icons.
     */
    public static List<TabBean> getDefaultTabs() {
        String[] modules = {":app_news", ":app_video", ":app_im", ":app_circle", ":app_integration", ":app_user"};
        List<TabBean> tabs = new ArrayList<>(modules.length);
        for (String module : modules) {
            TabBean tab = new TabBean();
            tab.moduleId = module;
            tabs.add(tab);
        }
        return tabs;
    }

    /**
     * type: 0 原生模块, 1 动态 H5 页面（在 tab 内显示）, 2 H5 跳转（打开新页面）。
     * For types 1 and 2, config is a JSON string with the ARouter "path" and its "params".
     * iconType 1 means iconUrl and selectedIconUrl are used instead of the local icons.
     */
    public static class TabBean implements Parcelable {
        public String moduleId;
        public int type;
        public String config;
        public String title;
        public int iconType;
        public String iconUrl;
        public String selectedIconUrl;

        public TabBean() {
        }

        /**
         * Fragment tag of the tab: the moduleId for native modules, and for dynamic H5 tabs the
         * moduleId with the type and the MD5 of the config, so each configured page has its own.
         */
        public String getKey() {
            if (":app_dyn_h5".equals(moduleId)) {
                return moduleId + "_" + type + "_" + MD5Util.getMD5(config == null ? "" : config);
            }
            return moduleId;
        }

        protected TabBean(Parcel in) {
            moduleId = in.readString();
            type = in.readInt();
            config = in.readString();
            title = in.readString();
            iconType = in.readInt();
            iconUrl = in.readString();
            selectedIconUrl = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(moduleId);
            dest.writeInt(type);
            dest.writeString(config);
            dest.writeString(title);
            dest.writeInt(iconType);
            dest.writeString(iconUrl);
            dest.writeString(selectedIconUrl);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<TabBean> CREATOR = new Creator<TabBean>() {
            @Override
            public TabBean createFromParcel(Parcel in) {
                return new TabBean(in);
            }

            @Override
            public TabBean[] newArray(int size) {
                return new TabBean[size];
            }
        };
    }

    public final static class Parser {
        /**
         * configData holds a "tabs" array. Returns null when configData is missing. Entries
         * without a moduleId are skipped. A config given as a JSON object is kept as its string.
         */
        public static ConfigTab parse(JSONObject jsonObject) {
            JSONObject configData = jsonObject != null ? jsonObject.optJSONObject("configData") : null;
            if (configData == null) {
                return null;
            }
            ConfigTab ret = new ConfigTab();
            JSONArray tabsJA = configData.optJSONArray("tabs");
            int len = tabsJA != null ? tabsJA.length() : 0;
            ret.tabs = new ArrayList<>(len);
            for (int i = 0; i < len; i++) {
                JSONObject tabJO = tabsJA.optJSONObject(i);
                if (tabJO == null || tabJO.optString("moduleId").isEmpty()) {
                    continue;
                }
                TabBean tab = new TabBean();
                tab.moduleId = tabJO.optString("moduleId");
                tab.type = tabJO.optInt("type");
                tab.config = tabJO.optString("config", "");
                tab.title = tabJO.optString("title");
                tab.iconType = tabJO.optInt("iconType");
                tab.iconUrl = tabJO.optString("iconUrl");
                tab.selectedIconUrl = tabJO.optString("selectedIconUrl");
                ret.tabs.add(tab);
            }
            return ret;
        }
    }
}
