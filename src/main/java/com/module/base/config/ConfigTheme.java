package com.module.base.config;

import android.content.Context;
import android.text.TextUtils;

import com.alnedex.core.utils.FileUtil;
import com.alnedex.core.utils.MD5Util;
import com.module.base.application.BaseMainApplication;

import java.io.File;

import org.json.JSONObject;

/**
 * 主题配置（configName: themesConfig）：非默认主题以 zip 包下发，按 md5 校验。
 */
public class ConfigTheme {
    private ThemeModule module;

    public ThemeModule getModule() {
        return module;
    }

    /**
     * Returns null for null input or a missing configData object.
     */
    public static ConfigTheme parse(JSONObject jsonObject) {
        JSONObject configData = jsonObject != null ? jsonObject.optJSONObject("configData") : null;
        if (configData == null) {
            return null;
        }
        ConfigTheme ret = new ConfigTheme();
        ret.module = new ThemeModule();
        ret.module.name = configData.optString("name");
        ret.module.url = configData.optString("url");
        ret.module.md5 = configData.optString("md5");
        return ret;
    }

    public static class ThemeModule {
        private String name;
        private String url;
        private String md5;

        public String getUrl() {
            return url;
        }

        public String getMd5() {
            return md5;
        }

        /**
         * The built-in theme: named "default", or with no package to download.
         */
        public boolean isDefault() {
            return "default".equals(name) || TextUtils.isEmpty(url) || TextUtils.isEmpty(md5);
        }

        /**
         * <filesDir>/theme/, ending with a separator.
         */
        public String getDir(Context context) {
            return context.getFilesDir().getPath() + "/theme/";
        }

        public String getZipName() {
            return md5 + ".zip";
        }

        public String getZipPath(Context context) {
            return getDir(context) + getZipName();
        }

        /**
         * True once the zip is on disk with the configured md5.
         */
        public boolean isReady() {
            String zip = getZipPath(BaseMainApplication.getInstance());
            return FileUtil.fileIsExist(zip) && TextUtils.equals(md5, MD5Util.getMD5(new File(zip)));
        }
    }
}
