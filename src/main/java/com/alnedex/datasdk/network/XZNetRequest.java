/*
 * Wraps OkHttpUtils for form POST, GET and multipart upload, turning each HTTP reply into a Result
 * whose code tells the IRequestCallback what happened. parseNetworkResponse runs first and sets
 * code 1 when both the HTTP status and the body's "code" are 200 and parseResponse returns
 * non-null, -1 for an empty body, -2 when parseResponse returns null, and -3 for any other status
 * or code. onResponse then calls onSuccess for 1 or onFailure with the code and the parsed JSON,
 * if any. Transport errors go to onFailure with -4. post and get first replace null parameter
 * values with "", while upload sends its parameters unchanged and sets its own timeouts.
 */
package com.alnedex.datasdk.network;

import android.text.TextUtils;

import com.alnedex.datasdk.model.entity.common.Result;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class XZNetRequest {

    public static void post(String url, Map<String, String> params, IRequestCallback callback) {
        fillNullValues(params);
        PostFormBuilder postFormBuilder = OkHttpUtils.post().url(url);
        postFormBuilder.params(params).build().execute(createCallback(callback));
    }

    public static void get(String url, Map<String, String> params, final IRequestCallback callback) {
        fillNullValues(params);
        GetBuilder getBuilder = OkHttpUtils.get().url(url);
        // Repeats createCallback's logic inline, but without its null checks on callback.
        getBuilder.params(params).build().execute(new Callback<Result>(){

            @Override
            public void onResponse(Result result, int id) {
                if (result.getCode() == 1) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(result.getCode(), result.getJsonObject(), null);
                }
            }

            @Override
            public Result parseNetworkResponse(Response response, int id) throws Exception {
                Result result = new Result();
                int responseCode = response.code();
                // Any status other than 200 becomes -3, the same code as a JSON "code" other than
                // 200, so callers cannot tell the two apart.
                if (responseCode != 200) {
                    result.setCode(-3);
                    return result;
                }
                String strResult = response.body().string();
                if (TextUtils.isEmpty(strResult)) {// code 200, 但是response为空
                    result.setCode(-1);
                    return result;
                }
                JSONObject json = new JSONObject(strResult);
                result.setJson(json);

                // optInt returns 0 when "code" is missing or not a number, which falls into the -3
                // branch.
                int code = json.optInt("code");
                if (code == 200) {
                    Object object = callback.parseResponse(json);
                    if (object != null) {
                        result.setCode(1);
                        result.setData(object);
                    } else {
                        result.setCode(-2);
                        result.setData(null);
                    }
                } else {
                    result.setCode(-3);
                    result.setData(null);
                }
                return result;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                callback.onFailure(-4, null, e.getMessage());
            }
        });
    }

    /**
     * Each fileMap entry is sent under the same form field fileKey, with the map key as the file
     * name, so fileMap must not be null. Timeouts are 10 s to connect and read and 35 s to write.
     */
    public static void upload(String url, Map<String, String> params, String fileKey, Map<String, File> fileMap, IRequestCallback callback) {
        PostFormBuilder postFormBuilder = OkHttpUtils.post().url(url);
        postFormBuilder.params(params);
        for (Map.Entry<String, File> entry : fileMap.entrySet()) {
            postFormBuilder.addFile(fileKey, entry.getKey(), entry.getValue());
        }
        postFormBuilder.build()
                .connTimeOut(10 * 1000)
                .readTimeOut(10 * 1000)
                .writeTimeOut(35 *1000)
                .execute(createCallback(callback));
    }


    /**
     * 将 map 中为 null 的值填充为""
     */
    private static void fillNullValues(Map<String, String> params) {
        if (params != null) {
            // Only values of keys that already exist are replaced, so the key set being iterated
            // does not change size.
            for (String key : params.keySet()) {
                if (params.get(key) == null) {
                    params.put(key, "");
                }
            }
        }
    }

    /**
     * Shared by post and upload; a null callback turns the request into fire-and-forget, since
     * each method checks for it.
     */
    private static Callback<Result> createCallback(final IRequestCallback callback) {
        return new Callback<Result>() {
            @Override
            public void onResponse(Result result, int id) {

                if (callback == null) {
                    return;
                }
                if (result.getCode() == 1) {
                    callback.onSuccess(result);
                } else {
                    // Outside the -4 path the error message is always null, and the JSON is null
                    // for -1 and for a non-200 HTTP status.
                    callback.onFailure(result.getCode(), result.getJsonObject(), null);
                }
            }

            @Override
            public Result parseNetworkResponse(Response response, int id) throws Exception {

                if (callback == null) {
                    // Returning null here reaches onResponse, which returns at its own null check
                    // before reading the result.
                    return null;
                }
                Result result = new Result();
                int responseCode = response.code();
                if (responseCode != 200) {
                    result.setCode(-3);
                    return result;
                }
                // The body can be read only once, so it is kept as a string and parsed from there.
                String strResult = response.body().string();
                if (TextUtils.isEmpty(strResult)) {// code 200, 但是response为空
                    result.setCode(-1);
                    return result;
                }
                JSONObject json = new JSONObject(strResult);
                result.setJson(json);

                int code = json.optInt("code");
                if (code == 200) {
                    Object object = callback.parseResponse(json);
                    if (object != null) { // 业务结果解析成功
                        result.setCode(1);
                        result.setData(object);
                    } else {
                        result.setCode(-2); // 业务结果解析失败
                        result.setData(null);
                    }
                } else {
                    result.setCode(-3);
                    result.setData(null);
                }
                return result;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (callback != null) {
                    callback.onFailure(-4, null, e.getMessage());
                }
            }
        };
    }
}
