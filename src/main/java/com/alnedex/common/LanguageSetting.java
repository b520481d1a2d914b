/*
 * Switches and persists the app's UI language using short codes such as "en", "hi", "in" and "es".
 * Each public setter calls setLanguage, then stores the code under the "language" preference key
 * and a label in MustParam. setLanguage rewrites the resource Configuration locale, reloads the
 * TimeFormats strings from the updated resources, and passes a display name to XZSDKManager and to
 * MustParam's app language. restoreLanguage rebuilds a code from MustParam's saved label, or from
 * the preference, and applies it again, so it has to run before localized text is read.
 * getLanguage ignores the preference and answers "es" for a fixed set of product values.
 */
package com.alnedex.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.alnedex.core.TimeFormats;
import com.alnedex.core.log.LogFactory;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.XZSDKManager;
import com.alnedex.se.config.MustParam;
import com.alnedex.smartengine.R;

import java.util.Locale;

public class LanguageSetting {

    /**
     * A null or empty name falls back to "en", so the locale is always set to some language even
     * when nothing was saved.
     */
    private static void setLanguage(Context context, String aLanguageName) {
        String language = "";

        if (TextUtils.isEmpty(aLanguageName)) {
            language = "en";
        } else {
            language = aLanguageName;
        }

        Resources resources = context.getResources();//获得res资源对象
        Configuration config = resources.getConfiguration();//获得设置对象
        DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。
        // Keeps the device's default country. For example, code "es" on a device whose default
        // country is US gives es_US, so resources for that language and region pair are chosen
        // first.
        config.locale = new Locale(language, Locale.getDefault().getCountry());
        resources.updateConfiguration(config, dm);

        // These lookups must come after updateConfiguration so that the strings resolve against
        // the new locale rather than the previous one.
        TimeFormats.getInstance().setJustNow(context.getString(R.string.just));//刚刚
        TimeFormats.getInstance().setMinutesAgo(context.getString(R.string.minutes_ago));//分钟前
        TimeFormats.getInstance().setHoursAgo(context.getString(R.string.hours_ago));//小时前
        TimeFormats.getInstance().setHourAgo(context.getString(R.string.hour_ago));//1小时前
        TimeFormats.getInstance().setWeeks(context.getResources().getStringArray(R.array.week));

        // Logs the raw argument, which may be null or empty even though "en" was applied.
        LogFactory.createLog().i("language: "+aLanguageName);
        // toDisplayName knows only en, hi, in and es, so "zh" reaches the SDK and app_lan as
        // "Unknown".
        aLanguageName = toDisplayName(language);
        XZSDKManager.setLanguage(aLanguageName);
        MustParam.getInstance(context).setApp_lan(aLanguageName);
    }

    /***
     * 获取语言
     */
    public static String getLanguage(Context context){

        // MustParam.getInstance is called again for each comparison. Any of these nine products
        // forces "es", so a code saved by a setter has no effect on getLanguage for them.
        if ("global".equals(MustParam.getInstance(context).getProduct())||
                "lookinlite".equals(MustParam.getInstance(context).getProduct())||
                "noticias".equals(MustParam.getInstance(context).getProduct())||
                "noticiaslite".equals(MustParam.getInstance(context).getProduct())||
                "noticiasusa".equals(MustParam.getInstance(context).getProduct())||
                "noticiasboom".equals(MustParam.getInstance(context).getProduct())||
                "noticiasboomchile".equals(MustParam.getInstance(context).getProduct())||
                "noticiasboomcolombia".equals(MustParam.getInstance(context).getProduct())||
                "noticiaspro".equals(MustParam.getInstance(context).getProduct())){
            return "es";
        }

        // getLanguageOrDefault treats a null or empty result here as "not set".
        return SharedPreferenceStorage.getString(context, "language");
    }

    /***
     * 获取语言名字
     */
    public static String getLanguageName(Context context){
        String language = getLanguage(context);
        return toDisplayName(language);
    }

    /**
     * Compares against literals, so a null code safely returns "Unknown" instead of throwing.
     */
    private static String toDisplayName(String language) {
        String displayName = "Unknown";
        if("en".equals(language)){
            displayName = "English";
        }else if("hi".equals(language)) {
            displayName = "Hindi";
        }else if("in".equals(language)) {
            displayName = "Indonesian";
        }else if("es".equals(language)) {
            displayName = "Spanish";
        }
        return displayName;
    }

    /**
     * 恢复语言
     */
    public static void restoreLanguage(Context context){
        // The saved label can be a display name ("English", "Hindi") or a raw code ("zh", "in",
        // "es"), depending on which setter wrote it.
        String language = MustParam.getInstance(context).getLan();

        // If no label is saved, the preference code is used and the matching name is written back.
        // If the preference is also empty, nothing is written back and setLanguage applies "en".
        if (TextUtils.isEmpty(language)) {
            language = getLanguage(context);
            if (!TextUtils.isEmpty(language)) {
                if ("en".equals(language)) {
                    MustParam.getInstance(context).setLan("English");
                } else if ("hi".equals(language)) {
                    MustParam.getInstance(context).setLan("Hindi");
                } else if ("in".equals(language)) {
                    MustParam.getInstance(context).setLan("Indonesian");
                } else if ("es".equals(language)) {
                    MustParam.getInstance(context).setLan("Spanish");
                }
            }
        }else {
            // Display names are turned back into codes. Any other value, such as "zh" or "in",
            // passes through unchanged as a code, which is why the setters that store codes
            // instead of names still restore correctly.
            if ("English".equals(language)) {
                language = "en";
            } else if ("Hindi".equals(language)) {
                language = "hi";
            } else if ("Indonesian".equals(language)) {
                language = "in";
            } else if ("Spanish".equals(language)) {
                language = "es";
            }
        }
        // Only applies the language; neither the preference nor the label is rewritten here, apart
        // from the backfill above.
        setLanguage(context, language);
    }
    
    /***
     * 设置英语为当前语言
     */
    public static void setEnglishLanguage(Context context){
        // The order is: apply the locale, persist the code, then store the label. This setter and
        // the Hindi one store display names, while the Chinese, Indonesian and Spanish setters
        // store codes.
        setLanguage(context,"en");
        SharedPreferenceStorage.putString(context, "language", "en");
        MustParam.getInstance(context).setLan("English");
    }

    /***
     * 设置印地语为当前语言
     */
    public static void setHindiLanguage(Context context){
        setLanguage(context,"hi");
        SharedPreferenceStorage.putString(context, "language", "hi");
        MustParam.getInstance(context).setLan("Hindi");
    }

    /**
     * 设置汉语为当前语言
     */
    public static void setChineseLanguage(Context context){
        setLanguage(context,"zh");
        SharedPreferenceStorage.putString(context, "language", "zh");
        MustParam.getInstance(context).setLan("zh");
    }


    /**
     * 设置语言为印尼语
     */
    public static void setIndonesianLanguage(Context context) {
        setLanguage(context,"in");
        SharedPreferenceStorage.putString(context,"language","in");
        MustParam.getInstance(context).setLan("in");
    }

    /**
     * 设置语言为西班牙语
     */
    public static void setSpanishLanguage(Context context) {
        setLanguage(context,"es");
        SharedPreferenceStorage.putString(context,"language","es");
        MustParam.getInstance(context).setLan("es");
    }

    /**
     * Index order is en 0, hi 1, zh 2, in 3, es 4. Any other non-null value, such as an empty
     * string, gives -1.
     */
    public static int getLanguageIndex(Context context){
        String lan = getLanguage(context);
        int lanIndex = -1;
        if(lan.equals("en")) {
            lanIndex = 0;
        }else if(lan.equals("hi")) {
            lanIndex = 1;
        }else if(lan.equals("zh")) {
            lanIndex = 2;
        }else if(lan.equals("in")) {
            lanIndex = 3;
        }else if(lan.equals("es")) {
            lanIndex = 4;
        }

        return lanIndex;
    }

    /**
     * 获取语言，如果没有设置则默认为英语
     */
    public static String getLanguageOrDefault(Context mBaseConactivity) {
        // Returns "en" for null or empty, which matches the fallback inside setLanguage.
        String language = getLanguage(mBaseConactivity);
        if (language == null || language.length() == 0) {
            language = "en";
        }
        return language;
    }

}
