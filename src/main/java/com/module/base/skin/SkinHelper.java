package com.module.base.skin;

import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.alnedex.skin.SkinManager;
import com.module.base.R;
import com.module.base.application.BaseMainApplication;

/**
 * The app's day/night look: night mode is the applied night skin of SkinManager.
 */
public class SkinHelper {

    public static boolean isNightMode() {
        return SkinManager.getInstance().isSkinApplied();
    }

    /**
     * The status bar colour of the current mode: the theme's dark primary colour by day, black at
     * night.
     */
    public static int getStatusBarColor() {
        return isNightMode() ? Color.BLACK
                : ContextCompat.getColor(BaseMainApplication.getInstance(), R.color.colorPrimaryDark);
    }
}
