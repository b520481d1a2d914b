package com.module.news.list.controller;

import com.alnedex.datasdk.model.entity.news.BaseObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Shares the photo channels' lists (0x010125, 0x010130) between the channel page that loads them
 * and the screens that page through them: the page binds its live list and reports each finished
 * load (its cache mode: 1 news added, 2 none, 3 failed).
 */
public class PhotosSingleInstance {

    private static final PhotosSingleInstance INSTANCE = new PhotosSingleInstance();

    private final Map<String, ArrayList<BaseObj>> lists = new HashMap<String, ArrayList<BaseObj>>();
    private int lastLoadResult = 0;

    public static PhotosSingleInstance getInstance() {
        return INSTANCE;
    }

    public synchronized void bind(String scenario, ArrayList<BaseObj> dataList) {
        lists.put(scenario, dataList);
    }

    public synchronized void unbind(String scenario) {
        lists.remove(scenario);
    }

    public synchronized void onDataLoaded(int cacheMode) {
        lastLoadResult = cacheMode;
    }
}
