package com.module.base.application;

/**
 * Tells emoji apart from text, one UTF-16 char at a time: surrogate halves (the emoji outside the
 * Basic Multilingual Plane), the symbol and dingbat blocks, and the joiners and variation
 * selectors that glue emoji sequences together.
 */
public class Emoji {

    public static boolean isEmoji(char c) {
        return Character.isSurrogate(c)
                || c == 0x00A9 || c == 0x00AE || c == 0x203C || c == 0x2049 || c == 0x2122
                || c == 0x2139 || c == 0x3030 || c == 0x303D || c == 0x3297 || c == 0x3299
                || c == 0x200D || c == 0x20E3
                || (c >= 0xFE00 && c <= 0xFE0F)
                || (c >= 0x2194 && c <= 0x21FF)
                || (c >= 0x2300 && c <= 0x23FF)
                || (c >= 0x24C2 && c <= 0x25FF)
                || (c >= 0x2600 && c <= 0x27BF)
                || (c >= 0x2900 && c <= 0x297F)
                || (c >= 0x2B00 && c <= 0x2BFF);
    }
}
