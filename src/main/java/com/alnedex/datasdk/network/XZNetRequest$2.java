/*
 * Adapts an OkHttpUtils Callback to the XZCallback held in callback: the body is parsed as JSON
 * and passed to parse, the result goes to onSuccess, and transport errors reach onFailure with
 * code -4.
 */
package com.alnedex.datasdk.network;

import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

final class XZNetRequest$2 extends Callback {
    XZCallback callback;

    @Override
    public Object parseNetworkResponse(Response response, int id) throws Exception {
        // The body is read once as a string; text that is not JSON makes the JSONObject
        // constructor throw here.
        return callback.parse(new JSONObject(response.body().string()));
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        callback.onFailure(-4, null, e.getMessage());
    }

    @Override
    public void onResponse(Object response, int id) {
        callback.onSuccess(response);
    }


}
