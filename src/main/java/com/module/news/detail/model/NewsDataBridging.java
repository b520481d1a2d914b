/*
 * Keeps one process-wide instance, built lazily by getInstance with a double-checked lock, whose
 * public flowNewsinfo field callers write and read with no locking.
 */
package com.module.news.detail.model;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;

/**
 * 新闻数据传递的中间桥梁: NewsDetailController 每次构建详情 Intent 时把要打开的新闻放在这里,
 * 详情页可以直接取到同一个对象(不经过 Parcel 复制)。
 */
public class NewsDataBridging {

    /**
     * volatile lets the unlocked first null check see a fully built instance.
     */
    private static volatile NewsDataBridging instance;

    /** 最近一次要打开的新闻 */
    public FlowNewsinfo flowNewsinfo;

    private NewsDataBridging() {
    }

    public static NewsDataBridging getInstance() {
        if (instance == null) {
            synchronized (NewsDataBridging.class) {
                if (instance == null) {
                    instance = new NewsDataBridging();
                }
            }
        }
        return instance;
    }
}
