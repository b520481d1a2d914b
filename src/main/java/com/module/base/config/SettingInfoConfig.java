package com.module.base.config;

import android.content.Context;

import com.alnedex.common.LanguageSetting;
import com.alnedex.datasdk.model.SettingInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Holds the user page's setting list (banners and feature rows) fetched at start-up by
 * InitiateTask, and keeps it in a file per language so the page has it before the next fetch.
 */
public class SettingInfoConfig {
    /**
     * Set once this run's fetch has answered; cleared when it failed.
     */
    public static boolean isLoaded = false;

    private static SettingInfoConfig instance;
    private SettingInfo settingInfo;

    private SettingInfoConfig() {
    }

    /**
     * The first call restores the stored list of the current language.
     */
    public static SettingInfoConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (SettingInfoConfig.class) {
                if (instance == null) {
                    SettingInfoConfig config = new SettingInfoConfig();
                    config.settingInfo = config.restore(context);
                    instance = config;
                }
            }
        }
        return instance;
    }

    public SettingInfo getSettingInfo() {
        return settingInfo;
    }

    /**
     * Replaces the list and its stored copy; null clears both.
     */
    public void setSettingInfo(Context context, SettingInfo info) {
        settingInfo = info;
        File file = getFile(context);
        if (info == null) {
            file.delete();
            return;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private SettingInfo restore(Context context) {
        File file = getFile(context);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (SettingInfo) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static File getFile(Context context) {
        return new File(context.getFilesDir(), LanguageSetting.getLanguage(context) + "_setting_info");
    }
}
