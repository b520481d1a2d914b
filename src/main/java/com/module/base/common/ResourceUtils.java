package com.module.base.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.alnedex.common.LanguageSetting;

import java.util.Locale;

/**
 * A push may be handled while no screen of the app has applied the user's language (e.g. in the
 * push service): switchResources puts the chosen language on the resources for the texts of a
 * notification, restoreResources puts the previous locale back.
 */
public class ResourceUtils {

    private static Locale savedLocale;

    public static synchronized void switchResources(Context context) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        savedLocale = config.locale;
        String language = LanguageSetting.getLanguageOrDefault(context);
        if (!TextUtils.isEmpty(language)) {
            config.locale = new Locale(language);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }

    public static synchronized void restoreResources(Context context) {
        if (savedLocale == null) {
            return;
        }
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.locale = savedLocale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        savedLocale = null;
    }
}
