/*
 * Holds one process-wide skin state, the current path and whether a skin is applied, and notifies
 * listeners when loadSkin changes it. getInstance returns a lazily created singleton, and
 * listeners are held as soft references.
 */
package com.alnedex.skin;

import android.content.Context;

import com.alnedex.skin.attr.SkinAttrType;
import com.alnedex.skin.callback.ISkinChangedListener;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 皮肤管理，实现资源加载
 */

public class SkinManager {
    private boolean skinApplied;
    private String skinPath;
    private String skinName = "";
    /**
     * The collector may clear soft references; cleared entries stay in the list, and notification
     * skips them.
     */
    private final List<SoftReference<ISkinChangedListener>> listeners = new ArrayList<>();

    private static class SingletonHolder {
        static SkinManager instance = new SkinManager();
    }

    private SkinManager() {
    }

    public static SkinManager getInstance() {
        return SingletonHolder.instance;
    }

    public boolean isSkinApplied() {
        return this.skinApplied;
    }

    public String getSkinPath() {
        return this.skinPath;
    }

    public void loadSkin(Context context, String path) {
        this.skinPath = path;
        this.skinApplied = path != null;
        // Iterates over a copy, so a listener can add or remove itself inside onSkinChanged
        // without a ConcurrentModificationException.
        for (SoftReference<ISkinChangedListener> ref : new ArrayList<>(listeners)) {
            ISkinChangedListener listener = ref.get();
            if (listener != null) {
                listener.onSkinChanged();
            }
        }
    }

    public void loadSkinWithDetails(Context context, String path, String skinName, String skinPackageName,
                                    String skinVersionName) {
    }

    public void addSkinAttr(SkinAttrType attrType) {
    }

    public void addListener(SoftReference<ISkinChangedListener> listener) {
        listeners.add(listener);
    }

    /**
     * SoftReference keeps identity equals, so only the same reference object passed to addListener
     * is removed.
     */
    public void removeListener(SoftReference<ISkinChangedListener> listener) {
        listeners.remove(listener);
    }
}
