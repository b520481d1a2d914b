/*
 * Loads posts, popular circle cards, recommended circles and person cards for one circle, and
 * hands each result to the caller's callback. The two paged post loaders share one response
 * handler, which keeps the paging state in pageIndex and nextOffset. A fresh load always starts at
 * page 1 and offset 0, and only load-more requests reuse the stored values. resetPaging puts that
 * state back to its starting values. The card and circle loaders parse the JSON body themselves,
 * returning null for a failed response, and keep no state here.
 */
package com.module.circle.detail.controller;

import com.alnedex.core.utils.ListUtils;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CirPostListModel;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.model.ICircleResponseCallback;
import com.module.circle.XZCircleDataAgent;
import com.module.circle.home.model.CirclePersonCard;
import com.module.circle.home.model.CirclePopularCard;
import com.module.circle.home.model.CircleServerPackage;

import java.util.List;

import org.json.JSONObject;

public class CircleDetailListSource {
    private String circleId;
    /**
     * Page number sent as the time argument on load-more requests; starts at 1 and rises by one
     * after each load-more that returns posts.
     */
    private int pageIndex;
    private String secondaryId;
    /**
     * Offset the server returned with the last delivered success; load-more requests send it back,
     * fresh loads send 0.
     */
    private int nextOffset = 0;
    /**
     * Sent with person-card requests and written to shared preferences by saveLastTime; starts at
     * 0.
     */
    private int lastTime = 0;

    /**
     * Receives results of loadPosts and loadSortedPosts; onDataLoaded gets the role id, the user
     * count and the post list from the response, in that order.
     */
    public interface OnDataLoadedCallback<T extends CirPostModel> {
        void onDataFailed(String str);

        void onDataLoaded(int i, int i2, List<T> list);
    }

    public CircleDetailListSource(String circleId) {
        this.pageIndex = 1;
        this.circleId = circleId;
        init();
    }

    public void setPageIndex(int page) {
        this.pageIndex = page;
    }

    public void setOffset(int offset) {
    }

    public CircleDetailListSource(String circleId, String secondaryId) {
        this.pageIndex = 1;
        this.circleId = circleId;
        this.secondaryId = secondaryId;
        init();
    }

    private void init() {
    }

    public void loadPosts(boolean loadMore, OnDataLoadedCallback callback) {
        // A fresh load asks for page 1 at offset 0 whatever paging is stored; only load-more
        // reuses pageIndex and nextOffset. Ten posts are requested per page.
        int time = loadMore ? this.pageIndex : 1;
        int offset = loadMore ? this.nextOffset : 0;
        XZCircleDataAgent.loadCirclePosts(this.circleId, this.secondaryId, offset, 10, time, createResponseCallback(loadMore, callback));
    }

    public void loadSortedPosts(boolean loadMore, OnDataLoadedCallback callback) {
        int time = loadMore ? this.pageIndex : 1;
        int offset = loadMore ? this.nextOffset : 0;
        // Same paging choice as loadPosts, but the offset travels as a decimal string, e.g.
        // nextOffset 20 becomes "20".
        XZCircleDataAgent.loadSortedCirclePosts(1, time, this.circleId, null, "" + offset, createResponseCallback(loadMore, callback));
    }

    public void loadPostsSimple(boolean loadMore, final OnDataLoadCallBack callback) {
        // Fetches the latest 10 posts for the circle whatever loadMore says, and neither reads nor
        // updates pageIndex or nextOffset.
        XZCircleDataAgent.loadLatestPosts(this.circleId, 10, callback);
    }

    /**
     * Builds the response handler shared by both paged loaders; only its success path moves
     * pageIndex and nextOffset after a response.
     */
    private ICircleResponseCallback<CirPostListModel<CirPostModel>> createResponseCallback(final boolean loadMore, final OnDataLoadedCallback callback) {
        return new ICircleResponseCallback<CirPostListModel<CirPostModel>>() {
            @Override
            public void onSuccess(CirPostListModel<CirPostModel> model) {
                OnDataLoadedCallback onDataLoadedCallback = callback;
                // With no callback the response is dropped before any paging state is touched, so
                // pageIndex and nextOffset keep their old values.
                if (onDataLoadedCallback == null) {
                    return;
                }
                // Only a load-more that returned posts moves to the next page; a fresh load or an
                // empty page leaves pageIndex as is. Example: after resetPaging, a load-more gets
                // 10 posts and pageIndex goes from 1 to 2; an empty later page keeps it at 2.
                if (loadMore && !ListUtils.isEmpty(model.getPosts())) {
                    CircleDetailListSource.this.pageIndex++;
                }
                // nextOffset is replaced on every delivered success, fresh loads included, so the
                // next load-more continues from where this response ended.
                CircleDetailListSource.this.nextOffset = model.getNextOffset();
                onDataLoadedCallback.onDataLoaded(model.getRoleId(), model.getUserCount(), model.getPosts());
            }

            @Override
            public void onFailure(String errorMessage) {
                OnDataLoadedCallback onDataLoadedCallback = callback;
                // Failures change no paging state; the message is passed on unchanged.
                if (callback == null) {
                    return;
                }
                onDataLoadedCallback.onDataFailed(errorMessage);
            }
        };
    }

    /**
     * Puts paging back to its starting values, so the next load-more starts again from page 1 at
     * offset 0.
     */
    public void resetPaging() {
        this.pageIndex = 1;
        this.nextOffset = 0;
    }

    public void loadPopularCards(OnDataLoadCallBack<List<CirclePopularCard>> callback) {
        XZCircleDataAgent.loadPopularCircles(new IRequestCallback.SimpleRequestCallback<List<CirclePopularCard>>(callback) {
            @Override
            public Object parseResponse(JSONObject jsonObject) {
                return parse(jsonObject);
            }

            public List<CirclePopularCard> parse(JSONObject jsonObject) {
                // A null body or any code other than 200 yields null instead of a list; otherwise
                // the "data" array is parsed into cards.
                if (jsonObject == null || jsonObject.optInt("code") != 200) {
                    return null;
                }
                return CirclePopularCard.parseList(jsonObject.optJSONArray("data"));
            }
        });
    }

    public void loadPopularCardsWithCounts(OnDataLoadCallBack<CircleServerPackage<List<CirclePopularCard>, int[]>> callback) {
        IRequestCallback.SimpleRequestCallback requestCallback = new IRequestCallback.SimpleRequestCallback(callback) {
            @Override
            public Object parseResponse(JSONObject jsonObject) {
                if (jsonObject == null || jsonObject.optInt("code") != 200) {
                    return null;
                }
                // Packs the cards with a two-element count array: index 0 is followCircleCount, 15
                // when absent, and index 1 is circleCount, 0 when absent. Example:
                // {"code":200,"circleCount":40} gives {15, 40}.
                return new CircleServerPackage<>(CirclePopularCard.parseList(jsonObject.optJSONArray("data")), new int[]{jsonObject.optInt("followCircleCount", 15), jsonObject.optInt("circleCount")});
            }
        };
        XZCircleDataAgent.loadPopularCirclesWithCounts(requestCallback);
    }

    public void loadCircles(OnDataLoadCallBack<List<CirCircleModel>> callback) {
        // Asks for 20 recommended circles.
        XZDataAgent.getCircleRecommend(20, new IRequestCallback.SimpleRequestCallback(callback) {
            @Override
            public Object parseResponse(JSONObject jsonObject) {
                return parse(jsonObject);
            }

            public List<CirCircleModel> parse(JSONObject jsonObject) {
                if (jsonObject == null || jsonObject.optString("data") == null) {
                    return null;
                }
                // The server_time value goes to the parser with the list; when the field is
                // absent, the device clock in milliseconds is used.
                return CirCircleModel.parse(jsonObject.optJSONArray("data"), jsonObject.optLong("server_time", System.currentTimeMillis()));
            }
        });
    }

    public void loadPersonCards(OnDataLoadCallBack<List<CirclePersonCard>> callback) {
        IRequestCallback.SimpleRequestCallback requestCallback = new IRequestCallback.SimpleRequestCallback(callback) {
            @Override
            public Object parseResponse(JSONObject jsonObject) {
                return parse(jsonObject);
            }

            public List<CirclePersonCard> parse(JSONObject jsonObject) {
                if (jsonObject == null || jsonObject.optInt("code") != 200) {
                    return null;
                }
                return CirclePersonCard.parseList(jsonObject.optJSONArray("data"));
            }
        };
        // Requests 10 person cards, passing lastTime along.
        XZCircleDataAgent.loadPersonCards(10, this.lastTime, requestCallback);
    }

    public void saveLastTime() {
        // Stores lastTime under a fixed key through the application context, so no Activity is
        // needed.
        SharedPreferenceStorage.putInt(BaseMainApplication.getContext(), "SHARED_KEY_LASTTIME", this.lastTime);
    }
}
