package com.xiaomi.base;

/**
 * Stand-in for the Xiaomi SDK's BaseInitializer (not served): records that the base is set up.
 */
public final class BaseInitializer {

    private static boolean initialized;

    private BaseInitializer() {
    }

    public static void init() {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
