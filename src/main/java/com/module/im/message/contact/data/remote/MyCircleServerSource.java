/*
 * Fetches the circles the user follows from the server, then caches, sorts and stores them locally
 * before reporting back. parseResponse does the parsing and all the persistence, replacing the
 * whole local circle table. onSuccess only passes the Result's data to the caller. Failures always
 * reach the caller as -1, null and an empty message, whatever the server sent.
 */
package com.module.im.message.contact.data.remote;

import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.util.CircleUtil;
import com.module.im.message.contact.data.local.MyCircleDBSource;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

/**
 * 获取“我的圈子”列表的类
 */

public class MyCircleServerSource {

    // 加载我的圈子列表的方法
    public void loadCircles(final OnDataLoadCallBack<ArrayList<CirCircleModel>> callBack) {
        // Requests the first page of up to 100 circles, with the interested flag set to 1.
        int start = 1, count = 100, interested = 1;
        String url = "0x081834";
        XZDataAgent.getAttentionCircles(interested, count, start, url, null, new IRequestCallback() {
            @Override
            public ArrayList<CirCircleModel> parseResponse(JSONObject response) {
                ArrayList<CirCircleModel> circles = (ArrayList<CirCircleModel>) CircleUtil.cacheCircles(CirCircleModel.parse(response.optJSONArray("data"), response.optLong("server_time", System.currentTimeMillis())));
                // Null or single-item lists are not sorted; otherwise the order comes from
                // CirCircleModel's own comparison.
                if (circles != null && circles.size() > 1) {
                    Collections.sort(circles);
                }
                // Storing happens during parsing, so the local table is replaced even when no
                // callBack was given.
                saveCircles(new MyCircleDBSource(BaseMainApplication.getContext()), circles);
                return circles;
            }

            @Override
            public void onSuccess(Result result) {
                if (callBack != null) {
                    ArrayList<CirCircleModel> f = (ArrayList<CirCircleModel>) result.getData();
                    callBack.onSuccess(f);
                }
            }

            @Override
            public void onFailure(int code, JSONObject errorData, String errorMessage) {
                if (callBack != null) {
                    callBack.onFailure(-1, null, "");
                }
            }
        });
    }

    private void saveCircles(MyCircleDBSource dataSource, ArrayList<CirCircleModel> circles) {
        // Clearing before saving removes circles that are missing from the new server list; both
        // calls pass no callback.
        dataSource.clearAll(null);
        dataSource.saveAttentionCircles(circles, null);
    }

}
