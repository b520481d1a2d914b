/*
 * Converts dp and sp to pixels with the display density; adding 0.5 before truncating rounds, e.g.
 * 10dp at density 2.625 gives 26.
 */
package com.alnedex.core.utils;

import android.content.Context;

/**
 * dp / sp 与 px 换算, 结果四舍五入
 */
public class DensityUtils {

    private DensityUtils() {
    }

    public static int dp2px(Context context, float dpVal) {
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float spVal) {
        return (int) (spVal * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
