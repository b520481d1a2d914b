package com.module.base.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import com.alnedex.core.utils.FileUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文章标签（flag）配置（基础配置集 flag）：按 flag 值配置文字标签或图片标签。
 * Built tag drawables are cached per flag value until reload or reset.
 */
public class ConfigFlag {
    // Keyed by flag value.
    public SparseArray<FlagItem> items;

    private static final SparseArray<Drawable> drawableCache = new SparseArray<>();

    /**
     * type "text" shows text in textColor on the template tinted with bgColor and borderColor.
     * Any other type shows the downloaded imageUrl.
     */
    public static class FlagItem {
        public int flag;
        public String type;
        public String text;
        public int textColor = 0xFFFFFFFF;
        public String bgColor;
        public String borderColor;
        public String imageUrl;
    }

    public static String getImagePath(Context context, String url) {
        return ConfigSplash.getImageFilePath(context, url);
    }

    public static void putDrawable(int flag, Drawable drawable) {
        synchronized (drawableCache) {
            drawableCache.put(flag, drawable);
        }
    }

    /**
     * Drops the cached drawables after a new config or new images, so the next bind rebuilds them.
     */
    public static void reload() {
        synchronized (drawableCache) {
            drawableCache.clear();
        }
    }

    /**
     * Called when ConfigMgr is reset, for example after a language change.
     */
    public static void reset() {
        reload();
    }

    private static FlagItem getItem(Context context, int flag) {
        ConfigFlag config = ConfigMgr.getInstance(context).getFlag();
        return config != null && config.items != null ? config.items.get(flag) : null;
    }

    private static Drawable getCached(int flag) {
        synchronized (drawableCache) {
            return drawableCache.get(flag);
        }
    }

    /**
     * The cached drawable for flag, or templateRes tinted with the configured colors of a "text"
     * item. Returns null when neither exists, so the caller builds its own.
     */
    public static Drawable getTemplateDrawable(Context context, int flag, int templateRes) {
        Drawable cached = getCached(flag);
        if (cached != null) {
            return cached;
        }
        FlagItem item = getItem(context, flag);
        if (item == null || !"text".equals(item.type) || TextUtils.isEmpty(item.bgColor)) {
            return null;
        }
        Drawable drawable = ContextCompat.getDrawable(context, templateRes);
        if (drawable == null) {
            return null;
        }
        drawable = drawable.mutate();
        if (drawable instanceof GradientDrawable) {
            try {
                GradientDrawable gradientDrawable = (GradientDrawable) drawable;
                gradientDrawable.setColor(Color.parseColor(item.bgColor));
                if (!TextUtils.isEmpty(item.borderColor)) {
                    int stroke = (int) (0.5f * context.getResources().getDisplayMetrics().density + 0.5f);
                    gradientDrawable.setStroke(stroke, Color.parseColor(item.borderColor));
                }
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        putDrawable(flag, drawable);
        return drawable;
    }

    /**
     * The cached drawable for flag, or the downloaded image of an image item. While that image
     * is not on disk yet, placeholderRes is returned without being cached. Returns null when the
     * flag has no image item.
     */
    public static Drawable getImageDrawable(Context context, int flag, int placeholderRes) {
        Drawable cached = getCached(flag);
        if (cached != null) {
            return cached;
        }
        FlagItem item = getItem(context, flag);
        if (item == null || "text".equals(item.type) || TextUtils.isEmpty(item.imageUrl)) {
            return null;
        }
        String path = getImagePath(context, item.imageUrl);
        Bitmap bitmap = FileUtil.fileIsExist(path) ? BitmapFactory.decodeFile(path) : null;
        if (bitmap == null) {
            return ContextCompat.getDrawable(context, placeholderRes);
        }
        Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        putDrawable(flag, drawable);
        return drawable;
    }

    public final static class Parser {
        /**
         * configData holds a "flags" array. Returns null when configData is missing. Entries that
         * are not objects are skipped, and an unreadable textColor keeps white.
         */
        public static ConfigFlag parse(JSONObject jsonObject) {
            JSONObject configData = jsonObject != null ? jsonObject.optJSONObject("configData") : null;
            if (configData == null) {
                return null;
            }
            ConfigFlag ret = new ConfigFlag();
            JSONArray flagsJA = configData.optJSONArray("flags");
            int len = flagsJA != null ? flagsJA.length() : 0;
            ret.items = new SparseArray<>(len);
            for (int i = 0; i < len; i++) {
                JSONObject flagJO = flagsJA.optJSONObject(i);
                if (flagJO == null) {
                    continue;
                }
                FlagItem item = new FlagItem();
                item.flag = flagJO.optInt("flag");
                item.type = flagJO.optString("type");
                item.text = flagJO.optString("text");
                String textColor = flagJO.optString("textColor");
                if (!TextUtils.isEmpty(textColor)) {
                    try {
                        item.textColor = Color.parseColor(textColor);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                item.bgColor = flagJO.optString("bgColor");
                item.borderColor = flagJO.optString("borderColor");
                item.imageUrl = flagJO.optString("imageUrl");
                ret.items.put(item.flag, item);
            }
            return ret;
        }
    }
}
