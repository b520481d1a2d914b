package com.module.news.detail.presenter;

import android.app.Activity;

import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.news.FlowNews;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.news.detail.model.IDataLoadProgressListener;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the news related to a detail page's item (XZDataAgent.loadRelevantNews) and gives each
 * its list row type from its display style. Items already in the page's related list are left
 * out. A failed load hands an empty list, so the page's load chain goes on.
 */
public class RecommPresenter {

    private static final int COUNT = 5;

    private Activity activity;
    private FlowNewsinfo newsInfo;
    private ArrayList<FlowNewsinfo> shown;
    private IDataLoadProgressListener listener;

    public RecommPresenter(Activity activity, FlowNewsinfo newsInfo, ArrayList<FlowNewsinfo> shown, IDataLoadProgressListener listener) {
        this.activity = activity;
        this.newsInfo = newsInfo;
        this.shown = shown;
        this.listener = listener;
    }

    public void loadRecommend() {
        XZDataAgent.loadRelevantNews(newsInfo.content_id, newsInfo.scenario, newsInfo.link_type, COUNT, 0, new OnDataLoadCallBack<FlowNews>() {
            @Override
            public void onSuccess(FlowNews data) {
                if (activity.isFinishing()) {
                    return;
                }
                ArrayList<FlowNewsinfo> list = new ArrayList<>();
                if (data != null) {
                    for (FlowNewsinfo item : data.newsBlocks) {
                        if (!contains(item)) {
                            setItemType(item);
                            list.add(item);
                        }
                    }
                }
                listener.onRecommendLoaded(list);
            }

            @Override
            public void onFailure(int code, JSONObject json, String message) {
                if (activity.isFinishing()) {
                    return;
                }
                listener.onRecommendLoaded(new ArrayList<FlowNewsinfo>());
            }
        });
    }

    private boolean contains(FlowNewsinfo item) {
        for (FlowNewsinfo s : shown) {
            if (s.content_id != null && s.content_id.equals(item.content_id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Row type of a related or recommended item: display 2 is 31, 8 is 32, 4 is 33, 4096 or
     * 1048576 is 34; any other is 31 with images and 30 without.
     */
    static void setItemType(FlowNewsinfo item) {
        if (item.display == 2) {
            item.item_type = 31;
        } else if (item.display == 8) {
            item.item_type = 32;
        } else if (item.display == 4) {
            item.item_type = 33;
        } else if (item.display == 4096 || item.display == 1048576) {
            item.item_type = 34;
        } else if (item.list_images != null && item.list_images.size() > 0) {
            item.item_type = 31;
        } else {
            item.item_type = 30;
        }
    }
}
