/*
 * Fetches more short videos for the vertical pager and hands them to the view. refresh() and
 * loadMore() both go through load(), where the loading flag allows one request at a time. load()
 * picks the refresh or paged XZDataAgent call and, on success, keeps only non-null items whose
 * display is the short-video value. It then reports back with one of three view callbacks.
 * destroy() drops the view, so a late reply only clears the flag.
 */
package com.module.news.video.presenter;

import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.news.FlowNews;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.news.video.NewsShortVideoDetailActivity;
import com.module.news.video.contract.NewsVideoContracts;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Presenter of the short-video pager: more short videos (display 2097152) of the short-video
 * channel, newer ones on a refresh and further ones on a load-more, one request at a time.
 */
public class NewsVideoDetailPresenter implements NewsVideoContracts.INewsVideoDetailPresenter {

    private static final String SCENARIO = "0x011032";
    private static final int DISPLAY_SHORT_VIDEO = 2097152;
    private static final int PAGE_SIZE = 10;

    private NewsVideoContracts.INewsVideoDetailView view;
    private NewsShortVideoDetailActivity.SePagerAdapter pagerAdapter;
    private String bundleClass;
    private int position;
    /**
     * True from the start of a request until its callback runs. A refresh or load-more asked for
     * meanwhile is dropped, not queued.
     */
    private boolean loading;

    /**
     * Registers itself with the view at once, so the view holds its presenter before init() or any
     * load.
     */
    public NewsVideoDetailPresenter(NewsVideoContracts.INewsVideoDetailView view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void init(String bundleClass, int position) {
        this.bundleClass = bundleClass;
        this.position = position;
    }

    @Override
    public void setPagerAdapter(NewsShortVideoDetailActivity.SePagerAdapter pagerAdapter) {
        this.pagerAdapter = pagerAdapter;
    }

    @Override
    public void refresh() {
        load(1);
    }

    @Override
    public void loadMore() {
        load(2);
    }

    /** type 1 a refresh, 2 a load-more; a request still running is not doubled. */
    private void load(final int type) {
        // For example, loadMore() called while refresh() is still running makes no request and
        // gets no view callback of its own.
        if (loading) {
            return;
        }
        loading = true;
        OnDataLoadCallBack<FlowNews> callBack = new OnDataLoadCallBack<FlowNews>() {
            @Override
            public void onSuccess(FlowNews result) {
                // Cleared before the view check, so a reply arriving after destroy() still frees
                // the presenter for later loads.
                loading = false;
                if (view == null) {
                    return;
                }
                ArrayList<FlowNewsinfo> list = new ArrayList<>();
                if (result != null) {
                    // The request already asks for this display, but each item is checked again:
                    // null items and any other display value are skipped.
                    for (FlowNewsinfo item : result.newsBlocks) {
                        if (item != null && item.display == DISPLAY_SHORT_VIDEO) {
                            list.add(item);
                        }
                    }
                }
                // An empty result, from a null reply or no matching item, is reported the same way
                // as a failure: the view is only told that the request of this type ended.
                if (list.isEmpty()) {
                    view.onRequestFinished(type);
                } else if (type == 1) {
                    view.onFlowNewsLoaded(list);
                } else {
                    view.onMoreFlowNewsLoaded(list);
                }
            }

            @Override
            public void onFailure(int code, JSONObject result, String message) {
                loading = false;
                if (view != null) {
                    view.onRequestFinished(type);
                }
            }
        };
        // Both calls share the scenario, page size and masks. Only the entry point and the last
        // flag differ: false on refresh, true on load-more.
        if (type == 1) {
            XZDataAgent.loadFlowNewsRefresh(SCENARIO, PAGE_SIZE, 0xffff, 0xffff, DISPLAY_SHORT_VIDEO, false, callBack);
        } else {
            XZDataAgent.loadFlowNews(SCENARIO, PAGE_SIZE, 0xffff, 0xffff, DISPLAY_SHORT_VIDEO, true, callBack);
        }
    }

    @Override
    public void destroy() {
        // The running request is not cancelled. Its callback clears loading, finds the view null
        // and returns without reporting.
        view = null;
    }
}
