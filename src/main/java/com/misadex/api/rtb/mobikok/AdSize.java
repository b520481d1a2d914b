/*
 * Holds an ad width and height parsed from a "W:H" string. It offers four preset sizes, and
 * toSizeString writes the same format back.
 */
package com.misadex.api.rtb.mobikok;

import android.text.TextUtils;

public class AdSize {
    public static AdSize size300x50 = parse("300:50");
    public static AdSize size300x250 = parse("300:250");
    public static AdSize size320x50 = parse("320:50");
    public static AdSize size320x480 = parse("320:480");

    private int width;
    private int height;

    /**
     * Returns null for null input, a missing colon, anything other than two parts, or an empty
     * part. For example, "320:50" gives 320×50, while "320:" splits to a single part and returns
     * null. A non-numeric part such as "a:50" throws NumberFormatException from Integer.valueOf.
     */
    public static AdSize parse(String size) {
        if (size == null || !size.contains(":")) {
            return null;
        }

        String[] temp = size.split(":");

        if (temp.length != 2) {
            return null;
        }

        if (TextUtils.isEmpty(temp[0]) || TextUtils.isEmpty(temp[1])) {
            return null;
        }

        return new AdSize(Integer.valueOf(temp[0]), Integer.valueOf(temp[1]));
    }

    private AdSize(int width, int height){
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String toSizeString() {
        return width + ":" + height;
    }
}
