package com.module.base.config;

import android.content.Context;

import com.alnedex.core.utils.FileUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 首页左上角小图标配置（基础配置集 icon）：与闪屏图相同的带时间窗口的图片列表，按 name 区分。
 */
public class ConfigIcon {
    public ArrayList<ConfigSplash.ConfigImageInfo> images;

    /**
     * Where to load the icon named name from: its downloaded file when present, otherwise its
     * remote url. Returns null when no configured icon has that name.
     */
    public static String getIconUrl(Context context, String name) {
        ConfigIcon icon = ConfigMgr.getInstance(context).getIcon();
        if (icon == null || icon.images == null || name == null) {
            return null;
        }
        for (ConfigSplash.ConfigImageInfo info : icon.images) {
            if (name.equals(info.name)) {
                String path = ConfigSplash.getImageFilePath(context, info.imageUrl);
                return FileUtil.fileIsExist(path) ? path : info.imageUrl;
            }
        }
        return null;
    }

    public final static class Parser {
        /**
         * Returns null when the entry or its configData object is missing.
         */
        public static ConfigIcon parse(JSONObject jsonObject) {
            JSONObject configData = jsonObject != null ? jsonObject.optJSONObject("configData") : null;
            if (configData == null) {
                return null;
            }
            ConfigIcon ret = new ConfigIcon();
            ret.images = ConfigSplash.parseImages(configData);
            return ret;
        }
    }
}
