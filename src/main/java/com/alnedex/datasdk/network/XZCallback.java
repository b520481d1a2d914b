package com.alnedex.datasdk.network;

import org.json.JSONObject;

/**
 * Callback that gets the parsed object itself instead of a Result.
 */
public interface XZCallback<T> {

    Object parse(JSONObject originData);

    void onSuccess(T data);

    void onFailure(int tipCode, JSONObject originData, String message);
}
