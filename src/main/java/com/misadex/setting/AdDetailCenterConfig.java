/*
 * Immutable holder of four integer settings for the detail page's centre ad, set once by the
 * constructor and read directly.
 */
package com.misadex.setting;

/**
 * 详情页中部广告配置，取自版位 "14" 的 extra
 */
public class AdDetailCenterConfig {
    public final int style;
    public final int count;
    public final int interval;
    public final int limit;

    public AdDetailCenterConfig(int style, int count, int interval, int limit) {
        this.style = style;
        this.count = count;
        this.interval = interval;
        this.limit = limit;
    }
}
