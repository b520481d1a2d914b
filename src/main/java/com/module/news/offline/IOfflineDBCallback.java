package com.module.news.offline;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;

import java.util.ArrayList;

/**
 * Answer of OfflineDBSource.loadNews, on a background thread.
 */
public interface IOfflineDBCallback {

    void onLoaded(ArrayList<FlowNewsinfo> newsDatas);

    void onFailed();
}
