/*
 * Builds image URLs that carry width and height query parameters, and picks halving scale ratios
 * for image sides.
 */
package com.alnedex.core.utils;

import android.text.TextUtils;

/**
 * 图片地址处理: 给图片服务地址加上所需的宽高参数, 由服务端按尺寸缩放
 */
public class ImageUtils {

    private ImageUtils() {
    }

    /**
     * 缩放比例: 从1开始逐次减半, 直到再减半会使 side 小于 miniSide 为止。
     * 例如 (200, 1080) 得到 0.25, 1080 * 0.25 = 270
     */
    public static double Geometric(int miniSide, int side) {
        double ratio = 1d;
        // A side below twice miniSide keeps ratio 1, e.g. (200, 300) returns 1 because 150 < 200.
        while (side * ratio / 2 >= miniSide) {
            ratio /= 2;
        }
        return ratio;
    }

    /**
     * 追加 "&width=..&height=.." 形式的参数; 地址中还没有 '?' 时把第一个 '&' 换成 '?'
     */
    public static String composeImgUrl(String url, String sizeQuery) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(sizeQuery)) {
            return url;
        }
        // With no '?' yet, a leading '&' is dropped so the query starts as "?width="; otherwise
        // the parameters are appended as given.
        if (url.indexOf('?') < 0) {
            return url + "?" + (sizeQuery.startsWith("&") ? sizeQuery.substring(1) : sizeQuery);
        }
        return url + sizeQuery;
    }

    public static String composeImgUrl(String url, int width, int height) {
        return composeImgUrl(url, "&width=" + width + "&height=" + height);
    }

    /**
     * 大图(多图网格等)的地址, 宽高不超过设备宽度, 按原比例缩小
     */
    public static String composeLargeImgUrl(String url, int width, int height) {
        int deviceWidth = DeviceConfig.getDeviceWidth();
        if (width > deviceWidth && deviceWidth > 0) {
            // Height shrinks in proportion using long arithmetic, which avoids int overflow; e.g.
            // 2000x1000 on a 1080-pixel-wide screen becomes 1080x540.
            height = (int) ((long) height * deviceWidth / width);
            width = deviceWidth;
        }
        return composeImgUrl(url, width, height);
    }

    /**
     * 页面销毁时调用; 本类不持有缓存, 无需释放
     */
    public static void release() {
    }
}
