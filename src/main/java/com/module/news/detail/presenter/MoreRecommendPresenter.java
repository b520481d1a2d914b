package com.module.news.detail.presenter;

import android.os.Handler;

import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.news.FlowNews;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.news.detail.model.IDataLoadProgressListener;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the next page of a channel's feed as the "more recommendations" under a detail page
 * (video items only when the page shows a video) and hands it over through the page's handler.
 * A failed load hands an empty page.
 */
public class MoreRecommendPresenter {

    private static final int COUNT = 10;
    private static final int CONTENT_TYPE_VIDEO = 0x2;
    private static final int CONTENT_TYPE_ALL = 0xffff;

    private IDataLoadProgressListener listener;

    public MoreRecommendPresenter(IDataLoadProgressListener listener) {
        this.listener = listener;
    }

    public void loadMoreRecommend(String scenario, boolean isVideo, final Handler handler) {
        XZDataAgent.loadFlowNews(scenario, COUNT, isVideo ? CONTENT_TYPE_VIDEO : CONTENT_TYPE_ALL, 0xffff, 0xffffffff, true,
                new OnDataLoadCallBack<FlowNews>() {
                    @Override
                    public void onSuccess(FlowNews data) {
                        final ArrayList<FlowNewsinfo> list = new ArrayList<>();
                        if (data != null) {
                            for (FlowNewsinfo item : data.newsBlocks) {
                                RecommPresenter.setItemType(item);
                                list.add(item);
                            }
                        }
                        handler.post(() -> listener.onMoreRecommendLoaded(list));
                    }

                    @Override
                    public void onFailure(int code, JSONObject json, String message) {
                        handler.post(() -> listener.onMoreRecommendLoaded(new ArrayList<FlowNewsinfo>()));
                    }
                });
    }
}
