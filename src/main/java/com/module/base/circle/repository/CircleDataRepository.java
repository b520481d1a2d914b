package com.module.base.circle.repository;

import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CirPostModel;
import com.module.base.config.ConfigCard;
import com.module.base.config.ConfigMgr;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The circles the news feed shows in its circle cards (card type 2 of the card config), and the
 * posts of those circles for its circle post cards. The lists are shared: the card binders and the
 * login observer read and replace their items in place.
 */
public class CircleDataRepository {

    private static volatile CircleDataRepository instance;

    private final List<CirCircleModel> circles = new ArrayList<>();
    private final List<CirPostModel> posts = new ArrayList<>();

    private CircleDataRepository() {
    }

    public static CircleDataRepository getInstance() {
        if (instance == null) {
            synchronized (CircleDataRepository.class) {
                if (instance == null) {
                    instance = new CircleDataRepository();
                }
            }
        }
        return instance;
    }

    /**
     * @return the loaded circles (empty before the first load and after clear)
     */
    public List<CirCircleModel> getCircles() {
        return circles;
    }

    /**
     * @return the posts of the loaded circles, in the circles' order
     */
    public List<CirPostModel> getPosts() {
        return posts;
    }

    /**
     * Loads the hot circles of the list id (the card config's id of card type 2), as many as that
     * card shows at most. On success the repository's lists hold the new circles and their posts,
     * and callback gets the circle list itself.
     */
    public void loadCircles(String id, final OnDataLoadCallBack callback) {
        ConfigCard.Card card = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getCardType2();
        int count = card != null ? card.maxCount : 0;
        XZDataAgent.getHotCircles(count, 1, id, null, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject response) {
                return CirCircleModel.parse(response.optJSONArray("data"), response.optLong("server_time", System.currentTimeMillis()));
            }

            @Override
            public void onSuccess(Result result) {
                List<CirCircleModel> loaded = (List<CirCircleModel>) result.getData();
                circles.clear();
                posts.clear();
                if (loaded != null) {
                    circles.addAll(loaded);
                    for (CirCircleModel circle : loaded) {
                        if (circle.getPosts() != null) {
                            posts.addAll(circle.getPosts());
                        }
                    }
                }
                if (callback != null) {
                    callback.onSuccess(circles);
                }
            }

            @Override
            public void onFailure(int errorCode, JSONObject json, String errorMsg) {
                if (callback != null) {
                    callback.onFailure(errorCode, json, errorMsg);
                }
            }
        });
    }

    /**
     * Drops the loaded circles and posts (the user changed).
     */
    public void clear() {
        circles.clear();
        posts.clear();
    }
}
