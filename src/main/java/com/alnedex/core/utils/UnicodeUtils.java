package com.alnedex.core.utils;

/**
 * Texts that come with escaped characters ("\u4e2d") turned back into the characters.
 */
public class UnicodeUtils {

    /**
     * Every "\\uXXXX" in text becomes its character; other text is kept. Null gives "".
     */
    public static String unicodeToString(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '\\' && i + 5 < text.length() && text.charAt(i + 1) == 'u') {
                try {
                    builder.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
                    i += 6;
                    continue;
                } catch (NumberFormatException e) {
                    // not an escape: kept as it is
                }
            }
            builder.append(c);
            i++;
        }
        return builder.toString();
    }
}
