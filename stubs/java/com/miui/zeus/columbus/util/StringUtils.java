package com.miui.zeus.columbus.util;

/**
 * Stand-in for Xiaomi columbus' StringUtils (the columbus SDK is not served).
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Null becomes "", other text is trimmed.
     */
    public static String normalize(String text) {
        return text == null ? "" : text.trim();
    }
}
