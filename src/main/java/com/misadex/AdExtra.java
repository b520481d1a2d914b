/*
 * Reads an ad slot's extra settings from a JSON object into public fields. Any missing number
 * reads as 0, except the timeout, which defaults to the largest int in seconds before being
 * converted to milliseconds.
 */
package com.misadex;

import org.json.JSONObject;

/**
 * Ad配置：版位的其他配置（"extra"）
 */
public class AdExtra {
    /**
     * 屏蔽广告的时长（小时），用于版位 "26"
     */
    public int blockHours;
    /**
     * 自定义字符串
     */
    public String extraInfo;
    /**
     * 版位自定义数值，如开屏广告展示秒数
     */
    public int primaryValue;
    /**
     * 版位自定义数值，如开屏等待广告的毫秒数
     */
    public int secondaryValue;
    /**
     * 超时（ms），服务端以秒下发
     */
    public long timeoutMs;

    /**
     * 详情页中部广告：样式、条数、间隔、上限
     */
    public int centerStyle;
    /**
     * The count, interval and limit are taken as given, with no range check, and are 0 when
     * absent.
     */
    public int centerCount;
    public int centerInterval;
    public int centerLimit;

    @Override
    public String toString() {
        return "AdExtra{" +
                "blockHours=" + blockHours +
                ", extraInfo='" + extraInfo + '\'' +
                ", primaryValue=" + primaryValue +
                ", secondaryValue=" + secondaryValue +
                ", timeoutMs=" + timeoutMs +
                ", centerCount=" + centerCount +
                '}';
    }

    /**
     * Returns null on null input.
     */
    public static AdExtra parse(JSONObject module) {
        if (module == null) {
            return null;
        }
        AdExtra extra = new AdExtra();
        extra.blockHours = module.optInt("blockHours");
        // An absent extraInfo gives an empty string, never null.
        extra.extraInfo = module.optString("extraInfo", "");
        extra.primaryValue = module.optInt("primaryValue");
        extra.secondaryValue = module.optInt("secondaryValue");
        // Missing timeout gives Integer.MAX_VALUE seconds, the same as having no extra.
        extra.timeoutMs = module.optInt("timeout", Integer.MAX_VALUE) * 1000L;
        extra.centerStyle = module.optInt("centerStyle");
        extra.centerCount = module.optInt("centerCount");
        extra.centerInterval = module.optInt("centerInterval");
        extra.centerLimit = module.optInt("centerLimit");
        return extra;
    }
}
