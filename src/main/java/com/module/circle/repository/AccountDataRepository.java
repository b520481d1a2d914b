/*
 * Loads pages of ten circle posts by user id, plus account details. refreshPosts clears the paging
 * cursor lastPostId and asks for the first page, and loadMorePosts asks for the page after the
 * cursor, so it depends on a refresh or an earlier load having set it. Both list requests parse
 * the response into CirPostListModel, store any pass-through parameter in CommonParams, move the
 * cursor to the last post returned, and hand the data to the caller's callback.
 */
package com.module.circle.repository;

import android.text.TextUtils;

import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.CommonParams;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.alnedex.datasdk.repository.AccountRepository;
import com.module.base.circle.model.CirPostListModel;
import com.module.base.circle.model.CirPostModel;
import com.alnedex.core.utils.JsonUtil;
import com.module.base.user.model.Account;
import com.module.circle.XZCircleDataAgent;

import java.util.List;

import org.json.JSONObject;

public class AccountDataRepository implements AccountRepository {
    /**
     * Id of the last post in the latest non-empty page; an empty page leaves it unchanged, so the
     * next load asks from the same point.
     */
    private String lastPostId;

    @Override
    public void refreshPosts(String filter, OnDataLoadCallBack callback) {
        // Reset before the request so that the first page is requested.
        lastPostId = "";
        XZDataAgent.getPostListByUserId(10, lastPostId, "0x0819ff", filter, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject jsonObject) {
                CirPostListModel cirPostListModel = CirPostListModel.parse(jsonObject);
                // Only a non-empty pass-through value replaces the one held in CommonParams.
                if (null != cirPostListModel && !TextUtils.isEmpty(cirPostListModel.getPassThroughParam())) {
                    CommonParams.getInstance().setPassThroughParam(cirPostListModel.getPassThroughParam());
                }
                return cirPostListModel;
            }

            @Override
            public void onSuccess(Result result) {
                // With no callback the method returns before the cursor moves, so a later
                // loadMorePosts asks from the old point.
                if (callback == null) {
                    return;
                }
                List<CirPostModel> list = ((CirPostListModel) result.getData()).getPostList();
                if (list != null && list.size() > 0) {

                    // The cursor becomes the last post's id: for a page of ten posts, it is the
                    // tenth post's id.
                    lastPostId = list.get(list.size() - 1).getPostId();
                }

                callback.onSuccess(result.getData());
            }

            @Override
            public void onFailure(int status, JSONObject showMessage, String message) {
                if (callback == null) {
                    return;
                }
                callback.onFailure(status, showMessage, message);
            }
        });
    }

    @Override
    public void loadAccount(String filter, OnDataLoadCallBack callback) {
        XZCircleDataAgent.queryAccount(filter, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject jsonObject) {
                // A null response parses to null rather than to an Account.
                if (null == jsonObject) {
                    return null;
                }
                // The Account is built from the JSON text of the "data" field.
                String data = jsonObject.optString("data");
                return JsonUtil.fromJson(data, Account.class);
            }

            @Override
            public void onSuccess(Result result) {
                if (callback != null) {
                    callback.onSuccess(result.getData());
                }
            }

            @Override
            public void onFailure(int status, JSONObject showMessage, String message) {
                if (callback != null) {
                    callback.onFailure(status, showMessage, message);
                }
            }
        });
    }

    @Override
    public void loadMorePosts(String filter, OnDataLoadCallBack callback) {
        // Uses the cursor left by the last refresh or load; apart from that cursor, this request
        // and its callbacks match refreshPosts.
        XZDataAgent.getPostListByUserId(10, lastPostId, "0x0819ff", filter, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject jsonObject) {
                CirPostListModel cirPostListModel = CirPostListModel.parse(jsonObject);
                if (null != cirPostListModel && !TextUtils.isEmpty(cirPostListModel.getPassThroughParam())) {
                    CommonParams.getInstance().setPassThroughParam(cirPostListModel.getPassThroughParam());
                }
                return cirPostListModel;
            }

            @Override
            public void onSuccess(Result result) {
                if (callback == null) {
                    return;
                }
                List<CirPostModel> list = ((CirPostListModel) result.getData()).getPostList();
                if (list != null && list.size() > 0) {

                    lastPostId = list.get(list.size() - 1).getPostId();
                }

                callback.onSuccess(result.getData());
            }

            @Override
            public void onFailure(int status, JSONObject showMessage, String message) {
                if (callback == null) {
                    return;
                }
                callback.onFailure(status, showMessage, message);
            }
        });
    }
}
