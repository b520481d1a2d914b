package com.xiaomi.utils.base.core;

/**
 * Stand-in for the Xiaomi SDK utils' UtilsManager (not served): records that the utils are set up.
 */
public final class UtilsManager {

    private static final UtilsManager INSTANCE = new UtilsManager();
    private boolean initialized;

    public static UtilsManager getInstance() {
        return INSTANCE;
    }

    public void init() {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
