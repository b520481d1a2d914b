package com.module.base.skin;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.alnedex.core.utils.SPUtils;
import com.alnedex.skin.SkinManager;
import com.module.base.R;
import com.module.base.application.BaseMainApplication;

/**
 * The app's day/night look: night mode is the applied night skin of SkinManager.
 */
public class SkinHelper {

    /**
     * The night skin: the app's own resources with the "_night" suffix.
     */
    private static final String NIGHT_SKIN = "night";
    private static final String KEY_NIGHT_MODE = "key_night_mode";

    /**
     * Whether the night mode kept by setNightMode has been put back since the process started.
     */
    private static boolean restored;

    public static boolean isNightMode() {
        restoreNightMode();
        return SkinManager.getInstance().isSkinApplied();
    }

    /**
     * On the first look after a start, loads the night skin again if night mode was on.
     */
    private static synchronized void restoreNightMode() {
        if (restored) {
            return;
        }
        restored = true;
        Context context = BaseMainApplication.getInstance();
        if (context != null && (boolean) SPUtils.get(context, KEY_NIGHT_MODE, false)) {
            SkinManager.getInstance().loadSkin(context, NIGHT_SKIN);
        }
    }

    /**
     * The status bar colour of the current mode: the theme's dark primary colour by day, black at
     * night.
     */
    public static int getStatusBarColor() {
        return isNightMode() ? Color.BLACK
                : ContextCompat.getColor(BaseMainApplication.getInstance(), R.color.colorPrimaryDark);
    }

    /**
     * Turns night mode on (loads the night skin) or off (no skin), keeps the choice and tells the
     * skin listeners.
     */
    public static void setNightMode(Context context, boolean nightMode) {
        restored = true;
        SPUtils.put(context, KEY_NIGHT_MODE, nightMode);
        SkinManager.getInstance().loadSkin(context, nightMode ? NIGHT_SKIN : null);
    }
}
